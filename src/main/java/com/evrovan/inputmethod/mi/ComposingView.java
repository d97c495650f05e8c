/*
 * Displays the text being composed as one line that can scroll sideways. The already-composed
 * first part is drawn in one text style and the rest in another. Callers pass a ComposingInfo to
 * showComposing or showCloudComposing, and updateInfo records its lengths. onMeasure derives
 * totalWidth and firstPartWidth from them, and onDraw draws both parts, then steps scrollX toward
 * targetScrollX by scrollSpeed pixels per frame. setComposingText and setComposingInfo also send
 * the text, marked with underline, background and foreground spans, to an InputConnection. In
 * cloud-limited mode the view keeps a fixed width and scroll positions lie at or below zero.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;

import com.sohu.inputmethod.ui.KeyboardManager;

import java.util.Observable;
import java.util.Observer;

import unnamed.ComposingGestureListener;
import unnamed.ComposingViewStyle;
import unnamed.TextStyle;

/**
 * The view which displays current composing.
 */
public class ComposingView extends View implements Observer {

    ////////////////////////////////////////////////////////////////////
    //////////////////////// instance fields ///////////////////////////
    ////////////////////////////////////////////////////////////////////

    private boolean enabled = false;

    /*
     * The current composing which to be displayed
     */
    private ComposingInfo composingInfo;
    /**
     * One builder is reused: its contents are replaced in place, so the same object is handed to
     * the InputConnection on every call.
     */
    private SpannableStringBuilder composingText = new SpannableStringBuilder();

    /*
     * Paint for drawing the text
     */
    private Paint paint;
    /**
     * Text size in pixels for the paint. It starts from the composing_height dimension and
     * setTheme replaces it with the second style's size plus the style variant.
     */
    private int textHeight;
    private int textColor;
    private Typeface typeface;
    /**
     * Refreshed whenever the paint's size or typeface changes, because onMeasure and drawComposing
     * read top and bottom from it. After applyStyle it holds the metrics of the last style
     * applied.
     */
    private Paint.FontMetricsInt fontMetrics;
    private ForegroundColorSpan foregroundSpan;

    /**
     * Added to each TextStyle's size in applyStyle, so both parts follow the theme variant.
     */
    private int textSizeOffset;

    private BackgroundColorSpan backgroundSpan;
    /**
     * One static span object shared by every instance and attached to each composing text.
     */
    private static final UnderlineSpan underlineSpan = new UnderlineSpan();

    /**
     * Style of the first part, taken from the theme's committed-text style; secondStyle styles the
     * rest. A null style makes applyStyle leave the paint as it was.
     */
    private TextStyle firstStyle;
    private TextStyle secondStyle;

    /** View scrolling */
    private int targetScrollX;
    /**
     * Pixels moved per onDraw frame while scrollX animates toward targetScrollX. startScroll
     * resets it to defaultScrollSpeed, and setScrollSpeed lets other classes change it.
     */
    private int scrollSpeed = 20;
    /**
     * Set by showCloudComposing and cleared by setComposingInfo. While true, onMeasure reports
     * fixedWidth, drawComposing shifts the text left, and clampScrollOf uses the negative range.
     */
    private boolean cloudLimited = false;
    private int fixedWidth;
    private GestureDetector gestureDetector;

    // Paddings
    private Rect padding;
    
    // Scaled by Environment.fractionBase in the constructor
    private static int horizontalPadding = 6;
    private static int edgeSpacing = 20;
    private static int defaultScrollSpeed = 20;

    /* Total width of the stored composing */
    private float totalWidth;
    /* The first part of composing to be displayed */
    private float firstPartWidth;
    /**
     * Lengths stored by updateInfo. showComposing compares the incoming info against them before
     * storing it, to choose a scroll position.
     */
    private int composingLength;
    private int firstPartLength;

    ////////////////////////////////////////////////////////////////////
    ////////////////////////// constructors ////////////////////////////
    ////////////////////////////////////////////////////////////////////

