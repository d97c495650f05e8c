/*
 * Accepts only files whose whole name is digits, so the directory size check counts only
 * recordings named by their millisecond timestamps.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;

class DigitNamedFileFilter implements FileFilter {
  final VoiceRecognitionListener loader;
  DigitNamedFileFilter(VoiceRecognitionListener voiceRecognitionListener) {
    loader = voiceRecognitionListener;
  }
  @Override
  public boolean accept(File file) {
    return TextUtils.isDigitsOnly(file.getName());
  }
}
