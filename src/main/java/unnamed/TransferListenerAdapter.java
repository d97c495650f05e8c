/*
 * Relays a download's start, progress and end to the SoftwareUpdater's handler, and throttles the
 * progress messages with the updater's shared progress field.
 */
package unnamed;

import com.sohu.inputmethod.internet.HttpClients;

/**
 * Forwards download events from the transfer to the updater's handler as messages 2 (total size), 3
 * (progress) and 4 (finished).
 */
class TransferListenerAdapter implements HttpClients.Interfaces.TransferListener {
    final SoftwareUpdater controller;

    TransferListenerAdapter(SoftwareUpdater updater) {
        this.controller = updater;
    }

    @Override
    public void onStartTransfer(int total) {
        controller.handler.sendMessage(controller.createMessage(
                2, total, 0));
        // progress holds the last reported fraction and is reset at each start.
        controller.progress = 0.0;
    }

    @Override
    public void onTransferring(int downloaded, int total) {
        // A progress message is sent only after more than 5% beyond the last report: from 0.10, a
        // fraction of 0.16 sends and 0.14 does not.
        if ((double) downloaded / total > controller.progress + 0.05) {
            controller.handler.sendMessage(controller.createMessage(
                    3, downloaded, total));
            controller.progress = (double) downloaded / total;
        }
    }

    @Override
    public void onFinishTransfer(int downloaded, int total) {
        controller.handler.sendMessage(controller.createMessage(
                4, downloaded, total));
    }
}
