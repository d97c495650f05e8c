/*
 * Lets a guide dialog handle only key codes 19 to 23, KeyEvent's D-pad keys, by returning false;
 * every other key, Back included, is consumed.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.sohu.inputmethod.settings.guide.Guide;

public class GuideKeyListener implements DialogInterface.OnKeyListener {
    public GuideKeyListener(Guide guide) {
        super();
        owner = guide;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode >18 && keyCode <24) {
            return false;
        }
        return true;
    }

    final Guide owner;
}
