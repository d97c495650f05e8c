/*
 * Opens the help screen and checks that its WebView loaded the bundled help page from the assets
 * by URL, and that this asset can be opened and is not empty.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evrovan.inputmethod.mi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsTheHelpPageFromTheAssets() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/help/SogouHelp.htm", shadowOf(webView).getLastLoadedUrl());
        InputStream page = activity.getAssets().open("help/SogouHelp.htm");
        // available() above 0 only shows that the asset has content; the page itself is not
        // parsed.
        assertTrue(page.available() > 0);
        page.close();
    }
}
