/*
 * Before the keyboard view container measures, the IME's window state is reset. This happens only
 * when the current IME type is handwriting and the editor's input type is not TYPE_NULL; otherwise
 * measuring goes ahead untouched.
 */
package unnamed;

import android.view.inputmethod.EditorInfo;

import com.evrovan.inputmethod.mi.KeyboardViewContainer$OnMeasureListener;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.engine.IMEInterface;

/**
 * Listener for handwriting measure in the keyboard view container.
 */
public class HandwritingMeasureListener implements KeyboardViewContainer$OnMeasureListener {

    final SogouIME ime;

    public HandwritingMeasureListener(SogouIME ime) {
        this.ime = ime;
    }

    @Override
    public void onBeforeMeasure() {
        // Both conditions must hold, so an editor reporting TYPE_NULL keeps its window state even
        // in handwriting mode.
        if (IMEInterface.isHandwritingIME(SogouIME.getImeStatusInfo(ime).imeType)
                && ime.getCurrentInputEditorInfo().inputType != EditorInfo.TYPE_NULL) {
            SogouIME.resetWindowState(ime);
        }
    }
}
