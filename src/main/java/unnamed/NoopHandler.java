/*
 * A Handler whose handleMessage has an empty switch, so every message it gets is dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public final class NoopHandler extends Handler {
    public void handleMessage(Message message) {
        switch (message.what) {

        }
    }
}
