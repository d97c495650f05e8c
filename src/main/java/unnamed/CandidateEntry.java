package unnamed;

import com.sohu.inputmethod.ui.KeyPool$SuggestLevel;

public class CandidateEntry {
	/**
	 * Starts at -1, with level NONE, until a real value is assigned.
	 */
	public double confidence = -1;
	public int code;
	public KeyPool$SuggestLevel level;
	{
		level = KeyPool$SuggestLevel.NONE;
	}
}
