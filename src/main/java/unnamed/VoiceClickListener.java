package unnamed;

import android.view.View;

import com.sohu.inputmethod.voice.VoiceInputView;

/**
 * Gives one button a meaning per state: it cancels an active session, or starts voice input when
 * idle.
 */
public class VoiceClickListener implements View.OnClickListener {
    final VoiceInputView voiceView;

    public VoiceClickListener(VoiceInputView voiceInputView) {
        this.voiceView = voiceInputView;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (VoiceInputView.getState(this.voiceView)) {
            // In LISTENING and WORKING alike the service is cancelled before the default view
            // returns.
            case LISTENING:
                VoiceInputView.getService(this.voiceView).cancel();
                this.voiceView.showDefault();
                return;
            case WORKING:
                VoiceInputView.getService(this.voiceView).cancel();
                this.voiceView.showDefault();
                return;
            // default sits before READY, which is harmless because each case returns.
            default:
                return;
            case READY:
                // Starts input through the service's input method rather than the view itself.
                VoiceInputView.getService(this.voiceView).getInputMethod().startVoiceInput();
                return;
        }
    }
}
