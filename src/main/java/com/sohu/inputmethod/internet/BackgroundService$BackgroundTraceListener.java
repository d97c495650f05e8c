package com.sohu.inputmethod.internet;

/**
 * BackgroundTraceListener - interface for tracing
 */
public interface BackgroundService$BackgroundTraceListener {
	
	/**
	 * Event API - on trace happen method
	 */
    public abstract void onTrace();
}
