/*
 * Presents the handwriting text the engine has already committed as composing text. Both the
 * length and the cursor equal that text's length, so the cursor always sits at its end, and null
 * counts as empty. Availability follows the native composing flag being 1.
 */
package unnamed;

import com.evrovan.inputmethod.mi.ComposingInfo.ComposingSource;
import com.sohu.inputmethod.engine.IMEInterface;

public class HandwritingComposingSource implements ComposingSource {
    final IMEInterface ime;

    public HandwritingComposingSource(IMEInterface ime) {
        this.ime = ime;
    }

    @Override
    public int getComposedLength() {
        return this.ime.mHWCommitedData == null ? 0 : this.ime.mHWCommitedData.length();
    }

    @Override
    public void fillBuffers(StringBuilder inBuf, StringBuilder viBuf) {
        // Both buffers are cleared first, but only inBuf is refilled, so viBuf always comes back
        // empty.
        inBuf.setLength(0);
        viBuf.setLength(0);

        if (this.ime.mHWCommitedData != null) {
            inBuf.append(this.ime.mHWCommitedData);
        }
    }

    @Override
    public int getCursorPos() {
        return this.ime.mHWCommitedData == null ? 0 : this.ime.mHWCommitedData.length();
    }

    @Override
    public boolean isAvailable() {
        return this.ime.isComposingFullNative() == 1;
    }
}
