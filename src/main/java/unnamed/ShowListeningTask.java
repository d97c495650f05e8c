/*
 * Enters LISTENING and shows the listening text with a cancel label. The icon is level drawable 0,
 * the lowest entry in the list VolumeAnimator indexes by microphone level, so the display starts
 * from silence before any level updates.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.voice.VoiceInputView;

public class ShowListeningTask implements Runnable {
    final VoiceInputView voiceView;

    public ShowListeningTask(VoiceInputView voiceInputView) {
        this.voiceView = voiceInputView;
    }

    @Override // java.lang.Runnable
    public void run() {
        VoiceInputView.setState(this.voiceView, VoiceInputView.State.LISTENING);
        VoiceInputView.showStatusOf(this.voiceView, false, VoiceInputView.getHostContext(this.voiceView).getText(R.string.voice_listening), (Drawable) VoiceInputView.getLevelDrawables(this.voiceView).get(0), VoiceInputView.getHostContext(this.voiceView).getText(R.string.cancel));
    }
}
