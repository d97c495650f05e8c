/*
 * Reads the composing view's look once, in the constructor, from the "ComposingView" section of a
 * theme INI file, and exposes the results through plain getters. Each missing key falls back to
 * something: colors to built-in ARGB defaults, text styles to null, padding to
 * ThemeUtils.EMPTY_RECT. Nothing is reassigned after construction.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.sohu.inputmethod.ui.KeyPool;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;

public class ComposingViewStyle {

    private int backgroundColor;
    
    private int foregroundColor;
    
    private TextStyle textStyle;
    
    private TextStyle committedTextStyle;

    private int styleVariant;
    
    private Drawable backgroundDrawable;
    
    private Rect paddings;
    
    public ComposingViewStyle(INIFile parameterP, KeyStyleOptions optionsP) {
        backgroundColor = ThemeUtils.getColor(parameterP, "ComposingView",
                "BG_COLOR", 0xffc8e0e8);
        foregroundColor = ThemeUtils.getColor(parameterP, "ComposingView",
                "FG_COLOR", 0xff000000);
        textStyle = KeyPool.getTextStyle(parameterP, "ComposingView",
                "TEXT_STYLE", null);
        committedTextStyle = KeyPool.getTextStyle(parameterP, "ComposingView",
                "COMMITTED_TEXT_STYLE", null);
        // The int is copied here, so later changes to the options object are not seen by this
        // style.
        styleVariant = optionsP.styleVariant;
        
        // An image from BG_IMAGE takes priority over the plain colour. Only when it is absent is a
        // drawable built from BG_COLOR. The int in backgroundColor is kept separately either way.
        backgroundDrawable = ThemeUtils.getStatedImages(parameterP, "ComposingView",
                "BG_IMAGE", false);
        if (backgroundDrawable == null) {
            backgroundDrawable = ThemeUtils.getColorObject(parameterP, "ComposingView", "BG_COLOR");
        }
        paddings = ThemeUtils.getPaddings(parameterP, "ComposingView", "PADDINGS",
                ThemeUtils.EMPTY_RECT);
    }
    
    public Drawable getBackground() {
        return backgroundDrawable;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public TextStyle getCommittedTextStyle() {
        return committedTextStyle;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public int getStyleVariant() {
        return styleVariant;
    }
    
    public Rect getPaddings() {
        return paddings;
    }
    
}
