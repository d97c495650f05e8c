package com.sohu.inputmethod.internet;

/**
 * The listeners InternetConnection reports its transfers to.
 */
public class HttpClients {

    public static class Interfaces {

        /**
         * Progress of a download: its total size first, then the bytes received so far, then the
         * end.
         */
        public interface TransferListener {
            public void onStartTransfer(int total);

            public void onTransferring(int done, int total);

            public void onFinishTransfer(int done, int total);
        }
    }

    /**
     * Progress of an upload: the bytes of the file sent so far and the bytes of the other form
     * fields.
     */
    public interface UploadListener {
        public void onUploadProgress(long docUploadSize, long passportUploadSize);
    }
}
