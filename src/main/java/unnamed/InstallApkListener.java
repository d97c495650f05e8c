/*
 * OK button of the dialog shown after a successful download. It clears the update flag in
 * SettingManager, then starts an ACTION_VIEW intent on the APK file at Environment's path with the
 * package-archive MIME type, which hands the file to the system package installer.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.settings.SettingManager;

import java.io.File;

class InstallApkListener implements DialogInterface.OnClickListener {
	final UpdateHandler owner;
	
	InstallApkListener(UpdateHandler owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SettingManager.getInstance(owner.owner.context).clearUpdateFlag();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(
			Environment.sogouImeApkPath)),
			"application/vnd.android.package-archive");
		owner.owner.context.startActivity(intent);
	}
}
