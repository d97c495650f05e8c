/*
 * A QueueWorker with no overrides: the caller supplies the queue list and the worker slot, and the
 * base loop does the rest.
 */
package unnamed;

import com.sohu.inputmethod.internet.BackgroundService;

import java.util.ArrayList;

/**
 * Runs the multimedia download queue (queue2) of BackgroundService, as QueueWorker does.
 */
public class PriorityQueueWorker extends QueueWorker {

    public PriorityQueueWorker(BackgroundService service, ArrayList queue, int slot) {
        super(service, queue, slot);
    }
}
