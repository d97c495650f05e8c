/*
 * Shows the start hint formatted around the start-listening wording, with the slashed-mic icon and
 * that wording as the button label. It does not change the view's state.
 */
package unnamed;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.voice.VoiceInputView;

public class ShowStartHintTask implements Runnable {
    final VoiceInputView voiceView;

    public ShowStartHintTask(VoiceInputView voiceInputView) {
        this.voiceView = voiceInputView;
    }

    @Override // java.lang.Runnable
    public void run() {
        VoiceInputView.showStatusOf(this.voiceView, false, VoiceInputView.getHostContext(this.voiceView).getString(R.string.voice_start_hint, VoiceInputView.getHostContext(this.voiceView).getString(R.string.voice_start_listen)), VoiceInputView.getMicSlashDrawable(this.voiceView), VoiceInputView.getHostContext(this.voiceView).getText(R.string.voice_start_listen));
    }
}
