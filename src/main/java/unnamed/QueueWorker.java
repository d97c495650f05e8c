/*
 * A worker thread loops over a shared request list: it takes the head under the list's lock, runs
 * it without the lock and then removes it, so inserts can go on while a request runs.
 * Request.status is a bit set shared with other threads, in which bit 1 means cancelled, 4 running
 * and 8 finished. When the list is found empty, the worker clears its own entry in the service's
 * workers array inside the same lock and ends. Subclasses may override getQueue to read a
 * different list on each pass.
 */
package unnamed;

import android.content.Intent;

import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.BackgroundService$BackgroundTraceListener;
import com.sohu.inputmethod.internet.BackgroundService$ModifyDictWork;
import com.sohu.inputmethod.internet.Request;

import java.util.ArrayList;

/**
 * Runs the requests of one BackgroundService queue, head first, until the queue is empty; then
 * frees its slot so that the next request starts a new worker.
 * <p>
 * A request: cancelled ones are dropped; otherwise it is marked running (4) and its work process
 * gets onStart and onResponse (where the network work happens), onError if the work threw (and
 * one more run if it then asks to retry). Then it is marked finished (8), taken off the queue and
 * its notify listener is told. In between, the work process's clean-up, onSuccess (which also
 * closes its screen's dialogs), runs once nothing waits on it any more: after onFailure when the
 * request was cancelled; not while the work process keeps its state (shouldRetry: its work done
 * and kept, or data awaited), in which case a background request with a dictionary step still
 * to do is handed to ModifyDictWork and the user asked with sogou.action.modifydict; nor when a
 * screen shows the result of a foreground request.
 */
public class QueueWorker extends Thread {

    final BackgroundService service;
    private final ArrayList queue;
    private final int slot;

    public QueueWorker(BackgroundService service, ArrayList queue, int slot) {
        this.service = service;
        this.queue = queue;
        this.slot = slot;
    }

    /**
     * The queue this worker runs.
     */
    ArrayList getQueue() {
        return queue;
    }

    @Override
    public void run() {
        while (true) {
            // Read again on every pass, so a subclass whose getQueue returns a replaced list picks
            // it up.
            ArrayList list = getQueue();
            Request request;
            // The same lock order as BackgroundService.insertRequest (queue, then workers), so a
            // request added after the last check finds the slot empty and starts a new worker.
            synchronized (list) {
                if (list.size() == 0) {
                    Thread[] workers = BackgroundService.getWorkers(service);
                    synchronized (workers) {
                        // Clearing the slot while still holding the list lock means an insert
                        // either comes before this check and is seen, or comes after and finds no
                        // worker.
                        workers[slot] = null;
                    }
                    return;
                }
                request = (Request) list.get(0);
                if ((request.status & 1) == 0) {
                    request.addStatus(4);
                }
            }
            // The status is read again outside the lock, so a request cancelled in between is
            // skipped without running.
            if ((request.status & 1) == 0) {
                runRequest(request);
            }
            // Cancelled requests are marked finished too, and then removed like any other.
            request.addStatus(8);
            synchronized (list) {
                // Removed by reference rather than by position, so this still removes the right
                // request if the list changed while it ran.
                list.remove(request);
            }
            if (request.notifyListener != null) {
                request.notifyListener.notifyRequestFinish(request);
            }
            BackgroundService$BackgroundTraceListener trace = BackgroundService.getTraceListener(service);
            if (trace != null) {
                trace.onTrace();
            }
        }
    }

    /**
     * Runs onStart and onResponse at most twice. A first exception calls onError and retries only
     * if shouldRetry is true and the request is not cancelled; a second exception always stops,
     * because failed is already true.
     */
    private void runRequest(Request request) {
        Request.WorkProcessInterface work = request.getWorkProcess();
        boolean failed = false;
        while (true) {
            try {
                work.onStart(null, request);
                // A cancel that arrives during onStart stops the request before onResponse.
                if ((request.status & 1) == 0) {
                    work.onResponse(null, request);
                }
                break;
            } catch (RuntimeException e) {
                e.printStackTrace();
                work.onError(null, request);
                boolean again = !failed && work.shouldRetry() && (request.status & 1) == 0;
                failed = true;
                if (!again) {
                    break;
                }
            }
        }
        // Exactly one branch decides the clean-up. A cancelled request gets onFailure then
        // onSuccess. A request whose work asks to keep its state gets no clean-up. Otherwise
        // onSuccess runs when the request is ready or an exception occurred.
        if ((request.status & 1) != 0) {
            work.onFailure(null, request);
            work.onSuccess(null, request);
        } else if (work.shouldRetry()) {
            if (request.isReady() && request.dictOperate != null) {
                BackgroundService$ModifyDictWork.getInstance().addWork(request);
                // The broadcast is addressed by class name to AutoUpgradeReceiver within this
                // app's package.
                Intent intent = new Intent("sogou.action.modifydict");
                intent.setClassName(BackgroundService.getContext(service), "com.sohu.inputmethod.settings.AutoUpgradeReceiver");
                BackgroundService.getContext(service).sendBroadcast(intent);
            }
        } else if (request.isReady() || failed) {
            work.onSuccess(null, request);
        }
    }
}
