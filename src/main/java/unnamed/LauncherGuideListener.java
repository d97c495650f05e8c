package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.evrovan.inputmethod.mi.SogouIMELauncher;
import com.sohu.inputmethod.settings.guide.SettingGuideActivity;

/**
 * The launcher dialog's Start button: opens the setup guide and closes the launcher.
 */
public class LauncherGuideListener implements DialogInterface.OnClickListener {

	final SogouIMELauncher launcher;

	public LauncherGuideListener(SogouIMELauncher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		launcher.startActivity(new Intent(launcher, SettingGuideActivity.class));
		launcher.finish();
	}
}
