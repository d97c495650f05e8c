/*
 * A mutable holder of five strings for one recommended theme, with no behaviour.
 */
package unnamed;

/**
 * One recommended theme of the theme list: its name, square preview and candidate-bar pictures,
 * its page and its author.
 */
public class RecommendTheme {
    public String showName;
    public String squarePicUrl;
    public String candidatePicUrl;
    public String ssfUrl;
    public String author;
}
