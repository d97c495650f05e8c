/*
 * Checks theme package extraction through ThemeExtract's static native calls, which keep one open
 * package and target between calls. The calls must come in order: a package is opened from a file
 * or from bytes, then a base and target are set, then nativeBeginExtract writes the files.
 * nativeRelease after each test clears that state so the next test does not see the last package.
 * Packages are zipped with ZipUtil from a folder holding theme.ini and one layout file.
 */
package com.sohu.inputmethod.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sohu.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThemeExtractTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void release() {
        ThemeExtract.nativeRelease();
    }

    private static void write(File file, String text) throws IOException {
        // Parent folders are created first so that nested paths such as layout/py_9.ini can be
        // written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private File themePackage() throws IOException {
        File source = tmp.newFolder("source");
        write(new File(source, "theme.ini"), "[ThemeInfo]\nNAME=New\n");
        write(new File(source, "layout/py_9.ini"), "[Keyboard]\n");
        File zip = new File(tmp.getRoot(), "theme.zip");
        ZipUtil.makeDirectoryToZip(source, zip, "", 9);
        return zip;
    }

    @Test
    public void extractsOverTheTargetKeepingFilesThePackageLacks() throws IOException {
        File zip = themePackage();
        String base = tmp.getRoot().getPath();
        write(new File(base, "theme/theme.ini"), "old");
        // The package lacks this file, and it must survive extraction: files are overwritten one
        // by one, and the target folder is not emptied.
        write(new File(base, "theme/res/skin.png"), "kept");

        // A target not under base is taken relative to it.
        assertTrue(ThemeExtract.nativeOpenThemePackage(zip.getPath(), 0, 0));
        ThemeExtract.nativeSetTargetPath(base, "/theme/");
        assertTrue(ThemeExtract.nativeBeginExtract());
        assertEquals("[ThemeInfo]\nNAME=New\n", read(new File(base, "theme/theme.ini")));
        assertEquals("[Keyboard]\n", read(new File(base, "theme/layout/py_9.ini")));
        assertEquals("kept", read(new File(base, "theme/res/skin.png")));

        // Package data in memory, and a target already under base.
        byte[] data = Files.readAllBytes(zip.toPath());
        assertTrue(ThemeExtract.nativeOpenThemeData(data, data.length, 480, 800, false));
        ThemeExtract.nativeSetTargetPath(base, base + "/other/");
        assertTrue(ThemeExtract.nativeBeginExtract());
        assertTrue(new File(base, "other/layout/py_9.ini").isFile());
    }

    @Test
    public void refusesWhatIsNotAPackage() throws IOException {
        String base = tmp.getRoot().getPath();
        byte[] text = "[ThemeInfo]\n".getBytes("UTF-8");
        assertFalse(ThemeExtract.nativeOpenThemeData(text, text.length, 480, 800, false));
        assertFalse(ThemeExtract.nativeOpenThemePackage(base + "/missing.zip", 0, 0));
        ThemeExtract.nativeSetTargetPath(base, "/theme/");
        // Both opens failed, so no package is open and extraction reports false.
        assertFalse(ThemeExtract.nativeBeginExtract());
    }
}
