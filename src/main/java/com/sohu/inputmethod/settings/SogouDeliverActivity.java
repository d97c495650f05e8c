/*
 * Receives a file URI and forwards it to SogouIMETabActivity with the same URI, choosing the tab
 * and install flag from the file extension, then finishes at once.
 */
package com.sohu.inputmethod.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evrovan.inputmethod.mi.SogouIMETabActivity;

public class SogouDeliverActivity extends Activity {
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent receivedIntent = this.getIntent();
		String filePath = "";
		Uri fileUri = receivedIntent.getData(); 
		// A missing URI or a scheme other than file or content leaves filePath empty, so no
		// extension matches.
		if(fileUri != null && fileUri.toString().length() > 0)
        {
            String scheme = fileUri.getScheme();
            if("file".equals(scheme))
            {
            	filePath = fileUri.getPath();
            }
            else if("content".equals(scheme))
            {
            	// For content URIs the extension is tested on the URI path, which need not look
            	// like a file name.
            	filePath = fileUri.getPath();
            }
        }
		
		log(" ********* the file name = " + filePath + " **********");
		Intent intent = new Intent(Intent.ACTION_VIEW, fileUri, this, SogouIMETabActivity.class);
		// For example, a path ending in ".scel" selects tab 2 with install_celldict, while ".sga"
		// and ".ssf" both select tab 0 with install_theme.
		if(filePath.endsWith(".scel")){
			log("+++++++++ deliver to start scel activity ++++++++++++");
			intent.putExtra("select_tab", 2).putExtra("install_celldict", true);
        	}
        	else if(filePath.endsWith(".sga")){
        		log("+++++++++ deliver to start sga activity ++++++++++++");
			intent.putExtra("select_tab", 0).putExtra("install_theme", true);
            }
        	else if(filePath.endsWith(".ssf")){
        		log("+++++++++ deliver to start ssf activity ++++++++++++");
			intent.putExtra("select_tab", 0).putExtra("install_theme", true);
            }
		// The matching tab installs the file; any other file only opens the tab screen.
		startActivity(intent);
		finish();
	}

	private static void log(String log) {
	}
}
