/*
 * Receives the target object and a message when a reflective plugin call fails.
 */
package com.sohu.inputmethod.plugin;

public interface PluginInvokeHelper$PluginErrorListener {
	void onPluginError(Object object, String message);
}
