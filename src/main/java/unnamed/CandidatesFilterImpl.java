package unnamed;

import com.evrovan.inputmethod.mi.CandidatesInfo.CandidatesFilter;
import com.evrovan.inputmethod.mi.SogouIME;

import java.util.List;

public class CandidatesFilterImpl implements
		CandidatesFilter {
	final SogouIME ime;

	private CandidatesFilterImpl(SogouIME sogouIME) {
		ime = sogouIME;
	}

	/**
	 * The handler argument is not kept.
	 */
	public CandidatesFilterImpl(SogouIME sogouIME, SogouImeHandler serviceHandler) {
		this(sogouIME);
	}

	@Override
	public CharSequence getCandidateText(final int index) {
		// Returns null without a candidate store. The index must lie within the store's list, or
		// get throws.
		return SogouIME.getCandidateStore(ime) != null ? (CharSequence) SogouIME.getCandidateStore(ime).candidates.get(index)
        : null;
	}

	@Override
	public void onListChanged(final List newList) {
		// Without a store the new list is dropped.
		if (SogouIME.getCandidateStore(ime) != null)
			SogouIME.getCandidateStore(ime).candidates = newList;
	}
}
