/*
 * Lays out and draws a grid of input candidates, maps touches on it to candidate indices, and
 * reports taps, long presses and selection changes to a CandidateFilter listener. It runs in one
 * of two modes chosen by canScrollVertical. In paged mode the candidate list is cut into pages
 * whose start indices are appended to candidates.boundaries on demand, the current page is
 * rendered into a buffer supplied by the renderer, and page changes play as push animations. In
 * scroll mode onMeasure places every loaded candidate into itemXs, itemYs and itemRects. The
 * parent scroll view then reports its visible rectangle through setScrollDrawRect, and
 * drawScrollable paints only the visible rows, fetching further chunks near either end. setTheme
 * must run before any drawing because it sets the font metrics every draw path reads, and
 * initDrawing must run before page moves or showing candidates in paged mode, since those call the
 * renderer directly.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.settings.guide.Guide;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;
import com.sohu.inputmethod.thememanager.UserThemeManager;
import com.sohu.inputmethod.ui.DarkModeUtils;
import com.sohu.inputmethod.ui.KeyPool;
import com.sohu.inputmethod.ui.KeyboardManager;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;

import java.util.List;
import java.util.Observable;
import java.util.Vector;

import unnamed.ArrowUpdater;
import unnamed.BackgroundStyle;
import unnamed.CandidateFilter;
import unnamed.CandidatePreviewPopup;
import unnamed.CandidateScrollTask;
import unnamed.DrawableStates;
import unnamed.KeyStyle;
import unnamed.PushAnimationHelper;
import unnamed.TextStyle;

/**
 * 用来从一段文本中挑选备选词填入编辑框的视图。
 */
public class VerticalCandidateView extends CandidateView {

    /**
     * Static, so it is shared by every instance; mapToUserSymbol looks a candidate up here by
     * index and, on an exact text match, returns the entry at the same index of userSymbols.
     */
    private static List symbols = null;

    /**
     * Replacement texts parallel to symbols; only indices below the shorter of the two lists are
     * ever used.
     */
    private static List userSymbols = null;

    /**
     * Index into candidates.boundaries of the page shown in paged mode; that page's first
     * candidate is boundaries[currentPage].
     */
    private int currentPage;

    /**
     * Selected item; page-relative in paged mode, where getSelectionOffset adds the page start,
     * but compared directly with absolute candidate indices by the scroll-mode draw loops.
     */
    private int selectedIndex;

    /**
     * Text color of the pressed selected item, taken from the theme's highlight style, or the base
     * text color when the theme has none.
     */
    private int selectedColor;

    /**
     * Extra width that measureItemWidthAt adds to every candidate; it equals the footnote text
     * size while footnotes are shown and 0 otherwise.
     */
    private float footnoteWidth;

    private float ellipsisWidth;

    /**
     * Added to itemPadding to form the horizontal text inset inside a cell; page layout resets it
     * to 0.
     */
    private float itemOffset;

    /**
     * Metrics of textPaint used to center text vertically in a cell; null until setTheme runs, and
     * drawScrollable swaps in themed metrics temporarily and restores them.
     */
    private Paint.FontMetricsInt fontMetrics;

    /**
     * Metrics of footnotePaint, used so the footnote's top lines up with the candidate text's top.
     */
    private Paint.FontMetricsInt footnoteFontMetrics;

    /**
     * Width of one grid column, (viewWidth - (maxColumns - 1) * gapX) / maxColumns, recomputed on
     * every onMeasure.
     */
    private float itemWidth;

    /**
     * Height of one grid row, (viewHeight - (rows - 1) * gapY) / rows.
     */
    private float itemHeight;

    /**
     * Touch-down point kept so onLongPressCandidate can find the item under the finger when the
     * long press fires later.
     */
    private int touchDownX;

    private int touchDownY;

    /**
     * State-list drawable painted behind each cell with the state from getItemState; while it is
     * null, as after reset, no cell backgrounds are drawn.
     */
    private Drawable backgroundTheme;

    private Drawable backgroundScroll;

    private BackgroundStyle arrowTheme;

    private TextStyle popupTheme;

    /**
     * Set once a long press has committed a candidate, so ACTION_UP and ACTION_MOVE skip their own
     * commit and reselection; ACTION_DOWN clears it outside updateWhenUp mode.
     */
    private boolean longPressed;

    /**
     * When true, paging past either end wraps around to the other end in the scroll methods.
     */
    private boolean pageCircular;

    /**
     * First absolute candidate index painted in scroll mode; drawScrollable moves it forward or
     * back as the visible rectangle moves.
     */
    public int firstVisible;

    /**
     * Last absolute candidate index painted in scroll mode, kept at most total - 1.
     */
    public int lastVisible;

    /**
     * Content width and height, the view or scroll-view size minus padding; page layout refuses to
     * run while either is 0 or less.
     */
    private int viewWidth;

    private int viewHeight;

    /**
     * Whether footnote width is reserved in measurements; changed through setFootnoteShown, which
     * also updates footnoteWidth.
     */
    private boolean footnoteShown;

    /**
     * Candidate source; its boundaries vector holds page start indices plus a trailing end index,
     * so page p spans boundaries[p] up to boundaries[p + 1].
     */
    private CandidatesInfo candidates;

    /**
     * Receives matchesPrefix on a tap, matchesSuffix on a long press and matchesInfix on a
     * selection change; when null, nothing is reported.
     */
    private CandidateFilter candidateListener;

    /**
     * Told to refresh the paging arrows whenever the page, the scroll position or arrowDirty calls
     * for it; may be null.
     */
    private ArrowUpdater arrowUpdater;

    /**
     * Set through setSymbolPressed; the next committed tap hides the selection and clears this
     * flag.
     */
    private boolean symbolPressed = false;

    private boolean userSymbolPressed = false;

    /**
     * Smallest text width an item is measured as before padding; the constructor scales it from
     * the fraction base and onSizeChanged replaces it with the current text size.
     */
    private float minItemWidth = 24.0F;

    /**
     * Screen position handed to the preview popup, recomputed for every preview.
     */
    private int[] popupLocation = new int[2];

    /**
     * Marks the paging arrows as needing a refresh; set when the laid-out page changes or a page
     * layout fails, and cleared once the updater has been told.
     */
    private boolean arrowDirty = false;

    /**
     * Last absolute index reported through matchesInfix; -1 means none has been reported, so the
     * next shown selection is reported.
     */
    private int lastReportedIndex = -1;

    /**
     * Whether the selected item is drawn focused and reported; forced to false while user symbols
     * are shown.
     */
    private boolean showSelection = true;

    /**
     * Whether the selected item is drawn in the pressed state and, in scroll mode, in
     * selectedColor.
     */
    private boolean pressed = false;

    /**
     * Page whose layout is known to be current; -1 after the list, size or boundaries change, so
     * ensurePageLoaded recomputes, and drawCacheBitmap draws nothing while it stays -1.
     */
    private int laidOutPage = -1;

    /**
     * When positive, the number of columns per page row; 0 lets drawPageItems and ensureRowsLoaded
     * derive the count from text widths.
     */
    private int fixedColumns = 0;

    /**
     * Upper bound on columns per row, and the exact column count of the scroll-mode and
     * first-screen grids.
     */
    private int maxColumns = 8;

    /**
     * Horizontal and vertical gaps between cells; setTheme resets the horizontal one to 0.
     */
    private int gapX = 0;

    private int gapY = 0;

    /**
     * Task that applies a touched selection after the posted delay; ACTION_MOVE compares the
     * touched page and item against its getStartX and getStartY before posting again.
     */
    private CandidateScrollTask gestureHandler = new CandidateScrollTask(this);

    /**
     * Reused buffer for getLocationOnScreen, filled on every preview.
     */
    private int[] locationOnScreen = new int[2];

    /**
     * When true, widths are measured on the upper-cased text, so layout follows the upper-case
     * form regardless of what is drawn.
     */
    private boolean upperCase = false;

    /**
     * When false, touches never open the preview popup.
     */
    private boolean previewEnabled = true;

    /**
     * While true the selection highlight is suppressed and previews show the mapped user symbol
     * instead of the candidate.
     */
    private boolean showUserSymbols = false;

    /**
     * Text size used while user symbols are shown; -1 means the theme gave none and normalTextSize
     * is used instead.
     */
    private float userSymbolTextSize = -1.0F;

    /**
     * Base text size from the theme, restored when user-symbol display ends.
     */
    private float normalTextSize = 0.0F;

    private final int gridColumns;

    /**
     * Chooses scroll mode when true and paged mode when false; almost every method branches on it.
     */
    private boolean canScrollVertical;

    /**
     * In scroll mode, selects drawScrollable over drawGridCells and enables the incremental layout
     * in onMeasure; layoutScrollContent sets it when entering the grid view.
     */
    private boolean hasScrolled;

    private float scrollPosition;

    /**
     * Size of the enclosing scroll view as supplied by its setters; setTheme and onSizeChanged
     * derive viewWidth and viewHeight from it.
     */
    private int scrollViewWidth;

    private int scrollViewHeight;

    /**
     * Last size passed to setMeasuredDimension.
     */
    private int measuredWidth;

    private int measuredHeight;

    /**
     * Visible part of this view inside its scroll view, in this view's coordinates; comparing its
     * bottom with previousScrollDrawRect's bottom tells drawScrollable the scroll direction.
     */
    private Rect scrollDrawRect;

    private Rect previousScrollDrawRect;

    /**
     * Whether layoutScrollContent switches into the scrolled grid; setEnterGridView writes both
     * this and the Last copy.
     */
    private boolean enterGridView;

    private boolean enterGridViewLast;

    /**
     * One-shot request for drawScrollable to refresh the arrows on its next pass, cleared once
     * done.
     */
    private boolean forceUpdateArrowStatus;

    /**
     * True while a fetch of more candidates is in flight; requestPageUpdate refuses to start
     * another, and onMeasure clears it after laying out.
     */
    public boolean pendingUpdate;

    private boolean pendingLayout;

    /**
     * Text style of the CandidateCodeView section of the theme's cands.ini, loaded lazily and
     * applied by drawScrollable while a popup is showing.
     */
    private TextStyle textStyle;

    /**
     * Gap between cells in paged drawing for portrait and landscape, read from the theme; other
     * orientations use none.
     */
    private int keysPaddingPortrait;

    private int keysPaddingLandscape;

    /**
     * Height fractions read from the theme against fractionBase and exposed only through their
     * getters.
     */
    private int heightFraction;

    private int heightFractionLandscape;

    private int fractionBase;

    private int fractionVerticalBase;

    /**
     * Candidate text color before dark-mode adjustment.
     */
    private int normalColor;

    /**
     * Shared paint for candidate text; the draw loops shrink its size to fit a cell and restore it
     * after each item, so any new draw path must restore it too.
     */
    private Paint textPaint;

    /**
     * Paint for the footnote drawn after special candidates; its alignment is switched to RIGHT
     * only while one footnote is drawn.
     */
    private Paint footnotePaint;

    /**
     * Hit rectangles: indexed by page-relative item in paged mode and by absolute candidate index
     * in scroll mode.
     */
    private Vector itemRects;

    /**
     * Left x of candidate m at index m in scroll mode, plus one trailing entry holding where the
     * next candidate would start, so a finished layout has total + 1 entries.
     */
    private Vector itemXs;

    /**
     * Top y matching itemXs; the trailing entry still equals the last item's y while the last row
     * has not wrapped.
     */
    private Vector itemYs;

    /**
     * Padding on each side of a cell's text; measureItemWidthAt adds it twice.
     */
    private float itemPadding;

    private float defaultItemPadding;

    /**
     * Horizontal placement of text in its cell: ALIGN_OPPOSITE pushes it right, ALIGN_CENTER
     * centers it, and any other value leaves it at the inset.
     */
    private Layout.Alignment textAlignment;

    /**
     * Rows per page in paged mode and per screen in scroll mode; ensurePageLoaded raises a value
     * of 0 or less to 1.
     */
    private int rows;

    /**
     * Number of pages moved by one next or previous step.
     */
    private int pageStep;

    private CandidatePreviewPopup popup;

    /**
     * Text drawn right-aligned after each special candidate.
     */
    private String footnote;

    /**
     * Space reserved before the footnote; setTheme sets it equal to the text size.
     */
    private float footnoteSpacing;

    /**
     * Whether special candidates get the footnote at all; read through getDrawContactSign.
     */
    private boolean drawContactSign;

