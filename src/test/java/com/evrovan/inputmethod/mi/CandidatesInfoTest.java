package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CandidatesInfoTest {

    /** Serves its words a page at a time, ending with the null end marker; counts what it takes back. */
    private static class WordSource implements CandidatesInfo.CandidatesSource {
        List<String> words;
        int takenBack;

        WordSource(String... words) {
            this.words = Arrays.asList(words);
        }

        public int insertItems(List sink, int position, int max) {
            int added = 0;
            while (added < max && sink.size() < words.size()) {
                sink.add(words.get(sink.size()));
                added++;
            }
            if (sink.size() == words.size()) {
                sink.add(null);
            }
            return added;
        }

        public int removeRange(List sink, int start, int end) {
            takenBack += end - start;
            return end - start;
        }

        public int appendItems(List sink, int max) {
            return 0;
        }

        public int dropHead(List sink, int max) {
            return 0;
        }
    }

    @Test
    public void loadHandsBackTheOldItemsAndReadsTheSourcesFirstPage() {
        WordSource source = new WordSource("ni", "nv");
        CandidatesInfo info = new CandidatesInfo(4);
        info.load(source);
        assertEquals(Arrays.asList("ni", "nv"), info.candidates);
        assertTrue(info.isEndReached());

        source.words = Arrays.asList("ni", "hao", "hai", "hang", "he");
        info.load();
        assertEquals(2, source.takenBack);
        assertEquals(Arrays.asList("ni", "hao", "hai", "hang"), info.candidates);
        assertFalse(info.isEndReached());
    }
}
