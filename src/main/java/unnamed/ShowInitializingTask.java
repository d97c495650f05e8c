/*
 * Shows the initializing text with the slashed-mic icon and a cancel label. Unlike its neighbours
 * it leaves the state unchanged, so whatever state was set before stays in force.
 */
package unnamed;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.voice.VoiceInputView;

public class ShowInitializingTask implements Runnable {
    final VoiceInputView voiceView;

    public ShowInitializingTask(VoiceInputView voiceInputView) {
        this.voiceView = voiceInputView;
    }

    @Override // java.lang.Runnable
    public void run() {
        VoiceInputView.showStatusOf(this.voiceView, false, VoiceInputView.getHostContext(this.voiceView).getText(R.string.voice_initializing), VoiceInputView.getMicSlashDrawable(this.voiceView), VoiceInputView.getHostContext(this.voiceView).getText(R.string.cancel));
    }
}
