/*
 * Turns a path string into the bytes the native engine takes. normalizePath collapses runs of
 * separators and drops a trailing one, and encodePath encodes the result in the platform file
 * encoding, which is chosen once at class load. properPath chains the two and returns null when
 * the result is empty or relative.
 */
package com.sohu.inputmethod.settings;

import java.io.UnsupportedEncodingException;

class CellDictManagerTab$DecodeUtils
{
  private static final char fileSeparator = System.getProperty("file.separator", "/").charAt(0);
  private static final String fileEncoding;

  /**
   * The trial getBytes only tests the name. Any Throwable clears it, so encodePath goes straight
   * to the default charset.
   */
  static
  {
    String property = System.getProperty("file.encoding");
    // 平台编码不可用时不使用该编码
    if (property != null)
    {
      try
      {
        "".getBytes(property);
      }
      catch (Throwable localThrowable)
      {
        property = null;
      }
    }
    fileEncoding = property;
  }

  // 规范化路径: 合并重复的分隔符, 并去掉末尾多余的分隔符
  private static String normalizePath(String paramString)
  {
    int length = paramString.length();
    int rootLength = fileSeparator == '/' ? 0 : length > 2 && paramString.charAt(1) == ':' ? 2 : 1;
    char[] chars = paramString.toCharArray();
    int readIndex = 0;
    boolean afterSeparator = false;
    int writeIndex = 0;
    while (readIndex < length)
    {
      char c = chars[readIndex];
      int nextWriteIndex;
      if (fileSeparator == '\\' && c == '\\' || c == '/')
      {
        // Only the first separator of a run is written, so with '/' the path "/a//b/" becomes
        // "/a/b/" before the trailing step.
        if (afterSeparator && readIndex == rootLength || !afterSeparator)
        {
          nextWriteIndex = writeIndex + 1;
          chars[writeIndex] = fileSeparator;
          afterSeparator = true;
        }
        else
        {
          nextWriteIndex = writeIndex;
        }
      }
      else
      {
        // Reached only when the separator is not '/'. A drive letter written after a leading
        // separator moves to index 0, so "\C:" becomes "C:" with rootLength 2.
        if (c == ':' && rootLength > 0 && (writeIndex == 2 || writeIndex == 3 && chars[1] == fileSeparator) && chars[0] == fileSeparator)
        {
          writeIndex--;
          chars[0] = chars[writeIndex];
          writeIndex = 1;
          rootLength = 2;
        }
        nextWriteIndex = writeIndex + 1;
        chars[writeIndex] = c;
        afterSeparator = false;
      }
      readIndex++;
      writeIndex = nextWriteIndex;
    }
    // A final separator is dropped unless it is the root, so "/a/b/" gives "/a/b" while "/" stays
    // "/".
    int resultLength = afterSeparator && (writeIndex > rootLength + 1 || writeIndex == 2 && chars[0] != fileSeparator) ? writeIndex - 1 : writeIndex;
    return new String(chars, 0, resultLength);
  }

  private static byte[] encodePath(String paramString)
  {
    if (fileEncoding != null)
    {
      try
      {
        return paramString.getBytes(fileEncoding);
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException)
      {
        CellDictManagerTab.logMessage("error in get Bytes for CH path, MSG = " + localUnsupportedEncodingException.getMessage());
      }
    }
    return paramString.getBytes();
  }

  public static byte[] properPath(String paramString)
  {
    String str = normalizePath(paramString);
    if ((str.length() > 0) && (str.charAt(0) == fileSeparator))
    {
      return encodePath(str);
    }
    return null;
  }
}
