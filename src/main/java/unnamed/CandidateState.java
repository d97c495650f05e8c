package unnamed;

import com.sohu.inputmethod.ui.KeyPool$SuggestLevel;

public class CandidateState {
	/**
	 * Starts at -1, with level NONE, until a real value is assigned.
	 */
	public double confidence = -1;
	public int index;
	public KeyPool$SuggestLevel level;
	{
		level = KeyPool$SuggestLevel.NONE;
	}
}
