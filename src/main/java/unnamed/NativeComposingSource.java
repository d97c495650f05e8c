package unnamed;

import com.evrovan.inputmethod.mi.ComposingInfo.ComposingSource;
import com.sohu.inputmethod.engine.IMEInterface;

/**
 * Composing source backed entirely by the native engine. getComposingInfo(2) supplies the composed
 * length and getComposingInfo(1) the cursor. updateComposingText fills both buffers, and the
 * source is available when the native composing flag equals 1.
 */
public class NativeComposingSource implements ComposingSource {
    final IMEInterface ime;

    public NativeComposingSource(IMEInterface ime) {
        this.ime = ime;
    }

    @Override
    public int getComposedLength() {
        return this.ime.getComposingInfo(2);
    }

    @Override
    public void fillBuffers(StringBuilder inBuf, StringBuilder viBuf) {
        this.ime.updateComposingText(inBuf, viBuf);
    }

    @Override
    public int getCursorPos() {
        return this.ime.getComposingInfo(1);
    }

    @Override
    public boolean isAvailable() {
        return this.ime.isComposingFullNative() == 1;
    }
}
