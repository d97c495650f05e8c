package com.sohu.inputmethod.plugin;

/**
 * 
 * Plugin type changed observer native.
 *
 */
public interface SogouPluginTypeChangedObserverNative {
}
