/*
 * Checks CandidatesInfo paging against a real engine. One letter is typed, the list is loaded from
 * the engine's word source, and fetchNext, retreat and the end flags are checked step by step.
 * close releases the engine after each test, so the next test gets a new instance.
 */
package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sohu.inputmethod.engine.IMEInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.StringBuilderPool;

@RunWith(RobolectricTestRunner.class)
public class CandidatesInfoTest {

    @After
    public void close() {
        IMEInterface.releaseInstance();
    }

    /**
     * The list over the engine's words through the source the IME gives it (CandidatePagingSource):
     * paging on fills it up to its capacity, then moves the window on and drops its head; paging
     * back brings the head again; the engine's last page ends the paging.
     */
    @Test
    public void pagingMovesTheWindowOverTheEngineWords() {
        IMEInterface ime = IMEInterface.getInstance(RuntimeEnvironment.getApplication());
        ime.setPool(new StringBuilderPool());
        ime.handleInput('s', 0);
        CandidatesInfo info = new CandidatesInfo();
        // Loading fills the first block of 32 words.
        info.load(ime.mWordSource);
        assertEquals(32, info.candidates.size());
        String first = info.getCandidate(0).toString();

        // The first fetchNext only grows the window: the offset stays 0 and index 40 becomes
        // readable.
        info.fetchNext();
        assertEquals(0, info.getOffset());
        String later = info.getCandidate(40).toString();
        // The second fetchNext moves the window by 32, so index 0 drops out and reads null while
        // index 40 keeps its word.
        info.fetchNext();
        assertEquals(32, info.getOffset());
        assertNull(info.getCandidate(0));
        assertEquals(later, info.getCandidate(40).toString());

        assertTrue(info.retreat());
        assertEquals(0, info.getOffset());
        assertEquals(first, info.getCandidate(0).toString());
        assertEquals(later, info.getCandidate(40).toString());

        // fetchNext returns true once the engine has no more pages; 64 calls bound the loop.
        for (int i = 0; i < 64 && !info.fetchNext(); i++) {
        }
        assertTrue(info.isEndReached());
        int total = info.getTotalCount();
        // Past the end, fetchNext still returns true and adds no words.
        assertTrue(info.fetchNext());
        assertEquals(total, info.getTotalCount());
    }
}
