/*
 * Gives the backup worker's connection an upload listener whose progress callback does nothing.
 */
package unnamed;

import com.sohu.inputmethod.internet.HttpClients;

class SilentUploadListener implements HttpClients.UploadListener {
    final UserDictBackupWorker owner;

    SilentUploadListener(UserDictBackupWorker owner) {
        this.owner = owner;
    }

    @Override
    public void onUploadProgress(long docUploadSize, long passportUploadSize) {
    }
}
