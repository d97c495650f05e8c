package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.settings.guide.SettingGuideActivity;

/**
 * Широковещательный приёмник изменения состояния устройства ввода.
 */
public class ImeStateReceiver extends BroadcastReceiver {

    final SettingGuideActivity activity;

    public ImeStateReceiver(SettingGuideActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on each broadcast, and the buttons are refreshed before any check. The step moves from
     * 0 to 1 only once, because later broadcasts see a non-zero step until message 101 resets it.
     * The dialog is shown through the handler with message 100.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Обновляем отображение кнопок.
        SettingGuideActivity.refreshButtonsOf(activity);

        // Проверяем, были ли SogouIME выбрана и установлена по умолчанию.
        boolean pass = Environment.checkSelected(activity.getApplicationContext())
            && Environment.checkDefault(activity.getApplicationContext());

        // Если оба условия выполнены, шаг равен 0, диалог создан, но не показан,
        // и экземпляр SogouIME отсутствует, переходим на следующий этап.
        if (pass
            && SettingGuideActivity.getStep() == 0
            && activity.loadingDialog != null && !activity.loadingDialog.isShowing()
            && SogouIME.instance == null) {

                // Увеличиваем значение шага — переводим на следующий этап.
                SettingGuideActivity.incrementStep();

                // Показываем диалог.
                activity.handler.sendEmptyMessage(100);

        }

    } // public void onReceive(Context context, Intent intent)

}
