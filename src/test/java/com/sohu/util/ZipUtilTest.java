package com.sohu.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.Deflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void zipAndUnzipFolderKeepsBytes() throws IOException {
        File src = tmp.newFolder("src");
        write(new File(src, "sgim_usr.bin"), "user dict");
        write(new File(src, "sub/deep.txt"), "deep");
        File zip = new File(tmp.getRoot(), "out.zip");
        ZipUtil.makeDirectoryToZip(src, zip, null, Deflater.BEST_COMPRESSION);
        File dst = tmp.newFolder("dst");
        ZipUtil.UnZipFile(zip.getPath(), dst.getPath() + "/");
        assertArrayEquals(Files.readAllBytes(new File(src, "sgim_usr.bin").toPath()),
                Files.readAllBytes(new File(dst, "sgim_usr.bin").toPath()));
        assertEquals("deep", read(new File(dst, "sub/deep.txt")));
    }

    @Test
    public void unzipKeepsTheExistingFileNamedToSkip() throws IOException {
        File a = new File(tmp.getRoot(), "a/sgim_ex.bin");
        File b = new File(tmp.getRoot(), "a/sgim_usr.bin");
        write(a, "new ex");
        write(b, "new usr");
        File zip = new File(tmp.getRoot(), "dict.zip");
        ArrayList<String> files = new ArrayList<String>();
        files.add(a.getPath());
        files.add(b.getPath());
        ZipUtil.makeFilesToZip(files, zip, null, 9);
        File dst = tmp.newFolder("dict");
        write(new File(dst, "sgim_ex.bin"), "old ex");
        ZipUtil.UnZipFile(zip.getPath(), dst.getPath() + "/", "sgim_ex.bin");
        assertEquals("old ex", read(new File(dst, "sgim_ex.bin")));
        assertEquals("new usr", read(new File(dst, "sgim_usr.bin")));
    }

    @Test
    public void deleteDirRemovesTheWholeTree() throws IOException {
        File dir = tmp.newFolder("theme");
        write(new File(dir, "res/a.png"), "x");
        write(new File(dir, "theme.ini"), "y");
        ZipUtil.deleteDir(dir);
        assertFalse(dir.exists());
    }
}
