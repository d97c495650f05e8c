package unnamed;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.voice.VoiceInputView;

public class RestartListenTask implements Runnable {
    final VoiceInputView voiceView;
    final String text;

    public RestartListenTask(VoiceInputView voiceInputView, String str) {
        this.voiceView = voiceInputView;
        this.text = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Goes back to READY and shows the caller's text with the caution icon. The button is
        // labeled to listen again, and the false flag matches the other READY displays.
        VoiceInputView.setState(this.voiceView, VoiceInputView.State.READY);
        VoiceInputView.showStatusOf(this.voiceView, false, this.text, VoiceInputView.getCautionDrawable(this.voiceView), VoiceInputView.getHostContext(this.voiceView).getText(R.string.voice_restart_listen));
    }
}
