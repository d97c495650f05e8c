/*
 * Returns the voice view to READY and shows the start hint built around the "go on listening"
 * wording. It uses the slashed-mic icon and puts that same wording on the button.
 */
package unnamed;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.voice.VoiceInputView;

public class ShowGoOnListenTask implements Runnable {
    final VoiceInputView voiceView;

    public ShowGoOnListenTask(VoiceInputView voiceInputView) {
        this.voiceView = voiceInputView;
    }

    @Override // java.lang.Runnable
    public void run() {
        VoiceInputView.setState(this.voiceView, VoiceInputView.State.READY);
        // getString with an argument formats voice_start_hint, substituting the go-on text into
        // it.
        VoiceInputView.showStatusOf(this.voiceView, false, VoiceInputView.getHostContext(this.voiceView).getString(R.string.voice_start_hint, VoiceInputView.getHostContext(this.voiceView).getString(R.string.voice_goon_listen)), VoiceInputView.getMicSlashDrawable(this.voiceView), VoiceInputView.getHostContext(this.voiceView).getString(R.string.voice_goon_listen));
    }
}
