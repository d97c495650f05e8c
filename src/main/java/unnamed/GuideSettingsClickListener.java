package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.sohu.inputmethod.settings.guide.Guide;
import com.sohu.inputmethod.settings.guide.GuideSettingsBasic;

public class GuideSettingsClickListener implements DialogInterface.OnClickListener {
    public GuideSettingsClickListener(Guide guide) {
        super();
        owner = guide;
    }

    /**
     * Skipping the tutorial opens the basic settings page and ends the guide; the which argument
     * is not checked.
     */
    public void onClick(DialogInterface dialog, int which) {
        owner.startActivity(new Intent(owner, GuideSettingsBasic.class));
        owner.finishGuide();
    }

    final Guide owner;
}
