package com.sohu.util;

import java.io.File;

public class INIFile$Builder {
    /**
     * Null when path is not an existing readable file, so callers can look again later;
     * otherwise the parsed file.
     */
    public static INIFile build(String path) {
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        return new INIFile(path);
    }
}
