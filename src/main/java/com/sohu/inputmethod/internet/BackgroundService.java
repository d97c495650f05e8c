/*
 * Routes background requests to one of five lists by the request's type number and starts a worker
 * thread for a list the first time it is used. Types 1–49 and 101–149 share the dict queue (worker
 * 0). Types 51–99 go to queue1 (worker 1), 176–199 to queue2 (worker 2), 151–174 to queue3 (worker
 * 3) and 201–224 to queue4 (worker 4); any other type is not queued. Cancelling only sets status
 * bit 1 and leaves requests in their lists, and the dict-queue lookups skip or revive requests by
 * that bit. Enqueuing takes the service lock, then the list, then the workers array, in that
 * order.
 */
package com.sohu.inputmethod.internet;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ModifyDictWorker;
import unnamed.PriorityQueueWorker;
import unnamed.QueueWorker;
import unnamed.ServiceState;
import unnamed.ThirdQueueWorker;

/**
 * Background Service class - keeps the request queues and starts a worker
 * thread for each of them.
 * 
 */
public class BackgroundService {

    private static BackgroundService instance = null;
    private Context context = null;
    /**
     * Holds types 1–49 and 101–149. It is the only list read by the cancel-all, lookup, requeue
     * and cancelRequest methods.
     */
    private ArrayList dictQueue = new ArrayList();
    private ArrayList queue1 = new ArrayList();
    private ArrayList queue2 = new ArrayList();
    private ArrayList queue3 = new ArrayList();
    private ArrayList queue4 = new ArrayList();
    
    /**
     * Bounds of the queue index accepted by getQueueSize and cancelInQueue: 0 is the dict queue
     * and 1 to 4 are queue1 to queue4.
     */
    public final int minQueue = 0;
    public final int maxQueue = 4;
    @SuppressWarnings("unused")
	private ArrayList spareQueue = new ArrayList();
    private final int threadCount = 5;
    /**
     * Slot i holds the worker for queue index i. Enqueuing fills a slot only while it is null, so
     * this code starts at most one worker per slot.
     */
    private Thread[] workers = new Thread[threadCount];

    private ServiceState lock = new ServiceState();
    private BackgroundService$BackgroundTraceListener traceListener;    
    /**
     * The body is empty, so every message built for it below is discarded.
     */
    private void log(String s) {
    }
    
    /**
     * These static accessors read private fields of the given instance and return the live
     * objects, so callers share the same list, array and lock.
     */
    public static Context getContext(BackgroundService backgroundservice) {
	return backgroundservice.context;
    }

    
    /**
     * Setter of queue1
     * @return the new queue
     */
    public static ArrayList setQueue1(BackgroundService backgroundService, ArrayList arraylist)
    {
    	// The assignment expression returns the list just stored. getQueueSize reports 0 for a
    	// null queue1.
    	return backgroundService.queue1 = arraylist;
    }
    
    public static Thread[] getWorkers(BackgroundService background)
    {
    	return background.workers;
    }
    public static BackgroundService$BackgroundTraceListener getTraceListener(BackgroundService background)
    {
    	return background.traceListener;
    }
    public static ServiceState getLock(BackgroundService background)
    {
    	return background.lock;
    }
    public static ArrayList getQueue1(BackgroundService background)
    {
    	return background.queue1;
    }
    /*
     *  Private constructor
     */
    private BackgroundService(Context contextarg) {
        context = contextarg;
    }

