package unnamed;

/**
 * The advertisement shown above the theme list: its name, picture and the page it opens.
 */
public class AdInfo {
    public String name;
    public String picUrl;
    public String adUrl;
}