    public ComposingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources resources = context.getResources();
        textHeight = resources.getDimensionPixelSize(R.dimen.composing_height);
        textColor = resources.getColor(R.color.composing_color);
        typeface = Typeface.DEFAULT;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(textHeight);
        // Metrics are needed before any theme is set, because drawComposing reads fontMetrics.top
        // for the baseline.
        fontMetrics = paint.getFontMetricsInt();
        // These static fields are shared by all instances and recomputed by each constructor; with
        // a fractionBase of 320 they become 6, 20 and 20.
        horizontalPadding = (int) (Environment.fractionBase * 0.01875F);
        edgeSpacing = (int) (Environment.fractionBase * 0.0625F);
        defaultScrollSpeed = (int) (Environment.fractionBase * 0.0625F);
        // Listening gestures
        gestureDetector = new GestureDetector(
                new ComposingGestureListener(this));
        setHorizontalFadingEdgeEnabled(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // Starting with targetScrollX equal to scrollX means onDraw sees no pending animation.
        targetScrollX = 0;
        scrollTo(0, getScrollY());
     }

    ////////////////////////////////////////////////////////////////////
    ///////////////////////// interfaces methods ////////////////////////
    ////////////////////////////////////////////////////////////////////

    public float getComposingWidth() {
        return totalWidth;
    }

    /**
     * Null becomes empty text. Spans are applied with a first length of 0, so they always cover
     * the whole text, and newCursorPosition 1 puts the editor's cursor after it. composingInfo is
     * not touched, so the drawn content does not change.
     */
    public void setComposingText(CharSequence text, InputConnection connection) {
        if (text == null) {
            text = "";
        }
        composingText.replace(0, composingText.length(), text);
        applySpans(composingText, 0);
        if (connection != null) {
            connection.setComposingText(composingText, 1);
        }
    }

    /**
     * Leaves cloud mode, stores the info and sends its text to the editor. info must not be null,
     * since updateInfo reads from it. If the composed length exceeds the text length, applySpans
     * adds no spans.
     */
    public void setComposingInfo(
            ComposingInfo info,
            InputConnection connection) {
        cloudLimited = false;
        updateInfo(info);
        final CharSequence text = composingInfo.getComposingText();
        composingText.replace(0, composingText.length(), text);
        applySpans(composingText, firstPartLength);
        if (connection != null) {
            connection.setComposingText(composingText, 1);
        }
    }

    /**
     * fixedWidth is stored before requestLayout because onMeasure reports it as the width in cloud
     * mode; scrolling is reset to 0 either way.
     */
    public void showCloudComposing(ComposingInfo info, int fixedWidth) {
        cloudLimited = true;
        this.fixedWidth = fixedWidth;
        updateInfo(info);
        updateInfo(info);
        if (!info.isEmpty()) {
            requestLayout();
            targetScrollX = 0;
            scrollTo(0, getScrollY());
            setVisibility(VISIBLE);
            invalidate();
        } else {
            setVisibility(INVISIBLE);
            targetScrollX = 0;
            scrollTo(0, getScrollY());
        }
    }

    /**
     * reset is true when the composed length changed; textChanged is true when the text length
     * changed. Both compare against the previous info, so they must be computed before updateInfo.
     */
    public void showComposing(ComposingInfo composingInfo) {
        final boolean reset = (firstPartLength != composingInfo.getComposedLength());
        final boolean textChanged = (composingLength != composingInfo.getComposingText().length());
        updateInfo(composingInfo);
        if (!composingInfo.isEmpty()) {
            // show the view
            measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            requestLayout();
            final int maxScrollX = (getMeasuredWidth());
            // If the composed length changed, or the text length did not, the boundary between the
            // parts is centred: firstPartWidth 150 and width 200 give 50. Otherwise the end of the
            // text is shown: totalWidth 500 and width 200 give 300.
            int pos = (reset || !textChanged) ? ((int) (firstPartWidth - (maxScrollX / 2)))
                    : (int) (totalWidth - maxScrollX);
            pos = clampScrollX(pos);
            targetScrollX = pos;
            // Jumps at once and sets the target to the same value, so onDraw does not animate.
            scrollTo(pos, getScrollY());
            setVisibility(VISIBLE);
            invalidate();
        } else {
            // hide the view
            setVisibility(INVISIBLE);
            targetScrollX = 0;
            scrollTo(0, getScrollY());
        }
    }
    
    /**
     * True while the composing last given to this view is not empty.
     */
    public boolean isComposing() {
        return composingInfo != null && !composingInfo.isEmpty();
    }
    
