/*
 * Gives a key label its layout: overall size, then the position, visibility and text style of the
 * main, minor, middle and lower labels, plus a mode value.
 */
package unnamed;

/**
 * 自定义键值定义布局
 */
public class LabelLayout implements Cloneable {
    public int width;
    public int height;

    public int labelX;
    public int labelY;
    public boolean labelVisible;
    public TextStyle labelStyle;

    public int minorLabelX;
    public int minorLabelY;
    public boolean minorLabelVisible;
    public TextStyle minorLabelStyle;

    public int mode;

    public int labelMidX;
    public int labelMidY;
    public boolean labelMidVisible;
    public TextStyle labelMidStyle;

    public int labelDownX;
    public int labelDownY;
    public boolean labelDownVisible;
    public TextStyle labelDownStyle;

    public String name;

    @Override
    public Object clone() {
    	LabelLayout another = null;
    	try {
			// This is a shallow copy, so each TextStyle reference is shared with the source
			// layout.
			another = (LabelLayout) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return another;
    }
}
