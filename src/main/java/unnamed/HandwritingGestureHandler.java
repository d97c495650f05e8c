/*
 * Gesture-window callbacks for handwriting. A start records the overlay in the IME and, on
 * ACTION_DOWN, may enlarge the gesture window and set the composition flag. Recognition commits
 * any pending composition, then passes the stroke to the handwriting recognizer only when the
 * keyboard is uncovered. An ACTION_UP end clears the overlay and unregisters it. When
 * isSuppressedOf holds, the window reaches full display height at touch-down and shrinks back
 * above the candidate container after recognition and on lift.
 */
package unnamed;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.evrovan.inputmethod.mi.GestureWindow$GestureActionListener;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.gesture.Gesture;
import com.sohu.inputmethod.gesture.GestureOverlayView;

import java.util.ArrayList;

public class HandwritingGestureHandler implements GestureWindow$GestureActionListener
{
    final SogouIME ime;

    public HandwritingGestureHandler(SogouIME s)
    {
        ime = s;
    }

    @Override
    public void onGestureStart(GestureOverlayView view, MotionEvent motionevent)
    {
        if(KeyboardTypeSettings.isSuppressedOf(SogouIME.getImeStatusInfo(ime)) && motionevent.getAction() == MotionEvent.ACTION_DOWN)
        {
            DisplayMetrics displaymetrics = ime.getResources().getDisplayMetrics();
            // At touch-down, the window is placed at the origin with the keyboard view's width and
            // the full display height.
            SogouIME.getGestureWindow(ime).update(0, 0, SogouIME.getKeyboardView(ime).getWidth(), displaymetrics.heightPixels);
        }
        SogouIME.setGestureOverlay(ime, view);
        if(ime.isExtractViewShown() && motionevent.getAction() == MotionEvent.ACTION_DOWN)
        {
            SogouIME.setCompositionFlag(ime, false);
            int ai[] = new int[2];
            SogouIME.getCandidateContainer(ime).getLocationOnScreen(ai);
            // The flag is set to false, then to true only when the touch's y plus the candidate
            // scroll position lies above the container's top on screen. Example: y 100 and scroll
            // 50 against a top of 400 gives true.
            if(motionevent.getY() + (float)SogouIME.getCandidateScrollPosition(ime) < (float)ai[1])
                SogouIME.setCompositionFlag(ime, true);
        }
    }

    @Override
    public boolean onGestureRecognize(short aword0[], Gesture gesture)
    {
        if(KeyboardTypeSettings.isSuppressedOf(SogouIME.getImeStatusInfo(ime))) {
            int ai[] = new int[2];
            SogouIME.getCandidateContainer(ime).getLocationOnScreen(ai);
            // The window is offset upward by the container's screen y, and its height is that y
            // minus the candidate position. For example, a container at 700 with position 100
            // gives offset -700 and height 600.
            SogouIME.getGestureWindow(ime).update(0, -ai[1], SogouIME.getKeyboardView(ime).getWidth(), ai[1] - SogouIME.getCandidatePosition(ime));
        }
        // A pending handwriting composition is committed with the popup's selected candidate
        // before the new stroke is recognized.
        if(IMEInterface.isHandwritingIME(SogouIME.getImeStatusInfo(ime).imeType) && !SogouIME.getComposingInfo(ime).isEmpty()) {
            int i = SogouIME.getPopupHelper(ime).getSelectedIndex();
            SogouIME.commitCandidateStatic(ime, i, SogouIME.getCandidateLookup(ime).getCandidate(i), true);
        }
        boolean flag;
        // Recognition runs only for a handwriting IME type with the keyboard shown, both the
        // composing and function popups hidden, and the settings dialog absent or hidden. The
        // method returns true in that case and false otherwise.
        if(IMEInterface.isHandwritingIME(SogouIME.getImeStatusInfo(ime).imeType) && SogouIME.getKeyboardView(ime).isShown() && !SogouIME.getComposingPopup(ime).isShowing() && (SogouIME.getSettingsDialog(ime) == null || !SogouIME.getSettingsDialog(ime).isShowing()) && !SogouIME.getFunctionPopup(ime).isShowing()) {
            ArrayList arraylist = SogouIME.getHandwritingInterface(ime).recognizeStroke(aword0);
            // A null result skips delivery. An exception from onHandwritingResult is printed
            // rather than thrown, so the method still returns true.
            if(arraylist != null)
                try {
                    ime.onHandwritingResult(arraylist);
                }
                catch(Exception exception) {
                    exception.printStackTrace();
                }
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    public void onGestureEnd(GestureOverlayView gestureoverlayview, MotionEvent motionevent)
    {
        if(motionevent.getAction() == MotionEvent.ACTION_UP)
        {
            if(KeyboardTypeSettings.isSuppressedOf(SogouIME.getImeStatusInfo(ime))) {
                int ai[] = new int[2];
                SogouIME.getCandidateContainer(ime).getLocationOnScreen(ai);
                SogouIME.getGestureWindow(ime).update(0, -ai[1], SogouIME.getKeyboardView(ime).getWidth(), ai[1] - SogouIME.getCandidatePosition(ime));
            }
            // The overlay is cleared and unregistered only on ACTION_UP; any other ending action
            // leaves it registered.
            gestureoverlayview.clear(false);
            SogouIME.setGestureOverlay(ime, null);
        }
    }
}
