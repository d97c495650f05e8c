/*
 * Recycles StringBuilders through a last-in-first-out list. obtain pops a pooled builder or
 * allocates a new 32-capacity one and counts it. The two recycle methods move builders back from a
 * caller's list and remove the entries from that list. reset forgets every pooled builder and the
 * allocation count.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class StringBuilderPool {
    private int allocatedCount;
    private List pool;

    public StringBuilderPool() {
        this.pool = new ArrayList();
        this.allocatedCount = 0;
    }

    public int recycleAll(List items) {
        this.pool.size();
        int totalCount = items.size();
        int index = totalCount;
        // Walks from the end so each item is read before clear; null and non-StringBuilder items
        // are skipped.
        while (index > 0) {
            CharSequence item = (CharSequence) items.get(index - 1);
            if (item != null && (item instanceof StringBuilder)) {
                this.pool.add(item);
            }
            index--;
        }
        items.clear();
        flush();
        // index is always 0 here, so the result is the list's full size, including skipped items,
        // unlike recycleRange, which counts only pooled builders.
        return totalCount - index;
    }

    public int recycleRange(List items, int start, int end) {
        int recycledCount = 0;
        // An empty, reversed or out-of-bounds range returns 0 and leaves the list untouched.
        if (start < 0 || start >= end || end > items.size()) {
            return 0;
        }
        for (int i = start; i < end; i++) {
            // Always reads at start because each removal shifts the rest left, e.g. start 2, end 5
            // removes the items first at 2, 3 and 4.
            CharSequence item = (CharSequence) items.get(start);
            if (item != null && (item instanceof StringBuilder)) {
                this.pool.add(item);
                recycledCount++;
            }
            items.remove(start);
        }
        flush();
        return recycledCount;
    }

    public void flush() {
    }

    public StringBuilder obtain() {
        StringBuilder builder;
        int size = this.pool.size();
        if (size > 0) {
            builder = (StringBuilder) this.pool.remove(size - 1);
        } else {
            builder = new StringBuilder(32);
            this.allocatedCount++;
        }
        // Clears leftover text from a recycled builder.
        builder.setLength(0);
        return builder;
    }

    /**
     * values[start] holds the length as a char and the text follows it, e.g. {3,'a','b','c'} with
     * start 0 yields "abc".
     */
    public StringBuilder obtainLengthPrefixed(char[] values, int start) {
        return obtainChars(values, start + 1, values[start]);
    }

    public StringBuilder obtainChars(char[] values, int start, int length) {
        StringBuilder builder = null;
        // A length of zero or less returns null rather than an empty builder.
        if (length > 0) {
            builder = obtain();
            builder.append(values, start, length);
        }
        return builder;
    }

    public void reset() {
        this.pool.clear();
        this.allocatedCount = 0;
    }
}
