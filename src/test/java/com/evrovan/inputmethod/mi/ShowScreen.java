/*
 * Opens the activity class named by the screen system property under Robolectric and prints its
 * visible view tree, indented two spaces per level. The same class also holds static helpers that
 * other tests share. find searches a view tree depth-first for a text view with an exact text.
 * waitFor pumps the main looper until a condition holds.
 */
package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command of a screen (README): opens the activity named by -Dscreen under Robolectric,
 * its host, and prints what it shows, a control a line. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {

    @Test
    @SuppressWarnings("unchecked")
    public void show() throws Exception {
        // The property must hold a fully qualified class name; the cast to an Activity class is
        // unchecked, hence the suppression on the method.
        Class<? extends Activity> screen =
                (Class<? extends Activity>) Class.forName(System.getProperty("screen"));
        // setup() drives the activity through create, start and resume, so its layout is inflated
        // before it is printed.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        System.out.println("== " + screen.getName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden children
        // never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views, buttons included, print their class and text, and other leaf views print
        // only their class. Groups print nothing themselves, so containers show only as extra
        // indentation of their children.
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** The first text view below view that shows text, or null (the tests look controls up by their text). */
    public static View find(View view, String text) {
        // The match is exact on getText().toString(). Unlike print, visibility is ignored, so a
        // hidden control can still be found. The search is pre-order, so the first match in layout
        // order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main thread's messages until the condition holds (the jobs run on threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 20 ms sleep, about ten seconds. The sleep lets background threads
        // progress, and the idle runs what they posted to the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle and check let a condition met during the last sleep still pass; otherwise
        // the assertion fails with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
