/*
 * Handler that repeats a key for a held button of the grid container. Each message 0 sends its key
 * through the container's service and queues a copy of itself, so the chain stops on its own once
 * the button is released.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evrovan.inputmethod.mi.CandidateGridViewContainer;

/**
 * Repeats a held button of the grid container: message 0 carries the key code in arg1 and the
 * button in obj, and sends that key every 50 ms for as long as the button stays pressed.
 */
public class ContainerHandler extends Handler {
    final CandidateGridViewContainer container;

    public ContainerHandler(CandidateGridViewContainer owner) {
        container = owner;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // The button loses its pressed state on release, which ends the repeat.
                if (((View) message.obj).isPressed()) {
                    CandidateGridViewContainer.getService(container).onKey(message.arg1, null, false);
                    // A new message carries the same key and button forward; at 50 ms that is
                    // about 20 keys a second.
                    sendMessageDelayed(obtainMessage(0, message.arg1, 0, message.obj), 50);
                }
                break;
            default:
                break;
        }
    }
}
