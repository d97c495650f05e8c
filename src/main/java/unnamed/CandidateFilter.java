package unnamed;

/**
 * What a candidate view reports about its candidates: the position is the candidate's absolute
 * index (or -1 for a tap beside the list) and the text is that candidate. matchesPrefix is a pick,
 * matchesInfix a move of the selection onto a candidate, matchesSuffix a long press. Each returns
 * whether the listener took the event.
 */
public interface CandidateFilter {
    boolean matchesPrefix(int position, CharSequence text);

    boolean matchesSuffix(int position, CharSequence text);

    boolean matchesInfix(int position, CharSequence text);
}
