/*
 * Orders candidate entries by confidence with the highest first, so a list sorted with it starts
 * with the most confident entry.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;

import java.util.Comparator;

/**
 * Comparator for candidate scores.
 */
public class CandidateScoreComparator implements Comparator {

    final SogouIME ime;

    public CandidateScoreComparator(SogouIME ime) {
        this.ime = ime;
    }

    public int compareByScore(CandidateEntry a, CandidateEntry b) {
        // Example: confidences 9 and 4 give -1, which puts 9 first; equal confidences give 0.
        return a.confidence > b.confidence ? -1 : a.confidence == b.confidence ? 0 : 1;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByScore((CandidateEntry) o1, (CandidateEntry) o2);
    }
}
