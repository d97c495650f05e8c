/*
 * On click, opens the system input method picker through the activity's InputMethodManager and
 * shows a short toast from a string resource. showInputMethodPicker returns without waiting for a
 * choice, so the toast appears while the picker is open.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.guide.SettingGuideActivity;

/**
 * Слушатель кликов для кнопки "Установить Sogou IME по умолчанию".
 */
public class SetDefaultImeClickListener implements View.OnClickListener {

    final SettingGuideActivity activity;

    public SetDefaultImeClickListener(SettingGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        SettingGuideActivity.getInputMethodManagerOf(activity).showInputMethodPicker();

        Toast.makeText(activity, activity.getString(R.string.msg_setting_guide_set_sogou_ime_default),
                Toast.LENGTH_SHORT).show();
    }
}
