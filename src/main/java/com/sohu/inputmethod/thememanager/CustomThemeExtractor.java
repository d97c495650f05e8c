/*
 * Unpacks a theme archive through ThemeExtract's native calls and converts text files from one
 * character set to another. extract makes the native calls in a fixed order: release, open the
 * package, set the target path, then begin extraction. It deletes the archive only once beginning
 * the extraction reports success. getCharsetEncoding looks at the first byte to choose UTF-16 or
 * GB2312. transferCharset rewrites text line by line, either into a new file or in place through a
 * temporary copy.
 */
package com.sohu.inputmethod.thememanager;

import com.sohu.inputmethod.engine.ThemeExtract;
import com.sohu.util.ZipUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class CustomThemeExtractor {

    /**
     * Empty body, so every log call in extract does nothing at run time, though the message
     * strings are still built.
     */
    private static void log(String message) {
    }

    /**
     * Returns 0 when the archive is missing or when extraction begins successfully, 1 when the
     * package cannot be opened, and 2 when extraction cannot begin. For example, a missing zipName
     * yields 0 with no native call made, which is the same code as success.
     */
    public static int extract(String zipName, String outPath, String dirName) {
        log("======> Extract from " + zipName + " to " + outPath + dirName);
        File zipFile = new File(zipName);
        if (zipFile.exists()) {
            log("======> Extract source file exists");
            try {
                File file = new File(outPath + "/" + dirName);
                // An existing target directory is only logged; it is neither cleared nor rejected,
                // so extraction proceeds into it.
                if (file.exists()) {
                    log("======>  target directory exist");
                }
                ThemeExtract.nativeRelease();
                if (!ThemeExtract.nativeOpenThemePackage(zipName, 0, 0)) {
                    log("======>  open theme package failed ");
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ThemeExtract.nativeSetTargetPath(outPath, dirName);
            log("======>  after natice set target path ");
            if (!ThemeExtract.nativeBeginExtract()) {
                log("======>  begin start ");
                // The File built from dirName alone is removed with ZipUtil.deleteDir when it
                // exists; either branch returns 2.
                File file = new File(dirName);
                if (file.exists()) {
                    ZipUtil.deleteDir(file);
                    log("======>  begin extract failed ");
                    return 2;
                } else {
                    log("======>  begin extract failed ");
                    return 2;
                }
            }
        } else {
            return 0;
        }
        // Reached only after nativeBeginExtract returned true; the result of the delete is
        // ignored.
        zipFile.delete();
        return 0;
    }

    /**
     * Reads the first byte. 0xFF or 0xFE, which no GB2312 text starts with, begins a UTF-16 byte
     * order mark. Any other first byte, including '\0' left in the buffer when the stream is
     * empty, selects GB2312. Returns null if reading throws.
     */
    public static String getCharsetEncoding(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        String charset = null;
        InputStreamReader inputReader = null;
        BufferedReader reader = null;
        try {
            // ISO-8859-1 maps each byte to the char with the same value from 0 to 255, so cbuf[0]
            // is exactly the first raw byte; a UTF-16 mark FF FE gives 0xFF.
            inputReader = new InputStreamReader(inputStream, "ISO-8859-1");
            if (null != inputReader) {
                reader = new BufferedReader(inputReader);
            } else {
                return charset;
            }

            char[] cbuf = new char[1];
            reader.read(cbuf);
            int chars = (int) cbuf[0] + 0;
            if (chars == 0xFF || chars == 0xFE) // 说明是utf-16
            {
                charset = "UTF-16";
            } else {
                charset = "GB2312";
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the readers also closes the caller's inputStream, so the stream cannot be
            // read again after this call.
            try {
                if (null != inputReader)
                    inputReader.close();
                if (null != reader)
                    reader.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        return charset;
    }

    /**
     * Applies the same first-byte test as the stream overload, but opens the named file itself. A
     * missing or unreadable file makes the FileInputStream constructor throw, which is caught, so
     * null is returned.
     */
    public static String getCharsetEncoding(String fileString) {
        if (fileString == null) {
            return null;
        }
        String charset = null;
        InputStreamReader inputReader = null;
        BufferedReader reader = null;
        try {
            inputReader = new InputStreamReader(new FileInputStream(fileString), "ISO-8859-1");
            if (null != inputReader) {
                reader = new BufferedReader(inputReader);
            } else {
                return charset;
            }

            char[] cbuf = new char[1];
            reader.read(cbuf);
            int chars = (int) cbuf[0] + 0;
            if(chars == 0xFF || chars == 0xFE){ // 说明是utf-16
                charset = "UTF-16";
            }else{
                charset = "GB2312";
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != inputReader)
                    inputReader.close();
                if (null != reader)
                    reader.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        return charset;
    }

    /**
     * Copies inputStream line by line into toFilename, decoding with fromCharsetName and encoding
     * with toCharsetName; a null name selects the platform default. readLine drops each original
     * line terminator and newLine writes the platform separator, so "a\r\nb" becomes "a",
     * separator, "b", separator: every line, the last included, ends with a separator. Returns
     * false if any step throws, including an unknown charset name.
     */
    public static boolean transferCharset(InputStream inputStream, String fromCharsetName,
            String toFilename, String toCharsetName) {
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            InputStreamReader inputReader = null;
            if (fromCharsetName == null) {
                inputReader = new InputStreamReader(inputStream);
            } else {
                inputReader = new InputStreamReader(inputStream, fromCharsetName);
            }
            OutputStreamWriter outputWriter = null;
            if (toCharsetName == null) {
                outputWriter = new OutputStreamWriter(new FileOutputStream(toFilename));
            } else {
                outputWriter = new OutputStreamWriter(new FileOutputStream(toFilename),
                        toCharsetName);
            }
            if (inputReader == null || outputWriter == null) {
                return false;
            }
            reader = new BufferedReader(inputReader);
            writer = new BufferedWriter(outputWriter);
            String line = null;
            if (reader == null || writer == null) {
                return false;
            }
            while ((line = reader.readLine()) != null) {
                writer.write(line, 0, line.length()); // 一次写入一行
                writer.newLine();
            }
            reader.close();
            // Nulling reader keeps the finally block from closing it a second time.
            reader = null;
            writer.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Converts fromFilename in place. The converted text goes to a sibling file named by appending
     * '_' (for example "theme.ini" becomes "theme.ini_"); then the original is deleted and the
     * temp file renamed over it. Returns true only when both the delete and the rename succeed,
     * and an existing file with the temp name is overwritten.
     */
    public static boolean transferCharset(String fromFilename, String fromCharsetName,
            String toCharsetName) {
        BufferedReader reader = null;
        BufferedWriter writer = null;
        boolean result = false;
        String temp = fromFilename + "_";
        try {
            InputStreamReader inputReader = null;
            if (fromCharsetName == null) {
                inputReader = new InputStreamReader(new FileInputStream(fromFilename));
            } else {
                inputReader = new InputStreamReader(new FileInputStream(fromFilename),
                        fromCharsetName);
            }
            OutputStreamWriter outputWriter = null;
            if (toCharsetName == null) {
                outputWriter = new OutputStreamWriter(new FileOutputStream(temp));
            } else {
                outputWriter = new OutputStreamWriter(new FileOutputStream(temp), toCharsetName);
            }
            if (inputReader == null || outputWriter == null) {
                return result;
            }
            reader = new BufferedReader(inputReader);
            writer = new BufferedWriter(outputWriter);
            String line = null;
            if (reader == null || writer == null) {
                return result;
            }
            while ((line = reader.readLine()) != null) {
                writer.write(line, 0, line.length()); // 一次写入一行
                writer.newLine();
            }
            reader.close();
            reader = null;
            writer.close();

            File fromFile = new File(fromFilename);
            File toFile = new File(temp);
            if (fromFile.exists() && toFile.exists()) {
                // If the delete fails, the temp file is left on disk and false is returned. If the
                // rename fails after the delete, the converted text remains only under the temp
                // name.
                if (fromFile.delete()) {
                    File toFileNew = new File(fromFilename);
                    if (toFile.renameTo(toFileNew)) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e2) {
            }
        }
        return result;
    }
}
