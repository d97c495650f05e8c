/*
 * Keeps one named INI section whose entries live in a HashMap keyed by entry key, so putting an
 * existing key replaces its entry and comment. getKeys and toString both walk that map, so the
 * order of keys and lines follows the HashMap and not the order of putEntry calls.
 */
package unnamed;

import com.sohu.util.INIFile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

public class IniSection {
    private String comment;
    private HashMap entries;
    private String name;

    public IniSection(String name, String comment) {
        this.name = name;
        this.comment = comment;
        this.entries = new HashMap();
    }

    /**
     * Returns null for a key that was never put.
     */
    public IniEntry getEntry(String key) {
        return (IniEntry) this.entries.get(key);
    }

    public void putEntry(String key, String value, String comment) {
        this.entries.put(key, new IniEntry(key, value, comment));
    }

    public String[] getKeys() {
        try {
            // An empty section yields null rather than an empty array, so callers must check for
            // null before iterating.
            if (this.entries.size() > 0) {
                String[] strings = new String[this.entries.size()];
                int index = 0;
                for (Object key : this.entries.keySet()) {
                    strings[index] = (String) key;
                    index++;
                }
                return strings;
            }
            return null;
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        if (this.comment != null) {
            buffer.append(INIFile.formatComment(this.comment));
        }
        // The section comment, if any, comes before the header, and the header and every entry
        // line end in CRLF.
        buffer.append("[" + this.name + "]\r\n");
        Set keySet = this.entries.keySet();
        if (keySet != null) {
            Iterator iter = keySet.iterator();
            if (iter != null) {
                while (iter.hasNext()) {
                    buffer.append(((IniEntry) this.entries.get(iter.next())).toString());
                    buffer.append("\r\n");
                }
            }
        }
        return buffer.toString();
    }
}
