/*
 * On any button of a guide dialog, calls the guide's bindKeyboard; which button was pressed is not
 * checked.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.guide.Guide;

public class GuideActionClickListener implements DialogInterface.OnClickListener {
    public GuideActionClickListener(Guide guide) {
        super();
        owner = guide;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.bindKeyboard();
    }

    final Guide owner;
}
