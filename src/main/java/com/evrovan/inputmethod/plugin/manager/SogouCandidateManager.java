package com.evrovan.inputmethod.plugin.manager;

/**
 * The candidate service the input method hands to a plugin (setSogouService
 * "SogouCandidateInterface"); it declares no methods.
 */
public interface SogouCandidateManager {
}
