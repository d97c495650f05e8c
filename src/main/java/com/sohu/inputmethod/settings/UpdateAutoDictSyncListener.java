/*
 * Callback carrying the new on or off value of automatic dictionary sync.
 */
package com.sohu.inputmethod.settings;

public interface UpdateAutoDictSyncListener {
	public void onAutoDictSyncUpdated(boolean newValue);
}
