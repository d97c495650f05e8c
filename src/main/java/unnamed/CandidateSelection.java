package unnamed;

/**
 * The candidate bar's remembered selection: the candidate index to show selected when the bar is
 * filled again, and whether that selection is reported to the bar's listener.
 */
public class CandidateSelection {
	private int index;
	private boolean selected;

	public int getIndex() {
		return index;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Back to the first candidate, not reported.
	 */
	public void reset() {
		index = 0;
		selected = false;
	}
}
