/*
 * Draws a row of function-key cells straight onto its canvas and turns taps on them into listener
 * calls. setTheme, also reached through update when a KeyboardManager notifies, supplies paddings,
 * height, background, a state drawable for cell backgrounds and the icon array, and sets a legacy
 * flag on old platform versions. Each draw rebuilds cellRects: six equal cells (five when legacy),
 * then hit boxes for an extra badge and for a multimedia icon or special button placed at anchors
 * found while drawing the cells. Touch handling hit-tests those rectangles, so it relies on a
 * prior draw.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.ui.DarkModeUtils;
import com.sohu.inputmethod.ui.KeyboardManager;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import unnamed.CandidateFilter;
import unnamed.DrawableStates;
import unnamed.FunctionIcons;
import unnamed.KeyStyle;

/**
 * 功能键候选区
 */
public class IMEFunctionCandidateView extends LinearLayout implements Observer {
    /**
     * Gets matchesPrefix(-1, "") on every down, and matchesPrefix(mapped index, null) when a tap
     * completes.
     */
    private CandidateFilter candidateViewListener;

    private Context context = null;
    /**
     * Key passed to KeyboardManager.getCandidateWord when update re-themes the view.
     */
    private int candidateId;
    /**
     * When true, cell 0 (and cell 1 unless legacy) is drawn with STATE_NONE and ignores touches.
     */
    private boolean currentMode = false;
    private boolean hasExtraButton = false; // 有额外按钮
    private boolean hasSpecialButton = false;
    /**
     * 1, 2 and 3 pick icons counted from the end of keyDrawables; any other value draws the
     * special-button slot instead.
     */
    private int multiMediaStatus = 0; // 0: 不显示
    /**
     * Measured against the stored show time in setCurrentMode; static, so shared by all instances.
     */
    private static long modeRefreshInterval = 12 * 60 * 60 * 1000; // 12 小时
    /**
     * Recomputed on every draw from the icon of cell 4 (cell 3 when legacy): x sits four fifths
     * across the icon, and y is only the icon's vertical inset within the cell.
     */
    private int extraButtonX = 0;
    private int extraButtonY = 0;
    /**
     * Anchored the same way on cell 2 (cell 1 when legacy).
     */
    private int multiMediaX = 0;
    private int multiMediaY = 0;

    /**
     * Forced as the exact height in onMeasure.
     */
    private int candidateHeight;
    private Rect padding;

    private int contentWidth;

    private int contentHeight;

    private Paint paint;

    private int paintColor;

    /**
     * Hit-test rectangles rebuilt on every draw: main cells in display order, then the
     * extra-button slot, then the multimedia or special slot.
     */
    private Vector cellRects;
    /**
     * Eleven icons: the first six serve the cells, and the badges index the rest from the end.
     */
    private Drawable[] keyDrawables;
    private Drawable separatorDrawable;

    private FunctionIcons skinTheme;
    private Rect dirtyRect = new Rect();

    /**
     * True on ECLAIR_MR1 or older; switches to five cells and shifts reported indices.
     */
    private boolean legacySdk = false;

    // select status
    private int pressedIndex = -1;
    /**
     * Last tapped cell, drawn pressed until another tap; pressedIndex only tracks the current
     * gesture.
     */
    private int selectedIndex = -1;

    /**
     * Instantiates a new iME function candidate view.
     * 
     * @param context
     *                the context
     */
    public IMEFunctionCandidateView(Context context) {
        super(context);
        this.context = context;
        initPaint(context);
    }

