package com.sohu.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import unnamed.DeleteFilesFilter;

public class ZipUtil {
    /**
     * Writes everything left in input to the file fileName in dirPath, creating the directory.
     * input is not closed.
     */
    public static void outputFile(InputStream input, String dirPath, String fileName) throws IOException {
        new File(dirPath).mkdirs();
        OutputStream out = new FileOutputStream(new File(dirPath, fileName));
        try {
            copy(input, out);
        } finally {
            out.close();
        }
    }

    /**
     * Deletes dir and everything under it; DeleteFilesFilter deletes each child as it is listed.
     */
    public static boolean deleteDir(File dir) {
        dir.listFiles(new DeleteFilesFilter());
        return dir.delete();
    }

    /**
     * Zips the files under dir (recursively, names relative to dir) into zipFile.
     */
    public static void makeDirectoryToZip(File dir, File zipFile, String comment, int level) throws IOException {
        makeDirectoryToZip(dir, zipFile, comment, level, null);
    }

    /**
     * As above, keeping only the entries that filter accepts (all when filter is null).
     */
    public static void makeDirectoryToZip(File dir, File zipFile, String comment, int level,
            FilenameFilter filter) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            zip.setComment(comment);
            zip.setLevel(level);
            addDirectory(zip, dir, "", filter);
        } finally {
            zip.close();
        }
    }

    /**
     * Zips the given files, each under its own name, into zipFile.
     */
    public static void makeFilesToZip(ArrayList<String> files, File zipFile, String comment, int level) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            zip.setComment(comment);
            zip.setLevel(level);
            for (String path : files) {
                addFile(zip, new File(path), new File(path).getName());
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Extracts every entry of the zip at zipPath into dirPath. Failures are ignored.
     */
    public static void UnZipFile(String zipPath, String dirPath) {
        UnZipFile(zipPath, dirPath, null);
    }

    /**
     * As above, but an entry named skipName is not extracted, so the existing file of that name
     * is kept.
     */
    public static void UnZipFile(String zipPath, String dirPath, String skipName) {
        try {
            ZipFile zip = new ZipFile(zipPath);
            try {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (entry.getName().equals(skipName)) {
                        continue;
                    }
                    File target = new File(dirPath, entry.getName());
                    String base = new File(dirPath).getCanonicalPath() + File.separator;
                    if (!target.getCanonicalPath().startsWith(base)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    target.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    OutputStream out = new FileOutputStream(target);
                    try {
                        copy(in, out);
                    } finally {
                        out.close();
                        in.close();
                    }
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void addDirectory(ZipOutputStream zip, File dir, String prefix, FilenameFilter filter) throws IOException {
        File[] children = dir.listFiles(filter);
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addDirectory(zip, child, prefix + child.getName() + "/", filter);
            } else {
                addFile(zip, child, prefix + child.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream zip, File file, String name) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            copy(in, zip);
        } finally {
            in.close();
        }
        zip.closeEntry();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