    /*
     *  Singleton implement
     */
    public static BackgroundService getInstance(Context contextarg) {
        // The first call's Context is kept; Contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new BackgroundService(contextarg);
        }
        return (instance);
    }

    /**
     * get Request Queue size
     * 
     * @param i - if queue type
     * @return queue size
     */
    public int getQueueSize(int i) {
        // An index outside 0..4 gives 0, and so does a null list.
        if ((i >= minQueue) && (i <= maxQueue))
            switch (i) {
            case 0:
            	return dictQueue != null ? dictQueue.size() : 0;

            case 1:
            	return queue1 != null ? queue1.size() : 0;

            case 2:
                return queue2 != null ? queue2.size() : 0;
                
            case 3:
                return queue3 != null ? queue3.size() : 0;
                
            case 4:
                return queue4 != null ? queue4.size() : 0;
            }
        return 0;
    }

    /**
     * Inserts the request at the given location of the queue for its type
     * and starts that queue's worker if it is not running.
     * 
     * @param location the location of queue
     * @param request - the request
     * @return the index in the queue, -1 if not queued
     */
    public synchronized int insertRequest(int location, Request request) {
        // Stays -1 for a null request, for a type outside the ranges below (for example 0, 50,
        // 100, 150, 175, 200, 225 or above, or negative), or for a negative location.
        int index = -1;
        
        if (request == null) 
        	; //not need to back handle
        else if ((request.type > 0) && (request.type < 50)) {
        	// Status 2 and the owner are set before the location is checked, so a request refused
        	// for a negative location is still marked and tied to this service.
        	request.status = 2;
            request.backgroundService = this;
            synchronized (dictQueue) {
                if (location >= 0) {
                	// A location past the end appends instead of throwing: location 7 on a 3-item
                	// list puts the request at index 3. A location equal to the size also appends,
                	// through add(index).
                	if(location > dictQueue.size())
                		dictQueue.add(request);
                	else
                		dictQueue.add(location, request);
                    // Only insertRequest reports type 14 through onStart. addRequest does not.
                    if (request.type == 14) {
                        // For type 14 this runs under the dict-queue lock, with a null first
                        // argument, before the worker is checked.
                        request.workProcess.onStart(null, request);
                    }
                    // to start the queue worker
                    synchronized (workers) {
                        // The worker check nests inside the list lock, so a request is in the list
                        // before its worker can be started.
                        if (workers[0] == null) {
                            workers[0] = new QueueWorker(this, dictQueue,0);
                            workers[0].start();
                        }
                    }
                    // indexOf finds the first element equal to the request, so if the request was
                    // already queued earlier, that earlier position is reported.
                    index = dictQueue.indexOf(request);
                }
            }
        } else if ((request.type > 50) && (request.type < 100)) {
        	request.status = 2;
            request.backgroundService = this;
            synchronized (queue1) {
                if (location >= 0) {
                	if(location > queue1.size())
                		queue1.add(request);
                	else
                		queue1.add(location, request);
                    // to start the queue worker
                    synchronized (workers) {
                        if (workers[1] == null) {
                            // queue1's worker is built with null rather than the list, unlike the
                            // other slots.
                            workers[1] = new ModifyDictWorker(this, null);
                            workers[1].start();
                        }
                    }
                    index = queue1.indexOf(request);
                }
            }
        } else if ((request.type > 100) && (request.type < 150)) {
        	request.status = 2;
            request.backgroundService = this;
            synchronized (dictQueue) {
                if (location >= 0) {
                	if(location > dictQueue.size())
                		dictQueue.add(request);
                	else
                		dictQueue.add(location, request);
                    // to start the queue worker
                    synchronized (workers) {
                        if (workers[0] == null) {
                            workers[0] = new QueueWorker(this, dictQueue,0);
                            workers[0].start();
                        }
                    }
                    index = dictQueue.indexOf(request);
                }
            }
        } else if ((request.type > 150) && (request.type < 175)) {
        	request.status = 2;
            request.backgroundService = this;            
            synchronized (queue3) {
                if (location >= 0) {
                	if(location > queue3.size())
                		queue3.add(request);
                	else
                		queue3.add(location, request);
                    // to start the queue worker
                    synchronized (workers) {
                        if (workers[3] == null) {
                            // queue3 (types 151–174) uses slot 3, and queue2 (types 176–199) below
                            // uses slot 2. The slot number follows the list name, not the order of
                            // the type ranges.
                            workers[3] = new ThirdQueueWorker(this, queue3,3);
                            workers[3].start();
                        }
                    }
                    index = queue3.indexOf(request);
                }
            }            
        } else if ((request.type > 175) && (request.type < 200)) {
        	request.status = 2;
            request.backgroundService = this;
            
            synchronized (queue2) {
                if (location >= 0) {
                	if(location > queue2.size())
                		queue2.add(request); 
                	else
                		queue2.add(location, request);
                    // to start the queue worker
                    synchronized (workers) {
                        if (workers[2] == null) {
                            workers[2] = new PriorityQueueWorker(this, queue2,2);
                            workers[2].start();
                        }
                    }
                    index = queue2.indexOf(request);
                }
            }            
        } else if ((request.type > 200) && (request.type < 225)) {
        	request.status = 2;
            request.backgroundService = this;
            
            synchronized (queue4) {
                if (location >= 0) {
                	if(location > queue4.size())
                		queue4.add(request);
                	else
                		queue4.add(location, request);
                    // to start the queue worker
                    synchronized (workers) {
                        if (workers[4] == null) {
                            workers[4] = new QueueWorker(this, queue4,4);
                            workers[4].start();
                        }
                    }
                    index = queue4.indexOf(request);
                }
            }            
        }
        return index;
    }

    /**
     * enqueue on bottom of the Request Queue for its type.
     * 
     * @param request the request
     * @return always -1
     */
    public synchronized int addRequest(Request request) {        
        // Routes exactly as insertRequest does, but it appends at the end and never calls onStart
        // for type 14. It returns -1 even when the request was queued.
        if (request == null) {
            // not need to background handle
        } else if ((request.type > 0) && (request.type < 50)) {
        	request.status = 2;
            request.backgroundService = this;
            synchronized (dictQueue) {
                dictQueue.add(request);
                // to start the queue worker
                synchronized (workers) {
                    if (workers[0] == null) {
                        workers[0] = new QueueWorker(this, dictQueue,0);
                        workers[0].start();
                    }
                }
            }
        } else if ((request.type > 50) && (request.type < 100)) {
        	request.status = 2;
        	request.backgroundService = this;
        	synchronized (queue1) {
        		queue1.add(request);                              
            // to start the queue worker
                synchronized (workers) {
                    if (workers[1] == null) {
                        workers[1] = new ModifyDictWorker(this, null);
                        workers[1].start();
                    }
                }
            }
        } else if ((request.type > 100) && (request.type < 150)) {
        	request.status = 2;
            request.backgroundService = this;
            synchronized (dictQueue) {
                dictQueue.add(request);
                // to start the queue worker
                synchronized (workers) {
                    if (workers[0] == null) {
                        workers[0] = new QueueWorker(this, dictQueue,0);
                        workers[0].start();
                    }
                }
            }
        } else if ((request.type > 150) && (request.type < 175)) {
        	request.status = 2;
            request.backgroundService = this;
            synchronized (queue3) {
                queue3.add(request);
                synchronized (workers) {
                    if (workers[3] == null) {
                        workers[3] = new ThirdQueueWorker(this, queue3,3);
                        workers[3].start();
                    }
                }
            }            
        } else if ((request.type > 175) && (request.type < 200)) {
        	request.status = 2;
            request.backgroundService = this;
            synchronized (queue2) {
                queue2.add(request);
                synchronized (workers) {
                    if (workers[2] == null) {
                        workers[2] = new PriorityQueueWorker(this, queue2,2);
                        workers[2].start();
                    }
                }
            }            
        } else if ((request.type > 200) && (request.type < 225)) {
        	request.status = 2;
            request.backgroundService = this;
            synchronized (queue4) {
                queue4.add(request);
                synchronized (workers) {
                    if (workers[4] == null) {
                        workers[4] = new QueueWorker(this, queue4,4);
                        workers[4].start();
                    }
                }
            }            
        }
        return -1;
    }

    /**
     * To cancel all requests, Cancel Flag will be added in the dict queue
     */
    public void cancelAll() {
        // Locks only the dict queue, not the service, and touches no other list. A request that is
        // not ready and is not type 5 or 14 gets bit 1 plus an onFailure callback. Every other
        // request, including any of type 5 or 14, is set ready. Nothing is removed.
        synchronized (dictQueue) {
            for (Iterator iterator = dictQueue.iterator(); iterator.hasNext();) {
                Request rr = (Request) iterator.next();
                if ((rr.isReady() == false) && (rr.type != 5)
                        && (rr.type != 14)) {
                    rr.status |= 1;
                    rr.workProcess.onFailure(null, rr);
                } else {
                    rr.setReady(true);
                }
            }
            return;
        }
    }

    /**
     * Cancel in special queue
     * 
     * @param r request to cancel
     * @param type queue type to cancel
     */
    public synchronized void cancelInQueue(Request r, int type) {
        ArrayList queue = null;
        // Uses the same 0..4 numbering as getQueueSize. An out-of-range type or a null r does
        // nothing.
        if ((type >= minQueue) && (type <= maxQueue)) {
            switch (type) {
            case 0:
                queue = dictQueue;
                break;
            case 1:
            	queue = queue1;
                break;
            case 2:
                queue = queue2;
                break;
            case 3:
            	queue = queue3;
                break;
            case 4:
            	queue = queue4;
                break;
            default:
            	break;
            }
            if ((queue != null) && (r != null)) {
                cancelInList(r, queue);
            }
        }
    }

    /**
     * internal cancel list, marks every request of the queue as cancelled
     * 
     * @param request - the request need to cancel
     * @param queue - the queue
     */
    public synchronized void cancelInList(Request request, ArrayList queue) {
        // The request is only checked for null, not looked up. Status is added with addStatus(1)
        // on each entry under the list's lock.
        if ((request != null) && (queue != null)) {
            synchronized (queue) {
            	for (int i = 0; i < queue.size(); i++) {
                    log("Job is queue, make the running flag to cancel index="
                            + i);
                    Request r = (Request) queue.get(i);
                    r.addStatus(1);
                }
            }
        }
    }

    /**
     * get the running job type 
     * 
     * @return -1 not job is runing
     */
    public int getBackgroundRunningRequestType() {
        // if dict queue
        synchronized (dictQueue) {
            // Only the head of the dict queue is examined; a matching request further back yields
            // -1.
            if (dictQueue.size() > 0) {
                Request r = (Request) dictQueue.get(0);
	            log("[[getBackgroundRunningRequestType]] rq index 0 type = "+ 
	            		Request.getTypeString(r));             
                if (r.ready) {
                    // The head qualifies only when it is ready, bit 1 is clear, bit 4 is set and
                    // bit 8 is clear. For example, status 6 qualifies, while 7 (cancelled) or 14
                    // (bit 8 set) does not.
                    if (((r.status & 1) == 0)
                            && ((r.status & 4) != 0)
                            && ((r.status & 8) == 0)) {
    	                log("[[getBackgroundRunningRequestType]] "+
    	                		"return the type = "+ 
    	                		Request.getTypeString(r));
                        return r.type;
                    }
                }
            }
        }
	    log("[[getBackgroundRunningRequestType]] return -1");
        return -1;
    }

    /**
     * get the job index by type
     * 
     * @param type
     * @return return -1 not found
     */
    public int indexOfType(int type) {
        synchronized (dictQueue) {
            if (dictQueue.size() == 0) {
                return -1;
            }
            // Cancelled requests are skipped. With [A type 3 cancelled, B type 3], the result is
            // 1.
            for (Iterator iterator = dictQueue.iterator(); iterator.hasNext();) {
                Request request = (Request) iterator.next();
                if (request.type != type) {
                    continue;
                } else if ((request.status & 1) == 0) {
                    return dictQueue.indexOf(request);
                }
            }
            return -1;
        }
    }

    /**
     * get the job index by equal request
     * 
     * @param request to look
     * @return is -1 not a valid request
     */
    public int indexOfRequest(Request request) {
        if (request == null) {
            return -1;
        } else {
            synchronized (dictQueue) {
                // Type 14 is never reported, even when such a request is queued.
                if (request.type == 14) {
                    return -1;
                }
                if (dictQueue.size() == 0) {
                    return -1;
                }
                // Matches on type only, so any uncancelled request of the same type gives its
                // position, even if it is a different object.
                for (Iterator iterator = dictQueue.iterator(); iterator.hasNext();) {
                    Request request1 = (Request) iterator.next();
                    if (request1.type != request.type) {
                        continue;
                    } else if ((request1.status & 1) == 0) {
                        return dictQueue.indexOf(request1);
                    }
                }
                return -1;
            }
        }
    }

    /**
     * internal find by type
     * 
     * @param type to find
     * @return the request in queue
     */
    public Request findByType(int type) {
        synchronized (dictQueue) {
            for (Iterator iterator = dictQueue.iterator(); iterator.hasNext();) {
                Request request = (Request) iterator.next();
                // Unlike indexOfType, this returns the first match even when it is cancelled, and
                // it clears bit 1, making the request live again.
                if (request.type == type) {
                    request.status &= ~1;
                    return request;
                }
            }
            return null;
        }
    }

    /**
     * tells the request's work process that the request is done
     * 
     * @param request to notify
     */
    void notifyDone(Request request) {
        if (request != null) {
            // Calls the request's own work process, so workProcess must be set for any request
            // passed here.
            request.workProcess.onReady(request);
            if ((request.status & 4) != 0) {
            }
        }
    }

    /**
     * Checks whether the dict queue holds a request that is not cancelled
     */
    public boolean hasActiveRequests() {
        synchronized (dictQueue) {
            for (Iterator iterator = dictQueue.iterator(); iterator.hasNext();) {
                Request request = (Request) iterator.next();
                if ((request.status & 1) == 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * move job to the second position, make it run next
     * 
     * @param request
     */
    void requeue(Request request) {
        if (request != null) {
            synchronized (dictQueue) {
                // With bit 4 clear, the request moves just behind the current head, or to index 0
                // if it was alone. For example, [A, B, C] requeueing A gives [B, A, C]. With bit 4
                // set, it stays in place and only the notification is cleared, the theme one for
                // type 14.
                if ((request.status & 4) == 0) {
                    dictQueue.remove(request);
                    if (dictQueue.size() >= 1) {
                        dictQueue.add(1, request);
                    } else {
                        dictQueue.add(0, request);
                    }
                    
                } else {
                    if (request.type == 14) {
                        NotificationStatus.clearThemeNotify(context);
                    } else {
                        NotificationStatus.clearNotify(context);
                    }
                }
                // onCancel is called in both cases.
                request.workProcess.onCancel(request);
            }
        }
    }

    /**
     * cancel job
     * 
     * @param request to cancel
     */
    public synchronized void cancelRequest(Request request) {
        if (request != null) {
        	int i;
            synchronized (dictQueue) {
                if (dictQueue.size() != 0) {
                    log("[[cancelRequest]] mDictQueue 0 type = "+ 
	            		Request.getTypeString((((Request)dictQueue.get(0))).type)
	            		+" input request type = "+
	            		Request.getTypeString(request.type)
                		);
                }

                // When the list is empty or the head has another type, each later request of the
                // given type gets bit 1. For example, [type 3, type 7, type 7] with a type-7
                // request marks both type-7 entries. Index 0 is skipped because its type already
                // differs.
                if(dictQueue.size() == 0 || ((Request)dictQueue.get(0)).type != request.type ) {
                	for(i=1 ; i < dictQueue.size(); i++) {
                		Request rr = (Request)dictQueue.get(i);
                		if( rr.type == request.type) {
                			rr.addStatus(1);
                		}
                	}	                  
                	return ;
                }

                // When the head has the given type, only the head gets bit 1, whatever its bit 4.
                // Later requests of that type are left untouched.
                if ((((Request) dictQueue.get(0)).status & 4) != 0) {
                    ((Request) dictQueue.get(0)).addStatus(1);
                } else {
                    ((Request) dictQueue.get(0)).addStatus(1);
                }              
            }
        }
    }

} // end of class BackgroundService
