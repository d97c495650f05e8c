/*
 * Builds the candidate bar's key style from the theme's "cands.ini" config. A caller sets the size
 * level, calls load, and then reads the result with getCandidateView. The size level picks the
 * view name from the manager's candidate view name table. It also decides whether the user's text
 * size preference scales the style.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.ui.KeyboardManager;
import com.sohu.util.INIFile;

public class CandidatesLoader {
  final KeyboardManager manager;
  /**
   * Index into the candidate view name table; levels 1 and 2 also read the text size preference.
   * It is 0 until setSizeLevel is called.
   */
  private int sizeLevel;
  private KeyStyle candidates;
  private CandidatesLoader(KeyboardManager keyboardManager) {
    manager = keyboardManager;
  }
  public CandidatesLoader(KeyboardManager keyboardManager, KeyboardManagerAccess access) {
    this(keyboardManager);
  }
  public void setSizeLevel(int sizeLevel) {
    this.sizeLevel = sizeLevel;
  }
  /**
   * Returns false when the theme has no candidate config; any style built by an earlier load is
   * kept.
   */
  public boolean load() {
    boolean ret = true;
    INIFile candidatesStyleData = KeyboardManager.getThemeManager().getConfigFile((CharSequence) "cands.ini");
    if (candidatesStyleData != null) {
      KeyStyleOptions options = new KeyStyleOptions();
      switch (sizeLevel) {
        case 1:
        case 2:
          SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(KeyboardManager.getAppContext());
          int textSizeLevel = preferences.getInt(KeyboardManager.getAppContext().getString(R.string.pref_text_size), 1);
          // Multiplies the fraction base by the ratio at the stored text size level, which
          // defaults to 1 when the preference is unset.
          options.styleVariant = (int)(Environment.fractionBase * KeyboardManager.getTextSizeRatios()[textSizeLevel]);
          break;
        default:
          options.styleVariant = 0;
      }
      candidates = new KeyStyle(candidatesStyleData, KeyboardManager.getCandidateViewNames()[sizeLevel], KeyboardManager.getKeyPool(), options);
    } else {
      ret = false;
    }
    return ret;
  }
  public KeyStyle getCandidateView() {
    return candidates;
  }
}
