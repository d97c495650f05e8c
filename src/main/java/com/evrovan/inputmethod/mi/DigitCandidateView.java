/*
 * Draws a row of ten equal-width cells labelled 1 to 9 and then 0, and turns touches on them into
 * CandidateFilter calls. Each draw rebuilds candidateRects, which findCandidateAt later searches
 * to map a touch to a cell, and pressedIndex decides which cell's background is drawn pressed. A
 * press can show a preview popup above the cell, moving to another cell dismisses it, and a
 * release reports the cell's digit. The theme arrives through setTheme, directly or from the
 * Observer callback, where candidateId selects the style.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.sohu.inputmethod.ui.KeyboardManager;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import unnamed.CandidateFilter;
import unnamed.CandidatePreviewPopup;
import unnamed.DrawableStates;
import unnamed.KeyStyle;
import unnamed.TextStyle;

/**
 * A row of ten digit cells (1 to 9, then 0). A touched cell is reported to
 * the candidate listener and, if enabled, previewed in a popup while pressed.
 */
public class DigitCandidateView extends LinearLayout implements Observer {
    
    ////////////////////////////////////////////////////////////////////
    //////////////////////// instance fields ///////////////////////////
    ////////////////////////////////////////////////////////////////////
    
    /*
     * Id for keyboard candidate mapping.
     */
    private int candidateId;
    
    /*
     * Fields about size
     */
    private int contentWidth;
    /**
     * contentWidth and contentHeight are the size inside the padding, recomputed in setTheme and
     * onSizeChanged; drawing splits the width into kNumber cells.
     */
    private int contentHeight;
    private Rect dirtyRect = new Rect();
    
    // the number of cell display on view
    private final static int kNumber = 10;
    
    /*
     * Listener notified of the touched digit.
     */
    private CandidateFilter candidateListener;
    
    // Style attributes
    private Rect padding;
    private int backgroundColor;
    private Drawable background;
    private Paint paint;
    private int textColor;
    private float textSize = 24f;
    private Paint.FontMetricsInt fontMetrics;
    
    /**
     * Cell bounds from the last draw, where element 0 is the cell labelled 1. Before the first
     * draw the vector is empty, so touches match no cell.
     */
    private Vector candidateRects;

    // PopUp window display
    private CandidatePreviewPopup previewPopup;
    /**
     * windowLocation and popupLocation are reused on every preview.
     */
    private int windowLocation[] = new int[2];
    private int popupLocation[] = new int[2];

    /**
     * Index of the cell drawn pressed; -1 means none.
     */
    private int pressedIndex = -1;

    // Whether the preview popup is enabled
    private boolean previewEnabled = true;

    ////////////////////////////////////////////////////////////////////
    /////////////////////////// constructors ///////////////////////////
    ////////////////////////////////////////////////////////////////////

    public DigitCandidateView(Context context) {
        super(context);
        initViews(context);
    }
    
    public DigitCandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    
    ////////////////////////////////////////////////////////////////////
    ///////////////////////// interfaces methods ///////////////////////
    ////////////////////////////////////////////////////////////////////
    
    public void setCandidateViewListener(CandidateFilter candidateListener) {
        this.candidateListener = candidateListener;
    }
    
    public void setCandidateId(int id) {
        candidateId = id;
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }
    
    public void setTheme(KeyStyle theme) {
        if (theme == null) {
            return;
        }

        // The theme's paddings are dereferenced without a check, so a non-null theme must supply
        // them.
        backgroundColor = theme.getHorizontalSpacing();
        padding = theme.getPaddings();
        setPadding(padding.left, padding.top, padding.right, padding.bottom);

        // Content size is taken from the current measured size; onSizeChanged recomputes it after
        // the next layout.
        contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        
        Drawable drawable = theme.getBackground();
        if (drawable != null) {
            drawable.setBounds(0, 0, contentWidth, contentHeight);
        }
        setBackgroundDrawable(drawable);

        // This state drawable is drawn behind each cell, with its state chosen by stateForIndex.
        background = theme.getStateDrawable();
        TextStyle textStyle = theme.getTextStyle();
        int size = textStyle.textSize + theme.getStyleVariant();
        paint.setTextSize(size);
        paint.setTypeface(textStyle.typeface);
        fontMetrics = paint.getFontMetricsInt();

        textColor = textStyle.textColor;

        // The preview popup is styled from the same theme.
        previewPopup.setPreviewContent(theme);
        invalidate();
        requestLayout();
    }
    
    public void invalidateDirty() {
        // Marks the whole view dirty and redraws it.
        dirtyRect.union(0, 0, getWidth(), getHeight());
        invalidate();
    }
    
    ////////////////////////////////////////////////////////////////////
    //////////////////////// implementation methods ////////////////////
    ////////////////////////////////////////////////////////////////////
    
    private int findCandidateAt(float x, float y) {
        // Matches on x only, returning the first cell whose horizontal span contains it. A shared
        // edge therefore belongs to the lower index: with 72-pixel cells starting at 0, x 72 gives
        // 0. It returns -1 when no cell matches.
        for (int i = 0; i < candidateRects.size(); i++) {
            RectF r = (RectF) candidateRects.elementAt(i);
            if (r.left <= x && r.right >= x) {
                return i;
            }
        }
        return -1;
    }

    private void showPreviewIfEnabled(int index) {
        // Does nothing when previews are disabled or the touch hit no cell.
        if (!previewEnabled || index < 0) return;
        showPreview(index);
    }

    private void initViews(Context context) {
        candidateRects = new Vector();
        paint = new Paint();
        paint.setAntiAlias(true);
        previewPopup = new CandidatePreviewPopup(context, this, 0);
    }
    
