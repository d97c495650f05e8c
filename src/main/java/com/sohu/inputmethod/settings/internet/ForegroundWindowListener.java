package com.sohu.inputmethod.settings.internet;

/**
 * The screen that shows a background request while it runs. The request's work process calls
 * these from the queue's worker thread, so implementations hand them on to their handler.
 */
public interface ForegroundWindowListener {

    /** The request starts running: show its progress. */
    public void onRequestStarted();

    /** The request is done or went to the background: close its progress. */
    public void onFinish();

    /** The request's network work begins. */
    public void onProcessing();

    /** The request's result code. */
    public void onResult(int result);

    /** The request is back in the foreground: show its progress again. */
    public void onCancel();

    /** The request's work failed with an error. */
    public void onError();
}
