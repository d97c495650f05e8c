/*
 * Adds no behaviour to QueueWorker; the service, queue list and slot number go unchanged to its
 * constructor.
 */
package unnamed;

import com.sohu.inputmethod.internet.BackgroundService;

import java.util.ArrayList;

/**
 * Runs the multimedia upload queue (queue3) of BackgroundService, as QueueWorker does.
 */
public class ThirdQueueWorker extends QueueWorker {

    public ThirdQueueWorker(BackgroundService service, ArrayList queue, int slot) {
        super(service, queue, slot);
    }
}
