/*
 * A Button that sends every text size through a conversion that removes the system font scale. The
 * constructors pass the inflated size back through the overridden setTextSize, so sizes from XML
 * are drawn as if the font scale were 1.
 */
package com.sohu.inputmethod.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;

public class IgnoredSystemFontSizeButton extends Button {
    private Context context;

    public IgnoredSystemFontSizeButton(Context context) {
        super(context);
        this.context = context;
        // getTextSize returns pixels; passing them through the overridden setTextSize turns them
        // into sp with the font scale divided out.
        setTextSize(getTextSize());
    }

    public IgnoredSystemFontSizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setTextSize(getTextSize());
    }

    public IgnoredSystemFontSizeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setTextSize(getTextSize());
    }

    /**
     * Treats the argument as pixels, converts it to sp and then divides by the font scale
     * (scaledDensity / density). For example, with density 2 and font scale 1.5, 14sp gives 42px,
     * then 42/3 = 14, then 14/1.5 ≈ 9.33sp, which is drawn at 28px, the same as 14sp at scale 1.
     */
    private float toUnscaledSize(float size) {
        final DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();
        float newSize = size / metrics.scaledDensity;
        // When the two densities are equal the font scale is 1 and no second division is needed.
        if (metrics.scaledDensity > 0.0f && metrics.scaledDensity != metrics.density) {
            newSize /= metrics.scaledDensity / metrics.density;
        }
        return newSize;
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize( toUnscaledSize(size) );
    }

}
