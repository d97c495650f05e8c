/*
 * Turns a custom skin's INI description into generated theme resources. It recolours text,
 * rebuilds the keyboard and popup backgrounds, stretches the candidate-bar background and draws
 * buttons onto it, and rescales phone custom keys. The results are written as PNG files and as
 * edited INI entries under the custom theme directory. loadTheme is the only entry point; it
 * stores the screen size and default area fractions in fields, then runs loadTextColors,
 * loadKeyboardBG, loadCandidateBG and loadPhoneCustomKeys in that order, and the popup stroke in
 * loadKeyboardBG depends on the colorScheme set by loadTextColors. Image work is done pixel by
 * pixel. Each INI edit writes a sibling file ending in "_" and then replaces the original with it.
 */
package com.sohu.inputmethod.thememanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.ThemeColourTool;
import com.sohu.inputmethod.ui.KeyboardManager;
import com.sohu.util.INIFile;
import com.sohu.util.INIFile$Builder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import unnamed.ThemeDescriptor;
import unnamed.ThemeButton;
import unnamed.ThemeLayoutInfo;

/**
 * Single shared instance reached through getInstance; the screen size, area fractions and
 * colorScheme are instance fields, so each loadTheme call overwrites what the previous call left
 * there.
 */
public class CustomThemeManager {
    /**
     * Height of the candidate area as a fraction of screen width; this initial value is replaced
     * in loadTheme, and calculateZoomRate and loadCandidateBG read it.
     */
    private float defaultCandidateAreaHeight = 0.110f;
    /**
     * Height of the candidate text area as a fraction of screen width; it is also replaced in
     * loadTheme, and multiplying it by screenWidth gives the pixel height that every zoom rate
     * aims for.
     */
    private float defaultTextAreaHeight = 0.156250f;
    /**
     * Set at the start of loadTheme; screenWidth is both the scaling reference for all fractions
     * written to cands.ini and the portrait target width, and screenHeight is the landscape target
     * width.
     */
    private int screenWidth, screenHeight;
    /**
     * Stays at its previous value, null on the first load, unless loadTextColors finds all three
     * colours; loadKeyboardBG draws the popup stroke only when it is non-null.
     */
    private ThemeDescriptor colorScheme;
    private Context context;

    /**
     * Created lazily by getInstance and never replaced, so it keeps the Context passed in on the
     * first call.
     */
    private static CustomThemeManager sInstance = null;

    private static final String[] themeButtonKeys = {"key", "key_qwerty", "usersym", "key1"};
    /**
     * INI keys looked up in a candidate scheme section; for each key K, the entries K_display
     * (must be present and not "0") and K_align (the comma-separated button properties) decide
     * whether and where the button is drawn.
     */
    private static final String[] functionButtonKeys = {"cn_en", "biaodian", "quan_ban",
            "quan_shuang", "fan_jian", "softkeyboard", "menu", "sogousearch", "pageup", "pagedown", "passport"};

    /**
     * Anchor codes read from field 8 of a button property string, numbered in reading order over a
     * 3x3 grid: 1-3 top row, 4-6 middle row, 7-9 bottom row.
     */
    private static final int BUTTON_ALIGN_TOPLEFT = 1;
    private static final int BUTTON_ALIGN_TOPCENTER = 2;
    private static final int BUTTON_ALIGN_TOPRIGHT = 3;
    private static final int BUTTON_ALIGN_RIGHTCENTER = 6;
    private static final int BUTTON_ALIGN_CENTER = 5;
    private static final int BUTTON_ALIGN_LEFTCENTER = 4;
    private static final int BUTTON_ALIGN_BOTTOMLEFT = 7;
    private static final int BUTTON_ALIGN_BOTTOMRIGHT = 9;
    private static final int BUTTON_ALIGN_BOTTOMCENTER = 8;

    /**
     * Horizontal alignment codes understood by drawButtonOnBitmap; middle is 0, which is also what
     * convertAlignment returns for any pair it does not recognise.
     */
    private static final int ALIGN_HORIZON_LEFT = 1;
    private static final int ALIGN_HORIZON_MIDDLE = 0;
    private static final int ALIGN_HORIZON_RIGHT = 2;

    /**
     * Vertical alignment codes, with the same values as the horizontal ones: 1 top, 0 middle, 2
     * bottom.
     */
    private static final int ALIGN_VERTICAL_TOP = 1;
    private static final int ALIGN_VERTICAL_MIDDLE = 0;
    private static final int ALIGN_VERTICAL_BOTTOM = 2;

    /**
     * Stretch methods, stored as the first number of the layout_horizontal triple
     * (normalColors[0]) and of the layout_vertical triple (pressedColors[0]).
     */
    private static final int STRETCH_METHOD_SCALE = 0;
    private static final int STRETCH_METHOD_TILE = 1;
    private static final int STRETCH_METHOD_KEEPSIZE = 2;

    /**
     * Private so that instances come only from getInstance; the context is used for the font name
     * strings and for KeyboardManager.
     */
    private CustomThemeManager(Context context) {
        this.context = context;
    }

    /**
     * Works out how much the candidate background must be scaled so that its text band becomes
     * defaultTextAreaHeight * screenWidth pixels tall. candidate.width holds the font height,
     * bounds the pinyin margins and clipBounds the zhongwen margins. As side effects it stores the
     * text band's top line in candidate.height and its bottom line in candidate.x, and
     * loadCandidateBG reads both after its own call.
     */
    private float calculateZoomRate(ThemeLayoutInfo candidate, float DEFAULT_TEXT_AREA_HEIGHT, int windowHeight) {

        // Starting value 1 is returned unchanged for a null candidate, so a missing layout leaves
        // the image unscaled.
        float zoomRate = 1;
        if (candidate == null) {
            return zoomRate;
        }

        // 求得候选文本区域原本的高宽比
        float hwRatio = (defaultCandidateAreaHeight * 2 - defaultTextAreaHeight) / defaultTextAreaHeight;
        // 求得候选文本区域能够裁剪的最大裁剪边缘宽度
        int maxMarginCut = (int) ((((candidate.bounds.top + candidate.width + candidate.bounds.bottom
                + candidate.clipBounds.top + candidate.width + candidate.clipBounds.bottom) > windowHeight
                ? candidate.clipBounds.bottom
                : windowHeight - candidate.bounds.top - candidate.width - candidate.bounds.bottom
                - candidate.clipBounds.top - candidate.width)
                - (candidate.width * 2 + candidate.bounds.bottom + candidate.clipBounds.top) * hwRatio / 2)
                / (1 + hwRatio));
        // hwRatio is (2 * candidate fraction - text fraction) / text fraction, about 0.408 with
        // the initial fields 0.110 and 0.15625. maxMarginCut is the largest margin that may stay
        // around the text. Example with window 100, pinyin margins top 10 and bottom 5, zhongwen
        // margins top 5 and bottom 10, font 20: the content is 70 high, which fits, so the base is
        // the spare space 100-10-20-5-5-20 = 40. Then (40 - 50 * 0.408 / 2) / 1.408 = 21.
        logInfo("[calculateZoomRate] maxMarginCut = " + maxMarginCut);

        // Both branches below set windowHeightAdjust to the text band height and then write the
        // band's top line and bottom line into the candidate.
        int windowHeightAdjust;
        int minMarginToPic;
        int maxMarginToLine;
        // Content taller than the window means the stacked margins and two text lines do not fit,
        // so the margins are taken from the zhongwen bottom margin instead of from the spare space
        // below.
        if ((candidate.bounds.top + candidate.width + candidate.bounds.bottom
                + candidate.clipBounds.top + candidate.width + candidate.clipBounds.bottom) > windowHeight) {
            // In the overflow case the kept margin is bounded by the pinyin top margin, the
            // zhongwen bottom margin and both inner margins.
            minMarginToPic = Math.min(candidate.bounds.top, candidate.clipBounds.bottom);
            maxMarginToLine = Math.max(candidate.bounds.bottom, candidate.clipBounds.top);
            logInfo("[calculateZoomRate] 1111 minMarginToPic = " + minMarginToPic);
            logInfo("[calculateZoomRate] 1111 maxMarginToLine = " + maxMarginToLine);
            // 文本区域到图片边缘的距离
            minMarginToPic = Math.min(minMarginToPic, maxMarginToLine);
            // 文本区域到线的最小距离
            maxMarginToLine = Math.min(minMarginToPic, maxMarginCut);
            // The band is the window minus both outer margins, with the kept margin added back on
            // each side.
            windowHeightAdjust = windowHeight - candidate.bounds.top - candidate.clipBounds.bottom + 2 * maxMarginToLine;

            // The top line sits the kept margin above the pinyin text, and the bottom line is the
            // top line plus the band height.
            candidate.height = candidate.bounds.top - maxMarginToLine;
            candidate.x = candidate.height + windowHeightAdjust;
        } else {
            // The second term is the spare space left below the zhongwen line when everything
            // fits; in the example it is 40, so min(10, 40) = 10.
            minMarginToPic = Math.min(candidate.bounds.top, windowHeight - candidate.bounds.top - candidate.width
                    - candidate.bounds.bottom - candidate.clipBounds.top - candidate.width);
            // In the example max(5, 5) = 5, and after the two min steps the kept margin is min(5,
            // 21) = 5.
            maxMarginToLine = Math.max(candidate.bounds.bottom, candidate.clipBounds.top);
            logInfo("[calculateZoomRate] 2222 minMarginToPic = " + minMarginToPic);
            logInfo("[calculateZoomRate] 2222 maxMarginToLine = " + maxMarginToLine);
            // 文本区域到图片边缘的距离
            minMarginToPic = Math.min(minMarginToPic, maxMarginToLine);
            // 文本区域到线的最小距离
            maxMarginToLine = Math.min(minMarginToPic, maxMarginCut);
            // The band is both text lines, the two inner margins and the kept margin above and
            // below: 5+20+5+5+20+5 = 60 in the example.
            windowHeightAdjust = maxMarginToLine + candidate.width + candidate.bounds.bottom + candidate.clipBounds.top + candidate.width + maxMarginToLine;

            // In the example the top line is 10-5 = 5 and the bottom line is 5+60 = 65.
            candidate.height = candidate.bounds.top - maxMarginToLine;
            candidate.x = candidate.height + windowHeightAdjust;
        }

        // The band is capped at the window height, so the zoom rate never comes from a band taller
        // than the image.
        int textAreaHeight = windowHeightAdjust > windowHeight ? windowHeight : windowHeightAdjust;
        // A band of zero or less would make the division meaningless, so the rate falls back to 1.
        if (textAreaHeight <= 0) {
            zoomRate = 1;
        } else {
            logInfo("[calculateZoomRate] textTopline = " + candidate.height);
            logInfo("[calculateZoomRate] textBottomline = " + candidate.x);
            logInfo("[calculateZoomRate] textAreaHeight = " + textAreaHeight);
            // Example: band 60, text fraction 0.15625 and screenWidth 1080 give 168.75 / 60 =
            // 2.8125.
            zoomRate = DEFAULT_TEXT_AREA_HEIGHT * screenWidth / textAreaHeight;
        }
        return zoomRate;
    }

    /**
     * Maps an alignment pair to one of the codes used by drawButtonOnBitmap: (middle,middle) gives
     * 0, (1,middle) gives 1 and (middle,2) gives 2, and every other pair gives 0. Example: (1, 0)
     * becomes 1, which means left when used horizontally and top when used vertically.
     */
    private int convertAlignment(int s1, int s2) {
        int align = 0;
        if (s1 == ALIGN_HORIZON_MIDDLE && s2 == ALIGN_VERTICAL_MIDDLE) {
            align = 0;
        } else if (s1 == ALIGN_HORIZON_LEFT && s2 == ALIGN_VERTICAL_MIDDLE) {
            align = 1;
        } else if (s1 == ALIGN_HORIZON_MIDDLE && s2 == ALIGN_VERTICAL_BOTTOM) {
            align = 2;
        }

        return align;
    }

    /**
     * Extra pixels added to the candidate font height, chosen by the first localised font name
     * found as a substring of fontName; null or an unrecognised name adds 0.
     */
    private int getFontThickness(String fontName) {
        int thickness = 0;
        if (fontName != null) {
            if (fontName.contains(context.getString(R.string.theme_font_weiruanyahei))) {
                thickness = 6;
            } else if (fontName.contains(context.getString(R.string.theme_font_fangzhengshuti))) {
                thickness = 4;
            } else if (fontName.contains(context.getString(R.string.theme_font_fangzhengyaoti))) {
                thickness = 2;
            } else if (fontName.contains(context.getString(R.string.theme_font_huawenfangsong))) {
                thickness = 4;
            } else if (fontName.contains(context.getString(R.string.theme_font_huawenkaiti))) {
                thickness = 4;
            } else if (fontName.contains(context.getString(R.string.theme_font_huawensongti))) {
                thickness = 4;
            } else if (fontName.contains(context.getString(R.string.theme_font_huawenzhongsong))) {
                thickness = 4;
            } else if (fontName.contains(context.getString(R.string.theme_font_huawenxihei))) {
                thickness = 6;
            }
        }
        return thickness;
    }

