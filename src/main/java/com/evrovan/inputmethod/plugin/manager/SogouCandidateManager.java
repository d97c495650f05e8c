package com.evrovan.inputmethod.plugin.manager;

/**
 * The candidate service the input method hands to a plugin (setSogouService
 * "SogouCandidateInterface"), a marker type: its implementation, PluginCandidateManager, adds no
 * members.
 */
public interface SogouCandidateManager {
}
