/*
 * Builds the about screen through Robolectric's full create, start and resume cycle and checks the
 * page it puts in the content frame: that page is the frame's first child, and its second child
 * must be a TextView showing the app_name string.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheAboutPageWithTheAppName() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Checked first because getChildAt returns null past the end, so a short page fails here
        // with a clear assertion rather than with a NullPointerException below.
        assertTrue(page.getChildCount() > 1);
        assertEquals(activity.getString(R.string.app_name), ((TextView) page.getChildAt(1)).getText().toString());
    }
}
