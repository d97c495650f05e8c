/*
 * Callback with no arguments, fired when the last dictionary sync time changes.
 */
package com.sohu.inputmethod.settings;

public interface UpdateLastDictSyncTimeListener {
	public void onLastDictSyncTimeUpdated();
}
