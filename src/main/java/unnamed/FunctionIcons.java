/*
 * Loads the function keyboard's icons, stated drawables and text labels from a theme INI file,
 * then hands them out by one shared integer index. The constructor fills parallel arrays in the
 * same section order, so index i names the same function in each array. The images array alone has
 * two more entries at the end, for the keyboard-switched and not-switched indicators. Getters read
 * the arrays directly with no lookup or caching of their own. release drops the arrays and sets a
 * flag that isReleased reports, so a holder must check that flag before calling a getter again.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.sohu.inputmethod.ui.KeyPool;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;

/**
 * 功能键盘的图标与文字
 */
public class FunctionIcons {
    /**
     * Plain icons, 32 entries: the 30 function sections in the shared order, then the two
     * keyboard-switch indicators. The Mic and Night_Mode slots come from the stated-image reader
     * with the ICONS key, not the single-image reader with ICON, so those two hold multi-state
     * drawables even here.
     */
    private Drawable[] images;
    /**
     * Main label text for each of the 30 function sections, read from the LABEL key of each
     * section.
     */
    private String[] labels;
    private String[] secondaryLabels;// 辅助文字
    /**
     * Background read from the BG_IMAGE key of the IME_Function_Invalid_BG section; release clears
     * it together with the arrays.
     */
    private Drawable invalidBg;
    /**
     * Stated drawables for the same 30 sections, in the same order as labels, so a single index
     * picks a key's plain icon, its stated drawable and its label together.
     */
    private Drawable[] stateImages;

    private static String TAG = "IMEFunctionImage";

    /**
     * Set only by release and never reset; nothing reloads the arrays, so a released instance
     * stays empty and a fresh one must be built from the INI file.
     */
    private boolean released = false;

