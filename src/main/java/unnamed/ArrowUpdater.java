package unnamed;

/**
 * Told by a VerticalCandidateView when its paging state may have changed, so the owner can enable
 * or disable its paging buttons.
 */
public interface ArrowUpdater {

    /**
     * Re-reads hasPreviousPage and hasNextPage from the candidate view.
     */
    void refresh();

    /**
     * left enables paging back (page up), right paging forward (page down).
     */
    void setArrowStates(boolean left, boolean right);
}
