/*
 * Adapts the IME engine to a candidates source that fills a list with candidate codes. Only
 * insertItems and removeRange do work; appendItems and dropHead always report zero items.
 * insertItems ignores insertPos, returns every pooled string in the buffer to the pool, then lets
 * the engine append up to maxItems codes.
 */
package unnamed;

import com.evrovan.inputmethod.mi.CandidatesInfo.CandidatesSource;
import com.sohu.inputmethod.engine.IMEInterface;

import java.util.List;

public class CandidateCodeSource implements CandidatesSource {
    final IMEInterface ime;

    public CandidateCodeSource(IMEInterface ime) {
        this.ime = ime;
    }

    @Override
    public int appendItems(List buffer, int maxItems) {
        return 0;
    }

    @Override
    public int insertItems(List buffer, int insertPos, int maxItems) {
        // The old entries go back to the string pool before new codes are appended, so the
        // engine's pool can reuse them.
        this.ime.mStringPool.recycleAll(buffer);
        return this.ime.appendCandidateCodes(buffer, maxItems);
    }

    @Override
    public int dropHead(List buffer, int maxItems) {
        return 0;
    }

    @Override
    public int removeRange(List buffer, int start, int count) {
        return this.ime.mStringPool.recycleRange(buffer, start, count);
    }
}