    private void drawCandidates(Canvas canvas) {
        candidateRects.removeAllElements();
        
        final float drawCount = kNumber;
        // Centres the line vertically: contentHeight 60 with a line height of 30 gives 15, and
        // with fontMetrics.top -24 the baseline offset is 39.
        final float textY = ((float)contentHeight
                - (fontMetrics.bottom - fontMetrics.top)) / 2.0f;
        final float drawOriginY = -fontMetrics.top + textY;
        final float drawOriginX = getPaddingLeft();
        
        float drawingX = drawOriginX;
        float drawingY = getPaddingTop();
        // Integer division: cells have whole-pixel widths
        final float itemWidth = contentWidth / kNumber;
        final float itemHeight = contentHeight;
        Drawable backgroundImage = background;

        paint.setColor(textColor);

        for (int i = 0; i < drawCount; i++) {
            /* String drawing information. */
            int index = (i + 1 ) % 10;
            String text = String.valueOf(index);
            // Rectangles are added in drawing order, so vector index i is the same as cell i.
            candidateRects.add(new RectF());
            RectF r = (RectF) candidateRects.elementAt(i);
            r.set(drawingX, drawingY,
                    drawingX + itemWidth, drawingY + itemHeight);

            // Applies the background style
            if (backgroundImage != null) {
                backgroundImage.setState(stateForIndex(i));
                backgroundImage.setBounds(
                        (int)drawingX, (int)drawingY,
                        (int)(drawingX + itemWidth), (int)(drawingY + itemHeight));
                backgroundImage.draw(canvas);
            }

            // Center the text when it fits in the cell
            float measureWidth = paint.measureText(text, 0, text.length());
            float measureDrawOriginX = 0;
            // Text wider than the cell is drawn from the cell's left edge instead of centred.
            if (measureWidth < itemWidth) {
                measureDrawOriginX = (itemWidth - measureWidth) / 2f;
            }

            canvas.drawText(text, 0, text.length(),
                    drawingX + measureDrawOriginX, drawingY + drawOriginY, paint);
            drawingX += itemWidth;
        }
    }

    private void showPreview(int displayIndex) {
        // Any scheduled popup action is cancelled before the popup is set up for the new cell.
        previewPopup.cancelScheduled();

        // Display preview-popup at the corresponding location
        final RectF r = (RectF)candidateRects.elementAt(displayIndex);
        int itemWidth = (int)(r.right - r.left);
        int itemHeight = (int)(r.bottom - r.top);

        // Set corresponding preview words for the candidate view
        int index = (displayIndex + 1 ) % 10;
        String preview = String.valueOf(index);
        previewPopup.setPreviewText(preview);
        previewPopup.updateSize(itemWidth, itemHeight);

        // Updates the location to display the preview popup
        getLocationOnScreen(windowLocation);
        // Centres the popup over the cell and places it above: with left 72, cell width 72 and
        // popup width 100, x is 58 plus the view's screen x; y is the cell top minus the popup
        // height.
        popupLocation[0] = (int)(r.left - (previewPopup.getWidth() - itemWidth)/2) + windowLocation[0];
        popupLocation[1] = windowLocation[1] + (int)r.top - previewPopup.getHeight();
        previewPopup.showOrDismiss(60);
        // A hidden popup is shown at the computed spot; a visible one is moved there.
        if (!previewPopup.isShowing()) {
            previewPopup.showAt(0, popupLocation);
        } else {
            previewPopup.updatePosition(0, popupLocation, -1, -1);
        }
    }

    private int[] stateForIndex(int index) {
        // Only the pressed cell gets the pressed state; every other cell is drawn enabled.
        int[] state = DrawableStates.STATE_ENABLED;
        if (pressedIndex == index) {
            state = DrawableStates.STATE_PRESSED;
        }
        return state;
    }

    ////////////////////////////////////////////////////////////////////
    ///////////////////// overridden event handlers ////////////////////
    ////////////////////////////////////////////////////////////////////
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCandidates(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The content size must follow the new measured size, since drawCandidates and
        // findCandidateAt depend on it.
        contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The cell under the touch is looked up for every action.
        final int ret = findCandidateAt(e.getX(), e.getY());
        final int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressedIndex = ret;
                if (candidateListener != null) {
                    // On press the listener first receives -1 with empty text, before any digit is
                    // reported.
                    candidateListener.matchesPrefix(-1, "");
                }
                showPreviewIfEnabled(ret);
                invalidateDirty();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving onto another cell, or off every cell, dismisses the preview and moves the
                // pressed highlight; no new preview is shown.
                if (ret != pressedIndex) {
                    if (previewPopup.isShowing()) {
                        previewPopup.cancelScheduled();
                        previewPopup.dismiss();
                    }
                    pressedIndex = ret;
                    invalidateDirty();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (previewPopup.isShowing()) {
                    previewPopup.cancelScheduled();
                    previewPopup.dismiss();
                }
                // Release reports the cell index together with its digit, for example index 9 with
                // "0".
                if (ret != -1 && candidateListener != null) {
                    int index = (ret + 1) % 10;
                    String candidate = String.valueOf(index);
                    candidateListener.matchesPrefix(ret, candidate);
                }
                // Clears the highlight so the next draw shows every cell enabled.
                pressedIndex = -1;
                invalidateDirty();
                break;
        }
        
        // Every event is consumed so that the following MOVE and UP events reach this view.
        return true;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof KeyboardManager) {
            KeyboardManager keyboardManager = (KeyboardManager)observable;
            // candidateId picks which key style this row uses.
            setTheme(keyboardManager.getCandidateWord(candidateId));
        }
    }
}
