/*
 * A TextView that sends every text size through a conversion that removes the system font scale.
 * Each constructor passes the inflated pixel size back through the overridden setTextSize, so text
 * set in XML is drawn at the size it would have with a font scale of 1.
 */
package com.sohu.inputmethod.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class IgnoredSystemFontSizeTextView extends TextView {
    private Context context;

    public IgnoredSystemFontSizeTextView(Context context) {
        super(context);
        this.context = context;
        // Reads the current size in pixels and reapplies it through the conversion below.
        setTextSize(getTextSize());
    }

    public IgnoredSystemFontSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setTextSize(getTextSize());
    }

    public IgnoredSystemFontSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setTextSize(getTextSize());
    }

    /**
     * Pixels are divided by scaledDensity to give sp, and then by scaledDensity / density to
     * remove the font scale. For example, with density 3 and scaledDensity 3.6 (scale 1.2), 54px
     * gives 15, then 12.5sp, which is drawn at 45px.
     */
    private float toUnscaledSize(float size) {
        final DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();
        float newSize = size / metrics.scaledDensity;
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
