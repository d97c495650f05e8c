package com.sohu.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {
    /**
     * Closes stream if it is not null; a failure to close is ignored.
     */
    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
        }
    }
}
