package com.evrovan.inputmethod.plugin.manager;

import java.util.List;

/**
 * The candidate service the input method hands to a plugin (setSogouService
 * "SogouCandidateInterface"): the plugin offers words through it.
 */
public interface SogouCandidateManager {
	/**
	 * Shows the words (CharSequence) on the keyboard's candidate bar in place of the input's
	 * candidates; the one picked goes to the editor.
	 */
	void offerCandidates(List candidates);
}
