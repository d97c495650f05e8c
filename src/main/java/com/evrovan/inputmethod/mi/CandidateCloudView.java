package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.sohu.inputmethod.settings.internet.UpgradeDictionary;
import com.sohu.inputmethod.ui.DarkModeUtils;
import com.sohu.inputmethod.ui.KeyboardManager;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import unnamed.CandidateFilter;
import unnamed.CandidatePreviewPopup;
import unnamed.DrawableStates;
import unnamed.BackgroundStyle;
import unnamed.KeyButtonTheme;
import unnamed.KeyStyle;
import unnamed.TextStyle;
import unnamed.spaceAssociation;
import unnamed.userExperienceOn;

public class CandidateCloudView extends View implements Animation.AnimationListener, Observer {

    /**
     * Prepended to the kept tail of text that is too wide; its measured width lives in
     * ellipsisWidth.
     */
    private static final String ELLIPSIS_STRING = "...";
    private static final float CELL_RATIO = 0.075F;
    private static final float GAP_RATIO = 0.01875F;
    private static final float FOOTNOTE_FONT_RATIO = 0.4F;

    private float               textSize = 24.f;
    private GestureDetector     gestureDetector;

    private int[]               screenLocation = new int[2];
    private int                 highlightColor;
    private int                 candidateColor;
    private int                 focusIndex = -1;
    private boolean             focused = false;
    private boolean             hasSelection = false;
    private float               margin;

    private int                 availableWidth; // 首选词的可用宽度（比布局界面宽度要小）
    private int                 cloudOffset; // 首选词的左偏移量
    private int                 lineHeight;
    private int                 cloudHeight;
    private int                 candidateId;

    private int                 themeMode;
    private int                 heightFraction;
    private int                 contentWidth;
    private int                 contentHeight;

    private float               ellipsisWidth;
    private float               iconWidth;
    private float               iconHeight;
    private float               tipWidth;
    private float               tipHeight;
    private float               footnoteWidth;
    private float               footnoteHeight;
    private boolean             footnoteShown;
    private float               footnoteSpacing;

    private Paint               footnotePaint;
    private Paint.FontMetricsInt footnoteMetrics;
    private Paint.FontMetricsInt textMetrics;

    private userExperienceOn longPressHelper = new userExperienceOn(this);
    private CandidateFilter viewListener;
    private CandidatePreviewPopup popup;
    private int[] popupLocation = new int[2];
    private boolean previewEnabled = true;
    private boolean cloudType = false;
    private boolean tipType = false; // 是否显示的是Tip类型
    private boolean touchConsumed;

    private CharSequence text; // 显示的字符串

    private Vector hitRects;
    private float textWidth = -1;
    private Drawable cloudDrawable;
    private Drawable iconDrawable = null; // cloudType为true时显示的图标
    private Drawable footnoteDrawable = null; // 显示在文字右侧的角标
    private Drawable tipDrawable = null; // tipType为true时的显示的图标

    private BackgroundStyle		cloudStyle;
    private TextStyle			cloudTipStyle;
    private Paint textPaint;
    private Layout.Alignment textAlignment;

    public CandidateCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r = context.getResources();

        candidateColor = r.getColor(R.color.candidate_color);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        footnotePaint = new Paint();
        footnotePaint.setAntiAlias(true);
        footnotePaint.setColor(r.getColor(R.color.footnote_color));

        setFootnoteShown(false);

        hitRects = new Vector();
        // Both sizes scale with Environment.fractionBase; with a base of 320, margin is 6 and
        // textSize is 24.
        margin = GAP_RATIO * Environment.fractionBase;
        textSize = CELL_RATIO * Environment.fractionBase;

        textAlignment = Layout.Alignment.ALIGN_CENTER;

