/*
 * Adapts the IME engine to a candidates source for candidate digits. insertItems ignores insertPos
 * and lets the engine append up to maxItems digits without recycling the buffer first. removeRange
 * hands a slice of the buffer back to the engine's string pool, and appendItems and dropHead
 * always report zero items.
 */
package unnamed;

import com.evrovan.inputmethod.mi.CandidatesInfo.CandidatesSource;
import com.sohu.inputmethod.engine.IMEInterface;

import java.util.List;

public class CandidateDigitSource implements CandidatesSource {
    final IMEInterface ime;

    public CandidateDigitSource(IMEInterface ime) {
        this.ime = ime;
    }

    @Override
    public int appendItems(List buffer, int maxItems) {
        return 0;
    }

    @Override
    public int insertItems(List buffer, int insertPos, int maxItems) {
        return this.ime.appendCandidateDigits(buffer, maxItems);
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
