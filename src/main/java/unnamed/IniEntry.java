/*
 * Holds one key/value line of an INI section with an optional comment, and renders it as the
 * comment text from INIFile.formatComment followed by "key = value".
 */
package unnamed;

import com.sohu.util.INIFile;

public class IniEntry {
    private String comment;
    private String key;
    private String value;

    public IniEntry(String key, String value, String comment) {
        this.key = key;
        this.value = value;
        this.comment = comment;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A null comment adds nothing, and no line break follows the value, so the owning section
        // appends its own.
        sb.append(this.comment != null ? INIFile.formatComment(this.comment) : "");
        sb.append(this.key);
        sb.append(" = ");
        sb.append(this.value);
        return sb.toString();
    }
}
