package com.sohu.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class INIFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private INIFile parse(String text) throws IOException {
        File file = tmp.newFile("t.ini");
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return INIFile$Builder.build(file.getPath());
    }

    @Test
    public void parsesSectionsEntriesAndWholeLineComments() throws IOException {
        INIFile ini = parse("\uFEFF[Key_A]\r\n; a comment\r\n  # another\r\nLABEL = ;\r\nTEXT==\r\n"
                + "ignored line\r\n[Empty]\r\n[Key_A]\r\nLABEL=#\r\nCODE=-5\r\n");
        assertArrayEquals(new String[] {"Key_A", "Empty"}, ini.getSections());
        assertEquals("#", ini.a("Key_A", "LABEL"));
        assertEquals("=", ini.getValue("Key_A", "TEXT"));
        assertEquals(3, ini.getSectionKeys("Key_A").length);
        assertEquals(0, ini.getSectionKeys("Empty").length);
        assertTrue(ini.hasSection("Empty"));
        assertFalse(ini.hasSection("key_a"));
    }

    @Test
    public void typedGettersParseOrGiveNull() throws IOException {
        INIFile ini = parse("[S]\nCOLOR=0xFFFF0000\nCODE=-5\nHEX=0x20\nON=TRUE\nOFF=0\nBAD=maybe\nW=0.25\n");
        assertEquals(0xFFFF0000, ini.d("S", "COLOR").intValue());
        assertEquals(Integer.valueOf(-5), ini.c("S", "CODE"));
        assertEquals(Integer.valueOf(32), ini.c("S", "HEX"));
        assertEquals(Boolean.TRUE, ini.b("S", "ON"));
        assertEquals(Boolean.FALSE, ini.b("S", "OFF"));
        assertNull(ini.b("S", "BAD"));
        assertNull(ini.c("S", "BAD"));
        assertEquals(0.25, ini.e("S", "W"), 0);
        assertEquals(0.25f, ini.f("S", "W"), 0);
        assertNull(ini.a("S", "MISSING"));
        assertNull(ini.c("Missing", "CODE"));
    }

    @Test
    public void missingFileGivesEmptyFileOrNullFromBuilder() {
        String path = new File(tmp.getRoot(), "none.ini").getPath();
        INIFile ini = new INIFile(path);
        assertEquals(0, ini.getSections().length);
        assertNull(ini.a("Info", "NAME"));
        assertEquals(path, ini.getFilePath());
        assertNull(INIFile$Builder.build(path));
    }
}
