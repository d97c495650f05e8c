/*
 * Splits a string on one separator character, given as a char code, through a cursor that init
 * resets so one instance can be reused.
 */
package unnamed;

public final class StringSplitter {
    private String text;
    private int separator;
    private int position;

    public StringSplitter() {
    }

    public StringSplitter(String text, int separator) {
        init(text, separator);
    }

    /**
     * Counts separators plus one, so "a,,b" gives 3 and "" gives 1.
     */
    public int countFields() {
        int count = 0;
        int start = 0;
        do {
            start = text.indexOf(separator, start);
            if (start == -1) {
                return count + 1;
            }
            count++;
            start++;
        } while (true);
    }

    public StringSplitter init(String text, int separator) {
        this.text = text;
        this.separator = separator;
        this.position = 0;
        return this;
    }

    public boolean hasMore() {
        return position < text.length();
    }

    /**
     * Returns the text up to the next separator and steps past it. An empty field yields null, so
     * "a,,b" gives "a", null, "b". With a trailing separator, as in "a,", hasMore turns false
     * after "a", which is fewer tokens than countFields reports.
     */
    public String nextToken() {
        String token = null;
        int length = text.length();
        int start = position;
        if (start != length) {
            position = text.indexOf(separator, start);
            if (position == -1) {
                position = length;
            }
            if (start != position) {
                token = text.substring(start, position);
            }
            position++;
        }
        return token;
    }
}
