package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.sohu.inputmethod.settings.guide.GuideSettingsNewFeature;
import com.sohu.inputmethod.settings.guide.SettingGuideActivity;

/**
 * Сообщения Handler для активности "Инструкция по настройке".
 */
public class SettingGuideHandler extends Handler {

    final SettingGuideActivity activity;

    public SettingGuideHandler(SettingGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            // Shows the loading dialog only when it exists and is hidden, so repeated 100 messages
            // do nothing.
            case 100:
                // Показываем диалог, если он ещё не показан.
                if (activity.loadingDialog != null && !activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.show();
                }
                break;

            case 101:
                // 1. Сбрасываем пошаговый счётчик.
                SettingGuideActivity.setStep(0);
                // 2. Закрываем диалог.
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.cancel();
                    // Clearing the field makes the receiver's dialog check fail, so the step
                    // cannot advance again after this message.
                    activity.loadingDialog = null;
                }
                // 3. Запускаем активность с описанием новых функций.
                Intent introIntent =
                    new Intent(activity.getBaseContext(), GuideSettingsNewFeature.class);
                // The flag is set on the intent built from the base context before it is started.
                introIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(introIntent);
                break;

        } // switch (msg.what)
    } // public void handleMessage(Message msg)
}
