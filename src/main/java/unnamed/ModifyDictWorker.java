/*
 * A QueueWorker fixed to worker slot 1 that fetches its queue from the service again on every pass
 * of the loop.
 */
package unnamed;

import com.sohu.inputmethod.internet.BackgroundService;

import java.util.ArrayList;

/**
 * Runs queue1 of BackgroundService (theme and cell-dictionary downloads), as QueueWorker does. It
 * reads the queue through the service each time, as setQueue1 may replace it.
 */
public class ModifyDictWorker extends QueueWorker {

    /**
     * @param marker not used (the callers pass null)
     */
    public ModifyDictWorker(BackgroundService service, Object marker) {
        // The null queue is never read, because getQueue is overridden; slot 1 is the workers
        // entry cleared when this queue runs empty.
        super(service, null, 1);
    }

    @Override
    ArrayList getQueue() {
        return BackgroundService.getQueue1(service);
    }
}