    private Bitmap createNinePatchBitmap(Bitmap bt, int line1, int line2, int scaledSize, boolean horizon) {
        // A null bitmap, a negative line or reversed lines return the input untouched, and callers
        // keep using it as is.
        if (bt == null || line1 < 0 || line2 < 0 || line1 > line2) {
            return bt;
        }

        logInfo("[createNinePatchBitmap] enter");
        logInfo("[createNinePatchBitmap] line1 = " + line1 + " line2 = " + line2);
        logInfo("[createNinePatchBitmap] scaledSize = " + scaledSize + " isHorizon = " + horizon);

        Bitmap newBitmap = null;
        if (horizon) {
            int widthOld = bt.getWidth();
            // Ratio of the new band length to the old one; dividing each destination offset by it
            // gives the nearest source pixel inside the band.
            float ratio = (scaledSize - widthOld + line2 - line1) / (float) (line2 - line1);

            newBitmap = Bitmap.createBitmap(scaledSize, bt.getHeight(), Bitmap.Config.ARGB_8888);
            // The fixed head keeps its original pixels so that the left end of the image is not
            // distorted.
            for (int i = 0; i < line1; ++i) {
                for (int j = 0; j < bt.getHeight(); ++j) {
                    newBitmap.setPixel(i, j, bt.getPixel(i, j));
                }
            }
            // The band ends where the fixed tail starts, which is scaledSize minus the tail length
            // (widthOld - line2).
            for (int i = line1; i < scaledSize - widthOld + line2; ++i) {
                for (int j = 0; j < bt.getHeight(); ++j) {
                    newBitmap.setPixel(i, j, bt.getPixel((int) ((i - line1) / ratio) + line1, j));
                }
            }
            // Each tail pixel is read at a source position shifted by the growth scaledSize -
            // widthOld, which keeps the right end intact.
            for (int i = scaledSize - widthOld + line2; i < scaledSize; ++i) {
                for (int j = 0; j < bt.getHeight(); ++j) {
                    newBitmap.setPixel(i, j, bt.getPixel(i - scaledSize + widthOld, j));
                }
            }
        } else {
            // Same three-part copy along the y axis, used when horizon is false.
            int heightOld = bt.getHeight();
            float ratio = (scaledSize - heightOld + line2 - line1) / (float) (line2 - line1);

            newBitmap = Bitmap.createBitmap(bt.getWidth(), scaledSize, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < bt.getWidth(); ++i) {
                for (int j = 0; j < line1; ++j) {
                    newBitmap.setPixel(i, j, bt.getPixel(i, j));
                }
            }
            for (int i = 0; i < bt.getWidth(); ++i) {
                for (int j = line1; j < scaledSize - heightOld + line2; ++j) {
                    newBitmap.setPixel(i, j, bt.getPixel(i, (int) ((j - line1) / ratio) + line1));
                }
            }
            for (int i = 0; i < bt.getWidth(); ++i) {
                for (int j = scaledSize - heightOld + line2; j < scaledSize; ++j) {
                    newBitmap.setPixel(i, j, bt.getPixel(i, j - scaledSize + heightOld));
                }
            }
        }

        return newBitmap;
    }

    /**
     * Composites bt onto a copy of bg inside the rectangle bgBound, placed by the alignment codes;
     * a padding is applied only on the side being aligned to. Example: a cell 40 wide and a button
     * 20 wide start at x 3 for left with left padding 3, at 10 for middle, and at 18 for right
     * with right padding 2.
     */
    private Bitmap drawButtonOnBitmap(Bitmap bg, Rect bgBound, Bitmap bt, Rect paddings, int horizonAlign, int verticalAlign) {
        if (bg == null || bt == null) {
            return bg;
        }

        // The cell size comes from the rectangle's edges; alignment inside the cell depends only
        // on these and the button size.
        int bgWidth = bgBound.right - bgBound.left;
        int bgHeight = bgBound.bottom - bgBound.top;

        logInfo("[realAddButtonsToBitmap] bgWidth=" + bgWidth + " bgHeight=" + bgHeight);

        int btWidth = bt.getWidth();
        int btHeight = bt.getHeight();
        logInfo("[realAddButtonsToBitmap] btWidth=" + btWidth + " btHeight=" + btHeight);

        // Pixels are read from the untouched bg and written into this mutable copy, so blending
        // always uses the original background.
        Bitmap newBitmap = bg.copy(Bitmap.Config.ARGB_8888, true);
        int horizonStartLine = 0;
        int verticalStartLine = 0;
        // Unknown codes fall to the default and centre the button, the same as
        // ALIGN_HORIZON_MIDDLE.
        switch (horizonAlign) {
            case ALIGN_HORIZON_LEFT:
                horizonStartLine = bgBound.left + paddings.left;
                break;
            case ALIGN_HORIZON_MIDDLE:
                horizonStartLine = bgBound.left + (bgWidth - btWidth) / 2;
                break;
            case ALIGN_HORIZON_RIGHT:
                horizonStartLine = bgBound.left + bgWidth - btWidth - paddings.right;
                break;
            default:
                horizonStartLine = bgBound.left + (bgWidth - btWidth) / 2;
                break;
        }

        // The vertical codes follow the same rule, with unknown values also centring.
        switch (verticalAlign) {
            case ALIGN_VERTICAL_MIDDLE:
                verticalStartLine = bgBound.top + (bgHeight - btHeight) / 2;
                break;
            case ALIGN_VERTICAL_BOTTOM:
                verticalStartLine = bgBound.top + bgHeight - btHeight - paddings.bottom;
                break;
            case ALIGN_VERTICAL_TOP:
                verticalStartLine = bgBound.top + paddings.top;
                break;
            default:
                verticalStartLine = bgBound.top + (bgHeight - btHeight) / 2;
                break;
        }

        logInfo("[realAddButtonsToBitmap] horizonStartLine = " + horizonStartLine
                + " verticalStartLine = " + verticalStartLine);
        // A negative start position means the button does not fit on that side; nothing is drawn
        // and the original bg is returned.
        if (horizonStartLine >= 0 && verticalStartLine >= 0) {
            for (int i = horizonStartLine; i < horizonStartLine + btWidth; ++i) {
                for (int j = verticalStartLine; j < verticalStartLine + btHeight; ++j) {
                    int alpha = 0;
                    int pxDraw = 0;
                    int pxTemp = 0;
                    pxTemp = bg.getPixel(i, j);
                    pxDraw = bt.getPixel(i - horizonStartLine, j - verticalStartLine);
                    alpha = Color.alpha(pxDraw);
                    // Source-over blend: the resulting alpha is the larger of the two alphas, and
                    // each colour channel is (button * a + background * (255 - a)) / 255. Example:
                    // a red button of 255 at alpha 128 over red 0 gives 128.
                    newBitmap.setPixel(i, j, ((alpha > Color.alpha(pxTemp) ? alpha : Color.alpha(pxTemp)) << 24)
                            | ((int) ((((pxDraw >>> 16) & 0xff) * alpha + (255 - alpha) * ((pxTemp >>> 16) & 0xff)) / 255f) << 16)
                            | ((int) ((((pxDraw >>> 8) & 0xff) * alpha + (255 - alpha) * ((pxTemp >>> 8) & 0xff)) / 255f) << 8)
                            | (int) ((alpha * (pxDraw & 0xff) + (255 - alpha) * (pxTemp & 0xff)) / 255f));

                }
            }
            logInfo("[realAddButtonsToBitmap] after add buttons");
            // The composited copy replaces bg only when drawing happened, so the return value is
            // either the new image or the input.
            bg = newBitmap;
        }
        return bg;
    }

    /**
     * Draws every button on a copy of bm. Each button image is decoded from the res folder by its
     * key, and its value holds 10 comma fields: top, bottom, left and right padding, two
     * horizontal alignment numbers, two vertical alignment numbers, an anchor code and a mode.
     * bgBound holds the border thicknesses produced by calculateButtonBorder, not coordinates.
     */
    private Bitmap addButtonsToBitmap(Bitmap bm, ArrayList asButtons, Rect bgBound) {
        if (bm == null || asButtons == null || bgBound == null) {
            return bm;
        }

        logInfo("[addButtonsToBitmap] bm" + " width=" + bm.getWidth() + " height=" + bm.getHeight());
        // Work on a mutable ARGB copy so that each drawButtonOnBitmap call can chain onto the
        // result of the one before.
        Bitmap newBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
        for (int i = 0; i < asButtons.size(); ++i) {
            ThemeButton obj = (ThemeButton) asButtons.get(i);
            if (obj == null) {
                continue;
            }
            // A button image that cannot be decoded is skipped silently.
            Bitmap bt = BitmapFactory.decodeFile(Environment.customThemeDirPath + "/res/" + obj.key);
            if (bt == null) {
                continue;
            }
            String[] properties = (obj.value).split(",");
            // Property strings without exactly 10 fields are skipped, because every field below is
            // read by position.
            if (properties.length != 10) {
                continue;
            }

            // The Rect is built as left=field 2, top=field 0, right=field 3, bottom=field 1.
            Rect paddings = new Rect(Integer.parseInt(properties[2]), Integer.parseInt(properties[0]),
                    Integer.parseInt(properties[3]), Integer.parseInt(properties[1]));
            logInfo("[addButtonsToBitmap] paddings = " + paddings.left + " " + paddings.top + " " + paddings.right + " " + paddings.bottom);

            Rect bgBoundSub = new Rect(0, 0, 0, 0);
            // Only mode "0" does anything; modes "1" and "2" have empty branches, and any other
            // value also draws nothing.
            if (properties[9].equals("0")) {
                switch (Integer.parseInt(properties[8])) {
                    case BUTTON_ALIGN_TOPLEFT:
                        // The anchor picks one of nine cells formed by the border thicknesses;
                        // top-left is the corner from the origin to (border left, border top), and
                        // the right and bottom cells are measured in from the bitmap's far edges.
                        bgBoundSub = new Rect(0, 0, bgBound.left, bgBound.top);
                        break;
                    case BUTTON_ALIGN_TOPRIGHT:
                        bgBoundSub = new Rect(bm.getWidth() - bgBound.right, 0, bm.getWidth(), bgBound.top);
                        break;
                    case BUTTON_ALIGN_BOTTOMLEFT:
                        bgBoundSub = new Rect(0, bm.getHeight() - bgBound.bottom, bgBound.left, bm.getHeight());
                        break;
                    case BUTTON_ALIGN_BOTTOMRIGHT:
                        bgBoundSub = new Rect(bm.getWidth() - bgBound.right, bm.getHeight() - bgBound.bottom, bm.getWidth(), bm.getHeight());
                        break;
                    case BUTTON_ALIGN_TOPCENTER:
                        bgBoundSub = new Rect(bgBound.left, 0, bm.getWidth() - bgBound.right, bgBound.top);
                        break;
                    case BUTTON_ALIGN_BOTTOMCENTER:
                        bgBoundSub = new Rect(bgBound.left, bm.getHeight() - bgBound.bottom, bm.getWidth() - bgBound.right, bm.getHeight());
                        break;
                    case BUTTON_ALIGN_LEFTCENTER:
                        bgBoundSub = new Rect(0, bgBound.top, bgBound.left, bm.getHeight() - bgBound.bottom);
                        break;
                    case BUTTON_ALIGN_RIGHTCENTER:
                        bgBoundSub = new Rect(bm.getWidth() - bgBound.right, bgBound.top, bm.getWidth(), bm.getHeight() - bgBound.bottom);
                        break;
                    case BUTTON_ALIGN_CENTER:
                        bgBoundSub = new Rect(bgBound.left, bgBound.top, bm.getWidth() - bgBound.right, bm.getHeight() - bgBound.bottom);
                        break;
                    default:
                        bgBoundSub = new Rect(bgBound.left, bgBound.top, bm.getWidth() - bgBound.right, bm.getHeight() - bgBound.bottom);
                        break;
                }
                // Fields 4-5 give the horizontal alignment and fields 6-7 the vertical one, each
                // converted to a code by convertAlignment.
                newBitmap = drawButtonOnBitmap(newBitmap, bgBoundSub, bt, paddings,
                        convertAlignment(Integer.parseInt(properties[4]), Integer.parseInt(properties[5])),
                        convertAlignment(Integer.parseInt(properties[6]), Integer.parseInt(properties[7])));
            } else if (properties[9].equals("1")) {

            } else if (properties[9].equals("2")) {

            }
            // Each decoded button bitmap is released once its branch is done with it.
            bt.recycle();
        }
        return newBitmap;
    }

