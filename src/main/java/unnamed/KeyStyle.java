/*
 * Holds the geometry, backgrounds and text styles of one key type, read once by the constructor
 * from a given section of a theme INI file. Sizes are stored as fractions scaled by
 * Environment.fractionBase. The popup background is resolved through a PopupManager built over the
 * theme's template.ini. Getters return the stored objects unchanged.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.thememanager.UserThemeManager;
import com.sohu.inputmethod.ui.KeyPool;
import com.sohu.inputmethod.ui.PopupManager;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;

public class KeyStyle {

    private int heightFraction;

    private int horizontalSpacing;

    private int verticalSpacing;

    private Rect paddings;

    private Rect margins;

    private Drawable background;

    private Drawable backgroundLand;

    private StateListDrawable stateDrawable;

    private BackgroundStyle popupBackground;

    private TextStyle textStyle;

    private TextStyle usTextStyle;

    private TextStyle highlightStyle;

    private TextStyle popupTextStyle;

    private int styleVariant;

    /**
     * The constructor is package-private, so key styles are built only by code in this package.
     * The section argument selects which INI section every key below is read from.
     */
    KeyStyle(INIFile parameterP, String section,
            KeyPool keyPool, KeyStyleOptions optionP) {
        // Spacing defaults to 0 when the key is missing. The height default is 0.15625 of
        // fractionBase; a base of 1000, for instance, would give 156 after the fraction
        // conversion.
        horizontalSpacing = ThemeUtils.getFraction(parameterP, section,
                "HORIZONTAL_SPACING", Environment.fractionBase, 0);
        verticalSpacing = ThemeUtils.getFraction(parameterP, section,
                "VERTICAL_SPACING", Environment.fractionBase, 0);
        heightFraction = ThemeUtils.getFraction(parameterP, section, "H"
                ,Environment.fractionBase,0.15625f);
        paddings = ThemeUtils.getPaddings(parameterP, section, "PADDINGS",
                Environment.fractionBase, ThemeUtils.EMPTY_RECT);
        margins = ThemeUtils.getPaddings(parameterP, section, "MARGINS",
                Environment.fractionBase, ThemeUtils.EMPTY_RECT);

        background = ThemeUtils.getStatedImages(parameterP, section,
                "BG_IMAGE", false);
        if (background == null) {
            background = ThemeUtils.getColorObject(parameterP, section,
                    "BG_COLOR");
        }
        // The landscape background falls back to BG_COLOR, not to the portrait BG_IMAGE. A theme
        // with only BG_IMAGE therefore gets a colour drawable in landscape.
        backgroundLand = ThemeUtils.getStatedImages(parameterP, section,
                "BG_IMAGE_LAND", false);
        if (backgroundLand == null) {
            backgroundLand = ThemeUtils.getColorObject(parameterP, section,
                    "BG_COLOR");
        }
        // The cast requires the two-argument getStatedImages to return a StateListDrawable or
        // null. Any other Drawable type throws ClassCastException here.
        stateDrawable = (StateListDrawable) ThemeUtils.getStatedImages(
                parameterP, section);
        String popupBgStyle = ThemeUtils.getText(parameterP, section,
                "POPUP_BG_STYLE", null);
        // popupBackground stays null unless the section names a POPUP_BG_STYLE. The name is looked
        // up in the popup definitions loaded from the theme's template.ini.
        if (popupBgStyle != null) {
            popupBackground = PopupManager.getInstance(
                    UserThemeManager.getInstance().getConfigFile((CharSequence) "template.ini"))
                    .getPopup(popupBgStyle);
        }
        // The four text styles are independent, and each one is null when its key is absent.
        textStyle = KeyPool.getTextStyle(parameterP, section, "TEXT_STYLE",
                null);
        usTextStyle = KeyPool.getTextStyle(parameterP, section,
                "US_TEXT_STYLE", null);
        highlightStyle = KeyPool.getTextStyle(parameterP, section,
                "TEXT_HIGHLIGHT_STYLE", null);
        popupTextStyle = KeyPool.getTextStyle(parameterP, section,
                "POPUP_TEXT_STYLE", null);
        styleVariant = optionP.styleVariant;
    }

    public int getHeightFraction() {
        return heightFraction;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public Rect getPaddings() {
        return paddings;
    }

    public Rect getMargins() {
        return margins;
    }

    public Drawable getBackground() {
        return background;
    }

    public Drawable getBackgroundLand() {
        return backgroundLand;
    }

    public Drawable getStateDrawable() {
        return stateDrawable;
    }

    public BackgroundStyle getPopupBackground() {
        return popupBackground;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public TextStyle getUsTextStyle() {
        return usTextStyle;
    }

    public TextStyle getHighlightStyle() {
        return highlightStyle;
    }

    public TextStyle getPopupTextStyle() {
        return popupTextStyle;
    }

    public int getStyleVariant() {
        return styleVariant;
    }

}