    /**
     * Every resource is read eagerly here, one theme lookup per entry, so the getters below do no
     * INI access at all.
     */
    public FunctionIcons(INIFile iniFile, KeyPool keyPool) {
        // Order here is the index contract for getImage and for every other array: groups of six,
        // six, five, eight and five sections, then the two keyboard-switch indicators. Inserting
        // or moving an entry shifts every later index, so the same change must be made in
        // stateImages, labels and secondaryLabels or the arrays stop lining up.
        images = new Drawable[]{
                ThemeUtils.getImage(iniFile, "IME_Function_Edit", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Qrcode", "ICON"),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Mic", "ICONS"),
                ThemeUtils.getImage(iniFile, "IME_Function_Theme", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Hotdict", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Multimedia", "ICON"),

                ThemeUtils.getImage(iniFile, "IME_Function_Switch_Pinyin9", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Switch_Pinyin26", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Switch_En9", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Switch_En26", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Switch_Bihua", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Switch_HW", "ICON"),

                ThemeUtils.getImage(iniFile, "IME_Function_Switch_Settings", "ICON"),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Switch_Night_Mode", "ICONS"),
                ThemeUtils.getImage(iniFile, "IME_Function_Switch_Horizontal_Line", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Switch_Vertical_Line", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Switch_Button_Pressed_BG", "ICON"),

                ThemeUtils.getImage(iniFile, "IME_Function_Edit_Up", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Edit_Down", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Edit_Left", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Edit_Right", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Edit_SelectAll", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Edit_Copy", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Edit_Paste", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Edit_Vertical_Line", "ICON"),

                ThemeUtils.getImage(iniFile, "IME_Function_New_Hotdict", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Multimedia_Success", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Multimedia_Fail", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Multimedia_Uploading", "ICON"),
                ThemeUtils.getImage(iniFile, "IME_Function_Func_New", "ICON"),
                
                ThemeUtils.getImage(iniFile, "IME_Keyboard_Switched", "ICON"), //功能键盘打开状态图标
                ThemeUtils.getImage(iniFile, "IME_Keyboard_Not_Switched", "ICON") //功能键盘关闭状态图标
        };

        // Same 30 sections as images, in the same order, but without the two indicator entries at
        // the end; every lookup here passes the same trailing false.
        stateImages = new Drawable[] {
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Edit", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Qrcode", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Mic", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Theme", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Hotdict", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Multimedia", false),

                ThemeUtils.getStatedImages(iniFile, "IME_Function_Switch_Pinyin9", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Switch_Pinyin26", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Switch_En9", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Switch_En26", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Switch_Bihua", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Switch_HW", false),

                ThemeUtils.getStatedImages(iniFile, "IME_Function_Switch_Settings", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Switch_Night_Mode", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Switch_Horizontal_Line", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Switch_Vertical_Line", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Switch_Button_Pressed_BG", false),

                ThemeUtils.getStatedImages(iniFile, "IME_Function_Edit_Up", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Edit_Down", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Edit_Left", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Edit_Right", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Edit_SelectAll", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Edit_Copy", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Edit_Paste", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Edit_Vertical_Line", false),

                ThemeUtils.getStatedImages(iniFile, "IME_Function_New_Hotdict", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Multimedia_Success", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Multimedia_Fail", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Multimedia_Uploading", false),
                ThemeUtils.getStatedImages(iniFile, "IME_Function_Func_New", false),
        };

        // Labels are requested with an empty-string default for a missing LABEL key, for all 30
        // sections.
        labels = new String[] {
                ThemeUtils.getText(iniFile, "IME_Function_Edit", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Qrcode", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Mic", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Theme", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Hotdict", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Multimedia", "LABEL", ""),

                ThemeUtils.getText(iniFile, "IME_Function_Switch_Pinyin9", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_Pinyin26", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_En9", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_En26", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_Bihua", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_HW", "LABEL", ""),

                ThemeUtils.getText(iniFile, "IME_Function_Switch_Settings", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_Night_Mode", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_Horizontal_Line", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_Vertical_Line", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_Button_Pressed_BG", "LABEL", ""),

                ThemeUtils.getText(iniFile, "IME_Function_Edit_Up", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Edit_Down", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Edit_Left", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Edit_Right", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Edit_SelectAll", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Edit_Copy", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Edit_Paste", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Edit_Vertical_Line", "LABEL", ""),

                ThemeUtils.getText(iniFile, "IME_Function_New_Hotdict", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Multimedia_Success", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Multimedia_Fail", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Multimedia_Uploading", "LABEL", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Func_New", "LABEL", ""),
        };

        // The default passed for a missing LABEL2 key differs by position: null for the first 26
        // sections and an empty string for the last four, the status and new-item sections.
        secondaryLabels = new String[] {
                ThemeUtils.getText(iniFile, "IME_Function_Edit", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Qrcode", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Mic", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Theme", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Hotdict", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Multimedia", "LABEL2", null),

                ThemeUtils.getText(iniFile, "IME_Function_Switch_Pinyin9", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_Pinyin26", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_En9", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_En26", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_Bihua", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_HW", "LABEL2", null),

                ThemeUtils.getText(iniFile, "IME_Function_Switch_Settings", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_Night_Mode", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_Horizontal_Line", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_Vertical_Line", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Switch_Button_Pressed_BG", "LABEL2", null),

                ThemeUtils.getText(iniFile, "IME_Function_Edit_Up", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Edit_Down", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Edit_Left", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Edit_Right", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Edit_SelectAll", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Edit_Copy", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Edit_Paste", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Edit_Vertical_Line", "LABEL2", null),

                ThemeUtils.getText(iniFile, "IME_Function_New_Hotdict", "LABEL2", null),
                ThemeUtils.getText(iniFile, "IME_Function_Multimedia_Success", "LABEL2", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Multimedia_Fail", "LABEL2", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Multimedia_Uploading", "LABEL2", ""),
                ThemeUtils.getText(iniFile, "IME_Function_Func_New", "LABEL2", ""),
        };
        // Uses the stated-image lookup that takes an explicit key name, BG_IMAGE, rather than the
        // ICON or ICONS keys used for the arrays above.
        invalidBg = ThemeUtils.getStatedImages(iniFile, "IME_Function_Invalid_BG", "BG_IMAGE", false);
    }

    /**
     * 带状态的功能键图标
     */
    public final Drawable getStateImage(int functionKeyIdx) {
        // Assertions run only when enabled for the runtime, so with them off a bad index still
        // fails, but as ArrayIndexOutOfBoundsException at the array read below.
        assert functionKeyIdx >= 0 && functionKeyIdx < 31;

        // Index 5, for example, returns the stated drawable read from IME_Function_Multimedia, the
        // same function as images[5] and labels[5].
        return stateImages[functionKeyIdx];
    }
    
    /**
     * 是否已释放
     */
    public final boolean isReleased() {
        // A holder can call this before any getter, since after release every getter reads a null
        // array.
        return released;
    }
    
    /**
     * 功能键图标
     */
    public final Drawable getImage(int functionKeyIdx) {
        // Index 2 returns the Mic entry, which is a stated drawable even in this plain-icon array.
        // Index 30 is the keyboard-switched indicator, which has no matching entry in stateImages
        // or labels.
        assert functionKeyIdx >= 0 && functionKeyIdx < 31;

        return images[functionKeyIdx];
    }

    /**
     * 释放资源
     */
    public final void release() {
        // Only the references are dropped here; the drawables themselves are not touched.
        images = null;
        stateImages = null;
        labels = null;
        invalidBg = null;
        // The flag is set last, after the arrays are gone; calling getImage, getStateImage or
        // getLabel afterwards throws NullPointerException.
        released = true;
    }

    /**
     * Index 0 gives the text of the LABEL key in the IME_Function_Edit section.
     */
    public final String getLabel(int functionKeyIdx) {
        assert functionKeyIdx >= 0 && functionKeyIdx < 31;
        return labels[functionKeyIdx];
    }
}