    /**
     * Removes fully transparent columns and rows from the edges of theme.normalImage. The stretch
     * lines and margins in theme are then shifted to match, and the counts removed on each side
     * are reported through bounds, whose fields hold those counts. The original image is returned
     * when no edge needs trimming or when every column is transparent.
     */
    private Bitmap cutAlphaRegion(ThemeLayoutInfo theme, Rect bounds) {
        Bitmap newBitmap = null;

        int cutLeft = 0;
        int cutRight = 0;
        int cutTop = 0;
        int cutBottom = 0;

        logInfo("[cutAlphaRegion] enter");
        logInfo("[cutAlphaRegion] bitmap width=" + theme.normalImage.getWidth() + " height=" + theme.normalImage.getHeight());

        // Both arrays record, for each column and each row, whether every pixel in it has alpha 0.
        if (theme.normalImage != null) {
            // cutableLines has one entry per column and cutableRows one per row, so index i
            // matches x or y directly.
            boolean[] cutableLines = new boolean[theme.normalImage.getWidth()];
            boolean[] cutableRows = new boolean[theme.normalImage.getHeight()];

            for (int i = 0; i < theme.normalImage.getWidth(); ++i) {
                boolean xLineCutable = true;
                for (int j = 0; j < theme.normalImage.getHeight(); ++j) {
                    int px = theme.normalImage.getPixel(i, j);
                    if (Color.alpha(px) != 0) {
                        xLineCutable = false;
                        break;
                    }
                }
                cutableLines[i] = xLineCutable;
            }

            for (int i = 0; i < theme.normalImage.getHeight(); ++i) {
                boolean yLineCutable = true;
                for (int j = 0; j < theme.normalImage.getWidth(); ++j) {
                    int px = theme.normalImage.getPixel(j, i);
                    if (Color.alpha(px) != 0) {
                        yLineCutable = false;
                        break;
                    }
                }
                cutableRows[i] = yLineCutable;
            }

            // An edge column or row with any visible pixel on all four sides means there is
            // nothing to trim.
            if (cutableLines[0] == false && cutableLines[cutableLines.length - 1] == false
                    && cutableRows[0] == false && cutableRows[cutableRows.length - 1] == false) {

                newBitmap = theme.normalImage;

            } else {
                logInfo("[cutAlphaRegion] need to cut ");

                // Transparent columns are counted from the left until the first visible one; the
                // next three loops count from the right, top and bottom the same way.
                for (int i = 0; i < cutableLines.length; ++i) {
                    if (cutableLines[i]) {
                        cutLeft++;
                    } else {
                        break;
                    }
                }

                for (int i = 0; i < cutableLines.length; ++i) {
                    if (cutableLines[cutableLines.length - i - 1]) {
                        cutRight++;
                    } else {
                        break;
                    }
                }

                for (int i = 0; i < cutableRows.length; ++i) {
                    if (cutableRows[i]) {
                        cutTop++;
                    } else {
                        break;
                    }
                }

                for (int i = 0; i < cutableRows.length; ++i) {
                    if (cutableRows[cutableRows.length - i - 1]) {
                        cutBottom++;
                    } else {
                        break;
                    }
                }

                logInfo("[cutAlphaRegion] left=" + cutLeft + " right=" + cutRight + " top=" + cutTop + " bottom=" + cutBottom);

                // If every column is transparent, the left count equals the width and the image is
                // kept as it is.
                if (cutableLines.length == cutLeft) {
                    newBitmap = theme.normalImage;
                } else {
                    // Example: width 100 with columns 0-4 and 97-99 transparent and rows 0-1
                    // transparent gives a crop at (5, 2) that is 92 wide and height - 2 - bottom
                    // count tall.
                    if (cutableLines.length - cutRight - cutLeft > 0 && cutableRows.length - cutBottom - cutTop > 0) {
                        newBitmap = Bitmap.createBitmap(theme.normalImage, cutLeft, cutTop, cutableLines.length - cutRight - cutLeft, cutableRows.length - cutBottom - cutTop);
                    }
                    logDebug("[cutAlphaRegion] after cut  " + newBitmap.getWidth() + "X" + newBitmap.getHeight());
                    logDebug("[cutAlphaRegion] cut rect = " + cutLeft + " " + cutTop + " " + cutRight + " " + cutBottom);

                    // normalColors[1] and [2] are the stretch-line distances from the left and
                    // right edges, so each is reduced by the number of columns cut from its side.
                    if (theme.normalColors != null) {
                        theme.normalColors[1] -= cutLeft;
                        theme.normalColors[2] -= cutRight;
                    }
                    // pressedColors[1] and [2] are the vertical stretch distances from the top and
                    // bottom edges, reduced by the rows removed there.
                    if (theme.pressedColors != null) {
                        theme.pressedColors[1] -= cutTop;
                        theme.pressedColors[2] -= cutBottom;
                    }
                    // Only the pinyin margins on the left, top and right move, clamped at 0; the
                    // bottom margin faces the zhongwen area in the stack used by
                    // calculateZoomRate, so it is left alone.
                    if (theme.bounds != null) {
                        theme.bounds.left -= cutLeft;
                        theme.bounds.top -= cutTop;
                        theme.bounds.right -= cutRight;
                        if (theme.bounds.left < 0) theme.bounds.left = 0;
                        if (theme.bounds.top < 0) theme.bounds.top = 0;
                        if (theme.bounds.right < 0) theme.bounds.right = 0;
                        logInfo("[cutAlphaRegion] pinyin_margin = " + theme.bounds.left + " " + theme.bounds.top + " " + theme.bounds.right + " " + theme.bounds.bottom);
                    }
                    // The zhongwen margins on the left, right and bottom move, clamped at 0; the
                    // top margin faces the pinyin area and is left alone.
                    if (theme.clipBounds != null) {
                        theme.clipBounds.left -= cutLeft;
                        theme.clipBounds.right -= cutRight;
                        theme.clipBounds.bottom -= cutBottom;
                        if (theme.clipBounds.left < 0) theme.clipBounds.left = 0;
                        if (theme.clipBounds.bottom < 0) theme.clipBounds.bottom = 0;
                        if (theme.clipBounds.right < 0) theme.clipBounds.right = 0;
                        logInfo("[cutAlphaRegion] zhongwen_margin = " + theme.clipBounds.left + " " + theme.clipBounds.top + " " + theme.clipBounds.right + " " + theme.clipBounds.bottom);
                    }

                    // bounds may be null, as loadKeyboardBG passes; when it is given, its four
                    // fields receive the cut counts, which loadCandidateBG reads back as cutTop.
                    if (bounds != null) {
                        bounds.left = cutLeft;
                        bounds.right = cutRight;
                        bounds.top = cutTop;
                        bounds.bottom = cutBottom;
                    }
                }
            }
        }
        return newBitmap;
    }

    /**
     * Turns the stretch triples into the stretchable rectangle, multiplied by scale_radio: left =
     * normalColors[1] * s, right = (width - normalColors[2]) * s, and top and bottom the same way
     * from pressedColors with the height. Example: width 200, triple 0,30,40 and s = 1 give left
     * 30, right 160. Returns null when there is no image; both triples must already be set.
     */
    private Rect calculateNinePatchRect(ThemeLayoutInfo theme, float scale_radio) {
        if (theme.normalImage == null) {
            return null;
        }
        Rect bounds = null;
        int width = theme.normalImage.getWidth();
        int height = theme.normalImage.getHeight();
        bounds = new Rect(0, 0, 0, 0);
        // Scale, tile and unknown methods all use the two distances directly; keep-size with equal
        // distances marks the whole width as the rectangle.
        switch (theme.normalColors[0]) {
            case STRETCH_METHOD_SCALE:
                bounds.left = (int) (theme.normalColors[1] * scale_radio);
                bounds.right = (int) ((width - theme.normalColors[2]) * scale_radio);
                break;
            case STRETCH_METHOD_TILE:
                bounds.left = (int) (theme.normalColors[1] * scale_radio);
                bounds.right = (int) ((width - theme.normalColors[2]) * scale_radio);
                break;
            case STRETCH_METHOD_KEEPSIZE:
                if (theme.normalColors[1] == theme.normalColors[2]) {
                    bounds.left = 0;
                    bounds.right = (int) (width * scale_radio);
                } else {
                    bounds.left = (int) (theme.normalColors[1] * scale_radio);
                    bounds.right = (int) ((width - theme.normalColors[2]) * scale_radio);
                }
                break;
            default:
                bounds.left = (int) (theme.normalColors[1] * scale_radio);
                bounds.right = (int) ((width - theme.normalColors[2]) * scale_radio);
        }
        // Vertically, a distance at or beyond the image height snaps to the edge (top 0 or bottom
        // = height); keep-size always spans the full scaled height.
        switch (theme.pressedColors[0]) {
            case STRETCH_METHOD_SCALE:
                if (theme.pressedColors[1] >= height) {
                    bounds.top = 0;
                } else {
                    bounds.top = (int) (theme.pressedColors[1] * scale_radio);
                }

                if (theme.pressedColors[2] >= height) {
                    bounds.bottom = height;
                } else {
                    bounds.bottom = (int) ((height - theme.pressedColors[2]) * scale_radio);
                }
                break;
            case STRETCH_METHOD_TILE:
                if (theme.pressedColors[1] >= height) {
                    bounds.top = 0;
                } else {
                    bounds.top = (int) (theme.pressedColors[1] * scale_radio);
                }

                if (theme.pressedColors[2] >= height) {
                    bounds.bottom = height;
                } else {
                    bounds.bottom = (int) ((height - theme.pressedColors[2]) * scale_radio);
                }
                break;
            case STRETCH_METHOD_KEEPSIZE:
                bounds.top = 0;
                bounds.bottom = (int) (height * scale_radio);
                break;
            default:
                bounds.top = (int) (theme.pressedColors[1] * scale_radio);
                bounds.bottom = (int) ((height - theme.pressedColors[2]) * scale_radio);
                break;
        }
        logInfo("[calculateNinePatchRect] top = " + bounds.top);
        logInfo("[calculateNinePatchRect] bottom = " + bounds.bottom);
        logInfo("[calculateNinePatchRect] left = " + bounds.left);
        logInfo("[calculateNinePatchRect] right = " + bounds.right);
        // Normalisation: negative edges become 0, and a right or bottom of zero or less becomes
        // the full scaled size.
        bounds.left = bounds.left < 0 ? 0 : bounds.left;
        bounds.top = bounds.top < 0 ? 0 : bounds.top;
        // Example: width 200, s = 1 and right computed as -10 become 200.
        bounds.right = (int) (bounds.right <= 0 ? width * scale_radio : bounds.right);
        bounds.bottom = (int) (bounds.bottom <= 0 ? height * scale_radio : bounds.bottom);
        // Reversed pairs are swapped so that callers always get left <= right and top <= bottom.
        if (bounds.left > bounds.right) {
            int tmp = bounds.right;
            bounds.right = bounds.left;
            bounds.left = tmp;
        }
        if (bounds.top > bounds.bottom) {
            int tmp = bounds.bottom;
            bounds.bottom = bounds.top;
            bounds.top = tmp;
        }
        // An edge beyond the scaled image size falls back to 0 for left and top, or to the
        // unscaled image size for right and bottom.
        bounds.left = (bounds.left > theme.normalImage.getWidth() * scale_radio) ? 0 : bounds.left;
        bounds.right = (bounds.right > theme.normalImage.getWidth() * scale_radio) ? theme.normalImage.getWidth() : bounds.right;
        bounds.top = (bounds.top > theme.normalImage.getHeight() * scale_radio) ? 0 : bounds.top;
        bounds.bottom = (bounds.bottom > theme.normalImage.getHeight() * scale_radio) ? theme.normalImage.getHeight() : bounds.bottom;
        return bounds;
    }

