/*
 * Accepts only files whose names are all digits, the same test as DigitNamedFileFilter; it is used
 * to measure the recordings directory again after a save.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;

class RecordedFileFilter implements FileFilter {
  final VoiceRecognitionListener loader;
  RecordedFileFilter(VoiceRecognitionListener voiceRecognitionListener) {
    loader = voiceRecognitionListener;
  }
  @Override
  public boolean accept(File file) {
    return TextUtils.isDigitsOnly(file.getName());
  }
}
