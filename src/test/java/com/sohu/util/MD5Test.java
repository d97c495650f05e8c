package com.sohu.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MD5Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void md5OfKnownInputIsLowercaseHex() throws Exception {
        File file = tmp.newFile("abc");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("US-ASCII"));
        out.close();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5(file));
    }
}