    /**
     * Reads the button entries of section name, grows the border widths to make room for them, and
     * enlarges both margin rectangles of the candidate by those borders. It then stretches the
     * background to at least the portrait and landscape target widths and draws the buttons onto
     * both versions, leaving the landscape one in candidate.landImage. It returns without changing
     * anything when no button qualifies.
     */
    private void loadThemeButtonResources(INIFile iniFile, String name, ThemeLayoutInfo candidate) {
        logInfo("[loadThemeButtonResources] enter");
        logInfo("[loadThemeButtonResources] section = " + name);
        if (iniFile == null || name == null || iniFile.equals("") || name.equals("")) {
            return;
        }

        // Collects ThemeButton objects whose key is the picture file and whose value is the
        // property string; addButtonsToBitmap and calculateButtonBorder both walk this list.
        ArrayList asButtons = new ArrayList();
        // system button resources
        for (int i = 0; i < functionButtonKeys.length; ++i) {
            // A system button needs a non-empty picture entry; the value stored is whatever _align
            // holds, which may be null.
            String pic = iniFile.getValue(name, functionButtonKeys[i]);
            if (pic == null || pic.equals("")) {
                continue;
            }

            // A missing _display entry counts the same as "0", so buttons stay hidden unless this
            // entry is set.
            String pic_display = iniFile.getValue(name, functionButtonKeys[i] + "_display");
            if (pic_display == null || pic_display.equals("0")) {
                continue;
            }

            String pic_align = iniFile.getValue(name, functionButtonKeys[i] + "_align");
            logInfo("[loadThemeButtonResources] system pic = " + pic + " align = " + pic_align);
            asButtons.add(new ThemeButton(this, pic, pic_align));
        }

        // custom button resources
        String cnt = iniFile.getValue(name, "custom_cnt");
        // custom_cnt gives the count of entries custom0 to custom(n-1); a non-numeric count throws
        // NumberFormatException from Integer.valueOf.
        if (cnt != null && !cnt.equals("0")) {
            for (int i = 0; i < Integer.valueOf(cnt); ++i) {
                String pic = iniFile.getValue(name, "custom" + i);
                // Custom pictures are only checked for null, so an empty name is still added.
                if (pic == null) {
                    continue;
                }

                String pic_display = iniFile.getValue(name, "custom" + i + "_display");
                if (pic_display == null || pic_display.equals("0")) {
                    continue;
                }

                String pic_align = iniFile.getValue(name, "custom" + i + "_align");
                logInfo("[loadThemeButtonResources] custom pic = " + pic + " align = " + pic_align);
                asButtons.add(new ThemeButton(this, pic, pic_align));
            }
        }

        // With no buttons, landImage stays null; loadCandidateBG relies on that to take the
        // landscape band from normalImage.
        if (asButtons.size() == 0) {
            return;
        }

        // calculate new bounds for the buttons
        Rect bgBound = new Rect(0, 0, 0, 0);
        // wSize[0] is the horizontal margin total (zhongwen left + right) and wSize[1] the stacked
        // height: all four vertical margins plus two font heights, 70 in the calculateZoomRate
        // example.
        int[] wSize = {candidate.clipBounds.left + candidate.clipBounds.right, candidate.bounds.top + candidate.bounds.bottom + candidate.clipBounds.top + candidate.clipBounds.bottom + 2 * candidate.width};
        // Fills bgBound with border thicknesses and enlarges wSize in place, so both must be read
        // after this call.
        calculateButtonBorder(asButtons, bgBound, wSize);
        logInfo("[loadThemeButtonResources] border left=" + bgBound.left + " right = " + bgBound.right + " top = " + bgBound.top + " bottom = " + bgBound.bottom);
        logInfo("[loadThemeButtonResources] window width = " + wSize[0] + " height = " + wSize[1]);

        // 边距因为添加按钮的原因改变了
        candidate.clipBounds.left += bgBound.left;
        // All four sides of both margin rectangles grow by the same borders, so calculateZoomRate
        // below sees the text pushed away from the buttons.
        candidate.clipBounds.top += bgBound.top;
        candidate.clipBounds.right += bgBound.right;
        candidate.clipBounds.bottom += bgBound.bottom;
        candidate.bounds.left += bgBound.left;
        candidate.bounds.top += bgBound.top;
        candidate.bounds.right += bgBound.right;
        candidate.bounds.bottom += bgBound.bottom;

        // 候选词区域高度裁剪后的缩放比例
        float zoomRate = calculateZoomRate(candidate, defaultTextAreaHeight, wSize[1]);

        // 根据缩放比自动调整窗口宽度
        logInfo("[loadThemeButtonResources] window width adjust to " + (int) (screenWidth / zoomRate));
        // candidate_wnd_height holds the horizontal size wSize[0] and candidate_wnd_width the
        // vertical size wSize[1]; the land pair is set the same way.
        int candidate_wnd_height = wSize[0];
        int candidate_wnd_width = wSize[1];
        int candidate_land_height = wSize[0];
        int candidate_land_width = wSize[1];
        // The target width is at least screenWidth / zoomRate image pixels, which span the screen
        // after scaling; example 1080 / 2.8125 = 384.
        if (candidate_wnd_height < (int) (screenWidth / zoomRate)) {
            candidate_wnd_height = (int) (screenWidth / zoomRate);
        }
        // The landscape target uses screenHeight in the same way.
        if (candidate_land_height < (int) (screenHeight / zoomRate)) {
            candidate_land_height = (int) (screenHeight / zoomRate);
        }

        // Stretch lines at scale 1, in image pixels, as the stretch helpers expect.
        Rect bounds = calculateNinePatchRect(candidate, 1f);
        if (bounds == null) {
            return;
        }

        // keep an unscaled copy for the land background
        candidate.landImage = candidate.normalImage.copy(Bitmap.Config.ARGB_8888, true);
        logInfo("[loadThemeButtonResources] scale candidate_bg.png ");
        // The image is widened only when it is narrower than the target: scale and unknown methods
        // stretch, tile repeats the band, and keep-size leaves the image as it is.
        if (candidate.normalImage.getWidth() < candidate_wnd_height) {

            switch (candidate.normalColors[0]) {
                case STRETCH_METHOD_SCALE:
                    candidate.normalImage = createNinePatchBitmap(candidate.normalImage, bounds.left, bounds.right, candidate_wnd_height, true);
                    break;
                case STRETCH_METHOD_TILE:
                    candidate.normalImage = createTiledBitmap(candidate.normalImage, bounds.left, bounds.right, candidate_wnd_height, true);
                    break;
                case STRETCH_METHOD_KEEPSIZE:
                    break;
                default:
                    candidate.normalImage = createNinePatchBitmap(candidate.normalImage, bounds.left, bounds.right, candidate_wnd_height, true);
                    break;
            }
        }
        // The horizontal pass keeps the height, so bounds.top and bounds.bottom still describe
        // this image for the vertical pass.
        if (candidate.normalImage.getHeight() < candidate_wnd_width) {
            switch (candidate.pressedColors[0]) {
                case STRETCH_METHOD_SCALE:
                    candidate.normalImage = createNinePatchBitmap(candidate.normalImage, bounds.top, bounds.bottom, candidate_wnd_width, false);
                    break;
                case STRETCH_METHOD_TILE:
                    candidate.normalImage = createTiledBitmap(candidate.normalImage, bounds.top, bounds.bottom, candidate_wnd_width, false);
                    break;
                case STRETCH_METHOD_KEEPSIZE:
                    break;
                default:
                    candidate.normalImage = createNinePatchBitmap(candidate.normalImage, bounds.top, bounds.bottom, candidate_wnd_width, false);
                    break;
            }
        }
        // Buttons are drawn after stretching so that they sit against the final edges and are not
        // stretched themselves.
        candidate.normalImage = addButtonsToBitmap(candidate.normalImage, asButtons, bgBound);

        // scale candidate bg for land
        logInfo("[loadThemeButtonResources] scale candidate_bg_land.png ");
        // The landscape copy made before stretching gets the same treatment against the landscape
        // targets, using the same bounds.
        if (candidate.landImage.getWidth() < candidate_land_height) {
            switch (candidate.normalColors[0]) {
                case STRETCH_METHOD_SCALE:
                    candidate.landImage = createNinePatchBitmap(candidate.landImage, bounds.left, bounds.right, candidate_land_height, true);
                    break;
                case STRETCH_METHOD_TILE:
                    candidate.landImage = createTiledBitmap(candidate.landImage, bounds.left, bounds.right, candidate_land_height, true);
                    break;
                case STRETCH_METHOD_KEEPSIZE:
                    break;
                default:
                    candidate.landImage = createNinePatchBitmap(candidate.landImage, bounds.left, bounds.right, candidate_land_height, true);
                    break;
            }
        }
        if (candidate.landImage.getHeight() < candidate_land_width) {
            switch (candidate.pressedColors[0]) {
                case STRETCH_METHOD_SCALE:
                    candidate.landImage = createNinePatchBitmap(candidate.landImage, bounds.top, bounds.bottom, candidate_land_width, false);
                    break;
                case STRETCH_METHOD_TILE:
                    candidate.landImage = createTiledBitmap(candidate.landImage, bounds.top, bounds.bottom, candidate_land_width, false);
                    break;
                case STRETCH_METHOD_KEEPSIZE:
                    break;
                default:
                    candidate.landImage = createNinePatchBitmap(candidate.landImage, bounds.top, bounds.bottom, candidate_land_width, false);
                    break;
            }
        }
        // landImage is never trimmed by cutAlphaRegion, which is why loadCandidateBG adds cutTop
        // when it reads from it.
        candidate.landImage = addButtonsToBitmap(candidate.landImage, asButtons, bgBound);
    }

    /**
     * For each mode-0 button, the space it needs (image size plus paddings on that axis) sets the
     * border on each side it is anchored to, and a border only grows. wSize follows along by
     * swapping the old border for the new one. Example: top-left button 30x20 with all paddings 2
     * and wSize[0] 100 gives border left 34 and width 100 - 0 + 34 = 134.
     */
    private void calculateButtonBorder(ArrayList asButtons, Rect bgBound, int[] wSize) {
        logInfo("[calculateButtonBorder] before enter " + (asButtons == null) + " " + (bgBound == null));
        // wSize must be a two-element array because the method writes both the width and the
        // height through it.
        if (asButtons == null || bgBound == null || wSize == null || wSize.length != 2) {
            return;
        }

        logInfo("[calculateButtonBorder] enter");
        for (int i = 0; i < asButtons.size(); ++i) {
            ThemeButton obj = (ThemeButton) asButtons.get(i);
            if (obj == null) {
                continue;
            }
            Bitmap bt = BitmapFactory.decodeFile(Environment.customThemeDirPath + "/res/" + obj.key);
            if (bt == null) {
                continue;
            }

            logInfo("[calculateButtonBorder] bt.width=" + bt.getWidth() + " bt.height=" + bt.getHeight());
            String[] properties = (obj.value).split(",");
            if (properties.length != 10) {
                continue;
            }

            Rect paddings = new Rect(Integer.parseInt(properties[2]), Integer.parseInt(properties[0]),
                    Integer.parseInt(properties[3]), Integer.parseInt(properties[1]));
            logInfo("[addThemeButtons] paddings = " + paddings.left + " " + paddings.top + " " + paddings.right + " " + paddings.bottom);
            // Only mode "0" affects the borders, matching the drawing rule in addButtonsToBitmap.
            if (properties[9].equals("0")) {
                switch (Integer.parseInt(properties[8])) {
                    case BUTTON_ALIGN_TOPLEFT:
                        // A corner anchor raises both the side border and the top or bottom
                        // border, each to the larger of its current value and this button's need.
                        if ((bt.getWidth() + paddings.left + paddings.right) > bgBound.left) {
                            wSize[0] -= bgBound.left;
                            bgBound.left = bt.getWidth() + paddings.left + paddings.right;
                            wSize[0] += bgBound.left;
                        }
                        if ((bt.getHeight() + paddings.top + paddings.bottom) > bgBound.top) {
                            wSize[1] -= bgBound.top;
                            bgBound.top = bt.getHeight() + paddings.top + paddings.bottom;
                            wSize[1] += bgBound.top;
                        }
                        break;
                    case BUTTON_ALIGN_TOPRIGHT:
                        if ((bt.getWidth() + paddings.left + paddings.right) > bgBound.right) {
                            wSize[0] -= bgBound.right;
                            bgBound.right = bt.getWidth() + paddings.left + paddings.right;
                            wSize[0] += bgBound.right;
                        }
                        if ((bt.getHeight() + paddings.top + paddings.bottom) > bgBound.top) {
                            wSize[1] -= bgBound.top;
                            bgBound.top = bt.getHeight() + paddings.top + paddings.bottom;
                            wSize[1] += bgBound.top;
                        }
                        break;
                    case BUTTON_ALIGN_TOPCENTER:
                        // A centre anchor does not change a border; if the button does not fit
                        // between the two side borders, the total width is set to borders + button
                        // + paddings.
                        if ((bt.getWidth() + paddings.left + paddings.right) > wSize[0] - bgBound.left - bgBound.right) {
                            wSize[0] = bgBound.left + bt.getWidth() + bgBound.right + paddings.left + paddings.right;
                        }
                        if ((bt.getHeight() + paddings.top + paddings.bottom) > bgBound.top) {
                            wSize[1] -= bgBound.top;
                            bgBound.top = bt.getHeight() + paddings.top + paddings.bottom;
                            wSize[1] += bgBound.top;
                        }
                        break;
                    case BUTTON_ALIGN_LEFTCENTER:
                        if ((bt.getWidth() + paddings.left + paddings.right) > bgBound.left) {
                            wSize[0] -= bgBound.left;
                            bgBound.left = bt.getWidth() + paddings.left + paddings.right;
                            wSize[0] += bgBound.left;
                        }
                        // Left-centre widens the left border, and raises the total height if the
                        // button does not fit between the top and bottom borders.
                        if ((bt.getHeight() + paddings.top + paddings.bottom) > wSize[1] - bgBound.top - bgBound.bottom) {
                            wSize[1] = bgBound.top + bt.getHeight() + bgBound.bottom + paddings.top + paddings.bottom;
                        }
                        break;
                    case BUTTON_ALIGN_RIGHTCENTER:
                        if ((bt.getWidth() + paddings.left + paddings.right) > bgBound.right) {
                            wSize[0] -= bgBound.right;
                            bgBound.right = bt.getWidth() + paddings.left + paddings.right;
                            wSize[0] += bgBound.right;
                        }
                        if ((bt.getHeight() + paddings.top + paddings.bottom) > wSize[1] - bgBound.top - bgBound.bottom) {
                            wSize[1] = bgBound.top + bt.getHeight() + bgBound.bottom + paddings.top + paddings.bottom;
                        }
                        break;
                    case BUTTON_ALIGN_CENTER:
                        // The full centre anchor can only raise the totals, never a border.
                        if ((bt.getWidth() + paddings.left + paddings.right) > wSize[0] - bgBound.left - bgBound.right) {
                            wSize[0] = bgBound.left + bt.getWidth() + bgBound.right + paddings.left + paddings.right;
                        }
                        if ((bt.getHeight() + paddings.top + paddings.bottom) > wSize[1] - bgBound.top - bgBound.bottom) {
                            wSize[1] = bgBound.top + bt.getHeight() + bgBound.bottom + paddings.top + paddings.bottom;
                        }
                        break;
                    case BUTTON_ALIGN_BOTTOMLEFT:
                        if ((bt.getWidth() + paddings.left + paddings.right) > bgBound.left) {
                            wSize[0] -= bgBound.left;
                            bgBound.left = bt.getWidth() + paddings.left + paddings.right;
                            wSize[0] += bgBound.left;
                        }
                        if ((bt.getHeight() + paddings.top + paddings.bottom) > bgBound.bottom) {
                            wSize[1] -= bgBound.bottom;
                            bgBound.bottom = bt.getHeight() + paddings.top + paddings.bottom;
                            wSize[1] += bgBound.bottom;
                        }
                        break;
                    case BUTTON_ALIGN_BOTTOMRIGHT:
                        if ((bt.getWidth() + paddings.left + paddings.right) > bgBound.right) {
                            wSize[0] -= bgBound.right;
                            bgBound.right = bt.getWidth() + paddings.left + paddings.right;
                            wSize[0] += bgBound.right;
                        }
                        if ((bt.getHeight() + paddings.top + paddings.bottom) > bgBound.bottom) {
                            wSize[1] -= bgBound.bottom;
                            bgBound.bottom = bt.getHeight() + paddings.top + paddings.bottom;
                            wSize[1] += bgBound.bottom;
                        }
                        break;
                    case BUTTON_ALIGN_BOTTOMCENTER:
                        if ((bt.getWidth() + paddings.left + paddings.right) > wSize[0] - bgBound.left - bgBound.right) {
                            wSize[0] = bgBound.left + bt.getWidth() + bgBound.right + paddings.left + paddings.right;
                        }
                        if ((bt.getHeight() + paddings.top + paddings.bottom) > bgBound.bottom) {
                            wSize[1] -= bgBound.bottom;
                            bgBound.bottom = bt.getHeight() + paddings.top + paddings.bottom;
                            wSize[1] += bgBound.bottom;
                        }
                        break;
                    // Unknown anchor codes leave the borders and sizes unchanged.
                    default:
                }
            } else if (properties[9].equals("1")) {

            } else if (properties[9].equals("2")) {

            }
            // Every decoded button bitmap that reaches the end of the loop body is released here.
            bt.recycle();
        }
    }

