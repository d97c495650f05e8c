/*
 * Sets READY and restores the plain voice image, with no status text.
 */
package unnamed;

import com.sohu.inputmethod.voice.VoiceInputView;

public class VoiceResetTask implements Runnable {
    final VoiceInputView voiceView;

    public VoiceResetTask(VoiceInputView voiceInputView) {
        this.voiceView = voiceInputView;
    }

    @Override // java.lang.Runnable
    public void run() {
        VoiceInputView.setState(this.voiceView, VoiceInputView.State.READY);
        VoiceInputView.showVoiceImageOf(this.voiceView);
    }
}
