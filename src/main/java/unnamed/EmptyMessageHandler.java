/*
 * Handler bound to the settings activity whose handleMessage drops every message; nothing in this
 * class reads the stored settings reference.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.evrovan.inputmethod.mi.SogouIMESettings;

public class EmptyMessageHandler extends Handler
{
    final SogouIMESettings settings;

    public EmptyMessageHandler(SogouIMESettings sogouIMESettings)
    {
        this.settings= sogouIMESettings;
    }

    public void handleMessage(Message paramMessage)
    {
    }
}
