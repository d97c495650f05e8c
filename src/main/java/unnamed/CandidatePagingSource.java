/*
 * Maps the four candidates-source operations onto engine paging. appendItems pages down, dropHead
 * pages up, and insertItems appends candidate words, each bounded by maxItems; insertItems ignores
 * insertPos. removeRange returns the slice start..start+count of the buffer to the engine's string
 * pool and passes on the count that call returns.
 */
package unnamed;

import com.evrovan.inputmethod.mi.CandidatesInfo.CandidatesSource;
import com.sohu.inputmethod.engine.IMEInterface;

import java.util.List;

public class CandidatePagingSource implements CandidatesSource {
    final IMEInterface ime;

    public CandidatePagingSource(IMEInterface ime) {
        this.ime = ime;
    }

    @Override
    public int appendItems(List buffer, int maxItems) {
        return this.ime.handlePageDown(buffer, maxItems);
    }

    @Override
    public int insertItems(List buffer, int insertPos, int maxItems) {
        return this.ime.appendCandidateWords(buffer, maxItems);
    }

    @Override
    public int dropHead(List buffer, int maxItems) {
        return this.ime.handlePageUp(buffer, maxItems);
    }

    @Override
    public int removeRange(List buffer, int start, int count) {
        return this.ime.mStringPool.recycleRange(buffer, start, count);
    }
}
