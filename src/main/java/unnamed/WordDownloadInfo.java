/*
 * Immutable holder: the status passed to the constructor is its only value, returned unchanged by
 * getStatus.
 */
package unnamed;

/**
 * How the download of a dictionary upgrade's words went: the HTTP status of the request.
 */
public class WordDownloadInfo {
    private int status;

    public WordDownloadInfo(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
