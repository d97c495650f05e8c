/*
 * Accepts names made only of digits, or exactly "voice_txt.txt"; the directory is ignored.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public final class VoiceTextFilenameFilter implements FilenameFilter {
    @Override // java.io.FilenameFilter
    public boolean accept(File dir, String fileName) {
        return TextUtils.isDigitsOnly(fileName) || fileName.equals("voice_txt.txt");
    }
}
