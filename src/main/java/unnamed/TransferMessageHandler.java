package unnamed;

import android.os.Handler;
import android.os.Message;

/**
 * Handler created on MediaTransferThread's looper that passes each message to that thread's
 * dispatchTransfer through the static deliverMessage hook.
 */
class TransferMessageHandler extends Handler {
    final MediaTransferThread owner;
    
    TransferMessageHandler(MediaTransferThread media) {
        owner = media;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        MediaTransferThread.deliverMessage(owner, msg);
    }
}
