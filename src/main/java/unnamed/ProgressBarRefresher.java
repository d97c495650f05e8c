/*
 * While the voice view is WORKING, turns the progress view's indeterminate mode off and back on so
 * its animation starts over. In any other state it does nothing.
 */
package unnamed;

import android.widget.ProgressBar;

import com.sohu.inputmethod.voice.VoiceInputView;

public class ProgressBarRefresher implements Runnable {
    final VoiceInputView voiceView;

    public ProgressBarRefresher(VoiceInputView voiceInputView) {
        this.voiceView = voiceInputView;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (VoiceInputView.getState(this.voiceView) == VoiceInputView.State.WORKING) {
            ((ProgressBar) VoiceInputView.getProgressView(this.voiceView)).setIndeterminate(false);
            ((ProgressBar) VoiceInputView.getProgressView(this.voiceView)).setIndeterminate(true);
        }
    }
}
