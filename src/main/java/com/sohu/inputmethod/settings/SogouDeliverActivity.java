package com.sohu.inputmethod.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SogouDeliverActivity extends Activity {
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent receivedIntent = this.getIntent();
		String filePath = "";
		Uri fileUri = receivedIntent.getData(); 
		// Both file and content URIs use the path part. With no data or any other scheme, filePath
		// stays "" and no suffix matches.
		if(fileUri != null && fileUri.toString().length() > 0)
        {
            String scheme = fileUri.getScheme();
            if("file".equals(scheme))
            {
            	filePath = fileUri.getPath();
            }
            else if("content".equals(scheme))
            {
            	filePath = fileUri.getPath();
            }
        }
		
		log(" ********* the file name = " + filePath + " **********");
		new Intent();
		if(filePath.endsWith(".scel")){
			log("+++++++++ deliver to start scel activity ++++++++++++");
        	}
        	else if(filePath.endsWith(".sga")){
        		log("+++++++++ deliver to start sga activity ++++++++++++");
            }
        	else if(filePath.endsWith(".ssf")){
        		log("+++++++++ deliver to start ssf activity ++++++++++++");
            }
		// The activity only logs which suffix matched, then always finishes without starting
		// anything.
		finish();
	}

	private static void log(String log) {
	}
}
