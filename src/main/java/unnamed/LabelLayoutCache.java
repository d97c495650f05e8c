/*
 * Resolves a named label layout from its INI section the first time it is asked for, then caches
 * it under that name. Every layout starts from one default, built in the constructor, and each
 * value the section lacks is taken from that default. release empties the cache and drops the
 * default, and any getLayout call after that throws.
 */
package unnamed;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.ui.KeyPool;
import com.sohu.inputmethod.ui.KeyPool$TextStyleBuffer;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;

/**
 * 键值的布局缓存
 */
public class LabelLayoutCache {
    private java.util.HashMap cache;
    private LabelLayout defaultLayout;

    private final LabelLayout loadLayout(LabelLayout layout, LabelLayout baseLayout, String section, INIFile iniFile) {
        // Width and height must be set first, because the label positions below are resolved
        // against this layout's own width and height, not the default's.
        layout.width = ThemeUtils.getFraction(iniFile, section, "W", Environment.fractionBase, baseLayout.width);
        layout.height = ThemeUtils.getFraction(iniFile, section, "H", Environment.fractionBase, baseLayout.height);

        layout.labelX = ThemeUtils.getFraction(iniFile, section, "LABEL_X", layout.width, baseLayout.labelX);
        layout.labelY = ThemeUtils.getFraction(iniFile, section, "LABEL_Y", layout.height, baseLayout.labelY);
        layout.labelVisible = ThemeUtils.getBoolean(iniFile, section, "LABEL_VISIBLE", baseLayout.labelVisible);
        layout.labelStyle = KeyPool.getTextStyle(iniFile, section, "LABEL_STYLE", baseLayout.labelStyle);

        layout.minorLabelX =
            ThemeUtils.getFraction(iniFile, section, "MINOR_LABEL_X", layout.width, baseLayout.minorLabelX);
        layout.minorLabelY =
            ThemeUtils.getFraction(iniFile, section, "MINOR_LABEL_Y", layout.height, baseLayout.minorLabelY);
        layout.minorLabelVisible =
            ThemeUtils.getBoolean(iniFile, section, "MINOR_LABEL_VISIBLE", baseLayout.minorLabelVisible);
        layout.minorLabelStyle =
            KeyPool.getTextStyle(iniFile, section, "MINOR_LABEL_STYLE", baseLayout.minorLabelStyle);

        layout.labelMidX = ThemeUtils.getFraction(iniFile, section, "LABEL_MID_X", layout.width, baseLayout.labelMidX);
        layout.labelMidY = ThemeUtils.getFraction(iniFile, section, "LABEL_MID_Y", layout.height, baseLayout.labelMidY);
        layout.labelMidVisible =
            ThemeUtils.getBoolean(iniFile, section, "LABEL_MID_VISIBLE", baseLayout.labelMidVisible);
        layout.labelMidStyle = KeyPool.getTextStyle(iniFile, section, "LABEL_MID_STYLE", baseLayout.labelMidStyle);

        layout.labelDownX =
            ThemeUtils.getFraction(iniFile, section, "LABEL_DOWN_X", layout.width, baseLayout.labelDownX);
        layout.labelDownY =
            ThemeUtils.getFraction(iniFile, section, "LABEL_DOWN_Y", layout.height, baseLayout.labelDownY);
        layout.labelDownVisible =
            ThemeUtils.getBoolean(iniFile, section, "LABEL_DOWN_VISIBLE", baseLayout.labelDownVisible);
        layout.labelDownStyle =
            KeyPool.getTextStyle(iniFile, section, "LABEL_DOWN_STYLE", baseLayout.labelDownStyle);

        layout.mode = ThemeUtils.getInteger(iniFile, section, "MODE", baseLayout.mode);
        return layout;
    }

    private final LabelLayout createDefaultLayout() {
        LabelLayout layout = new LabelLayout();

        // With a fractionBase of 1000, the default layout is 100 wide and 200 high, which puts the
        // main label at 50, 100, its centre.
        layout.width = (int)(0.1 * Environment.fractionBase);
        layout.height = (int)(0.2 * Environment.fractionBase);

        layout.labelX = (int)(layout.width * 0.5);
        layout.labelY = (int)(layout.height * 0.5);
        layout.labelVisible = true;
        layout.labelStyle = KeyPool$TextStyleBuffer.getBaseTextStyle();

        // Only the main label is visible by default; the minor, middle and lower labels start
        // hidden at 0, 0.
        layout.minorLabelX = 0;
        layout.minorLabelY = 0;
        layout.minorLabelVisible = false;
        layout.minorLabelStyle = KeyPool$TextStyleBuffer.getBaseTextStyle();

        layout.labelMidX = 0;
        layout.labelMidY = 0;
        layout.labelMidVisible = false;
        layout.labelMidStyle = KeyPool$TextStyleBuffer.getBaseTextStyle();

        layout.labelDownX = 0;
        layout.labelDownY = 0;
        layout.labelDownVisible = false;
        layout.labelDownStyle = KeyPool$TextStyleBuffer.getBaseTextStyle();

        layout.mode = 0;

        return layout;
    }

    public LabelLayout getLayout(String layoutKey) {
        LabelLayout layout = (LabelLayout)cache.get(layoutKey);

        if (layout == null) {
            // Every layout inherits from the single default layout, never from another cached
            // layout.
            LabelLayout baseLayout = defaultLayout;//父布局

            //用父布局初始化
            layout = (LabelLayout)baseLayout.clone();
            layout.name = layoutKey;
            layout = loadLayout(layout, baseLayout, layoutKey, KeyPool.getIniFile());
            // The layout is cached whether or not its section exists, unlike getKey in the key
            // cache, which checks hasSection first.
            cache.put(layoutKey, layout);
        }

        return layout;
    }

    public LabelLayoutCache(){
        cache = new java.util.HashMap();
        defaultLayout = createDefaultLayout();
    }

    public void release() {
        cache.clear();
        cache = null;
        defaultLayout = null;
    }
}