    /**
     * Instantiates a new iME function candidate view.
     * 
     * @param context
     *                the context
     * @param attrs
     *                the attrs
     */
    public IMEFunctionCandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint(context);
    }

    private int findCellIndex(float x, float y) {
        // Returns the first rectangle containing the point, edges included, and -1 for none or
        // before any draw. Main cells are listed first, so a point inside both a cell and a badge
        // resolves to the cell.
        for (int i = 0; i < cellRects.size(); i++) {
            RectF rect = (RectF) cellRects.elementAt(i);
            if ((rect.left <= x) && (rect.right >= x) && (rect.top <= y)
                    && (rect.bottom >= y))
                return i;
        }

        return -1;
    }

    private int mapIndex(int iPos) {
        // The legacy row omits keyDrawables[1], so cells 1–4 are reported as 2–5 to match the
        // six-cell numbering; a legacy tap on cell 2 reports 3. Other indices pass unchanged.
        if (legacySdk) {
            switch (iPos) {
            case 1:
                iPos = 2;
                break;

            case 2:
                iPos = 3;
                break;

            case 3:
                iPos = 4;
                break;

            case 4:
                iPos = 5;
                break;
            }
        }

        return iPos;
    }

    private void initPaint(Context context) {
        // Must run before any draw or touch, since both read cellRects and paint.
        cellRects = new Vector();
        paint = new Paint();
        paint.setAntiAlias(true);

    }

    /**
     * Draw cells.
     * 
     * @param canvas
     *                the canvas
     */
    private void drawCells(Canvas canvas) {

        // Cleared first so hit-testing matches the layout just drawn.
        cellRects.removeAllElements();

        float fBaseH = contentHeight;
        float fBaseW = contentWidth;
        // startX serves as the top edge and startY as the running left edge of each cell.
        float startX = getPaddingTop();
        float startY = getPaddingLeft();

        Drawable background = separatorDrawable;
        paint.setColor(paintColor);

        if (!legacySdk) {
            // Integer division leaves a remainder that the last cell absorbs. For 700 px each cell
            // is 116, 6 × 116 = 696 < 700, so the sixth becomes 700 − 580 = 120.
            float fCellTotalWidth = (float) (contentWidth / 6);
            for (int i = 0; i < 6; i++) {
                if ((i == (6 - 1)) && ((fCellTotalWidth * 6) < fBaseW))
                    fCellTotalWidth = fBaseW - fCellTotalWidth * 5;

                Drawable img = keyDrawables[i];

                // Sets the disabled look from getNormalState before any drawing, so current-mode
                // cells dim.
                img.setState(getNormalState(i));

                cellRects.add(new RectF());
                ((RectF) cellRects.elementAt(i)).set(startY, startX, startY
                        + fCellTotalWidth, startX + fBaseH);

                // Each cell's background comes from the shared state drawable, pressed for the
                // selected cell. Icons and badge anchors are computed only when that drawable
                // exists.
                if (background != null && i < 6) {
                    background.setState(getPressedState(i));
                    background.setBounds((int) startY, (int) startX,
                            (int) (startY + fCellTotalWidth), (int) (startX + fBaseH));
                    
                    background = DarkModeUtils.checkDarkMode(background);
                    background.draw(canvas);

                    if (img != null && !skinTheme.isReleased()) {
                        int rw = img.getIntrinsicWidth();
                        int rh = img.getIntrinsicHeight();

                        // Centers the icon: a 48 px icon in a 116 px cell gets l = 34, spanning 34
                        // to 82 within the cell.
                        int l = (int) (fCellTotalWidth - rw) / 2;
                        int t = (int) (fBaseH - rh) / 2;
                        img.setBounds((int) startY + l, (int) startX + t,
                                (int) (startY + fCellTotalWidth - l),
                                (int) (startX + fBaseH - t));
                        img = DarkModeUtils.checkDarkMode(img);
                        img.draw(canvas);

                        if (i == 4) {
                            extraButtonX = (int) (startY + l + rw * 4 / 5);
                            extraButtonY = t;
                        }

                        if (i == 2) {
                            multiMediaX = (int) (startY + l + rw * 4 / 5);
                            multiMediaY = t;
                        }
                    }
                }

                startY += fCellTotalWidth;
            }
        } else
        {
            // Same scheme over five cells, with the remainder again added to the last one.
            float fCellTotalWidth = (float) (contentWidth / 5);
            for (int i = 0; i < 5; i++) {
                if ((i == (5 - 1)) && ((fCellTotalWidth * 5) < fBaseW))
                    fCellTotalWidth = fBaseW - fCellTotalWidth * 4;

                Drawable img = null;
                // Legacy cells 1–4 use icons 2–5, skipping icon 1.
                if (i >= 1) {
                    img = keyDrawables[i + 1];
                } else {
                    img = keyDrawables[i];
                }

                img.setState(getNormalState(i));

                cellRects.add(new RectF());
                ((RectF) cellRects.elementAt(i)).set(startY, startX, startY
                        + fCellTotalWidth, startX + fBaseH);

                if (background != null && i < 5) {
                    background.setState(getPressedState(i));
                    background.setBounds((int) startY, (int) startX,
                            (int) (startY + fCellTotalWidth), (int) (startX + fBaseH));
                    background.draw(canvas);

                    if (img != null && !skinTheme.isReleased()) {
                        int rw = img.getIntrinsicWidth();
                        int rh = img.getIntrinsicHeight();

                        int l = (int) (fCellTotalWidth - rw) / 2;
                        int t = (int) (fBaseH - rh) / 2;
                        img.setBounds((int) startY + l, (int) startX + t,
                                (int) (startY + fCellTotalWidth - l),
                                (int) (startX + fBaseH - t));
                        img = DarkModeUtils.checkDarkMode(img);
                        img.draw(canvas);

                        if (i == 3) {
                            extraButtonX = (int) (startY + l + rw * 4 / 5);
                            extraButtonY = t;
                        }

                        if (i == 1) {
                            multiMediaX = (int) (startY + l + rw * 4 / 5);
                            multiMediaY = t;
                        }
                    }
                }

                startY += fCellTotalWidth;
            }
        }

        // This slot is always added, even when empty, so the multimedia or special rectangle keeps
        // a fixed index: 7, or 6 when legacy.
        cellRects.add(new RectF());
        // extra button
        if (hasExtraButton) {
            // Index length − 5, i.e. the seventh icon of the eleven.
            Drawable img = keyDrawables[keyDrawables.length - 5];
            int w = img.getIntrinsicWidth();
            int h = img.getIntrinsicHeight();
            ((RectF) cellRects.elementAt(cellRects.size() - 1)).set(extraButtonX,
                    extraButtonY, extraButtonX + w, extraButtonY + h);
            if (img != null && !skinTheme.isReleased()) {
                img.setBounds(extraButtonX, extraButtonY, w + extraButtonX,
                        h + extraButtonY);
                img = DarkModeUtils.checkDarkMode(img);
                img.draw(canvas);
            }
        }

        // multi-media widget
        Drawable mmImg = null;
        // Status 0 or any unknown value leaves mmImg null and falls through to the special-button
        // branch.
        switch (multiMediaStatus) {
        case 0:
            mmImg = null;
            break;
        case 1:
            mmImg = keyDrawables[keyDrawables.length - 2];
            break;
        case 2:
            mmImg = keyDrawables[keyDrawables.length - 4];
            break;
        case 3:
            mmImg = keyDrawables[keyDrawables.length - 3];
            break;
        }

        if (mmImg != null) {
            cellRects.add(new RectF());
            int w = mmImg.getIntrinsicWidth();
            int h = mmImg.getIntrinsicHeight();
            ((RectF) cellRects.elementAt(cellRects.size() - 1)).set(multiMediaX,
                    multiMediaY, multiMediaX + w, multiMediaY + h);
            if (mmImg != null && !skinTheme.isReleased()) {
                mmImg.setBounds(multiMediaX, multiMediaY, w + multiMediaX,
                        h + multiMediaY);
                mmImg = DarkModeUtils.checkDarkMode(mmImg);
                mmImg.draw(canvas);
            }
        } else // special button
        {
            // A slot is added even when the special button is hidden. Its hit box is centered on
            // multiMediaX, while the icon is drawn from a quarter width left to three quarters
            // right.
            cellRects.add(new RectF());

            if (hasSpecialButton) {
                Drawable img = keyDrawables[keyDrawables.length - 1];

                int w = img.getIntrinsicWidth();
                int h = img.getIntrinsicHeight();
                ((RectF) cellRects.elementAt(cellRects.size() - 1)).set(multiMediaX
                        - w / 2, multiMediaY, multiMediaX + w / 2, multiMediaY + h);
                if (img != null && !skinTheme.isReleased()) {
                    img.setBounds(multiMediaX - w / 4, multiMediaY, w * 3 / 4
                            + multiMediaX, h + multiMediaY);

                    img = DarkModeUtils.checkDarkMode(img);
                    img.draw(canvas);
                }
            }
        }
    }

    /**
     * Gets the background state.
     * 
     * @param index
     *                the index
     * 
     * @return the background state
     */
    private int[] getPressedState(int index) {
        int[] status = DrawableStates.STATE_ENABLED;
        // Only selectedIndex is drawn pressed; a finger that is still down does not change the
        // look.
        if (selectedIndex == index)
            status = DrawableStates.STATE_PRESSED;

        return status;
    }

    private int[] getNormalState(int index) {
        int[] status = DrawableStates.STATE_ENABLED;
        // Matches the cells that onTouchEvent refuses in current mode.
        if ((currentMode) && (index == 0 || (!legacySdk && 1 == index)))
            status = DrawableStates.STATE_NONE;

        return status;
    }

    /**
     * Mark dirty.
     */
    public void markDirty() {
        // Grows dirtyRect to the whole view and requests a redraw.
        dirtyRect.union(0, 0, getWidth(), getHeight());
        invalidate();
    }

    /**
     * On draw.
     * 
     * @param canvas
     *                the canvas
     * 
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(Canvas canvas) {
        // The background comes from super; the cells are painted over it.
        super.onDraw(canvas);

        drawCells(canvas);
    }

    /**
     * On measure.
     * 
     * @param widthMeasureSpec
     *                the width measure spec
     * @param heightMeasureSpec
     *                the height measure spec
     * 
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // re-measure height of a given value.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                candidateHeight, View.MeasureSpec.EXACTLY));
    }

    /**
     * On size changed.
     * 
     * @param w
     *                the w
     * @param h
     *                the h
     * @param oldw
     *                the oldw
     * @param oldh
     *                the oldh
     * 
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // drawCells lays cells out within these content sizes.
        contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * On touch event.
     * 
     * @param event
     *                the event
     * 
     * @return true, if successful
     * 
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Uses the rectangles from the last draw.
        int index = findCellIndex(x, y);

        // 当前模式下，点到不可用的格子则不响应
        if (currentMode && (index == 0 || (!legacySdk && index == 1)))
            return true;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Records the cell under the finger, which may be -1, and signals the listener with
            // -1.
            pressedIndex = index;
            if (candidateViewListener != null)
                candidateViewListener.matchesPrefix(-1, "");
            markDirty();
            break;

        case MotionEvent.ACTION_UP:
            // A tap counts only if down and up hit the same cell and no move left it in between.
            if (index != -1)
                if (index == pressedIndex) {
                    selectedIndex = pressedIndex;

                    if (candidateViewListener != null)
                        candidateViewListener.matchesPrefix(mapIndex(pressedIndex), null);
                }
            markDirty();
            break;

        case MotionEvent.ACTION_MOVE:
            // Leaving the cell cancels the press, so a later up on the original cell does nothing.
            if (index != pressedIndex)
                pressedIndex = -1;
            break;
        }

        // All events are consumed, including those on disabled cells.
        return true;
    }

    /**
     * Sets the candidate id.
     * 
     * @param id
     *                the new candidate id
     */
    public void setCandidateId(int id) {
        candidateId = id;
    }

    /**
     * Sets the candidate view listener.
     * 
     * @param listener
     *                the new candidate view listener
     */
    public void setCandidateViewListener(CandidateFilter listener) {
        candidateViewListener = listener;
    }

    /**
     * 设置当前模式
     * 
     * @param mode
     */
    public void setCurrentMode(boolean mode) {
        currentMode = mode;

        // Also refreshes both badge flags from settings. The extra button lasts only
        // modeRefreshInterval after its stored show time, given in epoch milliseconds; once that
        // passes, the setting itself is cleared.
        hasExtraButton = SettingManager.getInstance(context).isExtraButtonShown();
        if (hasExtraButton) {
            String time = SettingManager.getInstance(context).getExtraButtonShowTime();
            long savedTime = (Long.parseLong(time));
            if (System.currentTimeMillis() - savedTime < modeRefreshInterval)
                hasExtraButton = true;
            else {
                hasExtraButton = false;
                SettingManager.getInstance(context).setExtraButtonShown(false);
            }
        }

        hasSpecialButton = SettingManager.getInstance(context).isSpecialButtonShown();
    }

    /**
     * 设置多媒体按钮的显示状态
     */
    public void setMultiMediaStatus(int DisplayStatus) {
        // Redraws only when the status actually changes.
        if (multiMediaStatus != DisplayStatus) {
            multiMediaStatus = DisplayStatus;
            invalidate();
        }
    }

    /**
     * 设置主题
     */
    public void setTheme(KeyStyle ks, FunctionIcons icons) {
        // A null style leaves the whole theme unchanged.
        if (ks != null) {
            skinTheme = icons;
            candidateHeight = ks.getHeightFraction();

            padding = ks.getPaddings();
            setPadding(padding.left, padding.top, padding.right, padding.bottom);
            // Computed from the current measured size; onSizeChanged recomputes them after the
            // next layout.
            contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

            Drawable background = ks.getBackground();
            if (background != null)
                background.setBounds(0, 0, contentWidth, contentHeight);

            background = DarkModeUtils.checkDarkMode(background);
            setBackgroundDrawable(background);

            separatorDrawable = ks.getStateDrawable();
            invalidate();
            requestLayout();

            keyDrawables = new Drawable[] { icons.getImage(0),
                    icons.getImage(2), icons.getImage(5), icons.getImage(3),
                    icons.getImage(4), icons.getImage(1), icons.getImage(25),
                    icons.getImage(26), icons.getImage(27), icons.getImage(28),
                    icons.getImage(29) };

            // Build.VERSION.SDK is a string and is parsed here; API levels up to ECLAIR_MR1 set
            // the legacy flag.
            int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
            if (sdkVersion <= Build.VERSION_CODES.ECLAIR_MR1)
                legacySdk = true;
        }
    }

    /**
     * 观察者更新
     */
    @Override
    public void update(Observable observable, Object data) {
        // Only KeyboardManager notifications re-theme the view; other observables are ignored.
        if (observable instanceof KeyboardManager) {
            setTheme(((KeyboardManager) observable).getCandidateWord(candidateId),
                    ((KeyboardManager) observable).getCandidateLoader());
        }
    }
}
