/*
 * Loads the images, labels and label styles of the keyboard's special buttons from a theme INI
 * file into parallel arrays, all filled in the constructor. Each button has a fixed slot that is
 * the same in every array: 0 is Button_Up, 1 Button_Down, and so on in constructor order up to 18,
 * Scroll_Bar. Callers read a slot through the index getters. release() drops every array, so any
 * getter called after it throws NullPointerException.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.sohu.inputmethod.ui.KeyPool;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;

/**
 * 按键图标样式。
 * 
 * 整个键盘有19个图标和状态性图标 定义特殊按键和特殊状态性按键图标
 * 
 */
public class KeyButtonTheme {

    private static String buttonSection =  "ButtonImage";

    /**
     * Per-button background drawables, one per slot, read from each button section with the
     * boolean flag false.
     */
    private Drawable[] statedImages;

    /**
     * Landscape drawables. Only slots 0, 1, 4, 14 and 15 are filled; every other slot stays null.
     */
    private Drawable[] landscapeImages;

    /**
     * Per-button label text. A missing LABEL gives the empty string "" rather than null.
     */
    private String[] labels;

    /**
     * Per-button label styles, null for any button without a LABEL_STYLE key.
     */
    private TextStyle[] labelStyles;

    public KeyButtonTheme(INIFile parameterP, KeyPool keyPool) {

        // Slots 0, 1 and 5 (Up, Down, Lock) read a stated drawable from the ICONS key. Every other
        // slot reads a single image from ICON.
        icons = new Drawable[19];
        icons[0] = ThemeUtils.getStatedImages(parameterP,
                "Button_Up", "ICONS");
        icons[1] = ThemeUtils.getStatedImages(parameterP,
                "Button_Down", "ICONS");
        icons[2] = ThemeUtils.getImage(parameterP,
                "Button_Left", "ICON");
        icons[3] = ThemeUtils.getImage(parameterP,
                "Button_Right", "ICON");
        icons[4] = ThemeUtils.getImage(parameterP,
                "Button_Back", "ICON");
        icons[5] = ThemeUtils.getStatedImages(parameterP,
                "Button_Lock", "ICONS");
        icons[6] = ThemeUtils.getImage(parameterP,
                "Button_More", "ICON");
        icons[7] = ThemeUtils.getImage(parameterP,
                "Button_Close", "ICON");
        icons[8] = ThemeUtils.getImage(parameterP,
                "Button_Hide", "ICON");
        icons[9] = ThemeUtils.getImage(parameterP,
                "Button_Logo", "ICON");
        icons[10] = ThemeUtils.getImage(parameterP,
                "Cloud_Tip", "ICON");
        icons[11] = ThemeUtils.getImage(parameterP,
                "Cloud_Baby", "ICON");
        icons[12] = ThemeUtils.getImage(
                parameterP, "Cloud_Mother", "ICON");
        icons[13] = ThemeUtils.getImage(parameterP,
                "Button_Voice", "ICON");
        icons[14] = ThemeUtils.getImage(parameterP,
                "Button_Space", "ICON");
        icons[15] = ThemeUtils.getImage(parameterP,
                "Button_Delete", "ICON");
        icons[16] = ThemeUtils.getImage(parameterP,
                "Button_Zero", "ICON");
        icons[17] = ThemeUtils.getImage(parameterP,
                "Button_Dot", "ICON");
        icons[18] = ThemeUtils.getImage(parameterP,
                "Scroll_Bar", "ICON");

        // Same slot order as icons. Slot 10, for example, is the Cloud_Tip section in both arrays.
        statedImages = new Drawable[19];
        statedImages[0] = ThemeUtils.getStatedImages(
                parameterP, "Button_Up", false);
        statedImages[1] = ThemeUtils.getStatedImages(
                parameterP, "Button_Down", false);
        statedImages[2] = ThemeUtils.getStatedImages(
                parameterP, "Button_Left", false);
        statedImages[3] = ThemeUtils.getStatedImages(
                parameterP, "Button_Right", false);
        statedImages[4] = ThemeUtils.getStatedImages(
                parameterP, "Button_Back", false);
        statedImages[5] = ThemeUtils.getStatedImages(
                parameterP, "Button_Lock", false);
        statedImages[6] = ThemeUtils.getStatedImages(
                parameterP, "Button_More", false);
        statedImages[7] = ThemeUtils.getStatedImages(
                parameterP, "Button_Close", false);
        statedImages[8] = ThemeUtils.getStatedImages(
                parameterP, "Button_Hide", false);
        statedImages[9] = ThemeUtils.getStatedImages(
                parameterP, "Button_Logo", false);
        statedImages[10] = ThemeUtils
                .getStatedImages(parameterP, "Cloud_Tip", false);
        statedImages[11] = ThemeUtils
                .getStatedImages(parameterP, "Cloud_Baby", false);
        statedImages[12] = ThemeUtils
                .getStatedImages(parameterP, "Cloud_Mother", false);
        statedImages[13] = ThemeUtils.getStatedImages(
                parameterP, "Button_Voice", false);
        statedImages[14] = ThemeUtils.getStatedImages(
                parameterP, "Button_Space", false);
        statedImages[15] = ThemeUtils.getStatedImages(
                parameterP, "Button_Delete", false);
        statedImages[16] = ThemeUtils.getStatedImages(
                parameterP, "Button_Zero", false);
        statedImages[17] = ThemeUtils.getStatedImages(
                parameterP, "Button_Dot", false);
        statedImages[18] = ThemeUtils.getStatedImages(
                parameterP, "Scroll_Bar", false);

        // Only five buttons get a landscape variant; the remaining slots stay null.
        landscapeImages = new Drawable[19];
        landscapeImages[0] = ThemeUtils.getStatedImagesLand(
                parameterP, "Button_Up");
        landscapeImages[1] = ThemeUtils
                .getStatedImagesLand(parameterP, "Button_Down");
        landscapeImages[4] = ThemeUtils
                .getStatedImagesLand(parameterP, "Button_Back");
        landscapeImages[14] = ThemeUtils
                .getStatedImagesLand(parameterP, "Button_Space");
        landscapeImages[15] = ThemeUtils
                .getStatedImagesLand(parameterP, "Button_Delete");

        labels = new String[19];
        labels[0] = ThemeUtils.getText(parameterP,
                "Button_Up", "LABEL", "");
        labels[1] = ThemeUtils.getText(parameterP,
                "Button_Down", "LABEL", "");
        labels[2] = ThemeUtils.getText(parameterP,
                "Button_Left", "LABEL", "");
        labels[3] = ThemeUtils.getText(parameterP,
                "Button_Right", "LABEL", "");
        labels[4] = ThemeUtils.getText(parameterP,
                "Button_Back", "LABEL", "");
        labels[5] = ThemeUtils.getText(parameterP,
                "Button_Lock", "LABEL", "");
        labels[6] = ThemeUtils.getText(parameterP,
                "Button_More", "LABEL", "");
        labels[7] = ThemeUtils.getText(parameterP,
                "Button_Close", "LABEL", "");
        labels[8] = ThemeUtils.getText(parameterP,
                "Button_Hide", "LABEL", "");
        labels[9] = ThemeUtils.getText(parameterP,
                "Button_Logo", "LABEL", "");
        labels[10] = ThemeUtils.getText(parameterP,
                "Cloud_Tip", "LABEL", "");
        labels[11] = ThemeUtils.getText(parameterP,
                "Cloud_Baby", "LABEL", "");
        labels[12] = ThemeUtils.getText(parameterP,
                "Cloud_Mother", "LABEL", "");
        labels[13] = ThemeUtils.getText(parameterP,
                "Button_Voice", "LABEL", "");
        labels[14] = ThemeUtils.getText(parameterP,
                "Button_Space", "LABEL", "");
        labels[15] = ThemeUtils.getText(parameterP,
                "Button_Delete", "LABEL", "");
        labels[16] = ThemeUtils.getText(parameterP,
                "Button_Zero", "LABEL", "");
        labels[17] = ThemeUtils.getText(parameterP,
                "Button_Dot", "LABEL", "");
        labels[18] = ThemeUtils.getText(parameterP,
                "Scroll_Bar", "LABEL", "");

        // This array has 20 entries, one more than the others, but only slots 4 (Back), 16 (Zero)
        // and 17 (Dot) are filled. All other slots return null.
        labelStyles = new TextStyle[20];
        labelStyles[4] = KeyPool.getTextStyle(parameterP,
                "Button_Back", "LABEL_STYLE", null);
        labelStyles[16] = KeyPool.getTextStyle(parameterP,
                "Button_Zero", "LABEL_STYLE", null);
        labelStyles[17] = KeyPool.getTextStyle(parameterP,
                "Button_Dot", "LABEL_STYLE", null);
    }

    /**
     * The assert only runs when assertions are enabled. Without it, an index below 0 or above 18
     * throws ArrayIndexOutOfBoundsException.
     */
    public final Drawable getStatedImage(int index) {
        assert (index >= 0 && index < 19);
        return statedImages[index];
    }

    private Drawable[] icons;

    /**
     * Lets the drawables be garbage-collected. Afterwards the object cannot be used: every getter
     * dereferences a null array.
     */
    public final void release() {
        icons = null;
        statedImages = null;
        landscapeImages = null;
        labels = null;
        labelStyles = null;
    }

    /**
     * Returns the ICON or ICONS drawable for the slot, or null if the theme defines none.
     */
    public final Drawable getIcon(int index) {
        assert (index >= 0 && index < 19);
        return icons[index];
    }

    /**
     * Never null before release(), because a missing LABEL defaults to "".
     */
    public final String getLabel(int index) {
        assert (index >= 0 && index < 19);
        return labels[index];
    }

    /**
     * Returns null for every slot except 4, 16 and 17. Because the array has 20 entries, index 19
     * also returns null when asserts are off.
     */
    public final TextStyle getLabelStyle(int index) {
        assert (index >= 0 && index < 19);
        return labelStyles[index];
    }

}
