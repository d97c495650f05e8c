package com.sohu.util;

import java.io.File;
import java.io.FileFilter;

public class FileOperator {
    /**
     * Deletes the entries of root that filter accepts (directories with their contents). True
     * only if root could be listed and every accepted entry was deleted.
     */
    public static boolean clearDir(File root, FileFilter filter) {
        File[] files = root.listFiles(filter);
        if (files == null) {
            return false;
        }
        boolean success = true;
        for (File file : files) {
            if (file.isDirectory()) {
                success &= deleteDir(file);
            } else {
                success &= deleteFile(file);
            }
        }
        return success;
    }

    /**
     * Deletes dir and everything under it.
     */
    public static boolean deleteDir(File dir) {
        return ZipUtil.deleteDir(dir);
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * Creates the directory at path, with its missing parents when recursive is true.
     */
    public static boolean createDirectory(String path, boolean recursive) {
        File dir = new File(path);
        return recursive ? dir.mkdirs() : dir.mkdir();
    }

    /**
     * Total length in bytes of the entries of dir that filter accepts, counting accepted
     * subdirectories by their contents; 0 when dir cannot be listed.
     */
    public static long getDirectorySize(File dir, FileFilter filter) {
        File[] files = dir.listFiles(filter);
        if (files == null) {
            return 0;
        }
        long size = 0;
        for (File file : files) {
            size += file.isDirectory() ? getDirectorySize(file, filter) : file.length();
        }
        return size;
    }
}
