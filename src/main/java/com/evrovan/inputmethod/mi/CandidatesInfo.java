/*
 * Holds a window of candidates loaded page by page from a CandidatesSource, or a fixed list given
 * through setCandidates. offset is the absolute index of the list's first item, so getTotalCount
 * and getCandidate work in absolute positions. boundaries splits those positions into segments.
 * prepareIndex, hasMoreAt, fetchNext and retreat load or drop pages around a segment, and the
 * filter hears of every change the source makes. limit and endReached record when the source has
 * run dry.
 */
package com.evrovan.inputmethod.mi;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class CandidatesInfo {
    
    /**
     * Positions passed to getCandidateText are indices into the loaded list, not absolute ones.
     */
    public interface CandidatesFilter {
        CharSequence getCandidateText(int position);
        void onListChanged(List candidates);
    }
    
    /**
     * Each method edits sink in place; the counts from appendItems and dropHead shift offset.
     */
    public interface CandidatesSource {
        int appendItems(List sink, int max);
        int insertItems(List sink, int position, int max);
        int removeRange(List sink, int start, int end);
        int dropHead(List sink, int max);
    }
    
    private CandidatesFilter filter;
    private CandidatesSource source;
    
    public List candidates;
    /**
     * Stays at the maximum until the end is known; setCandidates and the null end marker set it to
     * the real total.
     */
    private int limit = Integer.MAX_VALUE;
    public int offset;
    public int pageSize;
    /**
     * Absolute start of each segment, always beginning with 0 after a reset, so segment i spans
     * from element i up to element i+1.
     */
    public Vector boundaries = new Vector();
    public Vector marks = new Vector();
    public boolean finished = false;
    private boolean endReached = false;
    
    // A trailing null entry marks the end of the source; it is removed here.
    private void updateEndFlag() {
        int tailPos = candidates.size() - 1;
        // The end counts as not reached only while the last item is real and fewer than limit are
        // loaded; an empty list counts as the end.
        if (tailPos >= 0 && candidates.get(tailPos) != null && getTotalCount() < limit) {
            endReached = false;
        } else {
            endReached = true;
        }
        if (tailPos >= 0 && candidates.get(tailPos) == null) {
            candidates.remove(tailPos);
            // With 20 real items after offset 0 and a null marker, limit becomes 20 and later
            // segment checks stop there.
            limit = getTotalCount();
        }
    }
    
    /**
     * Asks the source for up to pageSize more items at the tail without changing offset.
     */
    private void fillTail() {
        if (source == null) return;
        source.insertItems(candidates, candidates.size(), pageSize);
        updateEndFlag();
        if (filter != null) {
            filter.onListChanged(candidates);
        }
    }
    
    /**
     * Always returns true, whether or not the source added anything.
     */
    private boolean expandForward() {
        int composedLength = 0;
        if (source != null) {
            composedLength = source.appendItems(candidates, pageSize);
            offset += composedLength;
            updateEndFlag();
            if (filter != null) {
                filter.onListChanged(candidates);
            }
        }
        return true;
    }
    
    private boolean expandBackward() {
        int delta = 0;
        if (source != null) {
            delta = source.dropHead(candidates, pageSize);
            offset -= delta;
            // The source drops items from the tail as it loads the head again.
            if (delta != 0) {
                endReached = false;
            }
            if (filter != null) {
                filter.onListChanged(candidates);
            }
        }
        return true;
    }

    /**
     * Uses a page size of 32.
     */
    public CandidatesInfo() {
        this(32);
    }
    
    public CandidatesInfo(int size) {
        pageSize = size;
        candidates = new LinkedList();
        reset();
    }
    
    /**
     * Needs pos+1 within boundaries, or Vector.elementAt throws.
     */
    public int getSpan(int pos) {
        return ((Integer)boundaries.elementAt(pos + 1)) - ((Integer)boundaries.elementAt(pos));
    }
    
    /**
     * reset drops any source, so this is a fixed list whose limit is its own size.
     */
    public CandidatesInfo setCandidates(List items) {
        reset();
        candidates.addAll(items);
        limit = candidates.size();
        return this;
    }
    
    public void reset() {
        clearAll();
    }
    
    public void setFilter(CandidatesFilter filter) {
        this.filter = filter;
    }
    
    public void setSource(CandidatesSource source) {
        // reset first lets the old source take back its items through removeRange before it is
        // replaced.
        reset();
        this.source = source;
    }
    
    /**
     * Drops the loaded items, which the source takes back, and loads its first page again. The
     * source and the filter stay.
     */
    public void load() {
        load(source);
    }
    
    /**
     * Replaces the source as setSource does and loads the new source's first page at once.
     */
    public void load(CandidatesSource source) {
        setSource(source);
        fillTail();
    }
    
    public boolean isIndexInSegment(int index, int segmentIndex) {
        return boundaries.size() > segmentIndex + 1 
                        ? index >= ((Integer)boundaries.elementAt(segmentIndex))
                                    && index < ((Integer)boundaries.elementAt(segmentIndex + 1))
                        : false;
    }
    
    /**
     * For a closed segment it loads backward when its start lies before offset and forward when
     * its end lies past the loaded total. For the last, open segment it loads forward when the
     * start is within a page of the total, for example pageSize 32, total 64, start 40.
     */
    public boolean prepareIndex(int pos, boolean forceFull) {
        if (pos < 0) return false;
        if (pos >= boundaries.size()) return false;
        boolean hasMoreItems = true;
        if (boundaries.size() > pos + 1) {
            if (((Integer)boundaries.elementAt(pos)) < offset) {
                expandBackward();
            } else if (((Integer)boundaries.elementAt(pos + 1)) > getTotalCount()) {
                expandForward();
            }
        } else {
            if (((Integer)boundaries.elementAt(pos)) > getTotalCount() - pageSize && !endReached) {
                expandForward();
            }
            hasMoreItems = ((Integer)boundaries.elementAt(pos)) < getTotalCount();
        }

        return hasMoreItems;
    }
    
    /**
     * Takes an absolute position, for example offset 32 and pos 35 read list index 3; anything
     * outside the window gives null.
     */
    public CharSequence getCandidate(int pos) {
        pos = pos - offset;
        if (pos < 0 || pos >= candidates.size()) return null;
        return filter != null ? filter.getCandidateText(pos) : (CharSequence)candidates.get(pos);
    }

    public boolean isEmpty() {
        return candidates.size() == 0;
    }
    
    /**
     * The source gets the whole loaded range back through removeRange before it is dropped and the
     * list emptied.
     */
    public void clearAll() {
        if (source != null) {
            source.removeRange(candidates, 0, candidates.size());
            source = null;
        }
        candidates.clear();
        limit = Integer.MAX_VALUE;
        endReached = false;
        resetBoundaries();
    }
    
    public boolean hasSegment(int pos) {
        return pos >= 0 && pos < boundaries.size() - 1;
    }
    
    public void resetBoundaries() {
        offset = 0;
        boundaries.clear();
        boundaries.add(0);
        marks.clear();
    }

    /**
     * In the last segment with fewer than pageSize items left, for example pageSize 32, total 40,
     * start 20, it fills the tail and reports more only while the start still lies before the
     * total.
     */
    public boolean hasMoreAt(int pos) {
    	boolean hasMore = false;
    	if (pos < 0) {
    		hasMore = false;
    	} else if (boundaries.size() <= pos) {
    		hasMore = false;
    	} else if (boundaries.size() > pos + 1) {
    		hasMore = true;
    	} else if (getTotalCount() - ((Integer)boundaries.elementAt(pos)) >= pageSize) {
    		hasMore = true;
    	} else {
    		fillTail();
    		if (((Integer)boundaries.elementAt(pos)) >= getTotalCount()) {
    			hasMore = false;
    		} else if (endReached) {
    			hasMore = true;
    		} else {
    			hasMore = true;
    		}
    	}
    	return hasMore;
    }
    
    public int getOffset() {
        return offset;
    }
    
    public int getSegmentLength(int pos) {
        return boundaries.size() <= pos + 1
                    ? 0
                    : ((Integer)boundaries.elementAt(pos + 1)) - ((Integer)boundaries.elementAt(pos));
    }
    
    public int getTotalCount() {
        return candidates.size() + offset;
    }
    
    /**
     * An index at or past the boundaries' size answers with limit, the known end.
     */
    public int getSegmentStart(int segmentIndex) {
        return boundaries.size() < segmentIndex + 1 ? limit : ((Integer)boundaries.elementAt(segmentIndex));
    }
    
    public boolean isEndReached() {
        return endReached;
    }
    
    public boolean isSegmentBeforeLimit(int segmentIndex) {
        return boundaries.size() <= segmentIndex + 1 
                            ? false
                            : ((Integer)boundaries.elementAt(segmentIndex + 1)) < limit;
    }
    
    /**
     * Reports the end when the source changed neither offset nor list size, and returns the end
     * flag.
     */
    public boolean fetchNext() {
        int oldOffset = offset;
        int oldSize = candidates.size();
        int delta = 0;
        if (source != null) {
            delta = source.appendItems(candidates, pageSize);
            offset += delta;
            updateEndFlag();
            if (filter != null) {
                filter.onListChanged(candidates);
            }
        }
        if (oldOffset == offset && candidates.size() == oldSize) {
            endReached = true;
        }
        return endReached;
    }
    
    public boolean hasPrevious(int pos) {
        return pos > 0;
    }
    
    /**
     * Returns false only at offset 0; moving back clears the end flag, because pages past the
     * window can be loaded again.
     */
    public boolean retreat() {
        if (offset <= 0) return false;
        int oldOffset = offset;
        int delta = 0;
        if (source != null) {
            delta = source.dropHead(candidates, pageSize);
            offset -= delta;
            if (filter != null) {
                filter.onListChanged(candidates);
            }
        }
        if (oldOffset != offset) {
            endReached = false;
        }
        return true;
    }

}