    /**
     * Writes the bitmap as PNG to name and returns false if compressing or opening throws; the
     * callers shown ignore the result.
     */
    private boolean saveBitmap(Bitmap bitmap, String name) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(name);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                // If opening the stream failed, out is null and this close throws, but the inner
                // catch swallows that and false is still returned.
                out.close();
            } catch (Exception e1) {
            }
        }
        return true;
    }

    /**
     * init custom theme keyboard
     */
    private boolean initCustomThemeKeyboard(ThemeLayoutInfo theme, INIFile iniFile) {
        // Prefers Scheme_V2's zhongwen_pic with its zhongwen layout keys and falls back to
        // Scheme_V1's pic keys; imageName records which section was used. Returns false when pic
        // is null or either layout string does not have exactly three fields.
        String pic = "";
        String horizon = "";
        String vertical = "";
        // An empty or blank V2 picture also falls back to V1.
        if ((pic = iniFile.getValue("Scheme_V2", "zhongwen_pic")) != null && !pic.trim().equals("")) {
            horizon = iniFile.getValue("Scheme_V2", "zhongwen_layout_horizontal");
            vertical = iniFile.getValue("Scheme_V2", "zhongwen_layout_vertical");
            theme.imageName = "Scheme_V2";
        } else {
            pic = iniFile.getValue("Scheme_V1", "pic");
            horizon = iniFile.getValue("Scheme_V1", "layout_horizontal");
            vertical = iniFile.getValue("Scheme_V1", "layout_vertical");
            theme.imageName = "Scheme_V1";
        }
        if (pic == null) {
            return false;
        }

        // The trimmed lower-case name is stored, while the decode below uses pic as read.
        theme.imagePath = pic.trim().toLowerCase();
        logInfo("[initCustomThemeKeyboard] pic = " + pic);

        // Each layout triple is stretch method, start distance, end distance, stored in
        // normalColors (horizontal) and pressedColors (vertical) for calculateNinePatchRect.
        if (horizon != null && horizon.split(",").length == 3) {
            String[] hColor = horizon.split(",");
            theme.normalColors = new int[3];
            theme.normalColors[0] = Integer.parseInt(hColor[0]);
            theme.normalColors[1] = Integer.parseInt(hColor[1]);
            theme.normalColors[2] = Integer.parseInt(hColor[2]);
            if (vertical != null && vertical.split(",").length == 3) {
                String[] vColor = vertical.split(",");
                theme.pressedColors = new int[3];
                theme.pressedColors[0] = Integer.parseInt(vColor[0]);
                theme.pressedColors[1] = Integer.parseInt(vColor[1]);
                theme.pressedColors[2] = Integer.parseInt(vColor[2]);
            } else {
                return false;
            }
        } else {
            return false;
        }

        // The image may still be null when the file cannot be decoded; loadKeyboardBG checks for
        // that after this returns true.
        theme.normalImage = BitmapFactory.decodeFile(Environment.customThemeDirPath + "/res/" + pic);
        return true;
    }

    /**
     * Same three-part layout as createNinePatchBitmap, but the band is filled by repeating the
     * source band with a modulo instead of stretching it. Example: band 20..60 (length 40):
     * destination x 100 reads source (80 % 40) + 20 = 20.
     */
    private Bitmap createTiledBitmap(Bitmap bt, int line1, int line2, int scaledSize, boolean horizon) {
        if (bt == null) {
            return null;
        }
        // Negative or reversed lines return the input unchanged, so callers keep the original
        // size.
        if (line1 < 0 || line2 < 0 || line1 > line2) {
            return bt;
        }

        logInfo("[createTiledBitmap] enter");
        logInfo("[createTiledBitmap] line1 = " + line1 + " line2 = " + line2);
        logInfo("[createTiledBitmap] scaledSize = " + scaledSize + " isHorizon = " + horizon);

        Bitmap newBitmap = null;
        if (horizon) {
            int widthOld = bt.getWidth();

            newBitmap = Bitmap.createBitmap(scaledSize, bt.getHeight(), Bitmap.Config.ARGB_8888);
            for (int i = 0; i < line1; ++i) {
                for (int j = 0; j < bt.getHeight(); ++j) {
                    newBitmap.setPixel(i, j, bt.getPixel(i, j));
                }
            }
            // The repeated band runs up to the start of the tail, scaledSize - widthOld + line2.
            for (int i = line1; i < scaledSize - widthOld + line2; ++i) {
                for (int j = 0; j < bt.getHeight(); ++j) {
                    newBitmap.setPixel(i, j, bt.getPixel((i - line1) % (line2 - line1) + line1, j));
                }
            }
            // The tail copies the last widthOld - line2 source columns, shifted by the growth.
            for (int i = scaledSize - widthOld + line2; i < scaledSize; ++i) {
                for (int j = 0; j < bt.getHeight(); ++j) {
                    newBitmap.setPixel(i, j, bt.getPixel(i - scaledSize + widthOld, j));
                }
            }
        } else {
            int heightOld = bt.getHeight();

            newBitmap = Bitmap.createBitmap(bt.getWidth(), scaledSize, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < bt.getWidth(); ++i) {
                for (int j = 0; j < line1; ++j) {
                    newBitmap.setPixel(i, j, bt.getPixel(i, j));
                }
            }
            for (int i = 0; i < bt.getWidth(); ++i) {
                for (int j = line1; j < scaledSize - heightOld + line2; ++j) {
                    newBitmap.setPixel(i, j, bt.getPixel(i, (j - line1) % (line2 - line1) + line1));
                }
            }
            for (int i = 0; i < bt.getWidth(); ++i) {
                for (int j = scaledSize - heightOld + line2; j < scaledSize; ++j) {
                    newBitmap.setPixel(i, j, bt.getPixel(i, j - scaledSize + heightOld));
                }
            }
        }

        return newBitmap;
    }

    /**
     * Does nothing; callers still build their message strings before calling it.
     */
    private static void logDebug(String s) {
    }

    /**
     * Builds the candidate-bar images in order: read the scheme, add buttons, trim transparent
     * edges, work out the zoom rate and stretch rectangle, then cut the text band. It saves
     * candidate_bg_land.png, candidate_bg.png and candidate_bg_default.png scaled by zoomRate,
     * records their stretch margins in images.ini, and writes height and margins as fractions of
     * screenWidth to three sections of cands.ini.
     */
    private boolean loadCandidateBG(INIFile iniFile) {
        logInfo("[loadCandidateBG] enter");
        if (iniFile == null) {
            return false;
        }

        // A fresh layout object per load; initCustomThemeCandidate fills its font height, triples,
        // margins and image.
        ThemeLayoutInfo candidate = new ThemeLayoutInfo(this, null);
        if (!initCustomThemeCandidate(candidate, iniFile)) {
            return false;
        }

        if (candidate.normalImage == null) {
            return false;
        }
        logInfo("[loadCandidateBG] initCustomThemeCandidate success ");

        // Buttons are added before trimming, so cutAlphaRegion measures the decorated image, and
        // the margins it shifts already include the button borders.
        Rect bounds = new Rect(0, 0, 0, 0);
        // load buttons resources
        loadThemeButtonResources(iniFile, candidate.imageName, candidate);
        logInfo("[loadCandidateBG] loadThemeButtonResources success ");

        // The rectangle is reset so that cutAlphaRegion can write the trimmed counts into it.
        bounds = new Rect(0, 0, 0, 0);
        candidate.normalImage = cutAlphaRegion(candidate, bounds);
        // landImage is not trimmed, so reads from it must add the rows removed from the top of
        // normalImage.
        int cutTop = bounds.top;
        logInfo("[loadCandidateBG] cutAlphaRegion success " + "resolution = " + candidate.normalImage.getWidth() + "*" + candidate.normalImage.getHeight());
        // 候选词区域高度裁剪后的缩放比例
        float zoomRate = calculateZoomRate(candidate, defaultTextAreaHeight, candidate.normalImage.getHeight());
        logInfo("[loadCandidateBG] zoomRate = " + zoomRate);

        // scale_radio is zoomRate, so these edges are in output pixels; the tiling calls below
        // divide them by zoomRate to get back to image pixels.
        bounds = calculateNinePatchRect(candidate, zoomRate);
        if (bounds == null) {
            return false;
        }

        // Rows below the text bottom line set by calculateZoomRate, e.g. 100 - 65 = 35.
        int textAreaMarginBottom = candidate.normalImage.getHeight() - candidate.x;
        logInfo("[loadCandidateBG] textAreaMarginBottom = " + textAreaMarginBottom);
        // Band height between the two text lines, 65 - 5 = 60 in the running example.
        int textAreaHeight = candidate.x - candidate.height;
        // Offset that moves the cut band relative to the text top line. With the initial
        // fractions: (0.15625 - 0.110) / 0.15625 = 0.296, so 0.296 * 60 - 30 = -12.24.
        float GAP = (defaultTextAreaHeight - defaultCandidateAreaHeight) / defaultTextAreaHeight * (float) (textAreaHeight) - (float) (textAreaHeight) / 2;
        // The offset's size is capped at the rows below the text; with 10 such rows, -12.24
        // becomes -10, so the band never starts more than that far down.
        GAP = Math.abs(GAP) > textAreaMarginBottom ? 0 - textAreaMarginBottom : GAP;
        logInfo("[loadCandidateBG] gap = " + GAP);
        logInfo("[loadCandidateBG] DEFAULT_TEXT_AREA_HEIGHT = " + defaultTextAreaHeight);
        logInfo("[loadCandidateBG] DEFAULT_CANDIDATE_AREA_HEIGHT = " + defaultCandidateAreaHeight);
        logInfo("[loadCandidateBG] candidate.pinyinHeight = " + candidate.y);
        logInfo("[loadCandidateBG] candidate.zhongwenHeight = " + candidate.alpha);
        logInfo("[loadCandidateBG] candidate bg margin GAP = " + GAP * zoomRate / screenWidth);
        logInfo("[loadCandidateBG] candidate bg margin GAP default = " + ((defaultTextAreaHeight / 2 - defaultCandidateAreaHeight)));

        String bgMargin = "";
        // Uniform scale by zoomRate for every saved candidate image, so their heights in
        // screen-width fractions agree.
        Matrix matrix = new Matrix();
        matrix.postScale(zoomRate, zoomRate); // 长和宽放大缩小的比例

        logInfo("[loadCandidateBG] before create candidate_bg_land.png, height = " + candidate.normalImage.getHeight());
        Bitmap bt_land = null;
        // Without buttons there is no landImage, so the band comes from the trimmed image; the
        // start row is (int)(height - GAP), e.g. (int)(5 + 12.24) = 17.
        if (candidate.landImage == null) {
            bt_land = Bitmap.createBitmap(candidate.normalImage, 0, (int) (candidate.height - GAP), candidate.normalImage.getWidth(), textAreaHeight);
        } else {
            // With buttons, the same band is read from the untrimmed landscape image, so cutTop is
            // added to the row.
            bt_land = Bitmap.createBitmap(candidate.landImage, 0, (int) (candidate.height - GAP) + cutTop, candidate.landImage.getWidth(), textAreaHeight);
        }
        // Tiled schemes are repeated sideways until the scaled width covers screenHeight; the
        // target is screenHeight / zoomRate in image pixels.
        if (candidate.normalColors[0] == STRETCH_METHOD_TILE && bt_land.getWidth() * zoomRate < screenHeight) {
            bt_land = createTiledBitmap(bt_land, (int) (bounds.left / zoomRate), (int) (bounds.right / zoomRate), (int) (screenHeight / zoomRate), true);
        }
        // Scaled with filtering; the result's height is the value written as the vertical range of
        // the margin entry below.
        Bitmap bitmap = Bitmap.createBitmap(bt_land, 0, 0, bt_land.getWidth(), bt_land.getHeight(), matrix, true);
        saveBitmap(bitmap, Environment.customThemeDirPath + "/res/candidate_bg_land.png");
        // The margin entry is "left,right,0,height": the horizontal stretch lines in output
        // pixels, with the full height stretchable.
        bgMargin = String.valueOf(bounds.left) + "," + String.valueOf(bounds.right) + ",0," + String.valueOf(bitmap.getHeight());
        updateImageEntry(Environment.customThemeDirPath + "/layout/images.ini", "candidate_bg_land.png", bgMargin);
        bt_land.recycle();
        bitmap.recycle();

        Bitmap bt = Bitmap.createBitmap(candidate.normalImage);
        // When tiling was needed, the widened image is saved and its whole width, "0,width", is
        // marked stretchable.
        if (candidate.normalColors[0] == STRETCH_METHOD_TILE && candidate.normalImage.getWidth() * zoomRate < screenWidth) {
            bt = createTiledBitmap(bt, (int) (bounds.left / zoomRate), (int) (bounds.right / zoomRate), (int) (screenWidth / zoomRate), true);
            bitmap = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), matrix, true);
            bgMargin = "0," + String.valueOf(bitmap.getWidth()) + ",0," + String.valueOf(bitmap.getHeight());
        } else {
            // Otherwise the image is only scaled and the stretch lines from calculateNinePatchRect
            // are recorded.
            bitmap = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), matrix, true);
            bgMargin = String.valueOf(bounds.left) + "," + String.valueOf(bounds.right) + ",0," + String.valueOf(bitmap.getHeight());
        }

        saveBitmap(bitmap, Environment.customThemeDirPath + "/res/candidate_bg.png");
        updateImageEntry(Environment.customThemeDirPath + "/layout/images.ini", "candidate_bg.png", bgMargin);

        // The default image is the same text band taken from bt, which may already be tiled, and
        // it reuses the margin entry just computed.
        Bitmap bmFromStart = Bitmap.createBitmap(bt, 0, (int) (candidate.height - GAP), bt.getWidth(), textAreaHeight);
        Bitmap bitmap_d = Bitmap.createBitmap(bmFromStart, 0, 0, bmFromStart.getWidth(), bmFromStart.getHeight(), matrix, true);
        saveBitmap(bitmap_d, Environment.customThemeDirPath + "/res/candidate_bg_default.png");
        updateImageEntry(Environment.customThemeDirPath + "/layout/images.ini", "candidate_bg_default.png", bgMargin);

        bmFromStart.recycle();
        bt.recycle();
        bitmap.recycle();

        // H is the scaled full height as a fraction of screen width, e.g. 100 * 2.8125 / 1080 =
        // 0.26.
        modifyCandsIni(Environment.customThemeDirPath + "/layout/cands.ini", "CandidateView", "H", String.valueOf(candidate.normalImage.getHeight() * zoomRate / screenWidth));
        logInfo("[loadCandidateBG] H = " + String.valueOf(candidate.normalImage.getHeight() * zoomRate / screenWidth));

        // Portrait margins as fractions of screenWidth: zhongwen left, 0, zhongwen right, and a
        // bottom of rows below the text plus GAP, e.g. (35 - 12.24) * 2.8125 / 1080 = 0.059.
        bgMargin = String.valueOf(candidate.clipBounds.left * zoomRate / screenWidth)
                + "," + 0
                + "," + String.valueOf(candidate.clipBounds.right * zoomRate / screenWidth)
                + "," + String.valueOf((textAreaMarginBottom + GAP) * zoomRate / screenWidth);
        logInfo("[loadCandidateBG] candidate bg margin = " + bgMargin);
        modifyCandsIni(Environment.customThemeDirPath + "/layout/cands.ini", "CandidateView", "MARGINS", bgMargin);
        // The landscape image is only the text band, so its bottom margin is 0.
        bgMargin = String.valueOf(candidate.clipBounds.left * zoomRate / screenWidth)
                + "," + 0
                + "," + String.valueOf(candidate.clipBounds.right * zoomRate / screenWidth)
                + "," + 0;
        logInfo("[loadCandidateBG] candidate_land bg margin = " + bgMargin);
        modifyCandsIni(Environment.customThemeDirPath + "/layout/cands.ini", "CandidateViewLand", "MARGINS", bgMargin);
        // The default image keeps only the left margin.
        bgMargin = String.valueOf(candidate.clipBounds.left * zoomRate / screenWidth)
                + "," + 0
                + "," + 0
                + "," + 0;
        logInfo("[loadCandidateBG] candidate_default bg margin = " + bgMargin);
        modifyCandsIni(Environment.customThemeDirPath + "/layout/cands.ini", "CandidateViewDefault", "MARGINS", bgMargin);
        // Releases the cached images held by the layout object once every file is written.
        candidate.releaseCache();
        return true;
    }

    /**
     * Fills theme from the Display and candidate scheme sections and loads the background image,
     * optionally turning one key colour transparent. Returns false when the picture, either layout
     * triple or the image itself is missing.
     */
    private boolean initCustomThemeCandidate(ThemeLayoutInfo theme, INIFile iniFile) {
        String fontStr = iniFile.getValue("Display", "font_size");
        // theme.width is used as the font height in pixels, 16 when font_size is absent; a
        // non-numeric value throws.
        theme.width = fontStr == null ? 16 : Integer.parseInt(fontStr);
        String fontCh = iniFile.getValue("Display", "font_ch");
        // Example: font_size 18 plus a font name whose first match adds 6 gives 24.
        theme.width = theme.width + getFontThickness(fontCh);
        logInfo("[initCustomThemeCandidate] fontCh = " + fontCh);
        logInfo("[initCustomThemeCandidate] fontSize = " + theme.width);

        String pic, horizon, vertical, pinyinMargin, zhongwenMargin;

        // Scheme_H1's pic is preferred; a missing or blank one falls back to Scheme_H2's pinyin
        // keys. imageName names the section that later lookups use.
        if ((pic = iniFile.getValue("Scheme_H1", "pic")) != null && !pic.trim().equals("")) {
            theme.imageName = "Scheme_H1";
            horizon = iniFile.getValue("Scheme_H1", "layout_horizontal");
            vertical = iniFile.getValue("Scheme_H1", "layout_vertical");
            pinyinMargin = iniFile.getValue("Scheme_H1", "pinyin_marge");
            zhongwenMargin = iniFile.getValue("Scheme_H1", "zhongwen_marge");
        } else {
            pic = iniFile.getValue("Scheme_H2", "pinyin_pic");
            theme.imageName = "Scheme_H2";
            horizon = iniFile.getValue("Scheme_H2", "pinyin_layout_horizontal");
            vertical = iniFile.getValue("Scheme_H2", "pinyin_layout_vertical");
            pinyinMargin = iniFile.getValue("Scheme_H2", "pinyin_marge");
            zhongwenMargin = iniFile.getValue("Scheme_H2", "zhongwen_marge");
        }

        if (pic == null) {
            return false;
        }
        logInfo("[initCustomThemeCandidate] pic = " + pic);
        theme.imagePath = pic.trim().toLowerCase();

        // Each triple must have exactly three comma fields or loading stops with false.
        if (horizon == null || horizon.split(",").length != 3) {
            return false;
        }
        String[] hColor = horizon.split(",");
        theme.normalColors = new int[3];
        theme.normalColors[0] = Integer.parseInt(hColor[0]);
        theme.normalColors[1] = Integer.parseInt(hColor[1]);
        theme.normalColors[2] = Integer.parseInt(hColor[2]);

        if (vertical == null || vertical.split(",").length != 3) {
            return false;
        }
        String[] vColor = vertical.split(",");
        theme.pressedColors = new int[3];
        theme.pressedColors[0] = Integer.parseInt(vColor[0]);
        theme.pressedColors[1] = Integer.parseInt(vColor[1]);
        theme.pressedColors[2] = Integer.parseInt(vColor[2]);

        // A missing or malformed margin string leaves bounds as the constructor set it.
        if (pinyinMargin == null || pinyinMargin.split(",").length != 4) {
        } else {
            String[] pin_mge = pinyinMargin.split(",");
            // Margin strings are top,bottom,left,right: "4,6,8,10" gives left 8, top 4, right 10,
            // bottom 6, the same order as button paddings.
            theme.bounds = new Rect(Integer.parseInt(pin_mge[2]), Integer.parseInt(pin_mge[0]),
                    Integer.parseInt(pin_mge[3]), Integer.parseInt(pin_mge[1]));
        }

        if (zhongwenMargin == null || zhongwenMargin.split(",").length != 4) {
        } else {
            String[] zw_mge = zhongwenMargin.split(",");
            theme.clipBounds = new Rect(Integer.parseInt(zw_mge[2]), Integer.parseInt(zw_mge[0]),
                    Integer.parseInt(zw_mge[3]), Integer.parseInt(zw_mge[1]));
        }
        logInfo("[initCustomThemeCandidate] pinyin_margin = " + theme.bounds.left + " " + theme.bounds.top + " " + theme.bounds.right + " " + theme.bounds.bottom);
        logInfo("[initCustomThemeCandidate] zhongwen_margin = " + theme.clipBounds.left + " " + theme.clipBounds.top + " " + theme.clipBounds.right + " " + theme.clipBounds.bottom);

        // Decoded from the lower-cased name first.
        Bitmap td = BitmapFactory.decodeFile(Environment.customThemeDirPath + "/res/" + theme.imagePath);
        if (td == null) {
            // On failure the text after the first dot is upper-cased and the decode is tried
            // again: "bg.png" becomes "bg.PNG".
            int p = theme.imagePath.indexOf('.');
            theme.imagePath = theme.imagePath.substring(0, p + 1) + theme.imagePath.substring(p + 1).toUpperCase();
            td = BitmapFactory.decodeFile(Environment.customThemeDirPath + "/res/" + theme.imagePath);
        }

        if (td == null) {
            return false;
        }

        // Colour keying needs transparent_color_enable = "1"; with it enabled but no colour given,
        // the image is copied unchanged.
        if (iniFile.getValue(theme.imageName, "transparent_color_enable") != null
                && iniFile.getValue(theme.imageName, "transparent_color_enable").equals("1")) {
            String color = iniFile.getValue(theme.imageName, "transparent_color");
            Bitmap newBt = null;
            if (color != null) {
                newBt = Bitmap.createBitmap(td.getWidth(), td.getHeight(), Bitmap.Config.ARGB_8888);
                theme.normalImage = newBt;
                int width = newBt.getWidth();
                int height = newBt.getHeight();
                // Every pixel is made fully opaque with its RGB kept, so keying below compares
                // colour only.
                for (int i = 0; i < width; ++i) {
                    for (int j = 0; j < height; ++j) {
                        int px = td.getPixel(i, j) & 0x00ffffff;
                        px |= 0xff000000;
                        newBt.setPixel(i, j, px);
                    }
                }
                // Text after "0x" is the colour; shorter values are left-padded with zeros, so
                // "0xFF" becomes "0000FF".
                int p = color.indexOf("0x");
                String tstr = color.substring(p + 2);
                if (tstr.length() < 6) {
                    tstr = "000000".substring(tstr.length()) + tstr;
                }
                // the ini stores the colour as BGR
                String colorStr = tstr.substring(4) + tstr.substring(2, 4) + tstr.substring(0, 2);
                // The key colour gets full alpha, matching the pixels forced opaque above, so an
                // exact equality test finds them.
                int pc = 0xff000000 | Integer.parseInt(colorStr, 16);

                // pixels of the transparent colour become fully transparent
                for (int i = 0; i < width; ++i) {
                    for (int j = 0; j < height; ++j) {
                        int px = newBt.getPixel(i, j);
                        // Matching pixels become 0, fully transparent; near matches are kept.
                        if (px == pc) {
                            newBt.setPixel(i, j, 0);
                        }
                    }
                }
            } else {
                // A mutable ARGB copy is stored in both remaining branches, so later pixel writes
                // never touch the decoded file's bitmap.
                newBt = td.copy(Bitmap.Config.ARGB_8888, true);
            }
            theme.normalImage = newBt;
        } else {
            theme.normalImage = td.copy(Bitmap.Config.ARGB_8888, true);
        }
        logInfo("[initCustomThemeCandidate] theme.name = " + theme.imagePath);
        return true;
    }

    /**
     * Does nothing, like logDebug; the arguments are still evaluated.
     */
    private static void logInfo(String s) {
    }

    /**
     * Reads the zhongwen, first-candidate and pinyin colours from Display, normalises each to six
     * hex digits in reversed byte order, and writes them into template.ini's TEXT_COLOR entries.
     * It also stores them in colorScheme and recolours the res images with the zhongwen colour.
     * Returns false, keeping any earlier colorScheme, when a colour is missing.
     */
    private boolean loadTextColors(INIFile iniFile) {
        String fore_color = null, first_color = null, py_color = null;
        fore_color = iniFile.getValue("Display", "zhongwen_color");
        first_color = iniFile.getValue("Display", "zhongwen_first_color");
        py_color = iniFile.getValue("Display", "pinyin_color");

        // All three colours are required; the template is left untouched otherwise.
        if (fore_color == null || first_color == null || py_color == null) {
            return false;
        }

        logDebug("========> zhongwen = " + fore_color + " >>>>>>>= first = " + first_color + "  >>>>>>>> " + py_color);
        colorScheme = new ThemeDescriptor(this, null);
        // Text after "0x" is taken; without "0x", indexOf gives -1, so only the first character is
        // dropped.
        String zw_color_temp = fore_color.substring(fore_color.indexOf("0x") + 2);
        String firstZwColor = first_color.substring(first_color.indexOf("0x") + 2);
        String py_color_temp = py_color.substring(py_color.indexOf("0x") + 2);

        // Each value is left-padded to six digits so the three two-character slices below exist.
        if (zw_color_temp.length() < 6) {
            zw_color_temp = "000000".substring(zw_color_temp.length()) + zw_color_temp;
        }
        if (firstZwColor.length() < 6) {
            firstZwColor = "000000".substring(firstZwColor.length()) + firstZwColor;
        }
        if (py_color_temp.length() < 6) {
            py_color_temp = "000000".substring(py_color_temp.length()) + py_color_temp;
        }
        logDebug("========> zhongwen = " + zw_color_temp + " >>>>>>>= first = " + firstZwColor + "  >>>>>>>> " + py_color_temp);
        // The byte pairs are reversed: "123456" becomes "563412".
        String fore_color_new = zw_color_temp.substring(4) + zw_color_temp.substring(2, 4) + zw_color_temp.substring(0, 2);
        String first_color_new = firstZwColor.substring(4) + firstZwColor.substring(2, 4) + firstZwColor.substring(0, 2);
        String py_color_new = py_color_temp.substring(4) + py_color_temp.substring(2, 4) + py_color_temp.substring(0, 2);

        // Parallel lists for replaceColorValues: the i-th old template value is replaced by the
        // i-th new colour.
        ArrayList aOldColor = new ArrayList();
        ArrayList aNewColor = new ArrayList();
        aOldColor.add("FF0000");
        aOldColor.add("0662B9");
        aOldColor.add("18627B");
        aNewColor.add(first_color_new);
        aNewColor.add(fore_color_new);
        aNewColor.add(py_color_new);

        // Only TEXT_COLOR lines in template.ini are edited.
        replaceColorValues(Environment.customThemeDirPath + "/layout/template.ini", "TEXT_COLOR", aOldColor, aNewColor);
        colorScheme.pinyinColor = py_color_new;
        colorScheme.zhongwenColor = fore_color_new;
        colorScheme.firstColor = first_color_new;

        try {
            // Recolouring errors are caught and only logged, so a bad colour still lets the load
            // continue and return true.
            ThemeColourTool.colorTheme(Environment.customThemeDirPath + "/res/", 0, Integer.parseInt(fore_color_new, 16));
        } catch (Exception e) {
            logDebug(e.toString());
        }
        return true;
    }

    /**
     * Rewrites images.ini so that each entry whose value begins with imageName becomes imageName
     * followed by the new four-field margin. Example: "popup=popup.png,1,2,3,4" with margin
     * "5,6,7,8" becomes "popup=popup.png,5,6,7,8". Returns false on bad input, I/O errors or a
     * failed replace.
     */
    private boolean updateImageEntry(String path, String imageName, String bgMargin) {
        // The margin must have exactly four fields; null or empty arguments are rejected before
        // any file is opened.
        if (path == null || imageName == null || bgMargin == null
                || path.length() == 0 || imageName.length() == 0 || bgMargin.length() == 0
                || bgMargin.split(",").length != 4) {
            return false;
        }

        InputStreamReader read = null;
        OutputStreamWriter wr = null;
        BufferedReader bufferedReader = null;
        BufferedWriter fw = null;
        String str = "";
        // path now names the temporary file; the original is recovered by dropping the last
        // character.
        path += "_";
        try {
            read = new InputStreamReader(new FileInputStream(path.substring(0, path.length() - 1)));
            wr = new OutputStreamWriter(new FileOutputStream(path));
            bufferedReader = new BufferedReader(read);
            fw = new BufferedWriter(wr);
            str = "";
            // Every line is copied through, so lines that do not match keep their place and
            // content.
            while ((str = bufferedReader.readLine()) != null) {
                // Only lines with '=' whose value contains a comma can match, and the first comma
                // field must equal imageName exactly.
                if (str.indexOf("=") != -1) {
                    String[] strs = str.split("=");
                    if (strs[1].indexOf(",") != -1) {
                        String[] ff = strs[1].split(",");
                        if (ff[0].equals(imageName)) {
                            str = strs[0] + "=" + imageName + "," + bgMargin;
                        }
                    }
                }
                fw.write(str, 0, str.length());
                fw.newLine();
            }

            // The original is deleted only after the whole file has been copied, and the temporary
            // file is then renamed in its place.
            File oldFile = new File(path.substring(0, path.length() - 1));
            File newFile = new File(path);
            if ((!oldFile.exists()) || (!newFile.exists())) {
                return false;
            }
            if (oldFile.delete()) {
                if (!newFile.renameTo(new File(path.substring(0, path.length() - 1)))) {
                    return false;
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            // Any exception returns false, and the finally block still closes the streams.
            return false;
        } finally {
            try {
                if (bufferedReader != null) bufferedReader.close();
                if (fw != null) fw.close();
                if (read != null) read.close();
                if (wr != null) wr.close();
            } catch (Exception e1) {
            }
        }
        return true;
    }

    /**
     * Sets key=value in one section of an INI file by the same copy-and-replace approach. After a
     * line equal to "[section]", the first later line containing key= is replaced. modify stays
     * set until such a line is found, so the search does not stop at the next section header.
     */
    private boolean modifyCandsIni(String iniPath, String section, String key, String value) {
        logDebug(" >>>>>[modifyCandsINI]  ini = " + iniPath);
        logDebug(" >>>>>[modifyCandsINI]  section = " + section);
        logDebug(" >>>>>[modifyCandsINI]  key = " + key);
        logDebug(" >>>>>[modifyCandsINI]  value = " + value);

        // Null or empty path, key or value returns false before any file is touched.
        if (iniPath == null || key == null || value == null
                || iniPath.length() == 0 || key.length() == 0 || section.length() == 0 || value.length() == 0) {
            return false;
        }

        InputStreamReader read = null;
        OutputStreamWriter wr = null;
        BufferedReader bufferedReader = null;
        BufferedWriter fw = null;
        String str = "";
        // Output goes to a sibling file named with a trailing "_", which then replaces the
        // original.
        String newPath = iniPath + "_";
        boolean modify = false;
        try {
            read = new InputStreamReader(new FileInputStream(iniPath));
            wr = new OutputStreamWriter(new FileOutputStream(newPath));
            bufferedReader = new BufferedReader(read);
            fw = new BufferedWriter(wr);
            str = "";
            while ((str = bufferedReader.readLine()) != null) {
                // The header must match exactly, with no surrounding spaces.
                if (str.equals("[" + section + "]")) {
                    fw.write(str, 0, str.length());
                    fw.newLine();
                    modify = true;
                    continue;
                }

                // The match uses contains, not a prefix test, so any line holding key= anywhere
                // counts, and only the first one after the header is replaced.
                if (modify && str.contains(key + "=")) {
                    str = key + "=" + value;
                    modify = false;
                }
                fw.write(str, 0, str.length());
                fw.newLine();
            }

            File oldFile = new File(iniPath);
            File newFile = new File(newPath);
            if ((!oldFile.exists()) || (!newFile.exists())) {
                return false;
            }
            // Deleting the original and renaming the temporary file both have to succeed for true.
            if (oldFile.delete()) {
                if (!newFile.renameTo(new File(iniPath))) {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (bufferedReader != null) bufferedReader.close();
                if (fw != null) fw.close();
                if (read != null) read.close();
                if (wr != null) wr.close();
            } catch (Exception e1) {
            }
        }
        return true;
    }

    /**
     * In lines whose key equals skey, replaces a colour value: the text from four characters after
     * "0x" is compared with each old colour. On a match, everything up to that point is kept and
     * the new colour appended. Example: "0xFF123456" compares "123456" and keeps "0xFF". The lists
     * must be the same length.
     */
    private boolean replaceColorValues(String path, String skey, ArrayList oldColor, ArrayList newColor) {
        if (path == null || skey == null || oldColor == null || newColor == null
                || oldColor.size() != newColor.size()) {
            return false;
        }

        boolean successfully = true;
        // Temporary output next to the original; the original is deleted and replaced once copying
        // completes.
        String newPath = path + "_";
        InputStreamReader read = null;
        OutputStreamWriter wr = null;
        BufferedReader bufferedReader = null;
        BufferedWriter fw = null;
        try {
            read = new InputStreamReader(new FileInputStream(path));
            wr = new OutputStreamWriter(new FileOutputStream(newPath));
            bufferedReader = new BufferedReader(read);
            fw = new BufferedWriter(wr);
            String str = "";
            while ((str = bufferedReader.readLine()) != null) {
                // The key is the text before the first '='.
                String[] strs = str.split("=");
                if (strs[0].equals(skey)) {
                    for (int i = 0; i < oldColor.size(); i++) {
                        int p = -1;
                        // A value without "0x" is left unchanged.
                        if ((p = strs[1].indexOf("0x")) != -1) {
                            // Skips "0x" and the next two characters, so only the last six digits
                            // are compared.
                            String key = strs[1].substring(p + 4);
                            if (key.equals(oldColor.get(i))) {
                                // The first matching old colour wins and the loop stops, so one
                                // line changes at most once.
                                str = strs[0] + "=" + strs[1].substring(0, p + 4) + (String) newColor.get(i);
                                break;
                            }
                        }
                    }
                }
                fw.write(str, 0, str.length());
                fw.newLine();
            }

            // Both files must exist before the swap; a failed delete or rename returns false.
            File oldFile = new File(path);
            File newFile = new File(path + "_");
            if ((!oldFile.exists()) || (!newFile.exists())) {
                return false;
            }
            if (oldFile.delete()) {
                if (!newFile.renameTo(new File(path))) {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // Exceptions turn the result false while the finally block still closes the streams.
            successfully = false;
        } finally {
            try {
                if (bufferedReader != null) bufferedReader.close();
                if (fw != null) fw.close();
                if (read != null) read.close();
                if (wr != null) wr.close();
            } catch (Exception e1) {
            }
        }
        return successfully;
    }

    /**
     * Crops the keyboard background to its stretch rectangle, trims transparent edges and saves it
     * under three background names. It then builds the popup: the background is scaled so its
     * longer side is 10% of screenWidth and given a stroke in the zhongwen colour. popup_internal
     * is recoloured from that image's centre pixel, popup_overlay is blended over it, and the
     * result is saved under five popup names with a small centre stretch region.
     */
    private boolean loadKeyboardBG(INIFile iniFile) {
        if (iniFile == null) {
            return false;
        }
        ThemeLayoutInfo theme = new ThemeLayoutInfo(this, null);
        if (!initCustomThemeKeyboard(theme, iniFile)) {
            return false;
        }

        if (theme.normalImage == null) {
            return false;
        }

        // Reassigned straight away; calculateNinePatchRect gives the rectangle at scale 1.
        Rect bounds = new Rect(0, 0, 0, 0);
        bounds = calculateNinePatchRect(theme, 1f);

        logInfo("[loadKeyboardBG] bgRect = " + bounds.left + " " + bounds.top + " " + bounds.right + " " + bounds.bottom);
        logInfo("[loadKeyboardBG] width = " + theme.normalImage.getWidth() + " height = " + theme.normalImage.getHeight());

        // calculateNinePatchRect already clamps every edge to zero or more, so this holds for any
        // rectangle it returns.
        if (bounds.left >= 0 && bounds.right >= 0 && bounds.top >= 0 && bounds.bottom >= 0) {
            if ((bounds.right - bounds.left) <= 0 || (bounds.bottom - bounds.top) <= 0) {
                return false;
            }
            // Example: 200x100 with horizontal triple 0,30,40 and vertical 0,10,10 keeps x 30..160
            // and y 10..90, a 130x80 crop.
            theme.normalImage = Bitmap.createBitmap(theme.normalImage, bounds.left, bounds.top, bounds.right - bounds.left, bounds.bottom - bounds.top);
            // Null bounds: the cut counts are not needed here, only the trimmed image.
            theme.normalImage = cutAlphaRegion(theme, null);
        }

        // The same trimmed image becomes bg.png, bg1.png and bg_voice.png.
        if (theme.normalImage != null && theme.normalImage.getWidth() > 0 && theme.normalImage.getHeight() > 0) {
            saveBitmap(theme.normalImage, Environment.customThemeDirPath + "/res/bg.png");
            saveBitmap(theme.normalImage, Environment.customThemeDirPath + "/res/bg1.png");
            saveBitmap(theme.normalImage, Environment.customThemeDirPath + "/res/bg_voice.png");
            logInfo("[loadKeyboardBG] after cut, width = " + theme.normalImage.getWidth() + " height = " + theme.normalImage.getHeight());

            // The longer side is scaled to 10% of screenWidth: 130x80 with width 1080 gives zoom
            // 108 / 130 = 0.83, about 108x66.
            float MIN_KEYBOARD_SIZE = 0.10f;
            float zoom = 1;
            if (theme.normalImage.getWidth() > theme.normalImage.getHeight()) {
                zoom = MIN_KEYBOARD_SIZE * screenWidth / theme.normalImage.getWidth();
            } else {
                zoom = MIN_KEYBOARD_SIZE * screenWidth / theme.normalImage.getHeight();
            }
            // A scaled side under one pixel cannot be drawn, so the method stops with false.
            if (theme.normalImage.getWidth() * zoom < 1 || theme.normalImage.getHeight() * zoom < 1) {
                return false;
            }

            logInfo("[loadKeyboardBG] popup zoom = " + zoom);
            Matrix matrix = new Matrix();
            matrix.postScale(zoom, zoom); // 长和宽放大缩小的比例
            // bm is the small scaled background that the stroke is drawn on and the centre colour
            // is sampled from.
            Bitmap bm = Bitmap.createBitmap(theme.normalImage, 0, 0, theme.normalImage.getWidth(), theme.normalImage.getHeight(), matrix, true);

            if (bm != null && bm.getWidth() > 2 && bm.getHeight() > 2) {
                // The stroke is 2 pixels thick on a side longer than 4, otherwise 1; it is drawn
                // only when colorScheme is set, and zhongwenColor is parsed as hex with full
                // alpha.
                int p_5_left_right = 1, p_5_top_bottom = 1;
                if (bm.getWidth() > 4) {
                    p_5_left_right = 2;
                }
                if (bm.getHeight() > 4) {
                    p_5_top_bottom = 2;
                }

                // add stroke
                for (int j = 0; colorScheme != null && j < p_5_top_bottom; ++j) {
                    for (int i = 0; i < bm.getWidth(); ++i) {
                        bm.setPixel(i, j, (0xff000000 | Integer.parseInt(colorScheme.zhongwenColor, 16)));
                        bm.setPixel(i, bm.getHeight() - 1 - j, (0xff000000 | Integer.parseInt(colorScheme.zhongwenColor, 16)));
                    }
                }

                // Left and right columns get the same colour, over the full height.
                for (int i = 0; colorScheme != null && i < p_5_left_right; ++i) {
                    for (int j = 0; j < bm.getHeight(); ++j) {
                        bm.setPixel(i, j, (0xff000000 | Integer.parseInt(colorScheme.zhongwenColor, 16)));
                        bm.setPixel(bm.getWidth() - 1 - i, j, (0xff000000 | Integer.parseInt(colorScheme.zhongwenColor, 16)));
                    }
                }

                String p_5 = "";
                if (p_5_left_right == 1) {
                    p_5 += "1,2";
                } else {
                    p_5 += "2," + (bm.getWidth() - 2);
                }
                if (p_5_top_bottom == 1) {
                    p_5 += ",1,2";
                } else {
                    p_5 += ",2," + (bm.getHeight() - 2);
                }

                // The centre pixel, usually not stroked, becomes the target colour for recolouring
                // popup_internal in the res folder.
                int px = bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
                String[] names = {"popup_internal"};
                try {
                    ThemeColourTool.colorTheme(Environment.customThemeDirPath + "/res/", Environment.customThemeDirPath + "/res/", names, 0, px);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The overlay is blended over the recoloured inner image, sized by the overlay.
                Bitmap bm2 = BitmapFactory.decodeFile(Environment.customThemeDirPath + "/res/popup_overlay.png");
                Bitmap bm3 = BitmapFactory.decodeFile(Environment.customThemeDirPath + "/res/popup_internal.png");
                // Each pixel takes the larger alpha, and its channels are overlay * a + inner *
                // (255 - a), divided by 255.
                Bitmap button = Bitmap.createBitmap(bm2.getWidth(), bm2.getHeight(), Bitmap.Config.ARGB_8888);
                for (int i = 0; i < button.getWidth(); ++i) {
                    for (int j = 0; j < button.getHeight(); ++j) {
                        int pc2 = bm3.getPixel(i, j);
                        int pc3 = bm2.getPixel(i, j);
                        int alpha = Color.alpha(pc3);
                        int A = (alpha > Color.alpha(pc2) ? alpha : Color.alpha(pc2));
                        int B = (int) ((alpha * Color.red(pc3) + (255 - alpha) * Color.red(pc2)) / 255.0f);
                        int C = (int) ((alpha * Color.green(pc3) + (255 - alpha) * Color.green(pc2)) / 255.0f);
                        int D = (int) ((alpha * (pc3 & 0xff) + (255 - alpha) * (pc2 & 0xff)) / 255.0f);
                        int pc = (A << 24) | (B << 16) | (C << 8) | D;
                        button.setPixel(i, j, pc);
                    }
                }
                // The stretch region is a 4-pixel square around the centre: a 60-wide button gives
                // 28,32 horizontally.
                p_5 = String.valueOf(button.getWidth() / 2 - 2) + "," + String.valueOf(button.getWidth() / 2 + 2) + ","
                        + String.valueOf(button.getHeight() / 2 - 2) + "," + String.valueOf(button.getHeight() / 2 + 2);
                // Each of the five popup files gets the same image and the same images.ini margin.
                saveBitmap(button, Environment.customThemeDirPath + "/res/popup.png");
                updateImageEntry(Environment.customThemeDirPath + "/layout/images.ini", "popup.png", p_5);
                saveBitmap(button, Environment.customThemeDirPath + "/res/popup_qwerty.png");
                updateImageEntry(Environment.customThemeDirPath + "/layout/images.ini", "popup_qwerty.png", p_5);
                saveBitmap(button, Environment.customThemeDirPath + "/res/popup_cands.png");
                updateImageEntry(Environment.customThemeDirPath + "/layout/images.ini", "popup_cands.png", p_5);
                saveBitmap(button, Environment.customThemeDirPath + "/res/popup_cands_code.png");
                updateImageEntry(Environment.customThemeDirPath + "/layout/images.ini", "popup_cands_code.png", p_5);
                saveBitmap(button, Environment.customThemeDirPath + "/res//float_function_bg.png");
                updateImageEntry(Environment.customThemeDirPath + "/layout/images.ini", "float_function_bg.png", p_5);

                logInfo("[loadKeyboardBG] popup 9 patch = " + p_5);
            }
            bm.recycle();
        }
        theme.releaseCache();

        return true;
    }

    /**
     * Copies oldPath to targetPath in 8 KB chunks, overwriting the target; returns false if the
     * source is not an existing regular file or any I/O step throws.
     */
    public boolean copyFile(String oldPath, String targetPath) {
        File target = null;
        File sourceFile = null;
        sourceFile = new File(oldPath);
        // Directories and missing paths are rejected before the target is created.
        if (!sourceFile.exists() || (!sourceFile.isFile())) {
            return false;
        }

        target = new File(targetPath);
        FileInputStream source = null;
        FileOutputStream dest = null;
        BufferedOutputStream bout = null;
        BufferedInputStream bin = null;
        byte[] bufffer = new byte[8192];
        int len = 0;
        try {
            source = new FileInputStream(sourceFile);
            dest = new FileOutputStream(target);
            bin = new BufferedInputStream(source);
            bout = new BufferedOutputStream(dest);
            // Reads until read returns -1 and writes only the bytes actually read.
            while ((len = bin.read(bufffer)) != -1) {
                bout.write(bufffer, 0, len);
            }
            bout.flush();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (bin != null) bin.close();
                if (bout != null) bout.close();
                if (source != null) source.close();
                if (dest != null) dest.close();
            } catch (Exception e1) {
            }
        }
        return true;
    }

    /**
     * Installs the Phone section's custom keys: each picture is renamed to name.png and its
     * rectangle written to images.ini. Images and rectangles are scaled down by screenWidth /
     * fraction when the screen is narrower than fraction. Example: 720 / 1080 = 0.667 turns rect
     * 90,30,180,120 into 60,20,120,80.
     */
    private void loadPhoneCustomKeys(INIFile iniFile) {

        String fraction = iniFile.getValue("Phone", "fraction");
        if (fraction == null) {
            return;
        }

        // A non-numeric fraction throws NumberFormatException; a missing one ends the method
        // quietly.
        int fractionValue = Integer.valueOf(fraction);
        String cntStr = iniFile.getValue("Phone", "customkey_cnt");
        // A missing, zero or negative count means there are no keys to process.
        if (cntStr == null || Integer.parseInt(cntStr) <= 0) {
            return;
        }

        int count = Integer.parseInt(cntStr);
        String name, pic, rect;
        for (int i = 0; i < count; ++i) {
            name = iniFile.getValue("Phone", "customkey" + i + "_name");
            if (name == null || name.trim().equals("")) {
                continue;
            }

            pic = iniFile.getValue("Phone", "customkey" + i + "_pic");
            if (pic == null || pic.trim().equals("")) {
                continue;
            }
            logInfo("[loadPhoneCustomKeys] customkey" + i + "_name = " + name + " customkey" + i + "_pic = " + pic);

            // The three File objects are built per key so the containment check below covers both
            // names.
            File resDir = new File(Environment.customThemeDirPath + "/res/");
            File f1 = new File(Environment.customThemeDirPath + "/res/" + name + ".png");
            File f2 = new File(Environment.customThemeDirPath + "/res/" + pic);
            // Both paths must resolve inside the res folder after canonicalisation, so names with
            // ".." that point elsewhere are skipped.
            if (!isInsideDir(resDir, f1) || !isInsideDir(resDir, f2)) {
                continue;
            }

            // The scaled picture overwrites the original file before it is renamed.
            if (screenWidth < fractionValue) {
                float scaleRate = (float) screenWidth / fractionValue;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleRate, scaleRate);
                Bitmap bt = BitmapFactory.decodeFile(Environment.customThemeDirPath + "/res/" + pic);
                if (bt != null) {
                    bt = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), matrix, true);
                    saveBitmap(bt, Environment.customThemeDirPath + "/res/" + pic);
                }
            }

            // The old name.png is removed first so the rename can take its place; the rename's
            // result is not checked.
            f1.delete();
            f2.renameTo(f1);

            // Without a rectangle the picture is still renamed, but images.ini is not updated.
            rect = iniFile.getValue("Phone", "customkey" + i + "_rect");
            if (rect == null || rect.trim().equals("")) {
                continue;
            }
            // The rectangle is scaled only when the images were scaled, and only if it has four
            // fields.
            if (screenWidth < fractionValue) {
                float scaleRate = (float) screenWidth / fractionValue;
                String[] coor = rect.split(",");
                if (coor.length != 4) {
                    continue;
                }

                int left = (int) (Integer.valueOf(coor[0]) * scaleRate);
                int top = (int) (Integer.valueOf(coor[1]) * scaleRate);
                int right = (int) (Integer.valueOf(coor[2]) * scaleRate);
                int bottom = (int) (Integer.valueOf(coor[3]) * scaleRate);

                rect = String.valueOf(left) + "," + String.valueOf(top) + "," + String.valueOf(right) + "," + String.valueOf(bottom);
                logInfo("[loadPhoneCustonKeys] key_rect = " + rect);
            }
            // An unscaled rectangle is written as read; updateImageEntry rejects it unless it has
            // exactly four fields.
            updateImageEntry(Environment.customThemeDirPath + "/layout/images.ini", name + ".png", rect);
        }
    }

    /**
     * True when file's canonical path lies below dir's canonical path; an IOException gives false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // Requiring the separator after the base stops a sibling such as res2 from matching,
            // and excludes dir itself.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the instance on first use and keeps it; contexts passed later are ignored.
     */
    public static CustomThemeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CustomThemeManager(context);
        }
        return sInstance;
    }

    /**
     * Entry point: records the screen size, derives the default area fractions, finds the skin INI
     * and runs the four loaders in order. It always returns true; the loaders' own results are
     * ignored, and a missing skin file just skips them.
     */
    public boolean loadTheme(String skinPath, int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // Candidate word entries 1 and 13 give the heights that are divided by screenWidth to get
        // the candidate-area and text-area fractions.
        defaultCandidateAreaHeight = (float) KeyboardManager.getInstance(context).getCandidateWord(1).getHeightFraction() / this.screenWidth;
        defaultTextAreaHeight = (float) KeyboardManager.getInstance(context).getCandidateWord(13).getHeightFraction() / this.screenWidth;

        // An empty path means the default skin.ini in the res folder.
        if (skinPath.equals("")) {
            skinPath = Environment.customThemeDirPath + "/res/skin.ini";
        }

        File f = new File(skinPath);
        // Any path that is not a file, including a caller-supplied one, is replaced by the
        // capitalised Skin.ini in the res folder.
        if (!f.isFile()) {
            skinPath = Environment.customThemeDirPath + "/res/Skin.ini";
        }

        f = new File(skinPath);
        if (f.isFile()) {
            // One parsed INIFile is shared by all loaders, and loadTextColors runs first so
            // colorScheme is set before loadKeyboardBG draws its stroke.
            INIFile iniFile = INIFile$Builder.build(skinPath);
            loadTextColors(iniFile);
            loadKeyboardBG(iniFile);
            loadCandidateBG(iniFile);
            loadPhoneCustomKeys(iniFile);
        }
        return true;
    }
}
