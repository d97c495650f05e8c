package unnamed;

import com.sohu.inputmethod.internet.HttpClients;

/**
 * Forwards download events from the transfer to the updater's handler as messages 2 (finished), 3
 * (progress) and 4 (error).
 */
class TransferListenerAdapter implements HttpClients.Interfaces.TransferListener {
    final SoftwareUpdater controller;

    TransferListenerAdapter(SoftwareUpdater updater) {
        this.controller = updater;
    }

    @Override
    public void onTransferFinished(int statusCode) {
        controller.handler.sendMessage(controller.createMessage(
                2, statusCode, 0));
        // Reset so the next transfer reports progress again from zero.
        controller.progress = 0.0;
    }

    @Override
    public void onTransferProgress(int downloaded, int total) {
        // Progress is sent only after it passes the last reported fraction by more than 5%. With
        // total 1000 and 100 last reported, the next message comes above 150.
        if ((double) downloaded / total > controller.progress + 0.05) {
            controller.handler.sendMessage(controller.createMessage(
                    3, downloaded, total));
            controller.progress = (double) downloaded / total;
        }
    }

    @Override
    public void onTransferError(int reason, int extraInfo) {
        controller.handler.sendMessage(controller.createMessage(
                4, reason, extraInfo));
    }
}
