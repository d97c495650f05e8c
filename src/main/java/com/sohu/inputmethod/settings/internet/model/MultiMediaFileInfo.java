package com.sohu.inputmethod.settings.internet.model;

/**
 * File info that also carries a width and a duration.
 */
public interface MultiMediaFileInfo extends FileInfo {
    int getWidth();
    double getDuration();
}
