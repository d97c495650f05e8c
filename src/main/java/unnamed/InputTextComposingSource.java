package unnamed;

import com.evrovan.inputmethod.mi.ComposingInfo.ComposingSource;
import com.sohu.inputmethod.engine.IMEInterface;

/**
 * Composing source that copies the engine's input text into inBuf and does not touch viBuf. It
 * always reports zero for both length and cursor. It is available when the native composing flag
 * equals 1.
 */
public class InputTextComposingSource implements ComposingSource {
    final IMEInterface ime;

    public InputTextComposingSource(IMEInterface ime) {
        this.ime = ime;
    }

    @Override
    public int getComposedLength() {
        return 0;
    }

    @Override
    public void fillBuffers(StringBuilder inBuf, StringBuilder viBuf) {
        this.ime.getInputText(inBuf);
    }

    @Override
    public int getCursorPos() {
        return 0;
    }

    @Override
    public boolean isAvailable() {
        return this.ime.isComposingFullNative() == 1;
    }
}
