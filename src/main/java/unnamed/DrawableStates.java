/*
 * Fixed Android state sets, each an array of android.R.attr state flags, ready to pass wherever a
 * view or drawable state array is expected. Each array is a single shared instance, so callers
 * must not write into it.
 */
package unnamed;

public class DrawableStates {
	public static final int STATE_PRESSED_CHECKABLE_CHECKED[]
            = new int[] { android.R.attr.state_pressed,
            android.R.attr.state_checkable,
            android.R.attr.state_checked};
    public static final int[] STATE_CHECKABLE_CHECKED
            = new int[] { android.R.attr.state_checkable,
            android.R.attr.state_checked};
    public static final int[] STATE_CHECKABLE
            = new int[] { android.R.attr.state_checkable };
    public static final int[] STATE_PRESSED_CHECKABLE
            = new int[] { android.R.attr.state_pressed,
            android.R.attr.state_checkable };
    public static final int[] STATE_SELECTED
            = new int[] { android.R.attr.state_selected };
    public static final int[] STATE_PRESSED
            = new int[] { android.R.attr.state_pressed };
    public static final int[] STATE_FOCUSED
            = new int[] { android.R.attr.state_focused };
    public static final int[] STATE_PRESSED_SELECTED
            = new int[] { android.R.attr.state_pressed,
            android.R.attr.state_selected };
    public static final int[] STATE_FOCUSED_SELECTED
            = new int[] { android.R.attr.state_focused,
            android.R.attr.state_selected };
    public static final int [] STATE_ENABLED
            = new int[] { android.R.attr.state_enabled };
    /**
     * Empty set with no state flags, for the default state of a drawable.
     */
    public static final int[] STATE_NONE = new int[0];
}
