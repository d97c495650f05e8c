package com.sohu.inputmethod.engine;

import com.sohu.util.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a theme package, a zip whose entries are the theme's files (theme.ini, layout/*.ini,
 * res/*.png), into a target directory. One package at a time, process-wide: open (data or file),
 * set the target, begin, release. The package holds one set of files, so the resolution and
 * device arguments select nothing.
 */
public class ThemeExtract {

	private static byte[] packageData;

	private static int packageSize;

	private static String packagePath;

	private static String targetPath;

	/**
	 * Opens a package held in memory; false when the first size bytes of data are not a zip with
	 * at least one entry.
	 */
	public static boolean nativeOpenThemeData(byte[] data, int size, int width, int height,
			boolean deviceMode) {
		nativeRelease();
		if (data == null || size <= 0 || !isPackage(new ByteArrayInputStream(data, 0, size))) {
			return false;
		}
		packageData = data;
		packageSize = size;
		packagePath = null;
		return true;
	}

	/**
	 * Opens the package file at path; false when it cannot be read as a zip with at least one
	 * entry.
	 */
	public static boolean nativeOpenThemePackage(String path, int width, int height) {
		nativeRelease();
		try {
			if (!isPackage(new FileInputStream(path))) {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		packagePath = path;
		packageData = null;
		return true;
	}

	/**
	 * The files go to target, or to base + target when target is not already under base: callers
	 * pass either an absolute theme directory or one relative to the files directory.
	 */
	public static void nativeSetTargetPath(String base, String target) {
		targetPath = target.startsWith(base) ? target : base + target;
	}

	/**
	 * Writes every file of the open package under the target directory, overwriting files of the
	 * same name and keeping the others. False when nothing is open, no target is set or writing
	 * fails.
	 */
	public static boolean nativeBeginExtract() {
		if ((packageData == null && packagePath == null) || targetPath == null) {
			return false;
		}
		ZipInputStream zip = null;
		try {
			File target = new File(targetPath);
			String root = target.getCanonicalPath() + File.separator;
			zip = new ZipInputStream(packageData != null
					? new ByteArrayInputStream(packageData, 0, packageSize)
					: new FileInputStream(packagePath));
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(target, entry.getName());
				if (!(file.getCanonicalPath() + File.separator).startsWith(root)) {
					return false;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					ZipUtil.outputFile(zip, file.getParent(), file.getName());
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(zip);
		}
	}

	/**
	 * Forgets the open package and the target; safe when nothing is open.
	 */
	public static void nativeRelease() {
		packageData = null;
		packagePath = null;
		targetPath = null;
	}

	private static boolean isPackage(InputStream in) {
		ZipInputStream zip = new ZipInputStream(in);
		try {
			return zip.getNextEntry() != null;
		} catch (IOException e) {
			return false;
		} finally {
			close(zip);
		}
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