        gestureDetector = new GestureDetector(context, new spaceAssociation(this, true));
        popup = new CandidatePreviewPopup(context, this, 0);
    }

    /**
     * 返回触摸点所在区域的索引，不在区域内时返回-1
     */
    private int hitTest(int touchedX, int touchedY) {
        // Only one region is ever tracked, so the result is 0 or -1. Bounds are strict, so a touch
        // on an edge misses.
        if (hitRects == null || hitRects.size() == 0) {
            return -1;
        }

        RectF hitRect = (RectF) hitRects.elementAt(0);
        return (hitRect.left < touchedX && hitRect.right > touchedX
                && hitRect.top < touchedY && hitRect.bottom > touchedY) ? 0 : -1;
    }

    public static int findHitIndex(CandidateCloudView view, int touchedX, int touchedY) {
        return view.hitTest(touchedX, touchedY);
    }

    public static CandidateFilter getViewListener(CandidateCloudView view) {
        return view.viewListener;
    }

    /**
     * Keeps the end of the text and puts the ellipsis in front. It always drops at least the first
     * character and keeps at least the last one, so call it only when the whole text does not fit.
     * Text of length 0 or 1 is returned unchanged.
     */
    private CharSequence ellipsize(CharSequence rawText, float finalWidth) {

        int len = rawText.length();
        int st = len;
        if (1 < st) {
            for (--st; 1 < st; --st) {
                float w = textPaint.measureText(rawText, len - st, len);
                if (w + ellipsisWidth <= finalWidth) {
                    break;
                }
            }
            return ELLIPSIS_STRING + rawText.subSequence(len - st, len);
        }
        return rawText;
    }

    /**
     * 绘制Tip图标
     *
     * @param canvas
     */
    private void drawTip(Canvas canvas) {
        if (tipType == false) {
            return;
        }
        if (tipDrawable == null) {
            return;
        }

        float h = getPaddingTop();
        float left, bottom;
        hitRects.removeAllElements();
        // A tip shorter than the cloud is centred vertically in the bottom cloudHeight band. A
        // taller tip starts at the top of that band and is clipped to cloudHeight.
        if (cloudHeight - tipHeight > 0) {
            h = h + ((contentHeight - cloudHeight) + (cloudHeight - tipHeight) / 2);
        } else {
            h = h + (contentHeight - cloudHeight);
        }
        // This reduces to contentWidth - tipWidth - margin: with contentWidth 300, tipWidth 40 and
        // margin 6, the tip starts 254 px past the left padding.
        left = getPaddingLeft() + contentWidth - tipWidth - margin * 2 + margin;
        if (tipHeight > cloudHeight) {
            bottom = h + cloudHeight;
        } else {
            bottom = h + tipHeight;
        }
        if (tipDrawable != null) {
            // The hit region spans the full cloudHeight even when the drawn tip is shorter.
            hitRects.add(new RectF());
            ((RectF) hitRects.elementAt(0)).set(left, h, left + tipWidth, h + cloudHeight);

            tipDrawable.setBounds((int) left, (int) h, (int) (left + tipWidth), (int) bottom);
            tipDrawable = DarkModeUtils.checkDarkMode(tipDrawable);
            tipDrawable.draw(canvas);
        }
    }

    public static void selectFocused(CandidateCloudView view, int index) {
        view.selectAndShow(index);
    }

    public static boolean setHasSelection(CandidateCloudView view, boolean hasSelection) {
        view.hasSelection = hasSelection;
        return hasSelection;
    }

    public static CharSequence getText(CandidateCloudView view) {
        return view.text;
    }

    private void drawCloud(Canvas canvas) {
        if (cloudType == false) {
            return;
        }
        if (iconDrawable == null) {
            return;
        }

        float h = getPaddingTop();
        float left, bottom;
        if (cloudHeight - iconHeight > 0) {
            h = h + ((contentHeight - cloudHeight) + (cloudHeight - iconHeight) / 2);
        } else {
            h = h + (contentHeight - cloudHeight);
        }
        left = getPaddingLeft() + cloudOffset + margin;
        // The margins cancel, so the icon sits centred in availableWidth: with cloudOffset 20,
        // availableWidth 200 and iconWidth 40, left is the left padding plus 100.
        left = left + margin + ((availableWidth - iconWidth) / 2 - margin * 2);
        if (iconHeight > cloudHeight) {
            bottom = h + cloudHeight;
        } else {
            bottom = h + iconHeight;
        }
        if (iconDrawable != null) {
            iconDrawable.setBounds((int) left, (int) h, (int) (left + iconWidth), (int) bottom);
            iconDrawable = DarkModeUtils.checkDarkMode(iconDrawable);
            iconDrawable.draw(canvas);
        }
    }

    public static boolean setTouchConsumed(CandidateCloudView view, boolean touchConsumed) {
        view.touchConsumed = touchConsumed;
        return touchConsumed;
    }

    public static CandidatePreviewPopup getPopup(CandidateCloudView view) {
        return view.popup;
    }

    private void selectAndShow(int index) {
        hasSelection = true;
        focusIndex = 0;
        redraw();
        focused = true;
        notifyListener();
    }

    /**
     * Draws the single candidate, its optional index and the corner badge, and records the one hit
     * region used by touch handling.
     */
    private void drawTextCloud(Canvas canvas) {
        if (text == null) {
            return;
        }

        if (cloudType == true) {
            return;
        }

        float top;
        float x, x1, leftGap, fillW, totalW, textW;
        float textH = cloudHeight;
        float textBottom = textMetrics.bottom - textMetrics.top;

        hitRects.removeAllElements();

        top = contentHeight - cloudHeight;
        // Centres the font's top-to-bottom box inside the cloud height, then converts that to a
        // baseline by subtracting the negative top.
        float baseline = (textH - textBottom) / 2 - textMetrics.top;
        float footnotetop = textMetrics.top + baseline - footnoteMetrics.top;
        top = getPaddingTop() + top;
        Drawable background = cloudDrawable;

        textPaint.setColor(DarkModeUtils.getDarkModeColor(candidateColor));
        footnotePaint.setColor(DarkModeUtils.getDarkModeColor(candidateColor));

        x = getPaddingLeft() + cloudOffset + margin;

        if (text != null) {
            CharSequence t = text;
            int end = t.length();

            textW = textPaint.measureText(t, 0, end) + footnoteSpacing;
            totalW = textW + footnoteWidth;
            // Text plus badge narrower than textSize is padded to textSize, half on each side:
            // with textSize 24 and totalW 18, fillW is 3.
            if (totalW < textSize) {
                fillW = (textSize - totalW) / 2;
                totalW = textSize;
            } else {
                fillW = 0;
            }

            x1 = x + margin;

            // Too wide, so the text is shortened to leave room for padding, margins, the badge and
            // its spacing. Otherwise the block is centred in availableWidth.
            if (totalW > (int) (availableWidth - fillW - 2 * margin)) {
                t = ellipsize(t, availableWidth - 2 * margin - fillW - footnoteWidth - footnoteSpacing);
                end = t.length();
                textW = footnoteSpacing + textPaint.measureText(t, 0, end);
                totalW = footnoteWidth + textW;
            } else {
                leftGap = (availableWidth - fillW - totalW) / 2 - 2 * margin;
                x1 += leftGap;
                x += leftGap;
            }

            // The hit region and background cover the content plus one margin on each side.
            float width = totalW + 2 * margin;
            hitRects.add(new RectF());
            ((RectF) hitRects.elementAt(0)).set(x, top, x + width, top + textH);

            if (background != null) {
                background.setState(stateFor(0));
                background.setBounds((int) x, (int) top, (int) (x + width), (int) (top + textH));
                DarkModeUtils.checkDarkMode(background).draw(canvas);
            }

            // place text
            if (0 == focusIndex && focused) {
                textPaint.setColor(DarkModeUtils.getDarkModeColor(highlightColor));
            }
            canvas.drawText(t, 0, end, footnoteSpacing + (x1 + fillW), top + baseline, textPaint);
            // Restores the normal colour so the highlight applies only to the candidate text.
            textPaint.setColor(DarkModeUtils.getDarkModeColor(candidateColor));

            // 绘制排序索引号
            if (footnoteShown) {
                canvas.drawText(Integer.toString(0), x1, top + footnotetop + 3, footnotePaint);
            }
            if (footnoteDrawable != null) {
                // 绘制角标：HOT
                footnoteDrawable.setBounds((int) (x1 + fillW + textW), (int) top, (int) (x1 + fillW + totalW), (int) (footnoteHeight + top));
                footnoteDrawable = DarkModeUtils.checkDarkMode(footnoteDrawable);
                footnoteDrawable.draw(canvas);
            }
        }
    }

    public static userExperienceOn getLongPressHelper(CandidateCloudView view) {
        return view.longPressHelper;
    }

    public static int getFocusIndex(CandidateCloudView view) {
        return view.focusIndex;
    }

    private void notifyListener() {
        if (focused && focusIndex != -1 && viewListener != null) {
            viewListener.matchesInfix(focusIndex, text);
        }
    }

    /*
	 * 显示预览弹窗
	 */
    private void showPreviewIfEnabled() {
        if (previewEnabled) {
            showPopup();
        }
    }

    private void showPopup() {
        popup.cancelScheduled();

        // Assumes a hit region exists; on touch it is reached only after hitTest returned 0.
        RectF hitRect = (RectF) hitRects.elementAt(0);
        int w = (int) (hitRect.right - hitRect.left);
        int h = (int) (hitRect.bottom - hitRect.top);
        popup.setPreviewText(text);
        popup.updateSize(w, h);

        this.getLocationOnScreen(screenLocation);
        // Centres the popup horizontally over the hit region and places its bottom edge on the
        // region's top, in screen coordinates.
        popupLocation[0] = (int) (hitRect.left - (popup.getWidth() - w) / 2) + screenLocation[0];
        popupLocation[1] = (int) (hitRect.top) + screenLocation[1] - popup.getHeight();

        popup.dismiss();
        if (!popup.isShowing()) {
            popup.showAt(0, popupLocation);
        } else {
            popup.updatePosition(0, popupLocation, -1, -1);
        }
    }

    public void clearTip() {
        tipDrawable = null;
        tipType = false;
    }

    public void showTip(CharSequence tip, boolean setupLayout, int leftGap) {
        if (tip != null) {
            if (setupLayout == false) {
                availableWidth = contentWidth -leftGap;
                cloudOffset = leftGap;
            }
            text = tip;
            hasSelection = false;
            focused = true;
            focusIndex = -1;
            redraw();
        }
    }

    public void showCloud(boolean setupLayout, int leftGap) {
        if (setupLayout == false) {
            availableWidth = contentWidth -leftGap;
            cloudOffset = leftGap;
        }
        setCloudTipType(true);
        hasSelection = false;
        focused = false;
        focusIndex = -1;
        redraw();
    }

    /**
     * 检查tipWidth和availableWidth的关系
     * @param leftGap
     * @return true表示tip图标可以放下
     */
    public boolean fitsTip(int leftGap) {
        // Besides checking, this stores leftGap as the new layout (availableWidth and cloudOffset)
        // used by later drawing.
        availableWidth = contentWidth - leftGap;
        cloudOffset = leftGap;
        boolean tipWidthTooLarge = tipWidth > (int) (availableWidth - 2 * margin);
        return !tipWidthTooLarge;
    }

    public boolean fitsText(int leftGap, CharSequence command) {
        availableWidth = contentWidth - leftGap;
        cloudOffset = leftGap;
        boolean textWidthTooLarge;
        float textW;
        // In cloud mode only the icon width counts. A null command always fits and leaves
        // textWidth unchanged. Otherwise the measured width is cached in textWidth for
        // getMaxTextWidth.
        if (cloudType) {
            textW = iconWidth + 2 * margin;
        } else {
            if (command == null) {
                return true;
            } else {
                textW = textPaint.measureText(command, 0, command.length()) + footnoteWidth + footnoteSpacing;
            }

            textWidth = textW;
        }
        textWidthTooLarge = (textW > (int) (availableWidth - 2 * margin));
        return !textWidthTooLarge;
    }

    public void releaseDrawables(){
        footnoteDrawable = null;
        iconDrawable = null;
        tipDrawable = null;
        cloudDrawable = null;
        setBackgroundDrawable(null);
        popup.clearBackground();
    }


    public void showCloudFocused(boolean setupLayout, int leftGap) {
        if (setupLayout == false) {
            availableWidth = contentWidth -leftGap;
            cloudOffset = leftGap;
        }
        hasSelection = false;
        focused = true;
        focusIndex = -1;
        redraw();
    }

    /**
     * Shows the pressed state only while the given index is focused and a selection is active.
     */
    private int[] stateFor(int state) {
        return (focusIndex == state && hasSelection) ? DrawableStates.STATE_PRESSED
                : DrawableStates.STATE_ENABLED;
    }


    @Override
    public void onAnimationEnd(Animation a) {}

    @Override
    public void onAnimationRepeat(Animation a) {}

    @Override
    public void onAnimationStart(Animation a) {}

    public void redraw() {
        invalidate();
    }

    public void dismissPopup() {
        popup.showOrDismiss(0);
    }

    /**
     * 获取显示云图标时剩余的可用宽度（contentWidth - iconWidth - 2 * margin）
     * @return
     */
    public int getTextAvailableWidth() {
        return (int) ((float) contentWidth - iconWidth  - 2 * margin);
    }

    public int getMaxTextWidth() {
        // Never less than a quarter of the content width: with contentWidth 400, textWidth 250 and
        // margin 6, the result is 138 rather than 100.
        int width = contentWidth / 4;
        if (textWidth > 0) {
            int temp = (int) (contentWidth - textWidth - (2 * margin));
            if (temp > width) {
                width = temp;
            }
        }
        return width;
    }

    public int getTipAvailableWidth() {
        return (int) ((float) contentWidth - tipWidth  - 2 * margin);
    }

    public void resetFocus() {
        if (isShown() && focusIndex == 0) {
            focusIndex = -1;
            focused = false;
            hasSelection = false;
            redraw();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (tipType) {
            drawTip(canvas);
        } else {
            if (cloudType) {
                drawCloud(canvas);
            } else {
                drawTextCloud(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For candidate id 1 with a known line height, the view is forced to exactly lineHeight
        // tall and the content size is recomputed from that.
        super.onMeasure(widthMeasureSpec,
                candidateId == 1 && (lineHeight > 0) ? MeasureSpec.makeMeasureSpec(lineHeight, MeasureSpec.EXACTLY)
                        : heightMeasureSpec);

        if (candidateId == 1 && (lineHeight > 0)) {
            contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Content size and textSize are refreshed only on a real, non-empty size change; the
        // width left of the cloud offset follows the content width.
        if (oldw != w || oldh != h) {
            if (w > 0 && h > 0) {
                contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
                availableWidth = contentWidth - cloudOffset;
                textSize = textPaint.getTextSize();
                if (text != null) {
                    redraw();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Touches are handled only while text is shown outside cloud mode, or while a tip is
        // shown. The method always returns true, so this view keeps the whole gesture stream.
        if ((text != null && !cloudType) || tipType) {
            int x = (int) me.getX();
            int y = (int) me.getY();
            // When the gesture detector takes the event, the pending long press and the preview
            // are cancelled, and the tap does not commit.
            if (gestureDetector.onTouchEvent(me)) {

                longPressHelper.cancel();
                popup.showOrDismiss(0);
                if (me.getAction() == MotionEvent.ACTION_UP) {
                    focused = false;
                    redraw();
                }
                return true;
            }

            switch (me.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Set from outside through setTouchConsumed and reset on every ACTION_DOWN, so
                    // a consumed gesture does not also commit on release. A release before the
                    // long-press time is no long press.
                    longPressHelper.cancel();
                    if (!touchConsumed) {
                        int idx = hitTest(x, y);
                        if (idx >= 0) {
                            invalidate();
                            if (viewListener != null) {
                                boolean ret = viewListener.matchesPrefix(idx, text);
                                // Counted whenever a listener handles the hit, whether or not the
                                // commit succeeded.
                                UpgradeDictionary.StatisticsData.getInstance(getContext()).qwertyEnglishSuggest++;
                                if (ret) {
                                    hasSelection = false;
                                    redraw();
                                }
                            }
                        }
                        popup.showOrDismiss(0);
                    }

                    break;

                case MotionEvent.ACTION_DOWN:
                    touchConsumed = false;
                    if (hitTest(x, y) == 0) {
                        showPreviewIfEnabled();
                        longPressHelper.schedule(0);
                    }

                    break;
            }
        }

        return true;
    }

    public void setCandidateCloudTheme(KeyButtonTheme ms, int height) {
        if (ms != null) {
            Drawable drawable = null;

            // The tip icon is loaded only while SogouIME.cloudPending is set. A null icon keeps
            // the previous drawable and size.
            if (SogouIME.cloudPending) {
                drawable = ms.getIcon(10);
                if (drawable != null) {
                    tipDrawable = drawable;
                    tipWidth = tipDrawable.getIntrinsicWidth();
                    tipHeight = tipDrawable.getIntrinsicHeight();
                }
            }
            drawable = ms.getIcon(11);
            if (drawable != null) {
                footnoteDrawable = drawable;
                footnoteWidth = footnoteDrawable.getIntrinsicWidth();
                footnoteHeight = footnoteDrawable.getIntrinsicHeight();
            }
            drawable = ms.getIcon(12);
            if (drawable != null) {
                iconDrawable = drawable;
                iconWidth = iconDrawable.getIntrinsicWidth();
                iconHeight = iconDrawable.getIntrinsicHeight();
            }
        }
        if (height > 0) {
            setCloudParameterTextSize(height);
        }
    }

    public void setCandidateId(int channelId) {
        candidateId = channelId;
    }

    public void setCandidateViewListener(CandidateFilter listener) {
        viewListener = listener;
    }

    /**
     * When the given height is below lineHeight, the font shrinks 1 px at a time until its
     * ascent-to-descent height plus 2 fits, and lineHeight drops to that height. Otherwise the
     * height is clamped to lineHeight. Needs textMetrics, so setTheme must run first.
     */
    public void setCloudParameterTextSize(int height) {
        cloudHeight = height;
        float ts1;
        double h;
        if (cloudHeight < lineHeight) {
            lineHeight = cloudHeight;
            h = Math.ceil(textMetrics.descent - textMetrics.ascent) + 2;
            ts1 = textPaint.getTextSize();
            for (; h > cloudHeight;) {
                ts1 -= 1.0f;
                textPaint.setTextSize(ts1);
                this.textMetrics = textPaint.getFontMetricsInt();
                h = Math.ceil(textMetrics.descent - textMetrics.ascent) + 2;
            }
            this.textSize = textPaint.getTextSize();
            // The index font is 0.4 of the final text size: text at 30 gives 12.
            ts1 = FOOTNOTE_FONT_RATIO * ts1;
            footnotePaint.setTextSize(ts1);
            this.footnoteMetrics = footnotePaint.getFontMetricsInt();
            footnoteSpacing = this.footnoteShown ? ts1 : 0;
        } else {
            cloudHeight = lineHeight;
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        footnotePaint.setTextAlign(Paint.Align.LEFT);
    }

    public void setCloudTipType(boolean tipType) {
        this.tipType = tipType;
    }

    public void setCloudType(boolean isEmpty) {
        this.cloudType = isEmpty;
    }

    public void setFocusState() {
        if (isShown() && focusIndex != 0) {
            focusIndex = 0;
            focused = true;
            hasSelection = false;
            redraw();
        }
    }

    public void setFootnoteShown(boolean shown) {
        footnoteShown = shown;
        // The spacing before the badge equals the index font size, and it is zero while the index
        // is hidden.
        footnoteSpacing = shown ? footnotePaint.getTextSize() : 0;
    }



    public void setPopupParent(View v) {
        popup.setAnchor(v);
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    /**
     * 设置文本显示方式，默认为居中显示；
     * 可以调用此函数设置为ALIGN_LEFT
     * @param a
     */
    public void setTextAlignment(Layout.Alignment a) {
        if (textAlignment != a) {
            textAlignment = a;
            redraw();
        }
    }

    /**
     * 设置候选词区域的theme
     *
     * @param theme
     */
    public void setTheme(KeyStyle theme) {
        if (theme != null) {
            themeMode = theme.getHorizontalSpacing();

            Rect padding = theme.getPaddings();
            setPadding(padding.left, padding.top, padding.right, padding.bottom);

            TextStyle textStyle = theme.getTextStyle();
            TextStyle highLightTs = theme.getHighlightStyle();
            // The final text size is the style size plus the theme's variant.
            int textSize = textStyle.textSize;
            textSize += theme.getStyleVariant();

            textPaint.setTextSize(textSize);

            theme.getUsTextStyle();
            textPaint.setTypeface(textStyle.typeface);
            textMetrics = textPaint.getFontMetricsInt();

            // Must be remeasured whenever size or typeface changes, since ellipsize relies on it.
            ellipsisWidth = textPaint.measureText(ELLIPSIS_STRING, 0, ELLIPSIS_STRING.length());

            float ts1;
            ts1 = FOOTNOTE_FONT_RATIO * textSize;
            footnotePaint.setTextSize(ts1);
            footnoteMetrics = footnotePaint.getFontMetricsInt();
            footnoteSpacing = this.footnoteShown ? ts1 : 0;

            candidateColor = textStyle.textColor;
            highlightColor = textStyle.textColor;
            if (highLightTs != null) {
                highlightColor = highLightTs.textColor;
            }

            heightFraction = theme.getHeightFraction();
            lineHeight = heightFraction;

            // Uses the current measured size, which is zero before the first layout; onSizeChanged
            // refreshes it.
            contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

            Drawable d = theme.getBackground();
            if (d != null) {
                d.setBounds(0, 0, contentWidth, contentHeight);
            }

            setBackgroundDrawable(d);

            cloudDrawable = theme.getStateDrawable();

            cloudStyle = theme.getPopupBackground();
            cloudTipStyle = theme.getPopupTextStyle();

            popup.setPreviewContent(theme);
            // This overwrites the value from heightFraction, so lineHeight ends as the font's
            // top-to-bottom height.
            lineHeight = textMetrics.bottom - textMetrics.top;
            invalidate();
            requestLayout();
        }
    }



    @Override
    public void update(Observable observer, Object data) {
        // The theme is re-read for this view's candidateId whenever the keyboard manager notifies.
        if (observer instanceof KeyboardManager) {
            setTheme(((KeyboardManager) observer).getCandidateWord(candidateId));
        }
    }

}
