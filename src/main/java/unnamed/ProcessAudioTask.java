/*
 * Moves the voice view into WORKING with a cancel option, then turns the recorded bytes into
 * 16-bit samples in native byte order and draws the selected span as a waveform. The stream is
 * emptied so the next recording starts fresh.
 */
package unnamed;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.voice.VoiceInputView;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class ProcessAudioTask implements Runnable {
    final VoiceInputView voiceView;
    final ByteArrayOutputStream arrayStream;
    final int startOffset;
    final int endOffset;

    public ProcessAudioTask(VoiceInputView voiceInputView, ByteArrayOutputStream arrayOutputStream, int startOffset, int endOffset) {
        this.voiceView = voiceInputView;
        this.arrayStream = arrayOutputStream;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override // java.lang.Runnable
    public void run() {
        VoiceInputView.setState(this.voiceView, VoiceInputView.State.WORKING);
        VoiceInputView.showStatusOf(this.voiceView, true, VoiceInputView.getHostContext(this.voiceView).getText(R.string.voice_working), null, VoiceInputView.getHostContext(this.voiceView).getText(R.string.cancel));
        // asShortBuffer pairs bytes into samples, so an odd trailing byte is dropped.
        ShortBuffer bufferData = ByteBuffer.wrap(this.arrayStream.toByteArray()).order(ByteOrder.nativeOrder()).asShortBuffer();
        ((Buffer) bufferData).position(0);
        // toByteArray returned a copy, so resetting the stream here leaves the wrapped samples
        // intact.
        this.arrayStream.reset();
        // The offsets are byte positions and each sample is two bytes, so halving gives sample
        // indices, e.g. bytes 3200..6400 become samples 1600..3200.
        VoiceInputView.drawWaveformOf(this.voiceView, bufferData, this.startOffset / 2, this.endOffset / 2);
    }
}