    /**
     * Reads the layout style, defaulting to 4, and the tag from the XML attributes, prepares both
     * paints and the empty layout vectors, and scales padding, minimum width and footnote spacing
     * by the static fraction base. Theme-dependent values such as text size and font metrics stay
     * unset until setTheme.
     */
    public VerticalCandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridColumns = 9;
        canScrollVertical = false;
        hasScrolled = false;
        scrollPosition = 0.0F;
        scrollViewWidth = 0;
        scrollViewHeight = 0;
        measuredWidth = 0;
        measuredHeight = 0;
        scrollDrawRect = new Rect();
        previousScrollDrawRect = new Rect();
        enterGridView = false;
        enterGridViewLast = false;
        forceUpdateArrowStatus = false;
        pendingUpdate = false;
        pendingLayout = false;
        textStyle = null;
        keysPaddingPortrait = 0;
        keysPaddingLandscape = 0;
        heightFraction = 0;
        heightFractionLandscape = 0;
        fractionBase = Environment.getFractionBase(context);
        fractionVerticalBase = Environment.getFractionVerticalBase(context);
        Resources resources = context.getResources();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CandidateView, 0, 0);
        index = array.getInteger(R.styleable.CandidateView_candidateViewStyle, 4);
        label = array.getString(R.styleable.CandidateView_tag);
        array.recycle();
        normalColor = resources.getColor(R.color.candidate_color);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        footnotePaint = new Paint();
        footnotePaint.setAntiAlias(true);
        footnotePaint.setColor(resources.getColor(R.color.footnote_color));
        // Must come after footnotePaint is created, because setFootnoteShown reads its text size.
        setFootnoteShown(false);
        itemRects = new Vector<>();
        itemXs = new Vector<>();
        itemYs = new Vector<>();
        itemPadding = Environment.fractionBase * 0.01875F;
        defaultItemPadding = itemPadding;
        minItemWidth = Environment.fractionBase * 0.075F;
        textAlignment = Layout.Alignment.ALIGN_CENTER;
        rows = 1;
        pageStep = 1;
        popup = new CandidatePreviewPopup(context, this, 0);
        footnote = "TEL";
        footnoteSpacing = Environment.fractionBase * 0.06875F;
        drawContactSign = false;
        // Starts from an empty visible rectangle, so the first setScrollDrawRect records an
        // all-zero previous rectangle.
        scrollDrawRect.set(0, 0, 0, 0);
    }

    /**
     * Reports the absolute selected index and its text through matchesInfix, but only while the
     * selection is shown and only when it differs from the last reported index, so repeated draws
     * do not repeat the report; the index is recorded even without a listener.
     */
    private void notifySelectionChanged() {
        if (showSelection) {
            int offset = getSelectionOffset();
            if (lastReportedIndex != offset) {
                if (candidateListener != null) {
                    candidateListener.matchesInfix(offset, candidates.getCandidate(offset));
                }
                lastReportedIndex = offset;
            }
        }
    }

    private float measureItemWidth(CharSequence text) {
        return measureItemWidthAt(text, -1);
    }

    /**
     * Width an item needs: text width plus footnoteWidth, plus footnoteSpacing for a special
     * candidate, raised to minItemWidth and then padded on both sides. A 30-pixel text with no
     * footnote, minItemWidth 24 and itemPadding 6 needs 30 + 12 = 42, while a 10-pixel text needs
     * 24 + 12 = 36. A null text measures 0 without padding.
     */
    private float measureItemWidthAt(CharSequence text, int candIndex) {
        if (text == null) {
            return 0.0F;
        }

        // A negative candIndex skips the contact lookup, which is how measureItemWidth measures
        // the text alone.
        float width =
                (candIndex < 0 || !isSpecialCandidate(candIndex))
                                ? 0.0F
                                : footnoteSpacing;

        if (upperCase) {
            text = text.toString().toUpperCase();
        }

        float textWidth = width + (textPaint.measureText(text, 0, text.length()) + footnoteWidth);

        return (textWidth < minItemWidth ? minItemWidth : textWidth) + itemPadding * 2.0F;
    }

    /**
     * Turns a page index plus an offset that may run past that page into the page that really
     * holds the offset and the offset within it. With boundaries [0, 8, 15], page 0 and offset 10,
     * page 0 holds 8 items, so the offset becomes 2 on page 1, which holds 7; laidOutPage becomes
     * 1 and 2 is returned. If a page cannot be laid out, laidOutPage becomes -1 and callers treat
     * that as nothing to draw.
     */
    private int moveSelectionBy(int pageIndex, int selectionOffset) {
        int step = pageStep;

        if (pageIndex >= candidates.boundaries.size()) {
            pageIndex = candidates.boundaries.size() - 1;
        }
        // The number of candidates left from the page start is total - 1 - boundaries[pageIndex];
        // an offset beyond it restarts at 0.
        if (selectionOffset > candidates.getTotalCount() - 1
                - ((Integer) candidates.boundaries.elementAt(pageIndex)).intValue()) {
            selectionOffset = 0;
        }

        for (; ensurePageLoaded(pageIndex); pageIndex += step) {
            int next = pageIndex + step;
            // Near the end the step shrinks so the walk lands on the last boundary; when no
            // boundary lies beyond the current page, the offset is returned unchanged and
            // laidOutPage keeps its value.
            if (next >= candidates.boundaries.size()) {
                next = candidates.boundaries.size() - 1;
                step = next - pageIndex;
                if (next == pageIndex) {
                    return selectionOffset;
                }
            }

            int size = ((Integer) candidates.boundaries.elementAt(next)).intValue()
                    - ((Integer) candidates.boundaries.elementAt(pageIndex)).intValue();

            if (selectionOffset < size) {
                // The arrows need a refresh only when the resolved page differs from the one laid
                // out before.
                arrowDirty = laidOutPage != pageIndex;
                laidOutPage = pageIndex;
                return selectionOffset;
            }

            selectionOffset -= size;
        }

        laidOutPage = -1;
        return selectionOffset;
    }

    /**
     * Smallest number of optimalWidth cells, from 1 to maxColumns, that holds the text's measured
     * width; wider texts are capped at maxColumns. With a width of 100 and 40-pixel cells, 1 and 2
     * cells give 40 and 80, 3 cells give 120, so the result is 3.
     */
    private int countColumns(CharSequence text, float optimalWidth) {
        float accum;
        int n;
        for (accum = optimalWidth, n = 1; n <= maxColumns; n++, accum += optimalWidth) {
            if (measureItemWidth(text) <= accum) {
                break;
            }
        }
        return n > maxColumns ? maxColumns : n;
    }

    /**
     * Same count as countColumns, but the measured width includes the footnote spacing when
     * candIndex is a special candidate.
     */
    private int countColumnsAt(CharSequence text, float optimalWidth, int candIndex) {
        float accum;
        int n;
        for (accum = optimalWidth, n = 1; n <= maxColumns; n++, accum += optimalWidth) {
            if (measureItemWidthAt(text, candIndex) <= accum) {
                break;
            }
        }
        return n > maxColumns ? maxColumns : n;
    }

    /**
     * Static accessors through which code holding the view reaches its gesture task and triggers a
     * pressed selection.
     */
    public static CandidateScrollTask getGestureHandler(VerticalCandidateView that) {
        return that.gestureHandler;
    }

    /**
     * Selects a page-relative item in the pressed state, redraws, and reports the change unless
     * user symbols suppress the selection.
     */
    private void selectIndex(int lastSelectionOffset) {
        pressed = true;
        selectedIndex = lastSelectionOffset;
        invalidateLayout();
        showSelection = true;
        if (showUserSymbols) {
            showSelection = false;
        }
        notifySelectionChanged();
    }

    /**
     * Moves to a page and keeps the given offset, clamped into that page: on a page of 5 items
     * offset 7 becomes 4, and on an empty page it becomes 0. In paged mode the page layout is
     * loaded first and a failed load marks the arrows dirty; the view is then redrawn and the
     * arrows refreshed.
     */
    private void setCandidateSelection(int pageIndex, int selectionOffset, boolean show) {
        if (candidates == null) {
            return;
        }

        selectedIndex = selectionOffset;
        pressed = false;
        showSelection = show;
        if (showUserSymbols) {
            showSelection = false;
        }
        if (!canScrollVertical) {
            arrowDirty = !ensurePageLoaded(pageIndex);
        }

        int size = candidates.getSegmentLength(pageIndex);
        if (size <= selectionOffset) {
            size--;
            selectedIndex = size;
        }

        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        currentPage = pageIndex;
        invalidateLayout();
        if (arrowUpdater != null) {
            arrowUpdater.refresh();
        }
    }

    /**
     * Returns to the first page with the given selection; a view whose candidate id is 3 starts in
     * the pressed state. It does not redraw by itself, so showCandidates calls invalidateLayout
     * right after it.
     */
    private void setPageAndSelect(int selectionOffset, boolean show) {
        if (candidates == null) {
            return;
        }
        selectedIndex = selectionOffset;

        if (position == 3) {
            pressed = true;
        } else {
            pressed = false;
        }
        showSelection = show;
        if (showUserSymbols) {
            showSelection = false;
        }
        if (!canScrollVertical) {
            arrowDirty = !ensurePageLoaded(0);
        }
        currentPage = 0;
        // log discards its argument, so this call has no effect.
        log("mtag====" + label);
        if (arrowUpdater != null) {
            arrowUpdater.refresh();
        }
    }

    /**
     * Uniform cells, used for layout style 4; drawPageCells handles style 3, where wide candidates
     * span several cells.
     */
    private void drawPage(Canvas canvas, int start) {
        drawPageItems(canvas, start, false);
    }

    /**
     * Paints page start into the buffer canvas: chooses a column count, divides the content area
     * into rows by columns cells, paints each cell's background in its state and the candidate
     * text shrunk to fit, and records the cell rectangles used for hit testing. With spanColumns
     * set, each item takes as many cells as countColumns gives it, and a row ends early when the
     * next item does not fit.
     */
    private void drawPageItems(Canvas canvas, int start, boolean spanColumns) {
        int columnPadding;
        int rowPadding;
        // The same padding separates rows and columns.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                rowPadding = keysPaddingPortrait;
                columnPadding = keysPaddingPortrait;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                rowPadding = keysPaddingLandscape;
                columnPadding = keysPaddingLandscape;
                break;
            default:
                columnPadding = 0;
                rowPadding = 0;
                break;
        }

        // Nothing is drawn until boundaries holds both ends of this page.
        if (start + 1 >= candidates.boundaries.size()) {
            return;
        }

        int candId = (Integer) candidates.boundaries.elementAt(start);
        int pageItems = ((Integer) candidates.boundaries.elementAt(start + 1)).intValue() - candId;
        float textOffsetX = itemPadding + itemOffset;
        // Keeps the selection inside the page, so 5 items turn selection 7 into 4.
        if (selectedIndex > pageItems - 1) {
            selectedIndex = pageItems - 1;
        }
        itemRects.removeAllElements();
        final int rows = this.rows;
        int columns = fixedColumns;
        // Without fixed columns, the last page derives its columns from text widths through
        // countColumnsForPage, while other pages use the ceiling of pageItems / rows: 7 items on 2
        // rows give (7 + 1) / 2 = 4.
        if (columns == 0) {
            columns = candId + pageItems == candidates.getTotalCount()
                    && start + 1 == candidates.boundaries.size() - 1
                    ? countColumnsForPage(candId)
                    : (pageItems + rows - 1) / rows;
        }
        // These divisions are on ints: a 100-pixel height, 2 rows and padding 4 give (100 - 4) / 2
        // = 48 before the float conversion.
        float cellHeight = (viewHeight - (rows - 1) * rowPadding) / rows;
        float cellWidth = (viewWidth - (columns - 1) * columnPadding) / columns;

        // 编码或者候选字近似行高
        float textY = (cellHeight - (fontMetrics.bottom - fontMetrics.top)) / 2.0F - fontMetrics.top;
        // The baseline above centers the font box in the cell: with a 48-pixel cell, top -20 and
        // bottom 6 it is (48 - 26) / 2 + 20 = 31. The footnote baseline then puts the footnote's
        // top on the text's top.
        float footnoteY = fontMetrics.top + textY - footnoteFontMetrics.top;

        final int totalSize = rows * columns;
        Drawable backgroundItem = backgroundTheme;
        textPaint.setColor(DarkModeUtils.getDarkModeColor(normalColor));
        footnotePaint.setColor(DarkModeUtils.getDarkModeColor(normalColor));

        int item = 0;
        float t = getPaddingTop();
        int row = 0;
        while (row < rows) {
            float l = getPaddingLeft();
            int span = 1;
            for (int column = 0; column < columns; column += span) {
                float width;
                // A too-wide item ends the row; the item counter is not advanced, so that item
                // opens the next row.
                if (spanColumns && item < pageItems) {
                    span = countColumns(candidates.getCandidate(candId + item), cellWidth);
                    if (span > maxColumns - column) {
                        break;
                    }
                    width = span * cellWidth;
                } else {
                    width = cellWidth;
                }
                // The last cell of each row is stretched to the right edge so truncation in the
                // cell divisions leaves no gap.
                if (column + span == columns) {
                    width = viewWidth - columnPadding - l;
                }

                if (itemRects.size() < totalSize) {
                    itemRects.add(new RectF());
                }
                ((RectF) itemRects.elementAt(row * columns + column)).set(l, t, l + width, t + cellHeight);

                if (backgroundItem != null) {
                    backgroundItem.setState(getItemState(item));
                    backgroundItem.setBounds((int) l, (int) t, (int) (l + width), (int) (t + cellHeight));
                    // checkDarkMode may return a different drawable, which then serves the
                    // remaining cells as well.
                    backgroundItem = DarkModeUtils.checkDarkMode(backgroundItem);
                    backgroundItem.draw(canvas);
                }

                if (item < pageItems) {
                    CharSequence text = candidates.getCandidate(candId + item);
                    boolean specialCand = isSpecialCandidate(candId + item);
                    float specialNoteWidth = specialCand ? footnoteSpacing : 0.0F;

                    if (text == null) {
                        continue;
                    }

                    // 符号字体由专门的画笔绘制
                    Paint symbolPaint = null;
                    // While the static instance reports that it is completing, symbol candidates
                    // may come with a dedicated paint, which then measures and draws the text
                    // instead of textPaint.
                    boolean symbolFont = SogouIME.instance != null && SogouIME.instance.isCompletingNow();
                    if (symbolFont) {
                        symbolPaint = SymbolFontUtil.getPaint(text, getResources().getDisplayMetrics().density);
                    }
                    boolean useSymbolPaint = symbolFont && symbolPaint != null;

                    float textWidth = useSymbolPaint ? symbolPaint.measureText(text, 0, text.length())
                            : textPaint.measureText(text, 0, text.length());
                    float allowedWidth = width - 2.0F * textOffsetX;
                    float backupSize = textPaint.getTextSize();
                    float size = useSymbolPaint ? symbolPaint.getTextSize() : textPaint.getTextSize();
                    float maxTextWidth = specialCand
                            ? allowedWidth - footnotePaint.measureText(footnote) - footnoteSpacing
                            : allowedWidth;
                    // Shrinks the font one unit at a time until the text fits, leaving room for
                    // the footnote and its spacing on special candidates; reaching size 0 stops
                    // the loop.
                    while (textWidth > maxTextWidth) {
                        size -= 1.0F;
                        if (size <= 0.0F) {
                            break;
                        }
                        if (useSymbolPaint) {
                            symbolPaint.setTextSize(size);
                            textWidth = symbolPaint.measureText(text, 0, text.length());
                            continue;
                        }
                        textPaint.setTextSize(size);
                        textWidth = textPaint.measureText(text, 0, text.length());
                    }

                    // The footnote spacing is part of the width being aligned, so special
                    // candidates shift left to make room for their footnote.
                    float alignOffset = 0.0F;
                    switch (textAlignment) {
                        case ALIGN_OPPOSITE:
                            alignOffset = allowedWidth - textWidth - specialNoteWidth;
                            break;
                        case ALIGN_CENTER:
                            alignOffset = (allowedWidth - textWidth - specialNoteWidth) / 2.0F;
                            break;
                        default:
                            break;
                    }

                    float textX = alignOffset + (textOffsetX + l);
                    if (useSymbolPaint) {
                        canvas.drawText(text, 0, text.length(), textX, t + textY, symbolPaint);
                    } else {
                        canvas.drawText(text, 0, text.length(), textX, t + textY, textPaint);
                    }

                    textPaint.setColor(DarkModeUtils.getDarkModeColor(normalColor));

                    // The footnote's right edge sits footnoteSpacing past the end of the text;
                    // RIGHT alignment is set only for this call because the paint is shared.
                    if (specialCand) {
                        footnotePaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(footnote, textX + textWidth + specialNoteWidth, t + footnoteY,
                                footnotePaint);
                        footnotePaint.setTextAlign(Paint.Align.LEFT);
                    }

                    // Undoes the shrink so the next item starts from the theme size.
                    textPaint.setTextSize(backupSize);
                }
                l = columnPadding + width + l;
                item++;
            }
            row++;
            t += rowPadding + cellHeight;
        }
        // While the guide runs, the cell rectangles are handed to the focus updater.
        if (focusPositionUpdater != null && Guide.isRunning) {
            focusPositionUpdater.updateFocusPosition(itemRects, 1);
        }
    }

    /**
     * Installs a new list and forces page layout to be recomputed; a null list leaves everything
     * as it was. A pending gesture selection is cancelled because its indices refer to the old
     * list.
     */
    private void setCandidates(CandidatesInfo newCandidates) {
        if (newCandidates == null) {
            return;
        }
        candidates = newCandidates;
        laidOutPage = -1;
        gestureHandler.cancelScroll();
    }

    public static void selectIndexFor(VerticalCandidateView that, int n) {
        that.selectIndex(n);
    }

    private static void log(String s) {
    }

    /**
     * Switches to page unless it is already shown, keeping the current page-relative selection.
     * The list must first accept the page through prepareIndex; the renderer is then given animate
     * and release and started. Returns true when the page was already current or the switch
     * happened, false otherwise. The renderer must exist, so initDrawing has to have run.
     */
    private boolean selectCandidate(boolean animate, boolean drawSelection,
            boolean release, int page) {
        if (candidates == null) {
            return false;
        }
        boolean result = false;
        if (page == currentPage) {
            result = true;
        } else if (candidates.prepareIndex(page, true)) {
            setCandidateSelection(page, selectedIndex, drawSelection);
            renderer.selectDirection(animate, release, this);
            renderer.startAnimation();
            result = true;
        }
        return result;
    }

    /**
     * Hit-tests a point against itemRects and returns -1 on a miss. In scroll mode only the
     * visible range is searched and the result is an absolute candidate index; in paged mode the
     * current page's items are searched and the result is page-relative. Edges are exclusive, so a
     * point exactly on a border hits nothing.
     */
    private int findItemAt(int x, int y) {
        int clickedItemIndex = -1;
        if (itemRects.size() == 0) {
            return clickedItemIndex;
        }
        int testIndex;

        if (canScrollVertical) {
            for (testIndex = firstVisible; testIndex <= lastVisible; testIndex++) {
                RectF rect = (RectF) itemRects.elementAt(testIndex);
                if (rect.left < x && rect.right > x && rect.top < y && rect.bottom > y) {
                    clickedItemIndex = testIndex;
                    return clickedItemIndex;
                }
            }
        } else {
            if (!candidates.hasSegment(currentPage)) {
                return clickedItemIndex;
            }

            int leftOffset =
                    (Integer) candidates.boundaries.get(currentPage);
            int end =
                    (Integer) candidates.boundaries.get(currentPage + 1);
            int rightOffset = end - leftOffset;
            // Fewer rectangles than items means this page has not been drawn yet, so no hit is
            // reported.
            if (itemRects.size() < rightOffset) {
                return clickedItemIndex;
            }

            for (testIndex = 0; testIndex < rightOffset; testIndex++) {

                RectF rect = (RectF) itemRects.elementAt(testIndex);
                if (rect.left < x && rect.right > x && rect.top < y && rect.bottom > y) {
                    clickedItemIndex = testIndex;
                    break;
                }
            }
        }
        return clickedItemIndex;
    }

    /** 绘制滚动或翻页 */
    private void drawScrollable(Canvas canvas) {
        // Scroll-mode drawing: paints the candidates between firstVisible and lastVisible,
        // updating that range from how the visible rectangle moved, asks for more candidates near
        // either end, refreshes the arrows at the top or bottom, and once the whole list is loaded
        // fills the empty part of the grid with blank cells. Text size, color, typeface and font
        // metrics are saved first because a themed style may replace them.
        if (!canScrollVertical) {
            return;
        }

        final int total = candidates.getTotalCount();

        float defaultTextSize = textPaint.getTextSize();
        int defaultTextColor = textPaint.getColor();
        Typeface defaultTypeface = textPaint.getTypeface();
        Paint.FontMetricsInt defaultFontMetrics = fontMetrics;
        textPaint.setColor(DarkModeUtils.getDarkModeColor(normalColor));
        // While a popup is showing and the static instance is not completing, the themed code-view
        // text style replaces the paint settings; it is read from cands.ini once and cached.
        if (SogouIME.instance != null && SogouIME.instance.isPopupShowing()
                && !SogouIME.instance.isCompletingNow()) {

            if (textStyle == null) {
                INIFile config = UserThemeManager.getInstance().getConfigFile("cands.ini");
                if (config != null) {
                    textStyle =
                            KeyPool.getTextStyle(config, "CandidateCodeView", "TEXT_STYLE", null);
                }
            }

            if (textStyle != null) {
                textPaint.setTextSize(textStyle.textSize);
                textPaint.setColor(textStyle.textColor);
                textPaint.setTypeface(textStyle.typeface);
                fontMetrics = textPaint.getFontMetricsInt();
            }
        }

        // Keeps the visible range inside the list, so with 10 candidates a lastVisible of 12
        // becomes 9.
        if (firstVisible < 0 || firstVisible > total) {
            firstVisible = 0;
        }

        if (lastVisible >= total) {
            lastVisible = total - 1;
        }

        // A finished layout has total + 1 entries in itemXs; with fewer, layout has not caught up
        // with the list and nothing is drawn.
        if (total >= itemXs.size()) {
            return;
        }

        final int top = scrollDrawRect.top;
        final int bottom = scrollDrawRect.bottom;
        final int previousTop = previousScrollDrawRect.top;
        final int previousBottom = previousScrollDrawRect.bottom;
        final int rows = this.rows;
        float textY =
                (itemHeight - (fontMetrics.bottom - fontMetrics.top)) / 2.0F - fontMetrics.top;
        float footnoteY = fontMetrics.top + textY - footnoteFontMetrics.top;
        Drawable backgroundItem = backgroundTheme;
        footnotePaint.setColor(DarkModeUtils.getDarkModeColor(normalColor));
        float defaultTextSize1 = textPaint.getTextSize();
        float textOffsetX = itemPadding + itemOffset;

        // Downward scroll: items whose row ends above the visible top are skipped and firstVisible
        // moves past them, and the loop stops at the first item starting below the visible bottom.
        if (bottom > previousBottom) { // 向下滚
            for (int m = firstVisible; m < total; m++) {
                float y = (Float) itemYs.get(m);
                float nextY = (Float) itemYs.get(m + 1);

                if (itemHeight + gapX + y < top) {
                    firstVisible++;
                    // 换页检查
                    if (firstVisible == total - candidates.pageSize) {
                        requestPageUpdate();
                    }
                    continue;
                }

                if (m == total - 1) {
                    lastVisible = m;
                }

                if (y > bottom) {
                    lastVisible = m - 1;
                    if (lastVisible > total - 1) {
                        lastVisible = total - 1;
                    }
                    break;
                }

                float x = (Float) itemXs.get(m);
                float width;
                // A cell runs to the next item's x minus the gap when that item shares its row,
                // and otherwise to the right edge, so the last cell of each row fills it.
                if (nextY == y) {
                    width = (Float) itemXs.get(m + 1) - (Float) itemXs.get(m) - gapX;
                } else {
                    width = viewWidth - gapX - x;
                }

                if (backgroundItem != null) {
                    backgroundItem.setState(getItemState(m));
                    backgroundItem.setBounds((int) x, (int) y, (int) (x + width),
                            (int) (itemHeight + y));
                    backgroundItem = DarkModeUtils.checkDarkMode(backgroundItem);
                    backgroundItem.draw(canvas);
                }

                CharSequence text = candidates.getCandidate(m);

                if (text != null) {
                    boolean special = isSpecialCandidate(m);
                    float specialNoteWidth = special ? footnoteSpacing : 0.0F;
                    float textWidth = textPaint.measureText(text, 0, text.length());
                    float allowedWidth = width - 2.0F * textOffsetX;
                    float maxTextWidth = special
                            ? allowedWidth - footnotePaint.measureText(footnote) - footnoteSpacing
                            : allowedWidth;
                    float backupSize = defaultTextSize1;
                    // Same shrink-to-fit as in drawPageItems, each item starting again from the
                    // size in effect at the start of the pass.
                    while (textWidth > maxTextWidth) {
                        backupSize -= 1.0F;
                        textPaint.setTextSize(backupSize);
                        textWidth = textPaint.measureText(text, 0, text.length());
                        if (backupSize == 0.0F) {
                            break;
                        }
                    }

                    float alignOffset = 0.0F;
                    switch (textAlignment) {
                        case ALIGN_OPPOSITE:
                            alignOffset = allowedWidth - textWidth - specialNoteWidth;
                            break;
                        case ALIGN_CENTER:
                            alignOffset = (allowedWidth - textWidth - specialNoteWidth) / 2.0F;
                            break;
                        default:
                            break;
                    }

                    float textX = alignOffset + (textOffsetX + x);

                    // Only the pressed selected item takes the highlight color.
                    if (m == selectedIndex && pressed) {
                        textPaint.setColor(DarkModeUtils.getDarkModeColor(selectedColor));
                    }
                    canvas.drawText(text, 0, text.length(), textX, y + textY, textPaint);

                    if (special) {
                        footnotePaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(footnote, textX + textWidth + specialNoteWidth, y
                                + footnoteY, footnotePaint);
                        footnotePaint.setTextAlign(Paint.Align.LEFT);
                    }

                    textPaint.setTextSize(defaultTextSize1);
                }
            }
        } else if (bottom < previousBottom) { // 向上滚
            // Upward scroll: walks back from lastVisible, dropping items that now start below the
            // visible bottom, and stops at the first item lying wholly above the visible top,
            // which puts firstVisible one past it.
            int last = lastVisible;

            for (int m = lastVisible; m >= 0; m--) { // 从末尾搜起
                float y = (Float) itemYs.get(m);
                float nextY = (Float) itemYs.get(m + 1);
                float rowHeight = itemHeight + gapX;

                if (y > bottom) {
                    lastVisible--;
                    continue;
                }

                if (rowHeight + y < top) {
                    firstVisible = m + 1;
                    // Near the first loaded candidate, the previous chunk is requested.
                    if (firstVisible <= total - candidates.candidates.size() - 1) {
                        requestPreviousPageUpdate();
                    }
                    break;
                }

                if (m == 0) {
                    firstVisible = m;
                }

                float x = (Float) itemXs.get(m);
                float width;
                if (nextY == y) {
                    width = (Float) itemXs.get(m + 1) - (Float) itemXs.get(m) - gapX;
                } else {
                    width = viewWidth - gapX - x;
                }

                if (backgroundItem != null) {
                    backgroundItem.setState(getItemState(m));
                    backgroundItem.setBounds((int) x, (int) y, (int) (x + width),
                            (int) (itemHeight + y));
                    backgroundItem = DarkModeUtils.checkDarkMode(backgroundItem);
                    backgroundItem.draw(canvas);
                }

                CharSequence text = candidates.getCandidate(m);

                if (text != null) {
                    boolean special = isSpecialCandidate(m);
                    float specialNoteWidth = special ? footnoteSpacing : 0.0F;
                    float textWidth = textPaint.measureText(text, 0, text.length());
                    float allowedWidth = width - 2.0F * textOffsetX;
                    float maxTextWidth = special
                            ? allowedWidth - footnotePaint.measureText(footnote) - footnoteSpacing
                            : allowedWidth;
                    float backupSize = defaultTextSize1;
                    while (textWidth > maxTextWidth) {
                        backupSize -= 1.0F;
                        textPaint.setTextSize(backupSize);
                        textWidth = textPaint.measureText(text, 0, text.length());
                        if (backupSize == 0.0F) {
                            break;
                        }
                    }

                    float alignOffset = 0.0F;
                    switch (textAlignment) {
                        case ALIGN_OPPOSITE:
                            alignOffset = allowedWidth - textWidth - specialNoteWidth;
                            break;
                        case ALIGN_CENTER:
                            alignOffset = (allowedWidth - textWidth - specialNoteWidth) / 2.0F;
                            break;
                        default:
                            break;
                    }

                    float textX = alignOffset + (textOffsetX + x);

                    if (m == selectedIndex && pressed) {
                        textPaint.setColor(DarkModeUtils.getDarkModeColor(selectedColor));
                    }

                    canvas.drawText(text, 0, text.length(), textX, y + textY, textPaint);

                    if (special) {
                        footnotePaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(footnote, textX + textWidth + specialNoteWidth, y
                                + footnoteY, footnotePaint);
                        footnotePaint.setTextAlign(Paint.Align.LEFT);
                    }

                    textPaint.setTextSize(defaultTextSize1);
                } else if (m == last) {
                    // A null text at the old last position shrinks the visible range by one.
                    lastVisible--;
                }
            }
        } else if (bottom == previousBottom) { // 没有滚动
            // No vertical movement: the current range is repainted as it stands.
            for (int m = firstVisible; m <= lastVisible; m++) {
                float y = (Float) itemYs.get(m);
                float nextY = (Float) itemYs.get(m + 1);
                float x = (Float) itemXs.get(m);
                float width;
                if (nextY == y) {
                    width = (Float) itemXs.get(m + 1) - (Float) itemXs.get(m) - gapX;
                } else {
                    width = viewWidth - gapX - x;
                }

                if (backgroundItem != null) {
                    backgroundItem.setState(getItemState(m));
                    backgroundItem.setBounds((int) x, (int) y, (int) (x + width),
                            (int) (itemHeight + y));
                    backgroundItem = DarkModeUtils.checkDarkMode(backgroundItem);
                    backgroundItem.draw(canvas);
                }

                CharSequence text = candidates.getCandidate(m);

                if (text != null) {
                    boolean special = isSpecialCandidate(m);
                    float specialNoteWidth = special ? footnoteSpacing : 0.0F;
                    float textWidth = textPaint.measureText(text, 0, text.length());
                    float allowedWidth = width - 2.0F * textOffsetX;
                    float maxTextWidth = special
                            ? allowedWidth - footnotePaint.measureText(footnote) - footnoteSpacing
                            : allowedWidth;
                    float backupSize = defaultTextSize1;
                    while (textWidth > maxTextWidth) {
                        backupSize -= 1.0F;
                        textPaint.setTextSize(backupSize);
                        textWidth = textPaint.measureText(text, 0, text.length());
                        if (backupSize == 0.0F) {
                            break;
                        }
                    }

                    float alignOffset = 0.0F;
                    switch (textAlignment) {
                        case ALIGN_OPPOSITE:
                            alignOffset = allowedWidth - textWidth - specialNoteWidth;
                            break;
                        case ALIGN_CENTER:
                            alignOffset = (allowedWidth - textWidth - specialNoteWidth) / 2.0F;
                            break;
                        default:
                            break;
                    }

                    float textX = alignOffset + (textOffsetX + x);

                    if (m == selectedIndex && pressed) {
                        textPaint.setColor(DarkModeUtils.getDarkModeColor(selectedColor));
                    }
                    canvas.drawText(text, 0, text.length(), textX, y + textY, textPaint);

                    if (special) {
                        footnotePaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(footnote, textX + textWidth + specialNoteWidth, y
                                + footnoteY, footnotePaint);
                        footnotePaint.setTextAlign(Paint.Align.LEFT);
                    }

                    textPaint.setTextSize(defaultTextSize1);
                }
            }
        }

        // A forced refresh happens once and is cleared; otherwise the arrows are refreshed only
        // when the visible rectangle touches the top or bottom now or touched it on the previous
        // pass, that is, when an end is reached or left.
        if (forceUpdateArrowStatus && arrowUpdater != null) {
            arrowUpdater.refresh();
            forceUpdateArrowStatus = false;
        } else if (arrowUpdater != null) { // 检查是否滚到顶部或底部
            arrowDirty = false;
            final int height = getMeasuredHeight();
            if (top == 0 || previousTop == 0 || bottom == height || previousBottom == height) {
                arrowDirty = true;
            }

            if (arrowDirty) {
                arrowUpdater.refresh();
                arrowDirty = false;
            }
        }

        // Blank filling happens only with the whole list loaded and the visible bottom below the
        // last item's top.
        if (candidates.isEndReached()) {
            float lastItemY = (Float) itemYs.get(total - 1);
            if (bottom > lastItemY) {
                int cells = maxColumns * rows;
                float endY = (Float) itemYs.get(total);

                // 用空白格子填满剩余的行
                if (cells > total) {
                    // This branch covers lists smaller than one screen of cells, for example 10
                    // candidates on 3 rows of 6 columns: whole blank rows are drawn below the last
                    // item, starting one row lower when the last item's row is already partly
                    // used.
                    int row = (int) (endY / itemHeight);

                    if (row < rows) {
                        int columns = maxColumns;
                        float endX = (Float) itemXs.get(total);
                        float previousY = (Float) itemYs.get(total - 1);
                        float previousX = (Float) itemXs.get(total - 1);
                        // Blank cells take the last item's width in columns, at least 1.
                        int span = (int) ((endY == previousY ? endX - previousX
                                : viewWidth - previousX - gapX) / (int) itemWidth);
                        if (span <= 0) {
                            span = 1;
                        }

                        float fillY;
                        if (endX > getPaddingLeft()) {
                            fillY = endY + (itemHeight + gapY);
                            row++;
                        } else {
                            fillY = endY;
                        }

                        for (; row < rows; row++) {
                            float fillX = getPaddingLeft();
                            for (int m = 0; m < columns; m += span) {
                                float fillWidth = itemWidth * span;

                                if (backgroundItem != null) {
                                    backgroundItem.setState(DrawableStates.STATE_ENABLED);
                                    backgroundItem.setBounds((int) fillX, (int) fillY,
                                            (int) (fillX + fillWidth),
                                            (int) (itemHeight + fillY));
                                    backgroundItem = DarkModeUtils.checkDarkMode(backgroundItem);
                                    backgroundItem.draw(canvas);
                                }
                                fillX += fillWidth + gapX;
                            }
                            fillY += itemHeight + gapY;
                        }

                        if (rows == 1) {
                            return;
                        }
                    }
                }

                // 填补最后一行横向的空白
                if ((int) lastItemY == (int) endY) {
                    // The last row is unfinished when the slot after the last item is on the same
                    // row. Blank cells of the last item's span are added, narrowed when they would
                    // overshoot: with 8 columns and a last item 3 wide, a 3-wide cell brings the
                    // count to 6 and a 2-wide cell to 8.
                    int columns = maxColumns;
                    float fillX = (Float) itemXs.get(total);
                    int filled = (int) ((fillX - (Float) itemXs.get(total - 1)) / (int) itemWidth);
                    if (filled <= 0) {
                        filled = 1;
                    }
                    int span = filled;

                    while (filled != columns) {
                        filled += span;
                        while (filled > columns) {
                            span--;
                            filled--;
                            if (span <= 1) {
                                break;
                            }
                        }

                        float fillWidth = span * itemWidth;

                        if (backgroundItem != null) {
                            backgroundItem.setState(DrawableStates.STATE_ENABLED);
                            backgroundItem.setBounds((int) fillX, (int) endY,
                                    (int) (fillX + fillWidth), (int) (itemHeight + endY));
                            backgroundItem = DarkModeUtils.checkDarkMode(backgroundItem);
                            backgroundItem.draw(canvas);
                        }

                        fillX += fillWidth + gapX;
                    }
                }
            }
            // Puts back the paint state saved at the start of the method.
            textPaint.setTextSize(defaultTextSize);
            textPaint.setColor(defaultTextColor);
            textPaint.setTypeface(defaultTypeface);

            fontMetrics = defaultFontMetrics;
        }
    }

    private void drawPageCells(Canvas canvas, int start) {
        drawPageItems(canvas, start, true);
    }

    /**
     * Draws the first screen of candidates before any scrolling, from candidate 0 on a maxColumns
     * grid of itemWidth by itemHeight cells. Each candidate spans the cells countColumnsAt gives
     * it; when the next candidate would not fit in the rest of the row, the current one stretches
     * to the right edge and the row ends. Once the list runs out, blank cells fill the rest of the
     * grid. It sets firstVisible to 0 and lastVisible to the last candidate drawn, and stores each
     * drawn candidate's rectangle at its own index.
     */
    private void drawGridCells(Canvas canvas, int cursor, boolean symbolView) {
        int candCount = candidates.getTotalCount();
        float textOffsetX = itemPadding + itemOffset;
        if (selectedIndex > candCount - 1) {
            selectedIndex = candCount - 1;
        }

        itemRects.removeAllElements();
        final int rows = this.rows;
        final int columns = maxColumns;

        // 编码或者候选字近似行高
        float textY = (itemHeight - (fontMetrics.bottom - fontMetrics.top)) / 2.0F - fontMetrics.top;
        float footnoteY = fontMetrics.top + textY - footnoteFontMetrics.top;

        final int totalSize = rows * columns;
        Drawable bgc = backgroundTheme;

        textPaint.setColor(DarkModeUtils.getDarkModeColor(normalColor));
        footnotePaint.setColor(DarkModeUtils.getDarkModeColor(normalColor));

        int rectIndex = 0;
        int candIndex = 0;
        firstVisible = 0;
        float textSizeDefault = textPaint.getTextSize();
        float y = getPaddingTop();
        int span = -1;
        for (int r = 0; r < rows; r++) {
            float x = getPaddingLeft();
            int used = 1;
            int m = 0;
            while (m < columns) {
                float cx = itemWidth;
                candidates.getCandidate(candIndex);

                // A span of -1 means no look-ahead was carried over, so it is counted here; past
                // the end of the list the last used width is reused for blank cells.
                if (span == -1 && candIndex < candCount) {
                    span = countColumnsAt(candidates.getCandidate(candIndex), itemWidth, candIndex);
                } else if (candIndex >= candCount) {
                    span = used;
                }
                if (span > 0) {
                    cx = itemWidth * span;
                }
                int nextSpan = -1;
                // Look-ahead: with 4 columns and spans 2 then 3, 0 + 2 + 3 exceeds 4, so the first
                // candidate stretches to the edge and uses all 4 columns; with spans 1 then 3 both
                // share the row.
                if (span < columns - m && candIndex < candCount - 1) {
                    nextSpan = countColumnsAt(candidates.getCandidate(candIndex + 1),
                            itemWidth, candIndex + 1);
                    if (m + span + nextSpan > columns) {
                        cx = viewWidth - gapX - x;
                        used = columns - m;
                    } else {
                        used = span;
                    }
                } else {
                    used = span;
                }

                if (itemRects.size() < totalSize) {
                    itemRects.add(new RectF());
                }

                ((RectF) itemRects.elementAt(rectIndex)).set(x, y, x + cx, itemHeight + y);

                if (bgc != null) {
                    bgc.setState(getItemState(candIndex));
                    bgc.setBounds((int) x, (int) y, (int) (x + cx), (int) (itemHeight + y));
                    bgc = DarkModeUtils.checkDarkMode(bgc);
                    bgc.draw(canvas);
                }

                if (candIndex < candCount) {
                    CharSequence cand = candidates.getCandidate(candIndex);

                    boolean specialCand = isSpecialCandidate(candIndex);
                    float specialNoteWidth = specialCand ? footnoteSpacing : 0.0F;
                    if (cand != null) {
                        float textWidth = textPaint.measureText(cand, 0, cand.length());
                        float allowedWidth = cx - 2.0F * textOffsetX;
                        float maxTextWidth = specialCand
                                ? allowedWidth - footnotePaint.measureText(footnote) - footnoteSpacing
                                : allowedWidth;
                        float backupSize = textSizeDefault;
                        while (textWidth > maxTextWidth) {
                            backupSize -= 1.0F;
                            textPaint.setTextSize(backupSize);
                            textWidth = textPaint.measureText(cand, 0, cand.length());
                            if (backupSize == 0.0F) {
                                break;
                            }
                        }

                        float alignOffset = 0.0F;
                        switch (textAlignment) {
                            case ALIGN_OPPOSITE:
                                alignOffset = allowedWidth - textWidth - specialNoteWidth;
                                break;
                            case ALIGN_CENTER:
                                alignOffset = (allowedWidth - textWidth - specialNoteWidth) / 2.0F;
                                break;
                            default:
                                break;
                        }
                        float textX = alignOffset + (textOffsetX + x);

                        if (candIndex == selectedIndex && pressed) {
                            textPaint.setColor(DarkModeUtils.getDarkModeColor(selectedColor));
                        }

                        canvas.drawText(cand, 0, cand.length(), textX, y + textY, textPaint);

                        textPaint.setColor(DarkModeUtils.getDarkModeColor(normalColor));

                        if (specialCand) {
                            footnotePaint.setTextAlign(Paint.Align.RIGHT);
                            canvas.drawText(footnote, textX + textWidth + specialNoteWidth, y
                                    + footnoteY, footnotePaint);
                            footnotePaint.setTextAlign(Paint.Align.LEFT);
                        }

                        textPaint.setTextSize(textSizeDefault);
                        candIndex++;
                        rectIndex++;
                        x = gapX + cx + x;
                    }
                } else {
                    x = gapX + cx + x;
                }
                m += used;
                // The next candidate's span, when already counted, carries into the next step; -1
                // forces a fresh count.
                span = nextSpan;
            }
            y += itemHeight + gapY;
        }
        lastVisible = candIndex - 1;
        if (focusPositionUpdater != null && Guide.isRunning) {
            focusPositionUpdater.updateFocusPosition(itemRects, 1);
        }
    }

    /**
     * Special candidates get the footnote. This requires the contact sign to be enabled, the list
     * not to disable it, text longer than one character, and the engine's dictionary type for the
     * candidate to be contacts.
     */
    private boolean isSpecialCandidate(int candIndex) {
        boolean special = false;
        if (getDrawContactSign() && !candidates.finished) {
            CharSequence text = candidates.getCandidate(candIndex);
            if (text != null && text.length() > 1) {
                // The engine is asked for the dictionary type by absolute index, on every measure
                // and every draw of the candidate.
                special = IMEInterface.getInstance(getContext()).getCandidateInfo(candIndex,
                        IMEInterface.IME_CAND_INFO_DICT_TYPE) == IMEInterface.IME_CAND_DICT_TYPE_CONTACTS;
            }
        }
        return special;
    }

    /**
     * 预置一个页面的所有安排。如果此页已作过预置，不花时间。
     * 
     * @param page
     *            要预置的页码
     * @return 安排成功返回true，否则false
     */
    private boolean ensurePageLoaded(int page) {
        if (page == laidOutPage) {
            return true;
        }

        // Before the view has a size no page can be laid out, so the page counts as not loaded.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return false;
        }

        // A row count of 0 or less is forced to 1 so the per-row divisions stay valid.
        if (rows <= 0) {
            rows = 1;
        }

        boolean loaded = true;
        // Style 3 packs wide candidates across cells and style 4 uses uniform rows; any other
        // style lays out nothing and still reports success.
        switch (index) {
            case 3:
                loaded = ensureColumnsLoaded(page);
                break;
            case 4:
                loaded = ensureRowsLoaded(page);
                break;
            default:
                break;
        }
        return loaded;
    }

    /** 估算某一页完整显示的列数 */
    private int countColumnsForPage(int start) {
        // Tries column counts from 2 upwards and returns the largest count at which every
        // candidate checked fits one cell of (viewWidth - (columns - 1) * gapX) / columns,
        // checking candidates from start up to start + rows * columns. A candidate that fails at
        // count c makes the result c - 1, so the minimum is 1, and if every count fits the result
        // is maxColumns. Reaching the end of the list stops the search at the count just checked.
        final int pageSize = candidates.getTotalCount();
        boolean lastPage = false;
        int columns = 2;
        int i = rows * 2 + start; // 检查两行的文字，大概。

        while (columns <= maxColumns) {
            float test = (viewWidth - (columns - 1) * gapX) / columns;
            if (i >= pageSize) {
                lastPage = true;
                i = pageSize;
            }

            for (int m = start; m < i; m++) {
                if (measureItemWidthAt(candidates.getCandidate(m), m) > test) {
                    return columns - 1;
                }
            }

            columns++;

            if (lastPage) {
                break;
            }

            i += rows;
        }
        return columns - 1;
    }

    /**
     * Appends page boundaries up to page for uniform rows: each page holds columns times rows
     * items, cut at the end of the list. With 20 candidates, 2 rows and 4 fixed columns,
     * boundaries [0] grow to [0, 8, 16, 20] for page 2. Nothing is recomputed when the page's end
     * is already known, and the result is always true. It reads the last boundary, so boundaries
     * must hold at least the start entry.
     */
    private boolean ensureRowsLoaded(int page) {
        if (candidates.boundaries.size() <= page + 1) {
            int pageLen = candidates.boundaries.size() - 1;
            final int size = candidates.getTotalCount();
            for (; pageLen <= page; pageLen++) {
                int begin = (Integer) candidates.boundaries.get(pageLen);
                int pageItems = (fixedColumns > 0 ? fixedColumns : countColumnsForPage(begin)) * rows;
                if (begin + pageItems > size) {
                    pageItems = size - begin;
                }
                candidates.boundaries.add(Integer.valueOf(pageItems + begin));
            }
            itemOffset = 0.0F;
            laidOutPage = page;
        }
        return true;
    }

    /**
     * Appends page boundaries up to page for the span layout: each row fills greedily, every
     * candidate taking countColumns cells of a maxColumns-wide grid, and a candidate that does not
     * fit in the rest of the row starts the next one. With 4 columns and spans 2, 1, 2, the first
     * row takes two candidates using 3 columns and the third opens row two. Afterwards
     * fixedColumns is set to maxColumns so drawing uses the same grid.
     */
    private boolean ensureColumnsLoaded(int page) {
        if (candidates.boundaries.size() <= page + 1) {
            int pageLen = candidates.boundaries.size() - 1;
            final int size = candidates.getTotalCount();
            float test = (viewWidth - (maxColumns - 1) * gapX) / maxColumns;

            for (; pageLen <= page; pageLen++) {
                int candId = (Integer) candidates.boundaries.get(pageLen);
                int pageItems = 0;

                for (int r = 0; r < rows && candId + pageItems < size; r++) {
                    int columns;
                    for (int m = 0; m < maxColumns && candId + pageItems < size; m += columns, pageItems++) {
                        columns = countColumns(candidates.getCandidate(candId + pageItems), test);
                        // The break comes before pageItems is incremented, so the candidate that
                        // did not fit is counted on the next row.
                        if (columns > maxColumns - m) {
                            break;
                        }
                    }
                }

                candidates.boundaries.add(Integer.valueOf(pageItems + candId));
            }

            fixedColumns = maxColumns;
            itemOffset = 0.0F;
            laidOutPage = page;
        }

        return true;
    }

    /**
     * Cell state: pressed-selected for the pressed selection, focused-selected for a shown
     * selection when the candidate id is 0 or 3, enabled otherwise; item must use the same
     * numbering as selectedIndex.
     */
    private int[] getItemState(int item) {
        int[] states = DrawableStates.STATE_ENABLED;
        if (selectedIndex == item) {
            if (pressed) {
                states = DrawableStates.STATE_PRESSED_SELECTED;
            } else if (showSelection && (position == 0 || position == 3)) {
                states = DrawableStates.STATE_FOCUSED_SELECTED;
            }
        }
        return states;
    }

    private void showPreview(int pressedIndex) {
        if (previewEnabled) {
            showPreviewPopup(pressedIndex);
        }
    }

    /**
     * Shows the candidate text, or its mapped user symbol, in a popup sized to the cell and
     * centered above it in screen coordinates. With a 60-pixel cell at x 100 and an 80-pixel
     * popup, the popup's left is 100 - 10 = 90 plus the view's screen x, and its bottom meets the
     * cell's top. The candidate index is the current page's start plus the item.
     */
    private void showPreviewPopup(int clickedItemIndex) {
        popup.cancelScheduled();
        final RectF rect = (RectF) itemRects.elementAt(clickedItemIndex);
        final int width = (int) (rect.right - rect.left);
        final int height = (int) (rect.bottom - rect.top);
        int i = ((Integer) candidates.boundaries.get(currentPage)).intValue() + clickedItemIndex;
        if (showUserSymbols) {
            popup.setPreviewText(mapToUserSymbol(i, candidates.getCandidate(i)));
        } else {
            popup.setPreviewText(candidates.getCandidate(
                    ((Integer) candidates.boundaries.get(currentPage)).intValue() + clickedItemIndex));
        }
        popup.updateSize(width, height);
        getLocationOnScreen(locationOnScreen);
        popupLocation[0] =
                (int) (rect.left - (popup.getWidth() - width) / 2) + locationOnScreen[0];
        popupLocation[1] = (int) rect.top + locationOnScreen[1] - popup.getHeight();
        popup.dismiss();
        if (!popup.isShowing())
            popup.showAt(0L, popupLocation);
        else
            popup.updatePosition(0L, popupLocation, -1, -1);
    }

    /**
     * Scroll callbacks that need no work here.
     */
    public void onScrollStarted() {
    }

    public void onScrollStopped() {
    }

    /**
     * Without a list there is nothing further, so it counts as the last page.
     */
    public boolean isLastPage() {
        return candidates == null || candidates.isEndReached();
    }

    /**
     * Candidate id 2 marks the symbol view.
     */
    public boolean isSymbolView() {
        return this.position == 2;
    }

    /**
     * For a first visible row cut by the visible top, returns how far the row reaches above that
     * top when scrollDown is set, or below it otherwise; -1 when the row is not cut or no layout
     * exists. With a row at y 40, 50 high, no gap and the top at 60, the results are 20 and 30.
     */
    public float getScrollOffset(float y, boolean scrollDown) {
        if (candidates == null) {
            return -1F;
        }

        if (itemYs.size() <= firstVisible) {
            return -1F;
        }

        float y1 = (Float) itemYs.get(firstVisible);
        float rowBottom = itemHeight + y1 + gapY;

        if (scrollDown) {
            if (y1 < scrollDrawRect.top && rowBottom > scrollDrawRect.top) {
                return scrollDrawRect.top - (Float) itemYs.get(firstVisible);
            }
        } else {
            if (y1 < scrollDrawRect.top && (int) rowBottom > scrollDrawRect.top) {
                return rowBottom - scrollDrawRect.top;
            }
        }

        return -1F;
    }

    /**
     * Returns the user symbol at index only if index lies within both lists and symbols holds
     * exactly this text there; otherwise null. With 10 symbols and 8 user symbols, indices 0 to 7
     * qualify.
     */
    public CharSequence mapToUserSymbol(int index, CharSequence symbol) {
        CharSequence uSymbol = null;
        if (null != userSymbols && null != symbols) {
            int userSymbolsSize = symbols.size();
            int symbolSize = userSymbolsSize;
            if (userSymbolsSize > userSymbols.size())
                symbolSize = userSymbols.size();
            if (index >= 0 && index < symbolSize) {
                if (((CharSequence) symbols.get(index)).equals(symbol)) {
                    uSymbol = (CharSequence) userSymbols.get(index);
                }
            }
        }
        return uSymbol;
    }

    /**
     * Drops theme drawables and scroll layout positions and releases the drawing objects;
     * initDrawing is needed before paged drawing resumes, and cell backgrounds stay off until
     * setTheme runs again.
     */
    public void reset() {
        backgroundTheme = null;
        backgroundScroll = null;
        setBackgroundDrawable(null);
        popup.clearBackground();
        if (itemXs != null)
            itemXs.clear();
        if (itemYs != null)
            itemYs.clear();
        releaseDrawing();
    }

    /**
     * Re-renders the current page into the renderer's buffer: the dirty bounds are cleared to
     * transparent, the selection is resolved to the page that holds it, the page is drawn in the
     * layout style, and the dirty state is reset so following frames reuse the buffer until
     * invalidateLayout marks it again.
     */
    protected void drawCacheBitmap(Bitmap buffer) {
        if (buffer == null || this.canvas == null) {
            return;
        }

        final Canvas canvas = this.canvas;
        canvas.setBitmap(buffer);
        // REPLACE clips to just the dirty region, discarding any clip left on the reused canvas.
        canvas.clipRect(bounds, Region.Op.REPLACE);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        if (candidates == null || candidates.isEmpty()) {
            return;
        }
        // The selection can overflow into a later page, so currentPage follows laidOutPage after
        // this call.
        selectedIndex = moveSelectionBy(currentPage, selectedIndex);
        if (laidOutPage == -1) {
            return;
        }

        currentPage = laidOutPage;
        notifySelectionChanged();

        switch (index) {
            case 3:
                drawPageCells(canvas, currentPage);
                break;
            case 4:
                drawPage(canvas, currentPage);
                break;
            default:
                break;
        }

        // Arrows are refreshed here only when the page resolution changed pages.
        if (arrowUpdater != null && arrowDirty) {
            arrowUpdater.refresh();
            arrowDirty = false;
        }

        highlighted = false;
        bounds.setEmpty();
    }

    /**
     * Scroll-mode entry from onDraw: before the first scroll the grid is drawn from the top by
     * drawGridCells and the arrows refreshed; afterwards drawScrollable paints the visible range.
     * Styles other than 3 and 4 draw nothing.
     */
    protected void onDrawCandidates(Canvas canvas) {

        if (canvas == null) {
            return;
        }

        if (candidates == null || candidates.isEmpty()) {
            return;
        }

        if (hasScrolled) {
            switch (index) {
                case 3:
                case 4:
                    drawScrollable(canvas);
                    break;
                default:
                    break;
            }
        } else {
            notifySelectionChanged();
            switch (index) {
                case 3:
                case 4:
                    drawGridCells(canvas, currentPage, false);
                    break;
                default:
                    break;
            }
            if (arrowUpdater != null) {
                arrowUpdater.refresh();
                arrowDirty = false;
            }
        }
    }

    /**
     * Shows a new list with the selection on the first page. Scroll mode rebuilds the scroll
     * layout; paged mode drops running page animations, so the renderer must exist. With show true
     * the reported index starts at 0, so an initial selection at index 0 is not reported.
     */
    public void showCandidates(CandidatesInfo info, int selection, boolean show) {
        if (info != null) {
            setCandidates(info);
            if (canScrollVertical) {
                layoutScrollContent();
            } else {
                renderer.clearAnimations();
            }
            lastReportedIndex = show ? 0 : -1;
            setPageAndSelect(selection, show);
            invalidateLayout();
        }
    }

    public void showCandidatesAtStart(CandidatesInfo info, boolean show) {
        showCandidates(info, 0, show);
    }

    /**
     * Moves back pageStep pages, keeping the page-relative selection.
     */
    public final boolean movePrevious(boolean animate, boolean drawSelection) {
        return selectCandidate(animate, drawSelection, false,
                currentPage - pageStep);
    }

    public final boolean moveToFirst(boolean animate, boolean drawSelection, boolean release) {
        return selectCandidate(animate, drawSelection, release, 0);
    }

    public boolean getDrawContactSign() {
        return drawContactSign;
    }

    /**
     * Moves forward pageStep pages only when a next page exists.
     */
    public final boolean moveNext(boolean animate, boolean drawSelection) {
        if (hasNextPage()) {
            return selectCandidate(animate, drawSelection, true, currentPage
                    + pageStep);
        } else {
            return false;
        }
    }

    /**
     * Resolving the last candidate from page 0 lays out every page; the last page is then
     * boundaries.size() - 2 because the final entry is the end index, so [0, 8, 16, 20] gives page
     * 2.
     */
    public final boolean moveToLast(boolean animate, boolean drawSelection, boolean release) {
        moveSelectionBy(0, candidates.candidates.size() - 1);
        return selectCandidate(animate, drawSelection, release,
                candidates.boundaries.size() - 2);
    }

    public int getHeightFraction() {
        return this.heightFraction;
    }

    public void updateArrows(boolean left, boolean right) {
        if (arrowUpdater != null) {
            arrowUpdater.setArrowStates(left, right);
        }
    }

    public int getHeightFractionLandscape() {
        return this.heightFractionLandscape;
    }

    /**
     * In paged mode the whole view is marked dirty and highlighted is set so onDraw re-renders the
     * buffer; scroll mode draws directly and only needs invalidate.
     */
    public void invalidateLayout() {
        if (!canScrollVertical) {
            bounds.union(0, 0, getWidth(), getHeight());
            highlighted = true;
        }
        invalidate();
    }

    public boolean isShowingUserSymbols() {
        return showUserSymbols;
    }

    public void dismissPreview() {
        popup.showOrDismiss(0L);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Creates the buffer canvas, dirty bounds and page renderer that paged drawing and page moves
     * rely on.
     */
    public void initDrawing() {
        this.bounds = new Rect();
        this.canvas = new Canvas();
        this.renderer = new PushAnimationHelper(getContext());
        this.renderer.setTag("CandidateView::" + label);
    }

    /**
     * Frees the drawing objects; onDraw then skips paged drawing until initDrawing runs again.
     */
    public void releaseDrawing() {
        this.canvas = null;
        this.bounds = null;
        if (renderer != null)
            renderer.reset();
        this.renderer = null;
    }

    /**
     * Moves forward with animation, wrapping to the first page when circular and no move happened.
     */
    public void scrollNext() {
        if (hasNextPage()) {
            if (!moveNext(true, showSelection) && pageCircular)
                moveToFirst(true, showSelection, true);
        } else if (pageCircular)
            moveToFirst(true, showSelection, true);
    }

    /**
     * Moves back with animation, or wraps to the last page when circular.
     */
    public void scrollNextPage() {
        if (hasPreviousPage())
            movePrevious(true, showSelection);
        else if (pageCircular)
            moveToLast(true, showSelection, false);
    }

    /**
     * Moves forward without animation, wrapping to the first page when circular and no move
     * happened.
     */
    public void scrollPrevious() {
        if (hasNextPage()) {
            if (!moveNext(false, showSelection) && pageCircular)
                moveToFirst(false, showSelection, true);
        } else {
            if (pageCircular)
                moveToFirst(false, showSelection, true);
        }
    }

    /**
     * Moves back without animation, or wraps to the last page when circular.
     */
    public void scrollPreviousPage() {
        if (hasPreviousPage())
            movePrevious(false, showSelection);
        else if (pageCircular)
            moveToLast(false, showSelection, false);
    }

    /**
     * Absolute index of the selection, page start plus page-relative selection: page start 8 and
     * selection 2 give 10. It is 0 with no list, a page with no boundary entry, or selection -1.
     */
    public int getSelectionOffset() {
        int index = 0;
        if (candidates != null && currentPage < candidates.boundaries.size()
                && selectedIndex != -1) {
            index = (Integer) candidates.boundaries.get(currentPage) + selectedIndex;
        }
        return index;
    }

    /**
     * Animation callbacks with nothing to do.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Scroll mode draws straight onto the canvas. Paged mode re-renders the buffer only when
     * marked dirty, then lets the renderer composite it; while the renderer reports more frames,
     * invalidate keeps the animation running.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (canScrollVertical) {
            onDrawCandidates(canvas);
        } else if (renderer != null) {
            if (highlighted) {
                drawCacheBitmap(renderer.nextBuffer(true));
            }
            if (renderer.draw(canvas)) {
                invalidate();
            }
        }
    }

    /**
     * Measures the content area and cell size, and in scroll mode once scrolling has started also
     * lays candidates out into itemXs, itemYs and itemRects and returns the full grid height.
     * Layout is incremental: a newly fetched chunk is placed after the positions already stored.
     * The height is the y below the last row, at least the given height, and pendingUpdate is
     * cleared so another fetch can start.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);

        if (w != 0 && viewWidth != w) {
            viewWidth = w - getPaddingLeft() - getPaddingRight();
        }
        if (h != 0 && viewHeight != h) {
            viewHeight = h - getPaddingTop() - getPaddingBottom();
            itemHeight = (float) (viewHeight - (rows - 1) * gapY) / rows;
        }
        itemWidth = (float) (viewWidth - (maxColumns - 1) * gapX) / maxColumns;

        // Outside the scrolled grid, the given size is used as it is.
        if (candidates == null || !hasScrolled || !canScrollVertical) {
            setMeasuredDimension(w, h);
            measuredWidth = w;
            measuredHeight = h;

            pendingUpdate = false;
            return;
        }

        final int total = candidates.getTotalCount();
        if (total == 0 || itemXs.size() == 0) {
            setMeasuredDimension(w, h);
            measuredWidth = w;
            measuredHeight = h;

            pendingUpdate = false;
            return;
        }
        // 全部候选已经布局过，不用再布局
        if (itemYs.size() > total) {
            // All candidates are placed already: when the slot after the last item is still on its
            // row, one more row is added, so 50-pixel rows with no gap and both at y 100 give a
            // height of 150.
            float indexY = (Float) itemYs.get(total);
            if ((int) indexY == (int) ((Float) itemYs.get(total - 1)).floatValue()) {
                indexY = itemHeight + gapY + indexY;
            }
            if (indexY < h) {
                indexY = h;
            }

            setMeasuredDimension(w, (int) indexY);
            measuredWidth = w;
            measuredHeight = (int) indexY;

            pendingUpdate = false;
            return;
        }

        float lastX = getPaddingLeft();
        float lastY = getPaddingTop();

        final int columns = maxColumns;
        final int pageSize = candidates.pageSize;
        final int offset = candidates.getOffset();

        // 新加载的一页的起始候选位置
        int start;
        // After a chunk was appended at a non-zero offset, layout resumes at its first candidate,
        // total - pageSize; otherwise the whole list is laid out from 0.
        if (total >= pageSize && offset > 0) {
            start = total - pageSize;
        } else {
            start = 0;
        }

        if (itemXs.size() > start) {
            lastX = (Float) itemXs.get(start);
        }
        if (itemYs.size() > start) {
            lastY = (Float) itemYs.get(start);
        }

        int lastCang;
        // lastCang is the column span of the candidate just before start: its distance to the
        // start position, or to the right edge if its row wrapped, divided by itemWidth.
        if (start > 0) {
            float prevY = (Float) itemYs.get(start - 1);
            float prevX = (Float) itemXs.get(start - 1);
            lastCang = (int) ((lastY == prevY ? lastX - prevX : viewWidth - prevX - gapX) / itemWidth);
        } else {
            lastCang = 0;
        }

        // Single-column packing: with 4 columns, items at columns 0 to 2 advance along the row and
        // the item at column 3 wraps the next one onto a new row.
        if (lastCang == 1) { // 一个字一个字的排法
            int cang = (int) (lastX / itemWidth);
            float w1 = itemWidth;
            for (int m = start; m < total; m++) {
                if (1 < columns - cang) {
                    cang++;

                    if (itemRects.size() > m) {
                        ((RectF) itemRects.elementAt(m)).set(lastX, lastY, lastX + w1, itemHeight + lastY);
                    } else {
                        itemRects.add(new RectF());
                        ((RectF) itemRects.elementAt(m)).set(lastX, lastY, lastX + w1, itemHeight + lastY);
                    }

                    lastX = gapX + w1 + lastX;
                    if (itemXs.size() > m + 1) {
                        itemXs.setElementAt(lastX, m + 1);
                    } else {
                        itemXs.add(Float.valueOf(lastX));
                    }
                    if (itemYs.size() > m + 1) {
                        itemYs.setElementAt(lastY, m + 1);
                    } else {
                        itemYs.add(Float.valueOf(lastY));
                    }
                } else {
                    if (itemRects.size() > m) {
                        ((RectF) itemRects.elementAt(m)).set(lastX, lastY, lastX + w1, itemHeight + lastY);
                    } else {
                        itemRects.add(new RectF());
                        ((RectF) itemRects.elementAt(m)).set(lastX, lastY, lastX + w1, itemHeight + lastY);
                    }

                    lastX = getPaddingLeft();
                    lastY += itemHeight + gapY;
                    cang = 0;

                    if (itemXs.size() > m + 1) {
                        itemXs.setElementAt(lastX, m + 1);
                    } else {
                        itemXs.add(Float.valueOf(lastX));
                    }
                    if (itemYs.size() > m + 1) {
                        itemYs.setElementAt(lastY, m + 1);
                    } else {
                        itemYs.add(Float.valueOf(lastY));
                    }
                }
            }
        } else if (columns <= 2 || columns % 2 != 0) {
            // Span packing for two or fewer, or an odd number of, columns: each candidate takes
            // its countColumnsAt span, with the next candidate's span looked ahead, and when the
            // next one would not fit in the rest of the row the current one stretches to the right
            // edge and the row ends.
            int candsCang = -1;
            int currColumn = 0;
            int c = 0;
            for (int m = start; m < total; m++) {
                CharSequence cand = candidates.getCandidate(m);

                if (cand == null) {
                    continue;
                }

                // -1 means no look-ahead survived from the previous step, so the span is counted
                // now.
                if (candsCang == -1) {
                    c = countColumnsAt(cand, itemWidth, m);
                } else if (candsCang > 0) {
                    c = candsCang;
                }
                float w1 = itemWidth * c;
                if (c < columns - currColumn && m < total - 1) {
                    CharSequence nextCand = candidates.getCandidate(m + 1);
                    if (nextCand == null) {
                        candsCang = -1;
                    } else {
                        candsCang = countColumnsAt(nextCand, itemWidth, m);
                        if (currColumn + c + candsCang > columns) {
                            float fill = viewWidth - gapX - lastX;
                            if (itemRects.size() > m) {
                                ((RectF) itemRects.elementAt(m)).set(lastX, lastY, fill + lastX,
                                        itemHeight + lastY);
                            } else {
                                itemRects.add(new RectF());
                                ((RectF) itemRects.elementAt(m)).set(lastX, lastY, fill + lastX,
                                        itemHeight + lastY);
                            }

                            lastX = getPaddingLeft();
                            lastY += itemHeight + gapY;
                            currColumn = 0;

                            if (itemXs.size() > m + 1) {
                                itemXs.setElementAt(lastX, m + 1);
                            } else {
                                itemXs.add(Float.valueOf(lastX));
                            }
                            if (itemYs.size() > m + 1) {
                                itemYs.setElementAt(lastY, m + 1);
                            } else {
                                itemYs.add(Float.valueOf(lastY));
                            }
                        } else {
                            currColumn += c;

                            if (itemRects.size() > m) {
                                ((RectF) itemRects.elementAt(m)).set(lastX, lastY, lastX + w1,
                                        itemHeight + lastY);
                            } else {
                                itemRects.add(new RectF());
                                ((RectF) itemRects.elementAt(m)).set(lastX, lastY, lastX + w1,
                                        itemHeight + lastY);
                            }

                            lastX = gapX + w1 + lastX;
                            if (itemXs.size() > m + 1) {
                                itemXs.setElementAt(lastX, m + 1);
                            } else {
                                itemXs.add(Float.valueOf(lastX));
                            }
                            if (itemYs.size() > m + 1) {
                                itemYs.setElementAt(lastY, m + 1);
                            } else {
                                itemYs.add(Float.valueOf(lastY));
                            }
                        }
                    }
                } else if (m == total - 1) {
                    // The last candidate stays on its row when it fits; otherwise it is placed and
                    // the row is closed.
                    if (c < columns - currColumn) {
                        currColumn += c;

                        if (itemRects.size() > m) {
                            ((RectF) itemRects.elementAt(m)).set(lastX, lastY, lastX + w1,
                                    itemHeight + lastY);
                        } else {
                            itemRects.add(new RectF());
                            ((RectF) itemRects.elementAt(m)).set(lastX, lastY, lastX + w1,
                                    itemHeight + lastY);
                        }

                        lastX = gapX + w1 + lastX;
                        if (itemXs.size() > m + 1) {
                            itemXs.setElementAt(lastX, m + 1);
                        } else {
                            itemXs.add(Float.valueOf(lastX));
                        }
                        if (itemYs.size() > m + 1) {
                            itemYs.setElementAt(lastY, m + 1);
                        } else {
                            itemYs.add(Float.valueOf(lastY));
                        }
                        candsCang = -1;
                    } else {
                        if (itemRects.size() > m) {
                            ((RectF) itemRects.elementAt(m)).set(lastX, lastY, lastX + w1,
                                    itemHeight + lastY);
                        } else {
                            itemRects.add(new RectF());
                            ((RectF) itemRects.elementAt(m)).set(lastX, lastY, lastX + w1,
                                    itemHeight + lastY);
                        }

                        lastX = getPaddingLeft();
                        lastY += itemHeight + gapY;

                        if (itemXs.size() > m + 1) {
                            itemXs.setElementAt(lastX, m + 1);
                        } else {
                            itemXs.add(Float.valueOf(lastX));
                        }
                        if (itemYs.size() > m + 1) {
                            itemYs.setElementAt(lastY, m + 1);
                        } else {
                            itemYs.add(Float.valueOf(lastY));
                        }
                        currColumn = 0;
                        candsCang = -1;
                    }
                } else if (c >= columns - currColumn) {
                    // A candidate that fills or overruns the rest of the row is placed and the row
                    // ends.
                    if (itemRects.size() > m) {
                        ((RectF) itemRects.elementAt(m)).set(lastX, lastY, lastX + w1,
                                itemHeight + lastY);
                    } else {
                        itemRects.add(new RectF());
                        ((RectF) itemRects.elementAt(m)).set(lastX, lastY, lastX + w1,
                                itemHeight + lastY);
                    }

                    lastX = getPaddingLeft();
                    lastY += itemHeight + gapY;

                    if (itemXs.size() > m + 1) {
                        itemXs.setElementAt(lastX, m + 1);
                    } else {
                        itemXs.add(Float.valueOf(lastX));
                    }
                    if (itemYs.size() > m + 1) {
                        itemYs.setElementAt(lastY, m + 1);
                    } else {
                        itemYs.add(Float.valueOf(lastY));
                    }
                    currColumn = 0;
                    candsCang = -1;
                } else {
                    candsCang = -1;
                }
            }
        } else { // 大于两列并且是偶数：每个候选占 1 列、半行或整行
            // Even column counts above two snap every span to 1, half a row or a whole row: with 8
            // columns, spans 2 and 3 become 4, spans 5 to 7 become 8, and 1 and 4 stay. sequence
            // is a look-ahead window of up to columns snapped spans, with -1 marking empty slots.
            int[] vals = new int[] {
                    1, columns / 2, columns
            };
            int[] sequence = new int[columns];

            for (int n = 0; n < sequence.length; n++) {
                sequence[n] = -1;
            }

            int m = start;
            // Resuming mid-row, the row is laid out again from its start: a wider previous item is
            // taken as the first half of the row and one step is backed up; otherwise the earlier
            // single-column items on the row are backed over and preset as 1.
            if (m > 0 && lastX > getPaddingLeft()) {
                // 从本行行首重新排，避免留白
                if ((int) (((Float) itemXs.get(m) - (Float) itemXs.get(m - 1)) / itemWidth) > vals[0]) {
                    sequence[0] = vals[1];
                    m--;
                } else {
                    int p = 0;
                    for (int n = m - 1; n > 0; n--) {
                        if (((Float) itemYs.get(n)).floatValue() == lastY) {
                            m--;
                            sequence[p] = vals[0];
                            p++;
                            if (p > columns) {
                                break;
                            }
                        }
                    }
                }
                lastX = (Float) itemXs.get(m);
                lastY = (Float) itemYs.get(m);
            }

            while (m < total) {
                // Empty slots are filled by counting the spans of the candidates that follow.
                for (int n = 0; n < sequence.length; n++) {
                    if (sequence[n] < 0) {
                        CharSequence cand = candidates.getCandidate(m + n);
                        if (cand == null) {
                            sequence[n] = -1;
                        } else {
                            int c = countColumnsAt(cand, itemWidth, m + n);
                            if (c > vals[0] && c < vals[1]) {
                                c = vals[1];
                            } else if (c > vals[1]) {
                                c = vals[2];
                            }
                            sequence[n] = c;
                        }
                    }
                }

                // The window is scanned for the first decision. Single-column items add up; a full
                // row of them is placed and the row wrapped, and at the end of the list whatever
                // has been collected is placed on the current row.
                int accum = 0;
                for (int n = 0; n < sequence.length; n++) {
                    int c = sequence[n];
                    if (c < 0) {
                        continue;
                    }
                    if (c == vals[0]) {
                        if (accum + c >= columns) {
                            if (n == columns - 1) {
                                for (int q = 0; q <= n; q++) {
                                    float w1 = sequence[q] * itemWidth;
                                    sequence[q] = -1;
                                    if (itemRects.size() > m + q) {
                                        ((RectF) itemRects.elementAt(m + q)).set(lastX, lastY, lastX + w1,
                                                itemHeight + lastY);
                                    } else {
                                        itemRects.add(new RectF());
                                        ((RectF) itemRects.elementAt(m + q)).set(lastX, lastY, lastX + w1,
                                                itemHeight + lastY);
                                    }
                                    if (q != n) {
                                        lastX = gapX + w1 + lastX;
                                    } else {
                                        lastX = getPaddingLeft();
                                        lastY = itemHeight + gapY + lastY;
                                    }
                                    if (itemXs.size() > m + q + 1) {
                                        itemXs.setElementAt(lastX, m + q + 1);
                                    } else {
                                        itemXs.add(Float.valueOf(lastX));
                                    }
                                    if (itemYs.size() > m + q + 1) {
                                        itemYs.setElementAt(lastY, m + q + 1);
                                    } else {
                                        itemYs.add(Float.valueOf(lastY));
                                    }
                                }
                                m += columns;
                                break;
                            }
                        } else {
                            accum += c;
                            if (m + n == total - 1) {
                                for (int q = 0; q <= n; q++) {
                                    float w1 = sequence[q] * itemWidth;
                                    if (itemRects.size() > m + q) {
                                        ((RectF) itemRects.elementAt(m + q)).set(lastX, lastY, lastX + w1,
                                                itemHeight + lastY);
                                    } else {
                                        itemRects.add(new RectF());
                                        ((RectF) itemRects.elementAt(m + q)).set(lastX, lastY, lastX + w1,
                                                itemHeight + lastY);
                                    }
                                    lastX += gapX + w1;
                                    if (itemXs.size() > m + q + 1) {
                                        itemXs.setElementAt(lastX, m + q + 1);
                                    } else {
                                        itemXs.add(Float.valueOf(lastX));
                                    }
                                    if (itemYs.size() > m + q + 1) {
                                        itemYs.setElementAt(lastY, m + q + 1);
                                    } else {
                                        itemYs.add(Float.valueOf(lastY));
                                    }
                                }
                                m += n + 1;
                                break;
                            }
                        }
                    } else if (c == vals[1]) {
                        // A half-row item after others turns the items before it into halves,
                        // places the first two window entries as a row of two halves, and shifts
                        // the window by two: with 8 columns and spans 1 then 4, both items become
                        // 4 wide and share a row.
                        if (n != 0) {
                            for (int q = 0; q < n; q++) {
                                sequence[q] = c;
                            }
                            for (int q = 0; q <= 1; q++) {
                                float w1 = sequence[q] * itemWidth;
                                if (itemRects.size() > m + q) {
                                    ((RectF) itemRects.elementAt(m + q)).set(lastX, lastY, lastX + w1,
                                            itemHeight + lastY);
                                } else {
                                    itemRects.add(new RectF());
                                    ((RectF) itemRects.elementAt(m + q)).set(lastX, lastY, lastX + w1,
                                            itemHeight + lastY);
                                }
                                if (q != 1) {
                                    lastX = gapX + w1 + lastX;
                                } else {
                                    lastX = getPaddingLeft();
                                    lastY = itemHeight + gapY + lastY;
                                }
                                if (itemXs.size() > m + q + 1) {
                                    itemXs.setElementAt(lastX, m + q + 1);
                                } else {
                                    itemXs.add(Float.valueOf(lastX));
                                }
                                if (itemYs.size() > m + q + 1) {
                                    itemYs.setElementAt(lastY, m + q + 1);
                                } else {
                                    itemYs.add(Float.valueOf(lastY));
                                }
                            }
                            m += 2;
                            for (int q = 0; q < columns - 2; q++) {
                                sequence[q] = sequence[q + 2];
                            }
                            sequence[columns - 2] = -1;
                            sequence[columns - 1] = -1;
                            break;
                        }
                        // A half-row item at the end of the list is placed alone; otherwise the
                        // item after it is raised to a half so the two pair up.
                        if (m == total - 1) {
                            float w1 = c * itemWidth;
                            if (itemRects.size() > m) {
                                ((RectF) itemRects.elementAt(m)).set(lastX, lastY, lastX + w1,
                                        itemHeight + lastY);
                            } else {
                                itemRects.add(new RectF());
                                ((RectF) itemRects.elementAt(m)).set(lastX, lastY, lastX + w1,
                                        itemHeight + lastY);
                            }
                            lastX += gapX + w1;
                            if (itemXs.size() > m + 1) {
                                itemXs.setElementAt(lastX, m + 1);
                            } else {
                                itemXs.add(Float.valueOf(lastX));
                            }
                            if (itemYs.size() > m + 1) {
                                itemYs.setElementAt(lastY, m + 1);
                            } else {
                                itemYs.add(Float.valueOf(lastY));
                            }
                            m++;
                            break;
                        }
                        if (sequence[1] < c) {
                            sequence[1] = c;
                        }
                    } else if (c == vals[2]) {
                        // A full-row item at the head of the window takes the whole row and the
                        // window shifts by one. Further in, it reshapes the items before it: at an
                        // even position they become halves, right after the first item that item
                        // becomes a full row, and at other odd positions the item just before it
                        // becomes a full row and earlier ones halves; the scan then starts over.
                        if (n % 2 == 0) {
                            if (n == 0) {
                                float w1 = c * itemWidth;
                                if (itemRects.size() > m) {
                                    ((RectF) itemRects.elementAt(m)).set(lastX, lastY, w1 + lastX,
                                            itemHeight + lastY);
                                } else {
                                    itemRects.add(new RectF());
                                    ((RectF) itemRects.elementAt(m)).set(lastX, lastY, w1 + lastX,
                                            itemHeight + lastY);
                                }
                                lastX = getPaddingLeft();
                                lastY += itemHeight + gapY;
                                if (itemXs.size() > m + 1) {
                                    itemXs.setElementAt(lastX, m + 1);
                                } else {
                                    itemXs.add(Float.valueOf(lastX));
                                }
                                if (itemYs.size() > m + 1) {
                                    itemYs.setElementAt(lastY, m + 1);
                                } else {
                                    itemYs.add(Float.valueOf(lastY));
                                }
                                m++;
                                for (int q = 0; q < columns - 1; q++) {
                                    sequence[q] = sequence[q + 1];
                                }
                                sequence[columns - 1] = -1;
                                break;
                            }
                            for (int q = 0; q < n; q++) {
                                sequence[q] = vals[1];
                            }
                            break;
                        }
                        if (n == 1) {
                            sequence[0] = c;
                            break;
                        }
                        sequence[n - 1] = vals[2];
                        for (int q = 0; q < n - 1; q++) {
                            sequence[q] = vals[1];
                        }
                        break;
                    }
                }
            }
        }

        // The final height gains one more row when the slot after the last item shares its row,
        // and is raised to at least the given height.
        if ((int) ((Float) itemYs.get(total)).floatValue() == (int) ((Float) itemYs.get(total - 1)).floatValue()) {
            lastY = itemHeight + gapY + lastY;
        }
        if (lastY < h) {
            lastY = h;
        }
        setMeasuredDimension(w, (int) lastY);
        h = (int) lastY;
        measuredWidth = w;
        measuredHeight = h;
        pendingUpdate = false;
    }

    /**
     * Paged mode only: on a real size change the renderer is resized, the content area is taken
     * from the scroll-view size, minItemWidth becomes the current text size, and page boundaries
     * are rebuilt from scratch around the current page before redrawing and refreshing the arrows.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);

        if (canScrollVertical || (oldWidth == w && oldHeight == h) || w <= 0 || h <= 0) {
            return;
        }
        if (renderer == null) {
            return;
        }

        renderer.setSize(w, h);

        viewWidth = scrollViewWidth - getPaddingLeft() - getPaddingRight();
        viewHeight = scrollViewHeight - getPaddingTop() - getPaddingBottom();
        minItemWidth = textPaint.getTextSize();

        if (candidates == null || candidates.isEmpty()) {
            return;
        }

        laidOutPage = -1;
        candidates.resetBoundaries();
        ensurePageLoaded(currentPage);
        arrowDirty = true;
        invalidateLayout();

        if (arrowUpdater != null) {
            arrowUpdater.refresh();
        }
    }

    /**
     * Consumes every event. Down records the point and opens the preview; in updateWhenUp mode
     * without user symbols nothing is selected yet, otherwise the touched item is posted for
     * selection at once. Up, unless a long press already committed, hit-tests again, converts a
     * page-relative hit to an absolute index, posts the selection in updateWhenUp mode and offers
     * the candidate to matchesPrefix, clearing pressed and one-shot flags on a match. Move in
     * paged mode re-posts the selection when the finger reaches a different item or page than last
     * posted.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {

        // With no list, or in paged mode before the current page exists, touches are swallowed
        // without action.
        if (candidates == null
                || (!canScrollVertical && !candidates.hasSegment(currentPage))) {
            return true;
        }

        final int x = (int) me.getX();
        final int y = (int) me.getY();

        switch (me.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = x;
                touchDownY = y;
                if (updateWhenUp && !showUserSymbols) {
                    int touchPosition = findItemAt(x, y);
                    if (touchPosition >= 0) {
                        showPreview(touchPosition);
                    }
                } else {
                    longPressed = false;
                    int touchPosition = findItemAt(x, y);
                    if (touchPosition >= 0) {
                        showPreview(touchPosition);
                        gestureHandler.postScroll(0L, currentPage, touchPosition);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                log("MotionEvent.ACTION_UP");
                if (!longPressed) {
                    int clickedItemIndex = findItemAt(x, y);
                    if (clickedItemIndex >= 0) {
                        invalidate();
                        int candIndex;
                        if (!canScrollVertical) {
                            candIndex = ((Integer) candidates.boundaries.get(currentPage)).intValue()
                                    + clickedItemIndex;
                        } else {
                            candIndex = clickedItemIndex;
                        }

                        if (updateWhenUp && !showUserSymbols) {
                            gestureHandler.postScroll(0L, currentPage, clickedItemIndex);
                        }

                        if (candidateListener != null) {
                            boolean match =
                                    candidateListener.matchesPrefix(candIndex,
                                            candidates.getCandidate(candIndex));
                            // The commit counter grows on every tap that reaches the listener,
                            // whether or not it matched.
                            UpgradeDictionary.StatisticsData.getInstance(getContext()).candidateCommitCount++;
                            if (match) {
                                if (symbolPressed) {
                                    showSelection = false;
                                    symbolPressed = false;
                                }
                                if (showUserSymbols) {
                                    showSelection = false;
                                    userSymbolPressed = false;
                                }
                                pressed = false;
                                invalidateLayout();
                            }
                        }

                    } else if (showUserSymbols) {
                        // A tap beside the items while user symbols are shown clears the
                        // selection.
                        showSelection = false;
                        pressed = false;
                        invalidateLayout();
                    }
                    popup.showOrDismiss(0L);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canScrollVertical && !longPressed) {
                    int touchPosition = findItemAt(x, y);
                    if (touchPosition >= 0
                            && (touchPosition != gestureHandler.getStartY()
                                    || currentPage != gestureHandler.getStartX())) {
                        if (popup.isShowing()) {
                            popup.cancelScheduled();
                            popup.dismiss();
                        }
                        gestureHandler.postScroll(0L, currentPage, touchPosition);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * In scroll mode more content remains while the visible bottom has not reached the measured
     * height; in paged mode the list decides from the current page.
     */
    public boolean hasNextPage() {
        if (candidates == null || candidates.candidates == null) {
            return false;
        }
        if (canScrollVertical) {
            if (scrollDrawRect.bottom != this.getMeasuredHeight()) {
                return true;
            }
            return false;
        }
        return candidates.candidates.isEmpty() ? false
                : candidates.isSegmentBeforeLimit(currentPage);
    }

    /**
     * In scroll mode an earlier part exists while the visible top is not at 0; in paged mode the
     * list decides from the current page.
     */
    public boolean hasPreviousPage() {
        if (candidates == null || candidates.candidates == null) {
            return false;
        }
        if (canScrollVertical) {
            if (scrollDrawRect.top != 0) {
                return true;
            }
            return false;
        }
        return candidates.candidates.isEmpty() ? false : candidates.hasPrevious(currentPage);

    }

    /**
     * Clears the selection highlight, but only while the view is shown and something is selected.
     */
    public void hideSelection() {
        if (!this.isShown()) {
            return;
        }
        if (selectedIndex < 0) {
            return;
        }
        showSelection = false;
        pressed = false;
        invalidateLayout();
    }

    public boolean getCanScrollVertical() {
        return canScrollVertical;
    }

    public void setArrowUpdater(ArrowUpdater updater) {
        arrowUpdater = updater;
    }

    public void setCanScrollVertical(boolean canScroll) {
        canScrollVertical = canScroll;
    }

    /**
     * The id stored in position decides focused drawing (0 or 3), the pressed start (3), the
     * symbol view (2) and which theme update applies.
     */
    public void setCandidateId(int id) {
        position = id;
    }

    public void setCandidateViewListener(CandidateFilter candidateViewListener) {
        this.candidateListener = candidateViewListener;
    }

    public void setEnterGridView(boolean enter) {
        enterGridView = enter;
        enterGridViewLast = enter;
    }

    /**
     * Shows the selection as focused rather than pressed, only while the view is shown.
     */
    public void setFocusState() {

        if (isShown() == false) {
            return;
        }

        showSelection = true;
        pressed = false;
        invalidateLayout();
    }

    /**
     * While shown, footnoteWidth equals the footnote text size, so every measured item grows by
     * that much.
     */
    public void setFootnoteShown(boolean shown) {
        footnoteShown = shown;
        footnoteWidth = shown ? footnotePaint.getTextSize() : 0.0F;
    }

    public void setForceUpdateArrowStatus(boolean force) {
        this.forceUpdateArrowStatus = force;
    }

    /**
     * Enabling switches to paged drawing: the parent scroll view stops scrolling, the scrolled
     * state, release-time selection and early measuring are turned off, and the drawing objects
     * are created. Disabling does nothing, as does a missing parent; the parent must be a
     * VerticalScrollView.
     */
    public void setHardKeyboardEnable(boolean enable) {
        if (enable) {
            VerticalScrollView svView = (VerticalScrollView) this.getParent();
            if (svView != null) {
                svView.setCanScrollVertical(false);
                setHasScrolled(false);
                setUpdateWhenUp(false);
                setMeasureEarlier(false);
                initDrawing();
            }
        }
    }

    public void setHasScrolled(boolean state) {
        hasScrolled = state;
    }

    /** Sets whether the contact sign is drawn after special candidates. */
    public void setIfDrawContactSign(boolean drawSign) {
        drawContactSign = drawSign;
    }

    public void setMaxColumns(int columns) {
        maxColumns = columns;
    }

    public void setPageCircular(boolean pageCircular) {
        this.pageCircular = pageCircular;
    }

    public void setPopupParent(View v) {
        popup.setAnchor(v);
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    /**
     * In scroll mode a positive fixed column count also replaces maxColumns; paged mode keeps
     * maxColumns for the span layout.
     */
    public void setRowColumns(int rowId, int colId) {
        rows = rowId;
        fixedColumns = colId;

        if (fixedColumns > 0 && canScrollVertical) {
            maxColumns = fixedColumns;
        }
    }

    // 记录滚动视图当前的可见区域
    public void setScrollDrawRect(int l, int t, int r, int b) {
        // The previous rectangle is kept so drawScrollable can compare bottoms to tell the scroll
        // direction.
        previousScrollDrawRect.set(scrollDrawRect);
        scrollDrawRect.set(l, t, r, b);
    }

    public void setScrollViewHeight(int h) {
        scrollViewHeight = h;
    }

    public void setScrollViewWidth(int w) {
        scrollViewWidth = w;
    }

    public void setSymbolPressed() {
        this.symbolPressed = true;
    }

    /**
     * Replaces the static symbol tables for every instance at once.
     */
    public void setSymbols(List symbolsTemp, List userSymbolsTemp) {
        symbols = symbolsTemp;
        userSymbols = userSymbolsTemp;
    }

    /** Sets the text alignment. Can be one of Align.ALIGN_NORMAL, ALIGN_CENTER, ALIGN_OPPOSITE */
    public void setTextAlignment(Layout.Alignment align) {
        // Only a real change triggers a redraw.
        if (textAlignment != align) {
            textAlignment = align;
            invalidateLayout();
        }
    }

    /**
     * Applies a theme: paddings and height fractions from cands.ini when present, then text size
     * as base plus variant, typeface, colors, a footnote at 0.4 of the text size, backgrounds and
     * popup content, and the parent scroll view's background and paddings. With text size 40 the
     * footnote is 16 and footnoteSpacing 40. The view is then invalidated and laid out again; a
     * null theme changes nothing.
     */
    public void setTheme(KeyStyle staticTheme) {
        if (staticTheme == null) {
            return;
        }
        INIFile config = UserThemeManager.getInstance().getConfigFile("cands.ini");
        if (config != null) {
            textStyle = KeyPool.getTextStyle(config, "CandidateCodeView", "TEXT_STYLE", null);
            keysPaddingPortrait = ThemeUtils.getInteger(config, "CandidateGridView",
                    "KEYS_PADDING",
                    0);
            keysPaddingLandscape = ThemeUtils.getInteger(config, "CandidateGridView",
                    "KEYS_PADDING_LAND",
                    0);
            heightFraction =
                    ThemeUtils.getFraction(config, "CandidateCodeViewAndTabViewAndGridView", "H",
                            fractionBase);

            heightFractionLandscape =
                    ThemeUtils.getFraction(config, "CandidateCodeViewAndTabViewAndGridView",
                            "H_LAND",
                            fractionBase);

        }

        this.gapX = 0;
        TextStyle baseTextStyle = staticTheme.getTextStyle();
        TextStyle textHighlightStyle = staticTheme.getHighlightStyle();
        int defaultTextSize1 = baseTextStyle.textSize + staticTheme.getStyleVariant();
        textPaint.setTextSize(defaultTextSize1);
        normalTextSize = defaultTextSize1;
        TextStyle textSymbolHighlightStyle = staticTheme
                .getUsTextStyle();
        userSymbolTextSize = -1.0F;
        if (textSymbolHighlightStyle != null) {
            userSymbolTextSize = textSymbolHighlightStyle.textSize + staticTheme.getStyleVariant();
        }
        textPaint.setTypeface(baseTextStyle.typeface);
        fontMetrics = textPaint.getFontMetricsInt();
        ellipsisWidth = textPaint.measureText("...", 0, "...".length());
        float footnoteSize = defaultTextSize1 * 0.4F;
        footnotePaint.setTextSize(footnoteSize);
        footnoteFontMetrics = footnotePaint.getFontMetricsInt();
        footnoteSpacing = defaultTextSize1;
        // footnoteWidth follows the new footnote size only while footnotes are shown.
        footnoteWidth = !footnoteShown ? 0.0F : footnoteSize;
        normalColor = baseTextStyle.textColor;
        selectedColor = baseTextStyle.textColor;
        if (textHighlightStyle != null) {
            selectedColor = textHighlightStyle.textColor;
        }

        // The content size comes from the scroll-view size; itemWidth is updated here only with
        // fixed columns and itemHeight only with a positive row count, leaving the rest to
        // onMeasure.
        viewWidth = scrollViewWidth - getPaddingLeft() - getPaddingRight();
        viewHeight = scrollViewHeight - getPaddingTop() - getPaddingBottom();

        if (fixedColumns > 0)
            itemWidth = (float) (viewWidth - (fixedColumns - 1) * gapX) / fixedColumns;

        if (rows > 0)
            itemHeight = (float) (viewHeight - (rows - 1) * gapY) / rows;

        if (staticTheme.getBackground() != null) {
            backgroundScroll = staticTheme.getBackground();
            backgroundScroll.setState(DrawableStates.STATE_ENABLED);
        }
        backgroundTheme = staticTheme.getStateDrawable();
        arrowTheme = staticTheme.getPopupBackground();
        popupTheme = staticTheme.getPopupTextStyle();
        popup.setPreviewContent(staticTheme);
        // The parent, when present, must be a VerticalScrollView; it receives the
        // dark-mode-checked background and the theme's paddings.
        VerticalScrollView sv = (VerticalScrollView) this.getParent();
        if (sv != null) {
            Rect padding = staticTheme.getPaddings();
            sv.setTheme(DarkModeUtils.checkDarkMode(staticTheme.getBackground()),
                    KeyboardManager.getInstance(getContext()).getCandidateManager().getIcon(18),
                    padding.left, padding.top, padding.right, padding.bottom);
        }
        this.invalidate();
        this.requestLayout();
    }

    /**
     * In updateWhenUp mode a tap's selection is posted on release rather than on touch-down.
     */
    @Override
    public void setUpdateWhenUp(boolean state) {
        updateWhenUp = state;
    }

    public void setUseUpperCaseWidth(boolean useUpper) {
        upperCase = useUpper;
    }

    public void setUserSymbolPressed() {
        this.userSymbolPressed = true;
    }

    /**
     * User-symbol display uses the theme's user-symbol size when it gave one; otherwise, and on
     * leaving that display, the base size returns.
     */
    public void setmShowUserSymbols(boolean showUserSym) {
        showUserSymbols = showUserSym;
        textPaint
                .setTextSize(showUserSym ?
                        (userSymbolTextSize != -1.0F ? userSymbolTextSize : normalTextSize)
                        : normalTextSize);
    }

    public boolean getHasScrolled() {
        return hasScrolled;
    }

    /**
     * Fetches the next chunk of candidates. Returns false while a fetch is pending, with no list,
     * at the end of the list, or when the fetch added nothing. In scroll mode a layout already
     * covering the new count ends the fetch at once; otherwise a layout is requested and
     * pendingUpdate stays set until onMeasure clears it.
     */
    public boolean requestPageUpdate() {
        if (pendingUpdate) {
            return false;
        }
        if (candidates == null) {
            pendingUpdate = false;
            return false;
        }
        if (candidates.isEndReached()) {
            pendingUpdate = false;
            return false;
        }

        pendingUpdate = true;

        int lastSize = candidates.getTotalCount();
        candidates.fetchNext();
        int newSize = candidates.getTotalCount();

        if (lastSize == newSize && candidates.isEndReached()) {
            pendingUpdate = false;
            return false;
        }
        if (canScrollVertical) {
            if (itemYs.size() > newSize) {
                pendingUpdate = false;
                return false;
            } else {
                requestLayout();
            }
        }

        return true;
    }

    /**
     * A notification from KeyboardManager reapplies the candidate theme for this view's id.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof KeyboardManager) {
            setTheme(((KeyboardManager) observable).getCandidateWord(position));
        }
    }

    /**
     * Steps the list back one chunk when it is past offset 0 and no fetch is pending.
     */
    public boolean requestPreviousPageUpdate() {
        if (pendingUpdate) {
            return false;
        }
        if (candidates == null) {
            pendingUpdate = false;
            return false;
        }
        if (candidates.getOffset() <= 0) {
            pendingUpdate = false;
            return false;
        }
        candidates.retreat();
        pendingUpdate = false;
        return true;
    }

    /**
     * Scroll mode only: clears the layout back to the padding origin so onMeasure rebuilds it.
     * Entering the grid view marks the view scrolled, jumps the scroll view to the top, sets the
     * visible range to the first screen and fetches more or lays out again. Leaving it resets the
     * scroll and lays out again if the height no longer matches the scroll view.
     */
    public void layoutScrollContent() {
        if (!canScrollVertical) {
            return;
        }
        float x = (float) getPaddingLeft();
        float y = (float) getPaddingTop();

        if (candidates != null) {
            itemRects.clear();
            itemXs.clear();
            itemXs.add(Float.valueOf(x));
            itemYs.clear();
            itemYs.add(Float.valueOf(y));
        }

        if (enterGridView) {
            setHasScrolled(true);
            VerticalScrollView svView = (VerticalScrollView) this.getParent();
            if (svView != null) {
                svView.abortScroll(true);
                if (svView.getScrollX() != 0 || svView.getScrollY() != 0) {
                    svView.scrollTo(0, 0);
                }
                firstVisible = 0;
                // rows * maxColumns is clamped to total - 1: 3 rows of 6 columns with 10
                // candidates give 9.
                lastVisible = rows * maxColumns;
                int total = candidates.getTotalCount();
                if (lastVisible >= total) {
                    lastVisible = total - 1;
                }

                // When no fetch was started, layout is requested directly.
                if (canScrollVertical && !requestPageUpdate()) {
                    requestLayout();
                }
            }
        } else {
            if (getHasScrolled()) {
                setHasScrolled(false);
                VerticalScrollView svView = (VerticalScrollView) this.getParent();
                if (svView != null) {
                    svView.abortScroll(true);
                    if (svView.getScrollX() != 0 || svView.getScrollY() != 0) {
                        svView.scrollTo(0, 0);
                    }
                    if (getMeasuredHeight() != scrollViewHeight) {
                        requestLayout();
                    }
                }
                pendingUpdate = false;
            }
        }
    }

    /**
     * Commits a long press on the item under the touch-down point through matchesSuffix; on a
     * match it clears the pressed state, sets longPressed so the coming release does not commit
     * again, and hides the preview.
     */
    public void onLongPressCandidate() {
        log("onLongPressonLongPressonLongPress");
        int clickedItemIndex = findItemAt(touchDownX, touchDownY);
        log("clickedItemInPage====" + clickedItemIndex);
        if (clickedItemIndex >= 0) {
            if (!canScrollVertical) {
                clickedItemIndex = ((Integer) candidates.boundaries.get(currentPage)).intValue()
                        + clickedItemIndex;
            }
            if (candidateListener != null) {
                boolean match = candidateListener.matchesSuffix(clickedItemIndex,
                        candidates.getCandidate(clickedItemIndex));

                UpgradeDictionary.StatisticsData.getInstance(getContext()).candidateCommitCount++;
                if (match) {
                    pressed = false;
                    invalidateLayout();
                    longPressed = true;
                    popup.showOrDismiss(0L);
                }
            }
        }
    }

    /**
     * Clears every pressed and selection flag and redraws.
     */
    public void resetPressState() {
        log("resetPressState");
        showSelection = false;
        pressed = false;
        userSymbolPressed = false;
        invalidateLayout();
    }

    /**
     * Hides the preview at once if it is showing, cancelling any scheduled change.
     */
    public void dismissPopup() {
        if (popup.isShowing()) {
            popup.cancelScheduled();
            popup.dismiss();
        }
    }

}
