package com.sohu.inputmethod.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.StringBuilderPool;

/**
 * The engine stand-in (stubs/engine) driven through IMEInterface as the program creates it:
 * getInstance opens the dictionaries from the raw resources.
 */
@RunWith(RobolectricTestRunner.class)
public class IMEInterfaceEngineTest {
    private Context context;
    private IMEInterface ime;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        ime = IMEInterface.getInstance(context);
        ime.setPool(new StringBuilderPool());
    }

    @After
    public void close() {
        IMEInterface.releaseInstance();
    }

    private int type(String keys) {
        int status = 0;
        for (char c : keys.toCharArray()) {
            status = ime.handleInput(c, 0);
        }
        return status;
    }

    private static List<String> strings(List list) {
        List<String> out = new ArrayList<String>();
        for (Object o : list) {
            out.add(o == null ? null : o.toString());
        }
        return out;
    }

    private List<String> words(int count) {
        List list = new ArrayList();
        ime.appendCandidateWords(list, count);
        return strings(list);
    }

    private List<String> codes() {
        List list = new ArrayList();
        ime.appendCandidateCodes(list, 32);
        return strings(list);
    }

    /** Composing text, or the committed text after a commit. */
    private String text() {
        StringBuilder composing = new StringBuilder();
        StringBuilder committed = new StringBuilder();
        ime.updateComposingText(composing, committed);
        return composing.length() > 0 ? composing.toString() : committed.toString();
    }

    private int pick(String word) {
        return ime.handleInput(-255, words(64).indexOf(word));
    }

    @Test
    public void pinyinGivesCandidatesAndPicksCommitOrBuildAPhrase() {
        ime.setMode(IMEInterface.IME_MODE_PY_QWERTY);
        assertEquals(IMEInterface.IME_COMPOSING_DONE, type("ni") & IMEInterface.IME_COMPOSING_DONE);
        assertEquals("ni", text());
        assertEquals("你", words(32).get(0));
        assertEquals(IMEInterface.IME_COMMITTED_DONE, pick("你"));
        assertEquals("你", text());
        assertEquals(1, ime.getComposingInfo(IMEInterface.IME_INFO_COMMITTED_LENGTH));

        type("nihao");
        assertEquals("ni'hao", text());
        assertEquals("你好", words(32).get(0));

        type("ma");
        assertTrue(words(32).contains("你"));
        assertEquals(IMEInterface.IME_COMPOSING_DONE, pick("你好") & IMEInterface.IME_COMPOSING_DONE);
        assertEquals("你好ma", text());
        assertEquals(2, ime.getComposingInfo(IMEInterface.IME_INFO_COMMITTED_LENGTH));
        assertEquals(IMEInterface.IME_COMPOSING_DONE, ime.handleInput(-5, 0) & IMEInterface.IME_COMPOSING_DONE);
        assertEquals("ni'hao'ma", text());
        pick("你好");
        assertEquals(IMEInterface.IME_COMMITTED_DONE, pick("吗"));
        assertEquals("你好吗", text());
        StringBuilder pinyin = new StringBuilder();
        ime.updateCommitWordPinyin(pinyin);
        assertEquals("ni'hao'ma", pinyin.toString());

        // association follows the phrases: after 你 come 好 and 们
        assertEquals(IMEInterface.IME_ASSOCIATE_DONE, ime.associate("你") & IMEInterface.IME_ASSOCIATE_DONE);
        assertTrue(words(32).containsAll(Arrays.asList("好", "们")));
    }

    @Test
    public void nineKeyDigitsGiveTheSyllablesOfTheirLetters() {
        ime.setMode(IMEInterface.IME_MODE_PY_QWERTY);
        type("ni");
        List<String> qwerty = words(32);
        ime.setMode(IMEInterface.IME_MODE_PY_PHONE);
        type("64");
        assertTrue(words(32).contains("你"));
        List<String> spellings = codes();
        assertTrue(spellings.containsAll(Arrays.asList("ni", "mi", "m", "n", "o")));
        ime.handleInput(-255, 0x1000000 | spellings.indexOf("ni"));
        assertEquals(qwerty, words(32));
        assertEquals("ni", text());
    }

    @Test
    public void englishWordsByPrefixAndPagingBothWays() {
        ime.setMode(IMEInterface.IME_MODE_EN_QWERTY);
        type("hel");
        List<String> english = words(32);
        assertEquals("hel", english.get(0));
        assertTrue(english.contains("hello"));
        assertEquals(IMEInterface.IME_COMMITTED_DONE, pick("hello"));
        assertEquals("hello", text());

        ime.setMode(IMEInterface.IME_MODE_PY_QWERTY);
        type("zh");
        List first = new ArrayList();
        ime.appendCandidateWords(first, 8);
        ime.handlePageDown(first, 8);
        assertEquals(16, new HashSet<String>(strings(first)).size());
        ime.handlePageUp(first, 8);
        List again = new ArrayList();
        ime.appendCandidateWords(again, 8);
        ime.handlePageDown(again, 8);
        assertEquals(strings(first), strings(again));
        assertFalse(ime.isLastPage());
    }

    @Test
    public void learntWordsComeBackAfterReleaseAndInitOnlyWhenSaved() {
        ime.setMode(IMEInterface.IME_MODE_PY_QWERTY);
        type("nihaoma");
        pick("你好");
        pick("吗");
        assertEquals(0, ime.learnWord("测试", "ceshi", 1));
        ime.saveUserDict();
        assertEquals(0, ime.learnWord("试吃", "shi'chi", 1));
        ime.release(false);
        ime.init();
        type("nihaoma");
        assertEquals("你好吗", words(32).get(0));
        assertEquals(IMEInterface.IME_CAND_DICT_TYPE_USER, ime.getCandidateInfo(0, IMEInterface.IME_CAND_INFO_DICT_TYPE));
        ime.reset();
        type("ceshi");
        assertEquals("测试", words(32).get(0));
        ime.reset();
        type("shichi");
        assertFalse(words(32).contains("试吃"));
    }

    @Test
    public void scelFileGivesItsInfoAndItsWordsAfterBuildCellDict() throws Exception {
        // Java reads each built path back through a signed length byte, so keep it short.
        File scel = File.createTempFile("cities", ".scel");
        scel.deleteOnExit();
        FileOutputStream out = new FileOutputStream(scel);
        out.write(("# name: 城市\n# category: 地名\n# description: \n# examples: 同里镇 甪直镇\n"
                + "tong'li'zhen 同里镇\nlu'zhi'zhen 甪直镇\n").getBytes("UTF-8"));
        out.close();
        byte[] path = scel.getAbsolutePath().getBytes("UTF-8");
        char[] info = new char[2600];
        assertEquals(2, ime.getScelInfo(path, info));
        String fields = new String(info);
        assertEquals("\u0002城市\u0002地名\u0001 \u0007同里镇 甪直镇", fields.substring(0, fields.indexOf('\0')));
        File notScel = new File(context.getFilesDir(), "words.txt");
        out = new FileOutputStream(notScel);
        out.write("hang'zhou 杭州\n".getBytes("UTF-8"));
        out.close();
        assertEquals(-1, ime.getScelInfo(notScel.getAbsolutePath().getBytes(), new char[2600]));

        byte[] built = new byte[4096];
        String dictDir = context.getFilesDir() + "/.dict/";
        assertEquals(1, ime.buildCellDict(new byte[][] { path, notScel.getAbsolutePath().getBytes() }, 2, 0, 0, dictDir, built));
        assertEquals(path.length, built[0]);
        assertEquals(scel.getAbsolutePath(), new String(built, 1, path.length, "UTF-8"));
        assertEquals(0, built[1 + path.length]);
        ime.release(false);
        ime.init();
        ime.setMode(IMEInterface.IME_MODE_PY_QWERTY);
        type("tonglizhen");
        assertEquals("同里镇", words(32).get(0));
        assertEquals(IMEInterface.IME_CAND_DICT_TYPE_CELL, ime.getCandidateInfo(0, IMEInterface.IME_CAND_INFO_DICT_TYPE));
    }
}
