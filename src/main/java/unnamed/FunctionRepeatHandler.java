/*
 * Handler behind a held arrow key of the floating function container: each message 0 sends one
 * direction key through the container and queues the next one.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.evrovan.inputmethod.mi.FunctionViewContainer;

/**
 * Repeats the container's arrow key: message 0 sends it and posts itself again 50 ms later,
 * until the container's reset removes it.
 */
public class FunctionRepeatHandler extends Handler {
    final FunctionViewContainer container;

    public FunctionRepeatHandler(FunctionViewContainer owner) {
        container = owner;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                FunctionViewContainer.sendDirectionKey(container);
                // There is no stop check here, so about 20 keys a second go out until message 0 is
                // removed.
                sendEmptyMessageDelayed(0, 50);
                break;
            default:
                break;
        }
    }
}
