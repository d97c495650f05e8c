package com.sohu.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

import unnamed.IniEntry;
import unnamed.IniSection;

/**
 * A parsed INI file: keyboards, themes, candidate styles and the key map are read through it.
 * Lines are {@code [Section]} headers, {@code key=value} entries split at the first '=' (key and
 * value trimmed), or whole-line comments starting with ';' or '#'. There are no inline comments,
 * since a LABEL or TEXT may itself be ';' or '#'. A repeated section merges into the earlier one
 * and a repeated key keeps the last value. Entries before the first header and lines without '='
 * are ignored. The file is read as UTF-8 and a leading BOM is dropped.
 */
public class INIFile {
    private String filePath;
    /** Sections by exact (case-sensitive) name, in file order. */
    private LinkedHashMap<String, IniSection> sections;

    /**
     * Parses path. A missing or unreadable file gives an empty INIFile; a read error keeps what
     * was parsed before it.
     */
    public INIFile(String path) {
        this.filePath = path;
        this.sections = new LinkedHashMap<String, IniSection>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            IniSection section = null;
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (first && line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                first = false;
                line = line.trim();
                if (line.length() == 0 || line.charAt(0) == ';' || line.charAt(0) == '#') {
                    continue;
                }
                if (line.charAt(0) == '[' && line.charAt(line.length() - 1) == ']') {
                    String name = line.substring(1, line.length() - 1).trim();
                    section = this.sections.get(name);
                    if (section == null) {
                        section = new IniSection(name, null);
                        this.sections.put(name, section);
                    }
                    continue;
                }
                int index = line.indexOf('=');
                if (section != null && index > 0) {
                    section.putEntry(line.substring(0, index).trim(), line.substring(index + 1).trim(), null);
                }
            }
        } catch (IOException e) {
        } finally {
            StreamUtil.closeStream(reader);
        }
    }

    /**
     * Builds a comment line, as IniSection and IniEntry write them before a header or entry.
     */
    public static String formatComment(String comment) {
        return ";" + comment + "\r\n";
    }

    public String getFilePath() {
        return this.filePath;
    }

    public boolean hasSection(String section) {
        return this.sections.containsKey(section);
    }

    /**
     * Section names in file order; never null.
     */
    public String[] getSections() {
        return this.sections.keySet().toArray(new String[0]);
    }

    /**
     * Keys of a section in no fixed order; an empty or missing section gives an empty array.
     */
    public String[] getSectionKeys(String section) {
        IniSection iniSection = this.sections.get(section);
        String[] keys = iniSection != null ? iniSection.getKeys() : null;
        return keys != null ? keys : new String[0];
    }

    /**
     * The raw value, or null when the section or key is missing.
     */
    public String getValue(String section, String key) {
        IniSection iniSection = this.sections.get(section);
        if (iniSection == null) {
            return null;
        }
        IniEntry entry = iniSection.getEntry(key);
        return entry != null ? entry.getValue() : null;
    }

    /**
     * The raw value as text; same as getValue.
     */
    public String getString(String section, String key) {
        return getValue(section, key);
    }

    /**
     * true/false or 1/0, case-insensitive; null when missing or anything else.
     */
    public Boolean getBoolean(String section, String key) {
        String value = getValue(section, key);
        if (value == null) {
            return null;
        }
        if (value.equalsIgnoreCase("true") || value.equals("1")) {
            return Boolean.TRUE;
        }
        if (value.equalsIgnoreCase("false") || value.equals("0")) {
            return Boolean.FALSE;
        }
        return null;
    }

    /**
     * Decimal, or hex with 0x/#, as Integer.decode reads it; null when missing or not a number.
     */
    public Integer getInteger(String section, String key) {
        String value = getValue(section, key);
        if (value == null) {
            return null;
        }
        try {
            return Integer.decode(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * As getInteger, but a Long, so colours written 0xAARRGGBB fit; callers take intValue().
     */
    public Long getLong(String section, String key) {
        String value = getValue(section, key);
        if (value == null) {
            return null;
        }
        try {
            return Long.decode(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Double getDouble(String section, String key) {
        String value = getValue(section, key);
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Float getFloat(String section, String key) {
        String value = getValue(section, key);
        if (value == null) {
            return null;
        }
        try {
            return Float.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
