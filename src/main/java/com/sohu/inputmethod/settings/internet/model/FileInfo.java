package com.sohu.inputmethod.settings.internet.model;

/**
 * Read-only view of a file's name, type, status and size.
 */
public interface FileInfo {
    String getName();
    int getType();
    int getStatus();
    int getSize();
}
