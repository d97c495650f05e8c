/*
 * Finishes the launcher when any dialog button is clicked, without checking which one.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.SogouIMELauncher;

public class LauncherDismissListener implements DialogInterface.OnClickListener {
	
	final SogouIMELauncher launcher;

	public LauncherDismissListener(SogouIMELauncher launcher) {
		this.launcher = launcher;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
    	launcher.finish();
    }
}