    public boolean isCloudLimited () {
        return cloudLimited;
    }
    
    public void setCloudLimited(boolean limited) {
        cloudLimited = limited;
    }
    
    public void setTheme(ComposingViewStyle style) {
        // The background colour is used for the editor-side span, not for the view; the view
        // itself falls back to white when the style has no drawable.
        backgroundSpan = new BackgroundColorSpan(style.getBackgroundColor());
        if(style.getBackground() != null) {
            setBackgroundDrawable(style.getBackground());
        } else {
            setBackgroundColor(Color.WHITE);
        }
        secondStyle = style.getTextStyle();
        firstStyle = style.getCommittedTextStyle();
        // When the style has no text style, textHeight, textColor and typeface keep their previous
        // values, but the offset is still updated.
        textSizeOffset = style.getStyleVariant();
        if (secondStyle != null) {
            textHeight = secondStyle.textSize + style.getStyleVariant();
            textColor = secondStyle.textColor;
            typeface = secondStyle.typeface;
        }
        foregroundSpan = new ForegroundColorSpan(style.getForegroundColor());
        paint.setTextSize(textHeight);
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        fontMetrics = paint.getFontMetricsInt();
        // The padding rectangle is kept so getPaddingRectBottom can report it.
        padding = style.getPaddings();
        if (padding != null) {
            setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
    }
    
    public int getPaddingRectBottom () {
        // Returns -1 until a theme that supplies paddings has been applied.
        return padding != null ? padding.bottom : -1;
    }

    ////////////////////////////////////////////////////////////////////
    /////////////////////// implementation methods /////////////////////
    ////////////////////////////////////////////////////////////////////

    /**
     * Applies all spans to the shown composing.
     *
     * @param firstLength The spans are applied only if this length
     *                    does not exceed the length of the text
     */
    private final void applySpans(
            SpannableStringBuilder text, int firstLength) {
         // firstLength serves only as a guard: when it is within the text, all three spans cover
         // the whole text. SPAN_COMPOSING marks the range as composing for the editor. Setting a
         // span that is already attached moves it, so repeated calls do not stack spans.
         final int length = text.length();
        if (firstLength > length) {
            return;
        }
        text.setSpan(underlineSpan, 0, length,
                SpannableStringBuilder.SPAN_COMPOSING | SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(backgroundSpan, 0, length,
                SpannableStringBuilder.SPAN_COMPOSING | SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(foregroundSpan, 0, length,
                SpannableStringBuilder.SPAN_COMPOSING | SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
     }

    /**
     * Measures the width of a fixed-length segment of the composing
     * with assigned style.
     *
     * @param text The text to be measured
     * @param start The starting index of the text segment
     * @param end The ending index of the text segment
     * @param style The style to be used to measure the segment
     */
    private float measureSegment(
            CharSequence text, int start, int end, TextStyle style) {
        // applyStyle has the side effect of replacing fontMetrics, which onMeasure reads right
        // after each call.
        applyStyle(style);
        return paint.measureText(text, start, end);
    }

    /**
     * Draws a segment of composing with assigned style.
     *
     * @param text The text to be drawn
     * @param start The starting index of the text segment
     * @param end The ending index of the text segment
     * @param x The x-coordinate of drawing origin
     * @param y The y-coordinate of the drawing baseline
     * @param style The style which used to draw the composing
     *                                segment
     */
    private void drawSegment(
            Canvas g, CharSequence text, int start, int end,
            float x, float y, TextStyle style) {
        applyStyle(style);
        g.drawText(text, start, end, x, y, paint);
    }

    /**
     * Applies the given text style (size, color and typeface) to the paint.
     *
     * @param style The style to be applied to paint
     */
    private void applyStyle(TextStyle style) {
        // With a null style the paint keeps whatever was applied last, so that segment is measured
        // and drawn like the one before it.
        if (style == null) {
            return;
        }
        paint.setTextSize(style.textSize + textSizeOffset);
        paint.setColor(style.textColor);
        paint.setTypeface(style.typeface);
        fontMetrics = paint.getFontMetricsInt();
    }

    /**
     * Updates the information which will be shown in this view.
     *
     * @param info The new composing information
     */
    private void updateInfo(ComposingInfo info) {
        composingInfo = info;
        // info is dereferenced here, so callers must pass a non-null value.
        firstPartLength = info.getComposedLength();
        composingLength = info.getComposingText().length();
    }

    /**
     * Keeps x in the range 0 to totalWidth minus the measured width; for example, totalWidth 500,
     * width 200 and x 350 give 300. If the text is narrower than the view, the result goes
     * negative.
     */
    private int clampScrollX(int x) {
        final int width = getMeasuredWidth();
        if (x < 0) {
            x = 0;
        }
        if (x + width > totalWidth) {
            x = (int)(totalWidth - width);
        }
        return x;
    }
    
    private void drawComposing(Canvas gr) {
        if (composingInfo == null) {
            return;
        }
        // y puts the top of the font's tallest glyph at the top padding, because fontMetrics.top
        // is negative.
        float drawingOriginX = getPaddingLeft() + horizontalPadding;
        float y = -fontMetrics.top + getPaddingTop();
        
        // In cloud mode the origin moves left by the overflow so the end of the text stays
        // visible: totalWidth 300 and fixedWidth 200 shift it by 100.
        if (cloudLimited) {
            float pos = 0;
            if (totalWidth > fixedWidth) {
                pos = totalWidth - fixedWidth;
            }
            drawingOriginX -= pos;
        }
        // Rendering the first part
        final CharSequence text = composingInfo.getComposingText();
        drawSegment(gr, text, 0, firstPartLength, drawingOriginX, y, firstStyle);
        // The paint still holds firstStyle from the drawSegment call above, so this width matches
        // the text just drawn.
        drawingOriginX += paint.measureText(
                text, 0, firstPartLength);
        // Rendering the second part
        drawSegment(gr, text, firstPartLength, text.length(),
                drawingOriginX, y, secondStyle);
        
    }

    /**
     * Moves scrollX by scrollSpeed toward targetScrollX and stops exactly on the target if the
     * step would pass it; for example, from 0 toward 50 at speed 20 gives 20, 40, 50. Layout is
     * requested only on arrival. The final invalidate makes onDraw call this again until the
     * target is reached.
     */
    private void animateScroll() {
        int to = getScrollX();
        if (targetScrollX > to) {
            to += scrollSpeed;
            if (to >= targetScrollX) {
                to = targetScrollX;
                scrollTo(to, getScrollY());
                requestLayout();
            } else {
                scrollTo(to, getScrollY());
            }
        } else {
            to -= scrollSpeed;
            if (to <= targetScrollX) {
                to = targetScrollX;
                scrollTo(to, getScrollY());
                requestLayout();
            } else {
                scrollTo(to, getScrollY());
            }
        }
        // With speed 0 the view cannot move, so the current position becomes the target, which
        // ends the animation.
        if (scrollSpeed == 0) {
            targetScrollX = to;
        }
        invalidate();
    }
    
    /**
     * Only sets speed and target; the movement happens in later onDraw calls through
     * animateScroll.
     */
    private void startScroll(int targetX, int duration) {
        scrollSpeed = defaultScrollSpeed;
        targetScrollX = targetX;
        invalidate();
    }

    /**
     * When the current scroll lies outside the allowed range, an animation back to the nearest
     * allowed position starts.
     */
    private void snapToClamp() {
        int oldScrollX = getScrollX();
        int newScrollX = clampScrollOf(oldScrollX);
        if (newScrollX != oldScrollX) {
            startScroll(newScrollX, getScrollY());
        }
    }
    
    /**
     * In cloud mode x is kept between fixedWidth minus totalWidth and 0: with fixedWidth 200 and
     * totalWidth 300 the range is -100 to 0. Otherwise the range is 0 to totalWidth minus the
     * measured width.
     */
    private int clampScrollOf(int x) {
        if (cloudLimited) {
            int fixedWidth = this.fixedWidth;
            if (x > 0) { x = 0; }
            if (-x + fixedWidth > totalWidth) {
                x = (int)(fixedWidth - totalWidth);
            }
        } else {
            final int width = getMeasuredWidth();
            if (x < 0) { x = 0; }
            if (x + width > totalWidth) {
                x = (int)(totalWidth - width);
            }
        }
        return x;
    }
    
    /**
     * These static helpers let code outside the class read and change the scroll state and width
     * of a given view.
     */
    public static boolean isViewCloudLimited(ComposingView e) {
        return e.isCloudLimited();
    }
    
    public static float getTotalWidth(ComposingView e) {
        return e.getComposingWidth();
    }
    
    public static int getScrollSpeed(ComposingView e) {
        return e.scrollSpeed;
    }
    
    public static int setScrollSpeed(ComposingView e, int speed) {
        e.scrollSpeed = speed;
        return e.scrollSpeed;
    }
    
    public static int setTargetScrollX(ComposingView e, int x) {
        e.targetScrollX = x;
        return e.targetScrollX;
    }
    
    public static void snapView(ComposingView e) {
        e.snapToClamp();
    }
    
    public static int getFixedWidth(ComposingView e) {
        return e.fixedWidth;
    }
    
    public static int clampScrollOf(ComposingView e, int deltaX) {
        return e.clampScrollOf(deltaX);
    }
    ////////////////////////////////////////////////////////////////////
    ///////////////////// overridden event handlers ////////////////////
    ////////////////////////////////////////////////////////////////////

    @Override
    protected void onDraw(Canvas g) {
        // Drawing comes first, then one animation step; animateScroll invalidates, so frames keep
        // coming until scrollX equals the target.
        drawComposing(g);
        if (targetScrollX != getScrollX()) {
            animateScroll();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Width is both segments plus the left and right padding plus horizontalPadding twice: 120
        // + 80 + 10 + 10 + 12 = 232. totalWidth keeps this uncapped value while the reported width
        // is capped at the screen width. When the width is 0, totalWidth keeps its previous value.
        float measuredWidth = 0;
        int maxHeight = 0;
        if (composingInfo != null) {
            final CharSequence text = composingInfo.getComposingText();
            final float firstWidth = measureSegment(text, 0, firstPartLength, firstStyle);
            // Each height uses the metrics of the style just measured, so the larger of the two
            // styles decides the view's height.
            final int firstHeight = fontMetrics.bottom - fontMetrics.top
                    + getPaddingTop() + getPaddingBottom();
            final float secondWidth = measureSegment(text, firstPartLength, text.length(),
                    secondStyle);
            final int secondHeight = fontMetrics.bottom - fontMetrics.top
                    + getPaddingTop() + getPaddingBottom();
            measuredWidth = firstWidth + secondWidth;
            // firstPartWidth excludes padding; showComposing uses it directly as a scroll offset.
            firstPartWidth = firstWidth;
            maxHeight = Math.max(firstHeight, secondHeight);
        }
        if (measuredWidth != 0) {
            measuredWidth += getPaddingLeft() + getPaddingRight() + horizontalPadding * 2;
            totalWidth = measuredWidth;
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            if (measuredWidth > screenWidth) {
                measuredWidth = screenWidth;
            }
        }
        // Adding 0.5 before the int cast rounds to the nearest pixel; in cloud mode fixedWidth
        // replaces the measured width.
        setMeasuredDimension((int) ((cloudLimited ? fixedWidth : measuredWidth) + 0.5f), maxHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Events the gesture detector handles are consumed as they are. For the rest, a press
        // stops any running animation by making the current position the target, and a release
        // snaps back into the allowed range. Every event is reported as handled.
        if (!gestureDetector.onTouchEvent(e)) {
            boolean handled = true;
            final int action = e.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    int deltaX = getScrollX();
                    if (targetScrollX != deltaX) {
                        targetScrollX = deltaX;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    snapToClamp();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Do nothing
                    break;
                default:
                    Log.d("ComposingView", "ACTION = " + action);
                    break;
            }
            return handled;
        }
        return true;
    }
    
    /////////////////////////////////////////////////////////////////////
    ///////////////////////////// override the UI style//////////////////
    /////////////////////////////////////////////////////////////////////
    
    @Override
    public void update(Observable observable, Object data) {
        // A KeyboardManager notification re-applies the theme from its candidate style manager.
        if (observable instanceof KeyboardManager) {
            KeyboardManager keyboardManager = (KeyboardManager)observable;
            setTheme(keyboardManager.getCandidateStyleManager());
        }
    }
}
