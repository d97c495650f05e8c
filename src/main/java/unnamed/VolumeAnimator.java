/*
 * While the voice view is LISTENING, maps the microphone level onto an index into the level
 * drawables and swaps the icon only when the index changes. It then reposts the view's wave
 * runnable every 50 ms, so polling stops once the state leaves LISTENING.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.sohu.inputmethod.ui.DarkModeUtils;
import com.sohu.inputmethod.voice.VoiceInputView;

public class VolumeAnimator implements Runnable {
    final VoiceInputView voiceView;

    public VolumeAnimator(VoiceInputView voiceInputView) {
        this.voiceView = voiceInputView;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (VoiceInputView.getState(this.voiceView) == VoiceInputView.State.LISTENING) {
            float min = VoiceInputView.getMinMicLevel(this.voiceView);
            // Holds the level range, max minus min, not the maximum itself.
            float max = VoiceInputView.getMaxMicLevel(this.voiceView) - min;
            int maxIndex = VoiceInputView.getLevelDrawables(this.voiceView).size() - 1;
            // Example: min 0, range 10, five drawables give maxIndex 4, and a level of 7 gives
            // 2.8, truncated to 2. The result is clamped to 0..maxIndex.
            int levelIndex = Math.min(Math.max(0, (int) (((VoiceInputView.getMicLevel(this.voiceView) - min) / max) * maxIndex)), maxIndex);
            // Skipping unchanged indexes avoids resetting the same drawable every tick.
            if (levelIndex != VoiceInputView.getLevelIndex(this.voiceView)) {
                VoiceInputView.getVoiceImage(this.voiceView).setImageDrawable(DarkModeUtils.checkDarkMode((Drawable) VoiceInputView.getLevelDrawables(this.voiceView).get(levelIndex)));
                VoiceInputView.setLevelIndex(this.voiceView, levelIndex);
            }
            VoiceInputView.getViewHandler(this.voiceView).postDelayed(VoiceInputView.getWaveRunnable(this.voiceView), 50L);
        }
    }
}
