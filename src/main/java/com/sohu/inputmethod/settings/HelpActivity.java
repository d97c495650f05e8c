/*
 * Shows the bundled help page from the app assets in a WebView and adds one to the shared
 * help-open statistics counter each time the activity is created.
 */
package com.sohu.inputmethod.settings;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary.StatisticsData;

public class HelpActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/help/SogouHelp.htm");
        StatisticsData.getInstance(getApplicationContext()).helpOpenCount++;
    }

}
