/*
 * Draws a strip of input-method candidates in one of two modes: as fixed pages painted through an
 * off-screen bitmap and a push animation, or as one long row inside a HorizontalScrollView. In
 * paging mode, buildPages splits the shared CandidatesInfo into row boundaries, skipItems maps the
 * selection onto a page, and drawPage paints that page into the renderer's buffer from onDraw. In
 * scrolling mode, onMeasure lays every candidate out into itemOffsets, and drawScrolled paints
 * only the items that overlap scrollDrawRect, fetching more candidates as the visible range nears
 * the end. Touches are mapped to items through itemRects, which shows a preview popup and reports
 * or commits the choice through the CandidateFilter listener. setTheme supplies the paints, font
 * metrics and drawables that measuring and drawing read, so it has to run before any drawing.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.settings.guide.Guide;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;
import com.sohu.inputmethod.ui.DarkModeUtils;
import com.sohu.inputmethod.ui.KeyboardManager;

import java.util.Observable;
import java.util.Vector;

import unnamed.BackgroundStyle;
import unnamed.CandidateFilter;
import unnamed.CandidatePreviewPopup;
import unnamed.DrawableStates;
import unnamed.HorizontalCandidateScroller;
import unnamed.KeyStyle;
import unnamed.PushAnimationHelper;
import unnamed.TextStyle;

public class HorizontalCandidateView extends CandidateView
{
    private Layout.Alignment textAlignment;
    private Drawable endDrawable;
    private Drawable itemDrawable;
    private boolean footnoteShown;
    /**
     * Rows per page. The constructor sets it to 1, and buildPageForIndex raises any value of zero
     * or less back to 1 before building.
     */
    private int rowCount;
    /**
     * Width of "..." in textPaint. setTheme sets it, and ellipsize adds it to each trial width.
     */
    private float ellipsisWidth;
    private int selectedColor;
    private int normalColor;
    private Paint footnotePaint;
    private Paint textPaint;
    /**
     * Horizontal padding on each side of an item's text. It scales with Environment.fractionBase
     * and is the base for itemPadding.
     */
    private float basePadding;
    /**
     * Extra padding added on both sides of the first item, only when position is 1.
     */
    private float firstItemExtra;
    /**
     * Font metrics that fix the vertical baselines. setTheme fills them, so drawing before
     * setTheme has no metrics to read.
     */
    private Paint.FontMetricsInt footnoteFontMetrics;
    private Paint.FontMetricsInt mainFontMetrics;
    /**
     * When set, measureItemWidth measures the upper-case form of a candidate, so a page is laid
     * out wide enough for either case.
     */
    private boolean upperCaseWidth;
    private boolean previewEnabled;
    /**
     * Content area used to lay out items. It comes from onMeasure, onSizeChanged or setTheme (the
     * scroll view size minus padding).
     */
    private int availableWidth;
    private int availableHeight;
    /**
     * Space reserved left of the text for the number footnote. It is zero while footnotes are
     * hidden.
     */
    private float footnoteWidth;
    private boolean reportEnabled;
    private int itemSpacing;
    /**
     * Spread padding of the row most recently built or drawn. buildPages stores one value per row
     * in candidates.marks, and drawPage reads it back.
     */
    private float itemExtra;
    private int rowSpacing;
    /**
     * Set by selectAndRefresh. A pinned selection draws pressed even while reportEnabled is false.
     */
    private boolean selectionPinned;
    /**
     * Page that skipItems last located for the selection, or -1 when none. buildPageForIndex does
     * not rebuild while the requested page equals it.
     */
    private int targetPage;
    private float minItemWidth;
    private CandidatesInfo candidates;
    /**
     * Hit rectangles for the items. In paging mode they are indexed from the start of the current
     * page; in scrolling mode onMeasure indexes them by global candidate index.
     */
    private Vector itemRects;
    /**
     * Scrolling mode only: entry i is the x where candidate i starts and entry i + 1 is where it
     * ends. resetScroll seeds entry 0 with the left padding, so a fully measured list holds
     * totalCount + 1 entries.
     */
    private Vector itemOffsets;
    private Vector itemYOffsets;
    /**
     * Global indices of the first and last items drawn. drawScrolled moves them as the view
     * scrolls, and drawPage sets them to the last row it drew.
     */
    public int firstVisible;
    public int lastVisible;
    /**
     * Number of columns in the last row drawn for position 1, read by isVisibleIndex.
     */
    private int visibleCount;
    /**
     * Cap on how many candidates buildPages puts in one row.
     */
    private final int maxItemsPerPage = 6;
    private CandidateFilter listener;
    private boolean pageCircular;
    /**
     * Index into candidates.boundaries. The page's first candidate is boundaries.get(currentPage).
     */
    private int currentPage;
    /**
     * Relative to the current page in paging mode; compared against global indices in
     * drawScrolled.
     */
    private int selectedIndex;
    private boolean canScrollHorizontal;
    /**
     * When true, drawCandidates takes the scrolling path (drawScrolled) instead of the paging
     * path.
     */
    private boolean hasScrolled;
    /**
     * Padding of the row last drawn by drawPage, or 1.5 times basePadding when onMeasure finds it
     * unset. Scrolling mode uses this one value for every item.
     */
    private float itemPadding;
    private int scrollViewWidth;
    private int scrollViewHeight;
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Visible window of the scroll view, with its previous value. drawScrolled compares their left
     * edges to tell the scroll direction.
     */
    private Rect scrollDrawRect;
    private Rect previousScrollDrawRect;
    private View parentView;
    /**
     * Blocks loadMoreCandidates from fetching again until onMeasure (or a no-op fetch) clears it,
     * so repeated draws near the end fetch only once per layout.
     */
    public boolean layoutPending;
    /**
     * Last global index sent through listener.matchesInfix. Reporting happens only when the
     * current index differs from it, so -1 forces the next report.
     */
    private int reportedIndex;
    /**
     * Pages moved per navigation step. The constructor makes it equal rowCount for styles 1 and 2.
     */
    private int pageStep;
    private int[] locationOnScreen;
    private int[] windowLocation;
    private BackgroundStyle themeDrawableSet;
    private TextStyle themeExtraStyle;
    /**
     * Defers selection changes through scheduleScroll; its getTarget and getPosition hold the last
     * item and page scheduled.
     */
    private HorizontalCandidateScroller selectionHelper;
    
    private CandidatePreviewPopup popupWindow;
    private String contactSignText;
    private float contactSignWidth;
    private boolean contactSignEnabled;
    /**
     * defaultHeight comes from the theme. fixedHeight overrides the measured height when positive;
     * setTheme makes it -1 for positions other than 1.
     */
    private int defaultHeight;
    private int fixedHeight;
    /**
     * Set when commitTouchSelection has committed an item, so the following ACTION_UP does not
     * commit again.
     */
    private boolean pressHandled;
    /**
     * Point of the last ACTION_DOWN, reused by commitTouchSelection.
     */
    private int downX;
    private int downY;
    
    public HorizontalCandidateView(final Context context, final AttributeSet set) {
        super(context, set);
        this.minItemWidth = 24.0f;
        this.itemSpacing = 0;
        this.rowSpacing = 0;
        this.selectionPinned = false;
        this.targetPage = -1;
        this.canScrollHorizontal = false;
        this.hasScrolled = false;
        this.itemPadding = 0.0f;
        this.scrollViewWidth = 0;
        this.scrollViewHeight = 0;
        this.measuredWidth = 0;
        this.measuredHeight = 0;
        this.scrollDrawRect = new Rect();
        this.previousScrollDrawRect = new Rect();
        this.layoutPending = false;
        this.locationOnScreen = new int[2];
        this.reportedIndex = -1;
        this.pageStep = 1;
        this.windowLocation = new int[2];
        this.reportEnabled = true;
        this.upperCaseWidth = false;
        this.previewEnabled = true;
        this.selectionHelper = new HorizontalCandidateScroller(this);
        final Resources resources = context.getResources();
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(set, R.styleable.CandidateView, 0, 0);
        // Layout style: 1 pages without spreading, 2 pages with leftover width spread over the
        // items. Any other value builds and draws no pages. It defaults to 2.
        this.index = obtainStyledAttributes.getInteger(R.styleable.CandidateView_candidateViewStyle, 2);
        this.label = obtainStyledAttributes.getString(R.styleable.CandidateView_tag);
        obtainStyledAttributes.recycle();
        this.normalColor = resources.getColor(R.color.candidate_color);

        (this.textPaint = new Paint()).setAntiAlias(true);
        (this.footnotePaint = new Paint()).setAntiAlias(true);
        this.footnotePaint.setColor(resources.getColor(R.color.footnote_color));
        this.setFootnoteShown(false);
        this.itemRects = new Vector();
        this.itemOffsets = new Vector();
        this.itemYOffsets = new Vector();
        // These two overwrite the fixed 24 assigned above, so item size follows
        // Environment.fractionBase.
        this.basePadding = Environment.fractionBase * 0.01875f;
        this.firstItemExtra = 0.0f;
        this.minItemWidth = Environment.fractionBase * 0.075f;
        this.textAlignment = Layout.Alignment.ALIGN_CENTER;
        this.rowCount = 1;
        this.pageStep = 1;
        // With rowCount fixed at 1 here, pageStep stays 1 whatever the style.
        if (this.index == 1 || this.index == 2) {
            this.pageStep = this.rowCount;
        }
        this.popupWindow = new CandidatePreviewPopup(context, this, 0);
        this.contactSignText = "TEL";
        this.contactSignWidth = Environment.fractionBase * 0.06875f;
        this.contactSignEnabled = false;
        // An empty draw rect marks that no scroll window has been reported yet.
        this.scrollDrawRect.set(0, 0, 0, 0);
    }
    
    /**
     * Sends the global selected index to the listener once per change, and only while
     * reportEnabled is set. reportedIndex is updated even with no listener, so a listener set
     * later hears only the next change.
     */
    private void reportCurrentSelection() {
        if (this.reportEnabled) {
            int targetIndex = getGlobalSelectedIndex();
            if (this.reportedIndex != targetIndex) {
                if (this.listener != null) {
                	this.listener.matchesInfix(targetIndex, this.candidates.getCandidate(targetIndex));
                }
                this.reportedIndex = targetIndex;
            }
        }
    }
    
    /**
     * Returns contact sign plus text plus footnote width, raised to minItemWidth, plus basePadding
     * on both sides. With basePadding 6 and minItemWidth 24, text 30 wide gives 42, and text 10
     * wide gives 36. A null sequence gives 0. A negative index skips the contact check.
     */
    private float measureItemWidth(final CharSequence seq, final int candidateIndex) {
        float width = 0.0f;
        if (seq != null) {
            if (candidateIndex >= 0 && this.hasContactSign(candidateIndex)) {
                width = this.contactSignWidth;
            }
            CharSequence measured = seq;
            if (this.upperCaseWidth) {
                measured = seq.toString().toUpperCase();
            }
            width += this.textPaint.measureText(measured, 0, measured.length()) + this.footnoteWidth;
            if (width < this.minItemWidth) {
                width = this.minItemWidth;
            }
            width += this.basePadding * 2.0f;
        }
        return width;
    }
    
    /**
     * Returns -1 when there is no item under the point. Edges are excluded by the strict
     * comparisons, so a point on the border between two items hits neither.
     */
    private int findItemAt(final int x, final int y) {
        if (this.itemRects.size() == 0) {
            return -1;
        }
        if (this.canScrollHorizontal) {
            // Scrolling mode searches only the drawn range and returns a global candidate index.
            for (int item = this.firstVisible; item <= this.lastVisible; ++item) {
                final RectF rectF = (RectF) this.itemRects.elementAt(item);
                if (rectF.left < x && rectF.right > x && rectF.top < y && rectF.bottom > y) {
                    return item;
                }
            }
        }
        else {
            // Paging mode returns an index relative to the page. It gives up when the rects do not
            // yet cover the whole page, which happens before the page's first draw.
            if (!this.candidates.hasSegment(this.currentPage)) {
                return -1;
            }
            final int pageStart = (Integer) this.candidates.boundaries.get(this.currentPage);
            final int pageLength = (Integer) this.candidates.boundaries.get(this.currentPage + 1) - pageStart;
            if (this.itemRects.size() < pageLength) {
                return -1;
            }
            for (int i = 0; i < pageLength; ++i) {
                final RectF rectF = (RectF) this.itemRects.elementAt(i);
                if (rectF.left < x && rectF.right > x && rectF.top < y && rectF.bottom > y) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    public static HorizontalCandidateScroller getSelectionHelper(final HorizontalCandidateView view) {
        return view.selectionHelper;
    }
    
    /**
     * Drops one character per pass, from the tail or the head, until the kept part plus "..." fits
     * maxWidth or only one character is left. Text of one character or less comes back unchanged.
     * Any longer text loses at least one character, so the result always carries the ellipsis.
     */
    private CharSequence ellipsize(CharSequence seq, final float maxWidth) {
        final int length = seq.length();
        if (length <= 1) {
            return seq;
        }
        final boolean letterOrDigit = Character.isLetterOrDigit(seq.charAt(0));
        int kept = length;
        while (true) {
            --kept;
            // Keep the head of the text, unless it starts with a letter or digit or the input is finished
            if (!letterOrDigit && !this.candidates.finished) {
                if (!(this.textPaint.measureText(seq, 0, kept) + this.ellipsisWidth <= maxWidth) && 1 < kept) {
                    continue;
                }
                return seq.subSequence(0, kept) + "...";
            }
            if (this.textPaint.measureText(seq, length - kept, length) + this.ellipsisWidth <= maxWidth || 1 >= kept) {
                return "..." + seq.subSequence(length - kept, length);
            }
        }
    }
    
    /**
     * Clamps the index into the page: for a page of 5, index 7 becomes 4 and -2 becomes 0. An
     * empty page gives -1, which is then raised to 0. The new page is stored and the view redrawn.
     */
    private void selectItem(final int currentPage, final int index, final boolean reportEnabled) {
        if (this.candidates != null) {
            this.selectedIndex = index;
            this.selectionPinned = false;
            this.reportEnabled = reportEnabled;
            int length = this.candidates.getSegmentLength(currentPage);
            if (length <= index) {
                this.selectedIndex = length - 1;
            }
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
            this.currentPage = currentPage;
            this.invalidateSelection();
        }
    }
    
    /**
     * Resets the page to 0 without clamping or redrawing. The index is mapped onto its real page
     * later, when skipItems runs during drawing.
     */
    private void setSelectedIndex(final int selectedIndex, final boolean reportEnabled) {
        if (this.candidates != null) {
            this.selectedIndex = selectedIndex;
            this.selectionPinned = false;
            this.reportEnabled = reportEnabled;
            this.currentPage = 0;
        }
    }
    
    /**
     * Paints rowCount rows starting at the given page and rebuilds itemRects from scratch. The end
     * page is kept within the recorded boundaries.
     */
    private void drawPage(final Canvas canvas, int page) {
        int endPage = page + this.rowCount;
        if (endPage > this.candidates.boundaries.size() - 1) {
            endPage = this.candidates.boundaries.size() - 1;
        }
        final int endIndex = (Integer) this.candidates.boundaries.get(endPage);
        if (this.selectedIndex > endIndex - 1) {
            this.selectedIndex = endIndex - 1;
        }
        this.itemRects.removeAllElements();
        // Integer arithmetic before the float store: a height of 101 with 2 rows and no spacing
        // gives 50 per row.
        final float rowHeight = (this.availableHeight - (this.rowCount - 1) * this.rowSpacing) / this.rowCount;
        // Centers the font box in the row. With rowHeight 48, top -20 and bottom 6: (48 - 26) / 2
        // + 20 = 31.
        final float textBaseline = (rowHeight - (this.mainFontMetrics.bottom - this.mainFontMetrics.top)) / 2.0f - this.mainFontMetrics.top;
        // Lines the footnote's top up with the main text's top. With the numbers above and a
        // footnote top of -8: 31 - 20 + 8 = 19.
        final float footnoteBaseline = textBaseline + this.mainFontMetrics.top - this.footnoteFontMetrics.top;
        float top = this.getPaddingTop();
        Drawable itemDrawable = this.itemDrawable;
        this.textPaint.setColor(DarkModeUtils.getDarkModeColor(this.normalColor));
        this.footnotePaint.setColor(DarkModeUtils.getDarkModeColor(this.normalColor));
        int itemIndex = 0;
        while (page < endPage) {
            final int rowStart = (Integer) this.candidates.boundaries.get(page);
            final int rowLength = (Integer) this.candidates.boundaries.get(page + 1) - rowStart;
            float itemExtra;
            // Only spread layouts record marks, so rows without one get no extra padding. A
            // negative spread, from a row wider than the area, is clamped to 0.
            if (page < this.candidates.marks.size()) {
                itemExtra = (Float) this.candidates.marks.get(page);
            }
            else {
                itemExtra = 0.0f;
            }
            this.itemExtra = itemExtra;
            if (this.itemExtra < 0.0f) {
                this.itemExtra = 0.0f;
            }
            final float padding = this.basePadding + this.itemExtra;
            this.itemPadding = padding;
            float x = this.getPaddingLeft();
            // These are set per row, so after the loop they describe the last row drawn.
            this.firstVisible = rowStart;
            this.lastVisible = rowStart + rowLength - 1;
            int column;
            for (column = 0; column < rowLength; ++column) {
                CharSequence candidate = this.candidates.getCandidate(rowStart + itemIndex);
                if (candidate == null) {
                    continue;
                }
                final boolean contactSign = this.hasContactSign(rowStart + itemIndex);
                float contactSignWidth = 0.0f;
                if (contactSign) {
                    contactSignWidth = this.contactSignWidth;
                }
                float textWidth = this.textPaint.measureText(candidate, 0, candidate.length()) + this.footnoteWidth + contactSignWidth;
                float textOffset;
                // Text narrower than minItemWidth is widened to it and centered. With min 24, text
                // 10 and no footnote or sign, the offset is 7.
                if (textWidth < this.minItemWidth) {
                    textOffset = (this.minItemWidth - this.footnoteWidth - contactSignWidth - textWidth) / 2.0f;
                    textWidth = this.minItemWidth;
                }
                else {
                    textOffset = 0.0f;
                }
                float textX = x + padding;
                if (itemIndex == 0 && this.position == 1) {
                    textX += this.firstItemExtra;
                }
                float itemWidth;
                // When the text runs past the right edge, the candidate is shortened by ellipsize
                // and the item stretches to the end of the available width.
                if (textWidth > (int)(this.availableWidth - textX - textOffset)) {
                    if (itemIndex == 0 && this.position == 1) {
                        candidate = this.ellipsize(candidate, this.availableWidth - textX - textOffset - this.firstItemExtra);
                        textWidth = (int)(this.availableWidth - textX - textOffset - padding - this.firstItemExtra);
                        itemWidth = (int)(this.availableWidth - x);
                    }
                    else {
                        candidate = this.ellipsize(candidate, this.availableWidth - textX - textOffset);
                        textWidth = (int)(this.availableWidth - textX - textOffset - padding);
                        itemWidth = (int)(this.availableWidth - x);
                    }
                }
                else if (itemIndex == 0 && this.position == 1) {
                    // The first item of position 1 carries firstItemExtra on both sides, matching
                    // the width buildPages counted for it.
                    itemWidth = 2.0f * padding + textWidth + 2.0f * this.firstItemExtra;
                }
                else {
                    itemWidth = 2.0f * padding + textWidth;
                }
                // itemRects was emptied above, so each drawn item appends its own rect at
                // itemIndex.
                if (this.itemRects.size() < endIndex) {
                    this.itemRects.add(new RectF());
                }
                ((RectF) this.itemRects.elementAt(itemIndex)).set(x, top, x + itemWidth, top + rowHeight);
                if (itemDrawable != null) {
                    itemDrawable.setState(this.getItemState(itemIndex));
                    itemDrawable.setBounds((int)x, (int)top, (int)(x + itemWidth), (int)(top + rowHeight));
                    // checkDarkMode may hand back a different drawable. Keeping it in the local
                    // means later items use the same one.
                    itemDrawable = DarkModeUtils.checkDarkMode(itemDrawable);
                    itemDrawable.draw(canvas);
                }
                // Footnotes count 1 to 9, then 0 for the tenth item: (9 + 1) % 10 gives "0".
                if (this.footnoteShown && itemIndex >= 0 && itemIndex <= 9) {
                    canvas.drawText(Integer.toString((itemIndex + 1) % 10), textX, top + footnoteBaseline, this.footnotePaint);
                }
                // Only while reporting is on does the selected item use selectedColor. The color
                // goes back to normalColor after every item.
                if (itemIndex == this.selectedIndex && this.reportEnabled) {
                    this.textPaint.setColor(DarkModeUtils.getDarkModeColor(this.selectedColor));
                }
                // The text starts after the footnote space and any centering offset, so the
                // footnote sits in the gap to its left.
                canvas.drawText(candidate, 0, candidate.length(), textOffset + (this.footnoteWidth + textX), top + textBaseline, this.textPaint);
                this.textPaint.setColor(DarkModeUtils.getDarkModeColor(this.normalColor));
                if (contactSign) {
                    // The sign is right-aligned to the end of the text area. Left alignment is
                    // restored afterwards because footnotes are drawn with it.
                    this.footnotePaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(this.contactSignText, textX + textWidth, top + footnoteBaseline, this.footnotePaint);
                    this.footnotePaint.setTextAlign(Paint.Align.LEFT);
                }
                x += itemWidth;
                ++itemIndex;
            }
            Drawable endDrawable = this.endDrawable;
            // Fills the space from the end of the last item to the scroll view's width, over the
            // full view height.
            if (endDrawable != null && x < this.scrollViewWidth) {
                endDrawable.setBounds((int)x, 0, this.scrollViewWidth, this.getHeight());
                endDrawable = DarkModeUtils.checkDarkMode(endDrawable);
                endDrawable.draw(canvas);
            }
            if (this.position == 1) {
                this.visibleCount = column;
            }
            top = this.rowSpacing + rowHeight + top;
            ++page;
        }
        // While the guide runs, it receives the current item rects so it can point at candidates.
        if (HorizontalCandidateView.focusPositionUpdater != null && Guide.isRunning) {
            HorizontalCandidateView.focusPositionUpdater.updateFocusPosition(this.itemRects, 2);
        }
    }
    
    /**
     * A null list is ignored. A new list drops the located page, forcing a rebuild, and cancels
     * any pending deferred selection.
     */
    private void setCandidates(final CandidatesInfo candidates) {
        if (candidates != null) {
            this.candidates = candidates;
            this.targetPage = -1;
            this.selectionHelper.cancelScheduled();
        }
    }
    
    public static void refreshSelection(final HorizontalCandidateView view, final int index) {
        view.selectAndRefresh(index);
    }
    
    private static void logDebug(final String message) {
    }
    
    /**
     * Returns true when already on the page or when candidates.prepareIndex accepts it; otherwise
     * nothing changes. The old selected index is clamped to the new page by selectItem before the
     * push animation starts in the given direction.
     */
    private boolean navigateTo(final boolean animate, final boolean report, final boolean forward, final int page) {
        boolean moved = false;
        if (this.candidates != null) {
            if (page == this.currentPage) {
                moved = true;
            }
            else if (this.candidates.prepareIndex(page, true)) {
                this.selectItem(page, this.selectedIndex, report);
                if (this.renderer != null) {
                    this.renderer.selectDirection(animate, forward, this);
                    this.renderer.startAnimation();
                }
                moved = true;
            }
        }
        return moved;
    }
    
    /**
     * Walks forward from page in pageStep steps, building boundaries as needed, until the offset
     * falls inside a page. That page goes into targetPage and the remaining offset is returned.
     * With boundaries [0, 4, 9, 15], page 0 and offset 6, the first page holds 4, leaving 2 < 5,
     * so targetPage becomes 1 and 2 is returned.
     */
    private int skipItems(int page, int offset) {
        int step = this.pageStep;
        page = Math.min(page, this.candidates.boundaries.size() - 1);
        // An offset beyond the remaining candidates falls back to the page's first item.
        if (offset > this.candidates.getTotalCount() - 1 - (Integer) this.candidates.boundaries.elementAt(page)) {
        	offset = 0;
        }
        // When a page cannot be built (no size yet), the loop ends with targetPage -1 and the
        // caller draws nothing.
        for (; this.buildPageForIndex(page); page += step) {
            int nextPage = page + step;
            // Near the end the step shrinks so the next boundary is the last one recorded. On the
            // last boundary itself the offset is returned with targetPage left as it was.
            if (nextPage >= this.candidates.boundaries.size()) {
                nextPage = this.candidates.boundaries.size() - 1;
                step = nextPage - page;
                if (nextPage == page) {
                    return offset;
                }
            }
            final int count = (Integer) this.candidates.boundaries.elementAt(nextPage) - (Integer) this.candidates.boundaries.elementAt(page);
            if (offset < count) {
                this.targetPage = page;
                return offset;
            }
            offset -= count;
        }
        this.targetPage = -1;
        return offset;
    }
    
    /**
     * Pins the selection, redraws, then reports it even if reporting was off before.
     */
    private void selectAndRefresh(final int selectedIndex) {
        this.selectionPinned = true;
        this.selectedIndex = selectedIndex;
        this.invalidateSelection();
        this.reportEnabled = true;
        this.reportCurrentSelection();
    }
    
    /**
     * Paints only items overlapping scrollDrawRect, and moves firstVisible and lastVisible as it
     * goes. It draws nothing until onMeasure has recorded an end offset for every candidate
     * (itemOffsets larger than totalCount).
     */
    private void drawScrolled(final Canvas canvas) {
        if (!this.canScrollHorizontal) {
        	return;
        }
        final int totalCount = this.candidates.getTotalCount();
        if (this.firstVisible < 0 || this.firstVisible > totalCount) {
        	this.firstVisible = 0;
        }
        if (this.lastVisible >= totalCount) {
        	this.lastVisible = totalCount - 1;
        }
        if (totalCount >= this.itemOffsets.size()) {
        	return;
        }
        final Drawable endDrawable = this.endDrawable;
        if (endDrawable != null) {
            final float endOffset = (Float) this.itemOffsets.get(totalCount);
            if (endOffset < this.scrollViewWidth) {
                endDrawable.setBounds((int)endOffset, 0, this.scrollViewWidth, this.scrollViewHeight);
                DarkModeUtils.checkDarkMode(endDrawable).draw(canvas);
            }
        }
        final int left = this.scrollDrawRect.left;
        final int right = this.scrollDrawRect.right;
        final int previousLeft = this.previousScrollDrawRect.left;
        final float rowHeight = (this.availableHeight - (this.rowCount - 1) * this.rowSpacing) / this.rowCount;
        final float textBaseline = (rowHeight - (this.mainFontMetrics.bottom - this.mainFontMetrics.top)) / 2.0f - this.mainFontMetrics.top;
        final float footnoteBaseline = textBaseline + this.mainFontMetrics.top - this.footnoteFontMetrics.top;
        final float paddingTop = this.getPaddingTop();
        Drawable itemDrawable = this.itemDrawable;
        this.textPaint.setColor(DarkModeUtils.getDarkModeColor(this.normalColor));
        this.footnotePaint.setColor(DarkModeUtils.getDarkModeColor(this.normalColor));
        final float itemPadding = this.itemPadding;
        // The window moved right: walk forward from firstVisible, skipping items that now end left
        // of the window, and stop at the first item starting past its right edge.
        if (left > previousLeft) {
            for (int i = this.firstVisible; i < totalCount; ++i) {
                final float offset = (Float) this.itemOffsets.get(i);
                final float itemWidth = (Float) this.itemOffsets.get(i + 1) - (Float) this.itemOffsets.get(i);
                if (offset + itemWidth < left) {
                    ++this.firstVisible;
                    // The exact comparison fires once, as firstVisible passes that value. With 40
                    // candidates and a pageSize of 20, reaching index 20 fetches the next batch.
                    if (this.firstVisible == totalCount - this.candidates.pageSize) {
                        this.loadMoreCandidates();
                    }
                }
                else {
                    // The last candidate ends the range even when it is still inside the window.
                    if (i == totalCount - 1) {
                        this.lastVisible = i;
                    }
                    if (offset > right) {
                        this.lastVisible = i - 1;
                        return;
                    }
                    final CharSequence candidate = this.candidates.getCandidate(i);
                    if (candidate != null) {
                        final boolean contactSign = this.hasContactSign(i);
                        float contactSignWidth;
                        if (contactSign) {
                            contactSignWidth = this.contactSignWidth;
                        }
                        else {
                            contactSignWidth = 0.0f;
                        }
                        float textWidth = this.textPaint.measureText(candidate, 0, candidate.length()) + this.footnoteWidth + contactSignWidth;
                        float textOffset;
                        if (textWidth < this.minItemWidth) {
                            textOffset = (this.minItemWidth - this.footnoteWidth - contactSignWidth - textWidth) / 2.0f;
                            textWidth = this.minItemWidth;
                        }
                        else {
                            textOffset = 0.0f;
                        }
                        // Scrolling mode uses the shared itemPadding for every item, not a per-row
                        // mark.
                        float textX = offset + itemPadding;
                        if (i == 0 && this.position == 1) {
                            textX += this.firstItemExtra;
                        }
                        if (itemDrawable != null) {
                            itemDrawable.setState(this.getItemState(i));
                            itemDrawable.setBounds((int)offset, (int)paddingTop, (int)(offset + itemWidth), (int)(paddingTop + rowHeight));
                            itemDrawable = DarkModeUtils.checkDarkMode(itemDrawable);
                            itemDrawable.draw(canvas);
                        }
                        if (this.footnoteShown && i >= 0 && i <= 9) {
                            canvas.drawText(Integer.toString((i + 1) % 10), textX, paddingTop + footnoteBaseline, this.footnotePaint);
                        }
                        if (i == this.selectedIndex && this.reportEnabled) {
                            this.textPaint.setColor(DarkModeUtils.getDarkModeColor(this.selectedColor));
                        }
                        canvas.drawText(candidate, 0, candidate.length(), textOffset + (this.footnoteWidth + textX), paddingTop + textBaseline, this.textPaint);
                        this.textPaint.setColor(DarkModeUtils.getDarkModeColor(this.normalColor));
                        if (contactSign) {
                            this.footnotePaint.setTextAlign(Paint.Align.RIGHT);
                            canvas.drawText(this.contactSignText, textX + textWidth, paddingTop + footnoteBaseline, this.footnotePaint);
                            this.footnotePaint.setTextAlign(Paint.Align.LEFT);
                        }
                    }
                }
            }
        }
        else if (left < previousLeft) {
            // The window moved left: walk backward from the old lastVisible, dropping items that
            // start past the right edge, and stop at the first item wholly left of the window.
            final int startLastVisible = this.lastVisible;
            for (int i = this.lastVisible; i >= 0; --i) {
                final float offset = (Float) this.itemOffsets.get(i);
                final float itemWidth = (Float) this.itemOffsets.get(i + 1) - (Float) this.itemOffsets.get(i);
                if (offset > right) {
                    --this.lastVisible;
                }
                else {
                    if (offset + itemWidth < left) {
                        this.firstVisible = i + 1;
                        // Earlier candidates are requested only once firstVisible falls to at most
                        // totalCount minus the loaded list size minus 1.
                        if (this.firstVisible <= totalCount - this.candidates.candidates.size() - 1) {
                            this.loadPreviousCandidates();
                        }
                        return;
                    }
                    if (i == 0) {
                        this.firstVisible = i;
                    }
                    final CharSequence candidate = this.candidates.getCandidate(i);
                    if (candidate == null) {
                        // A missing candidate is not drawn. If it was the last visible item, the
                        // range shrinks by one.
                        logDebug("null !~!~~!!!~!~!~!~canPos====" + i);
                        if (i == startLastVisible) {
                            --this.lastVisible;
                        }
                    }
                    else {
                        final boolean contactSign = this.hasContactSign(i);
                        float contactSignWidth;
                        if (contactSign) {
                            contactSignWidth = this.contactSignWidth;
                        }
                        else {
                            contactSignWidth = 0.0f;
                        }
                        float textWidth = this.textPaint.measureText(candidate, 0, candidate.length()) + this.footnoteWidth + contactSignWidth;
                        float textOffset;
                        if (textWidth < this.minItemWidth) {
                            textOffset = (this.minItemWidth - this.footnoteWidth - contactSignWidth - textWidth) / 2.0f;
                            textWidth = this.minItemWidth;
                        }
                        else {
                            textOffset = 0.0f;
                        }
                        float textX = offset + itemPadding;
                        if (i == 0 && this.position == 1) {
                            textX += this.firstItemExtra;
                        }
                        if (itemDrawable != null) {
                            itemDrawable.setState(this.getItemState(i));
                            itemDrawable.setBounds((int)offset, (int)paddingTop, (int)(offset + itemWidth), (int)(paddingTop + rowHeight));
                            itemDrawable = DarkModeUtils.checkDarkMode(itemDrawable);
                            itemDrawable.draw(canvas);
                        }
                        if (this.footnoteShown && i >= 0 && i <= 9) {
                            canvas.drawText(Integer.toString((i + 1) % 10), textX, paddingTop + footnoteBaseline, this.footnotePaint);
                        }
                        if (i == this.selectedIndex && this.reportEnabled) {
                            this.textPaint.setColor(DarkModeUtils.getDarkModeColor(this.selectedColor));
                        }
                        canvas.drawText(candidate, 0, candidate.length(), textOffset + (this.footnoteWidth + textX), paddingTop + textBaseline, this.textPaint);
                        this.textPaint.setColor(DarkModeUtils.getDarkModeColor(this.normalColor));
                        if (contactSign) {
                            this.footnotePaint.setTextAlign(Paint.Align.RIGHT);
                            canvas.drawText(this.contactSignText, textX + textWidth, paddingTop + footnoteBaseline, this.footnotePaint);
                            this.footnotePaint.setTextAlign(Paint.Align.LEFT);
                        }
                    }
                }
            }
        }
        else if (left == previousLeft) {
            // The window has not moved: redraw the same range.
            for (int i = this.firstVisible; i <= this.lastVisible; ++i) {
                final float offset = (Float) this.itemOffsets.get(i);
                final CharSequence candidate = this.candidates.getCandidate(i);
                if (candidate != null) {
                    final float itemWidth = (Float) this.itemOffsets.get(i + 1) - (Float) this.itemOffsets.get(i);
                    final boolean contactSign = this.hasContactSign(i);
                    float contactSignWidth;
                    if (contactSign) {
                        contactSignWidth = this.contactSignWidth;
                    }
                    else {
                        contactSignWidth = 0.0f;
                    }
                    float textWidth = this.textPaint.measureText(candidate, 0, candidate.length()) + this.footnoteWidth + contactSignWidth;
                    float textOffset;
                    if (textWidth < this.minItemWidth) {
                        textOffset = (this.minItemWidth - this.footnoteWidth - contactSignWidth - textWidth) / 2.0f;
                        textWidth = this.minItemWidth;
                    }
                    else {
                        textOffset = 0.0f;
                    }
                    float textX = offset + itemPadding;
                    if (i == 0 && this.position == 1) {
                        textX += this.firstItemExtra;
                    }
                    if (itemDrawable != null) {
                        itemDrawable.setState(this.getItemState(i));
                        itemDrawable.setBounds((int)offset, (int)paddingTop, (int)(offset + itemWidth), (int)(paddingTop + rowHeight));
                        itemDrawable = DarkModeUtils.checkDarkMode(itemDrawable);
                        itemDrawable.draw(canvas);
                    }
                    if (this.footnoteShown && i >= 0 && i <= 9) {
                        canvas.drawText(Integer.toString((i + 1) % 10), textX, paddingTop + footnoteBaseline, this.footnotePaint);
                    }
                    if (i == this.selectedIndex && this.reportEnabled) {
                        this.textPaint.setColor(DarkModeUtils.getDarkModeColor(this.selectedColor));
                    }
                    canvas.drawText(candidate, 0, candidate.length(), textOffset + (this.footnoteWidth + textX), paddingTop + textBaseline, this.textPaint);
                    this.textPaint.setColor(DarkModeUtils.getDarkModeColor(this.normalColor));
                    if (contactSign) {
                        this.footnotePaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(this.contactSignText, textX + textWidth, paddingTop + footnoteBaseline, this.footnotePaint);
                        this.footnotePaint.setTextAlign(Paint.Align.LEFT);
                    }
                }
            }
        }
    }
    
    /**
     * Appends boundaries, row by row, from the last one recorded, until the list reaches past
     * page. Each row takes candidates while they fit availableWidth, up to maxItemsPerPage. The
     * first item of a row is always taken, even when too wide. Returns true at once when the
     * boundaries already cover the page.
     */
    private boolean buildPages(final int page, final boolean spread) {
        this.itemExtra = 0.0f;
        final int totalCount = this.candidates.getTotalCount();
        if (this.candidates.boundaries.size() > page + 1) {
        	return true;
        }
        for (int i = this.candidates.boundaries.size() - 1; i <= page; ++i) {
            int rowStart = (Integer) this.candidates.boundaries.elementAt(i);
            float usedWidth = 0.0f;
            int count = 0;
            for (int row = 0; row < this.rowCount; ++row) {
                while (usedWidth < this.availableWidth) {
                	if (rowStart + count >= totalCount) {
                		break;
                	}
                    final int candidateIndex = rowStart + count;
                    float itemWidth = this.measureItemWidth(this.candidates.getCandidate(candidateIndex), candidateIndex);
                    // Matches drawPage, which pads the first item of position 1 by firstItemExtra
                    // on both sides.
                    if (count == 0 && this.position == 1) {
                        itemWidth += this.firstItemExtra * 2.0f;
                    }
                    // Stops the row when this item would reach or pass the right edge, unless the
                    // row is still empty.
                    if (!(usedWidth + itemWidth < this.availableWidth) && count != 0) {
                    	break;
                    }
                    usedWidth += itemWidth + this.itemSpacing;
                    if (++count == this.maxItemsPerPage) {
                        break;
                    }
                }
                rowStart += count;
                // The next row starts right after the last candidate taken.
                this.candidates.boundaries.add(rowStart);
                if (spread) {
                    // Leftover width is shared among the row's items, half on each side. With
                    // width 300, 240 used and 3 items: 60 / 3 / 2 = 10.
                    float itemExtra = (this.availableWidth - usedWidth) / count / 2.0f;
                    if (count == 1) {
                        itemExtra = 0.0f;
                    }
                    else if (rowStart >= totalCount && this.itemExtra <= itemExtra) {
                        itemExtra = this.itemExtra + 15.0f;
                    }
                    this.itemExtra = itemExtra;
                    // marks gains one value per row, so marks.get(p) pairs with the row starting
                    // at boundaries.get(p).
                    this.candidates.marks.add(this.itemExtra);
                }
                else {
                    this.itemExtra = 0.0f;
                }
            }
        }
        // Records the page just built, so buildPageForIndex will not rebuild it.
        this.targetPage = page;
        return true;
    }
    
    /**
     * Shows the contact sign only when enabled, while input is not finished, for candidates longer
     * than one character that the engine reports as from the contacts dictionary. The engine is
     * asked on every call.
     */
    private boolean hasContactSign(final int candidateIndex) {
        boolean hasSign = false;
        if (this.isContactSignEnabled() && !this.candidates.finished) {
            final CharSequence candidate = this.candidates.getCandidate(candidateIndex);
            if (candidate != null && candidate.length() > 1) {
                hasSign = IMEInterface.getInstance(this.getContext()).getCandidateInfo(candidateIndex,
                        IMEInterface.IME_CAND_INFO_DICT_TYPE) == IMEInterface.IME_CAND_DICT_TYPE_CONTACTS;
            }
        }
        return hasSign;
    }
    
    /**
     * Style 2: rows spread leftover width across their items.
     */
    private boolean buildPagesWithLayout(final int page) {
        return this.buildPages(page, true);
    }
    
    /**
     * Style 1: rows keep their natural widths.
     */
    private boolean buildPagesSimple(final int page) {
        return this.buildPages(page, false);
    }
    
    /**
     * Only the selected item draws pressed, and only when it is pinned or reporting is on; every
     * other item draws enabled.
     */
    private int[] getItemState(final int itemIndex) {
        int[] result = DrawableStates.STATE_ENABLED;
        if (this.selectedIndex == itemIndex) {
            if (this.selectionPinned) {
            	result = DrawableStates.STATE_PRESSED;
            } else if (this.reportEnabled) {
            	result = DrawableStates.STATE_PRESSED;
            }
        }
        return result;
    }

    /**
     * Shows the preview only while previews are turned on.
     */
    private void showPreviewIfEnabled(final int itemIndex) {
        if (this.previewEnabled) {
            this.showPreview(itemIndex);
        }
    }
    
    /**
     * Places the preview centered over the item, with its bottom on the item's top, in screen
     * coordinates. With an item at left 100 and 60 wide and a popup 80 wide, the popup's left is
     * 90 plus the view's screen x. The candidate is looked up from the current page's start plus
     * itemIndex.
     */
    private void showPreview(final int itemIndex) {
    	this.popupWindow.cancelScheduled();
        final RectF rectF = (RectF) this.itemRects.elementAt(itemIndex);
        final int width = (int)(rectF.right - rectF.left);
        final int height = (int)(rectF.bottom - rectF.top);
        final int pageStart = (Integer) this.candidates.boundaries.get(this.currentPage);
        this.popupWindow.setPreviewText(this.candidates.getCandidate(pageStart + itemIndex));
        this.popupWindow.updateSize(width, height);
        this.getLocationOnScreen(this.windowLocation);
        this.locationOnScreen[0] = (int)(rectF.left - (this.popupWindow.getWidth() - width) / 2) + this.windowLocation[0];
        this.locationOnScreen[1] = (int)rectF.top + this.windowLocation[1] - this.popupWindow.getHeight();
        this.popupWindow.dismiss();
        if (!this.popupWindow.isShowing()) {
        	this.popupWindow.showAt(0L, this.locationOnScreen);
        }
        else {
        	this.popupWindow.updatePosition(0L, this.locationOnScreen, -1, -1);
        }
    }
    
    /**
     * Returns true without work when the page is the one already located. Without a positive
     * content size it returns false, which stops skipItems. A style other than 1 or 2 builds
     * nothing but still returns true.
     */
    private boolean buildPageForIndex(final int page) {
        boolean built = true;
        if (page != this.targetPage) {
            if (this.availableWidth > 0 && this.availableHeight > 0) {
                if (this.rowCount <= 0) {
                    this.rowCount = 1;
                }
                switch (this.index) {
                    case 1:
                        built = this.buildPagesSimple(page);
                        break;
                    case 2:
                        built = this.buildPagesWithLayout(page);
                        break;
                    default:
                        break;
                }
            }
            else {
                built = false;
            }
        }
        return built;
    }
    
    /**
     * Cancels any deferred selection and hides the preview if it is up.
     */
    public void cancelPreview() {
        this.selectionHelper.cancelScheduled();
        if (this.popupWindow.isShowing()) {
        	this.popupWindow.cancelScheduled();
        	this.popupWindow.dismiss();
        }
    }
    
    /**
     * For position 3 only. When the selected item's end is unknown or lies past scrollViewWidth,
     * the parent scrolls so the item starts at the left: an offset of 500 with scrollX 120 scrolls
     * by 380. Index 0 never scrolls.
     */
    public void scrollToSelected() {
        if (this.selectedIndex > 0 && this.position == 3 && this.itemOffsets.size() > this.selectedIndex) {
            final HorizontalScrollView parent = (HorizontalScrollView)this.getParent();
            if (parent != null) {
                final float floatValue = (Float) this.itemOffsets.get(this.selectedIndex);
                if (this.itemOffsets.size() <= this.selectedIndex + 1 || (Float) this.itemOffsets.get(this.selectedIndex + 1) > this.scrollViewWidth) {
                    parent.scrollByDistance(floatValue - parent.getScrollX());
                }
            }
        }
    }
    
    /**
     * Drops theme drawables and measured offsets, then releases the off-screen canvas and
     * renderer. initViews has to run again before paging mode can draw.
     */
    public void reset() {
        this.itemDrawable = null;
        this.endDrawable = null;
        this.parentView = null;
        this.setBackgroundDrawable((Drawable)null);
        this.popupWindow.clearBackground();
        if (this.itemOffsets != null) {
            this.itemOffsets.clear();
        }
        if (this.itemYOffsets != null) {
            this.itemYOffsets.clear();
        }
        this.releaseViews();
    }
    
    /**
     * Clears the dirty bounds to transparent, maps the selection to its page, reports it, and
     * paints the page. The dirty state is cleared only when a page was found. When none was found,
     * highlighted stays set, so the next onDraw tries again.
     */
    protected void renderToBitmap(final Bitmap bitmap) {
        if (bitmap == null || this.canvas == null) {
            return;
        }
        final Canvas canvas = this.canvas;
        canvas.setBitmap(bitmap);
        canvas.clipRect(this.bounds, Region.Op.REPLACE);
        canvas.drawColor(0x0, PorterDuff.Mode.CLEAR);
        if (this.candidates != null && !this.candidates.isEmpty()) {
            this.selectedIndex = skipItems(this.currentPage, this.selectedIndex);
            if (this.targetPage != -1) {
                this.currentPage = this.targetPage;
                this.reportCurrentSelection();
                switch (index) {
                    case 1:
                    case 2:
                        this.drawPage(canvas, this.currentPage);
                        break;
                    default:
                        break;
                }
                this.highlighted = false;
                this.bounds.setEmpty();
            }
        }
    }
    
    /**
     * Scrolling mode paints directly. Paging mode reports the selection before remapping it to a
     * page, unlike renderToBitmap, which reports after.
     */
    protected void drawCandidates(final Canvas canvas) {
        if (canvas == null || this.candidates == null || this.candidates.isEmpty()) {
            return;
        }
        if (this.hasScrolled) {
            switch (this.index) {
                case 1:
                case 2:
                    this.drawScrolled(canvas);
                    break;
                default:
                    break;
            }
        }
        else {
            this.reportCurrentSelection();
            this.selectedIndex = this.skipItems(this.currentPage, this.selectedIndex);
            if (this.targetPage != -1) {
                this.currentPage = this.targetPage;
                switch (index) {
                    case 1:
                    case 2:
                        this.drawPage(canvas, this.currentPage);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * Installs a new list and selection, restarting the scroll layout or dropping running page
     * animations. With reporting on, reportedIndex starts at 0, so a first selection at global
     * index 0 is not reported.
     */
    public void showCandidates(final CandidatesInfo candidates, final int selectedIndex, final boolean reportSelection) {
        if (candidates != null) {
            this.setCandidates(candidates);
            // The candidate grid may have paged the same list by its size: the bar pages it anew.
            candidates.resetBoundaries();
            this.selectedIndex = selectedIndex;
            if (this.canScrollHorizontal) {
                this.resetScroll();
            }
            else {
                this.renderer.clearAnimations();
            }
            this.reportedIndex = (reportSelection ? 0 : -1);
            this.setSelectedIndex(selectedIndex, reportSelection);
            this.invalidateSelection();
        }
    }
    
    public void showCandidates(final CandidatesInfo candidatesInfo, final boolean reportSelection) {
        this.showCandidates(candidatesInfo, 0, reportSelection);
    }
    
    /**
     * True only for position 1, accepting indices 0 through visibleCount inclusive.
     */
    public boolean isVisibleIndex(final int itemIndex) {
        return this.position == 1 && itemIndex >= 0 && itemIndex <= this.visibleCount;
    }
    
    /**
     * Steps back pageStep pages. navigateTo decides whether the page exists.
     */
    public final boolean movePageBack(final boolean animate, final boolean report) {
        return this.navigateTo(animate, report, false, this.currentPage - this.pageStep);
    }
    
    public final boolean moveToFirstPage(final boolean animate, final boolean report, final boolean forward) {
        return this.navigateTo(animate, report, forward, 0);
    }
    
    public boolean isContactSignEnabled() {
        return this.contactSignEnabled;
    }
    
    /**
     * Asks hasNextPage first, so a page past the limit is never prepared.
     */
    public final boolean moveToNext(final boolean animate, final boolean report) {
        return this.hasNextPage() && this.navigateTo(animate, report, true, this.currentPage + this.pageStep);
    }
    
    /**
     * Builds boundaries through the whole loaded list, then moves to the page that starts at the
     * second-to-last boundary. With boundaries [0, 5, 9, 12], that is page 2.
     */
    public final boolean moveToLast(final boolean animate, final boolean report, final boolean forward) {
        this.skipItems(0, this.candidates.candidates.size() - 1);
        return this.navigateTo(animate, report, forward, this.candidates.boundaries.size() - 2);
    }
    
    public int getDefaultHeight() {
        return this.defaultHeight;
    }
    
    public int getFixedHeight() {
        return this.fixedHeight;
    }
    
    /**
     * In paging mode it marks the whole view dirty and sets highlighted, so onDraw re-renders the
     * page bitmap. In both modes it schedules a redraw. bounds must exist, so initViews has to
     * have run.
     */
    public void invalidateSelection() {
        if (!this.canScrollHorizontal) {
            this.bounds.union(0, 0, this.getWidth(), this.getHeight());
            this.highlighted = true;
        }
        this.invalidate();
    }
    
    public void dismissPopupDelayed() {
        this.popupWindow.showOrDismiss(0L);
    }
    
    public int getCurrentPage() {
        return this.currentPage;
    }
    
    /**
     * Creates the off-screen canvas, the dirty rect and the push-animation renderer that paging
     * mode draws through.
     */
    public void initViews() {
        this.bounds = new Rect();
        this.canvas = new Canvas();
        (this.renderer = new PushAnimationHelper(this.getContext())).setTag("CandidateView::" + this.label);
    }
    
    /**
     * After this, onDraw in paging mode draws nothing and renderToBitmap returns early.
     */
    public void releaseViews() {
        this.canvas = null;
        this.bounds = null;
        if (this.renderer != null) {
        	this.renderer.reset();
        }
        this.renderer = null;
    }
    
    /**
     * Moves to the next page. When the move fails or there is no next page and paging is circular,
     * it wraps to the first page.
     */
    public void scrollForward() {
        if (this.hasNextPage()) {
            if (!this.moveToNext(true, this.reportEnabled) && this.pageCircular) {
            	this.moveToFirstPage(true, this.reportEnabled, true);
            }
        }
        else if (this.pageCircular) {
        	this.moveToFirstPage(true, this.reportEnabled, true);
        }
    }
    
    /**
     * Moves back one page step, or wraps to the last page when circular and already at the start.
     */
    public void scrollBackward() {
        if (this.hasPreviousPage()) {
        	this.movePageBack(true, this.reportEnabled);
        }
        else if (this.pageCircular) {
        	this.moveToLast(true, this.reportEnabled, false);
        }
    }
    
    public int getPageLength() {
        int segmentLength;
        if (this.candidates != null) {
            segmentLength = this.candidates.getSegmentLength(this.currentPage);
        }
        else {
            segmentLength = 0;
        }
        return segmentLength;
    }
    
    public int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    /**
     * Adds the page's first candidate to the relative selection. With boundaries [0, 5, 9], page 1
     * and selection 2, it returns 7. It returns 0 without candidates, with a page past the
     * boundaries, or with no selection (-1).
     */
    public int getGlobalSelectedIndex() {
        int globalIndex;
        if (this.candidates != null && this.currentPage < this.candidates.boundaries.size() && this.selectedIndex != -1) {
            globalIndex = (Integer) this.candidates.boundaries.get(this.currentPage) + this.selectedIndex;
        }
        else {
            globalIndex = 0;
        }
        return globalIndex;
    }
    
    /**
     * Returns candidates.getSegmentStart for the current page, or 0 without candidates.
     */
    public int getPageEnd() {
        int segmentStart;
        if (this.candidates != null) {
            segmentStart = this.candidates.getSegmentStart(this.currentPage);
        }
        else {
            segmentStart = 0;
        }
        return segmentStart;
    }
    
    @Override
    public void onAnimationEnd(final Animation animation) {
    }
    
    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
    
    @Override
    public void onAnimationStart(final Animation animation) {
    }
    
    /**
     * Paging mode re-renders the page into the renderer's next buffer only when dirty. It keeps
     * invalidating while renderer.draw reports that frames remain.
     */
    @Override
    public void onDraw(final Canvas canvas) {
        if (this.canScrollHorizontal) {
            this.drawCandidates(canvas);
        }
        else if (this.renderer != null) {
            if (this.highlighted) {
                this.renderToBitmap(this.renderer.nextBuffer(true));
            }
            if (this.renderer.draw(canvas)) {
                this.invalidate();
            }
        }
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Spec sizes become the content area, but a positive fixedHeight takes over the height.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (this.availableWidth != width) {
            this.availableWidth = width;
        }
        if (this.fixedHeight > 0) {
            this.availableHeight = this.fixedHeight;
        }
        else if (this.availableHeight != height) {
            this.availableHeight = height;
        }
        // Only these positions lay candidates out along the scroll row. Everything else measures
        // to the spec.
        if ((this.position == 1 && this.fixedHeight > 0) || this.position == 3) {
            if (this.candidates != null && this.hasScrolled && this.canScrollHorizontal) {
                logDebug("candidateView onMeasure 22222222222222222222 mTag===" + this.label);
                final int totalCount = this.candidates.getTotalCount();
                // Nothing to lay out yet: keep the spec width and take the content area from the
                // scroll view's size.
                if (totalCount == 0 || this.itemOffsets.size() == 0) {
                    if (this.position == 1) {
                        this.setMeasuredDimension(width, this.fixedHeight);
                        height = this.fixedHeight;
                    }
                    else {
                        this.setMeasuredDimension(width, height);
                    }
                    this.measuredWidth = width;
                    this.measuredHeight = height;
                    this.availableWidth = this.scrollViewWidth - this.getPaddingLeft() - this.getPaddingRight();
                    this.availableHeight = this.scrollViewHeight - this.getPaddingTop() - this.getPaddingBottom();
                    return;
                }
                // Every candidate already has an end offset, so the width is the last one, never
                // narrower than the scroll view.
                if (this.itemOffsets.size() > totalCount) {
                    float contentWidth = (Float) this.itemOffsets.get(totalCount);
                    if (contentWidth < this.scrollViewWidth) {
                        contentWidth = this.scrollViewWidth;
                    }
                    if (this.position == 1) {
                        this.setMeasuredDimension((int)contentWidth, this.fixedHeight);
                        height = this.fixedHeight;
                    }
                    else {
                        this.setMeasuredDimension((int)contentWidth, height);
                        this.scrollToSelected();
                    }
                    this.measuredWidth = (int)contentWidth;
                    this.measuredHeight = height;
                    this.layoutPending = false;
                    return;
                }
                final float rowHeight = (this.availableHeight - (this.rowCount - 1) * this.rowSpacing) / this.rowCount;
                final float top = this.getPaddingTop();
                final int pageSize = this.candidates.pageSize;
                final int offset = this.candidates.getOffset();
                int start;
                // Once the list has been advanced, only the newest batch is measured, starting at
                // its first candidate's known offset.
                if (totalCount >= pageSize && offset > 0) {
                    start = totalCount - pageSize;
                }
                else {
                    start = 0;
                }
                float x = this.itemOffsets.size() > start ? (Float) this.itemOffsets.get(start) : this.getPaddingLeft();
                // A zero itemPadding means drawPage has not set it, so 1.5 times basePadding is
                // used.
                if (this.itemPadding == 0.0f) {
                    this.itemPadding = this.basePadding + this.basePadding / 2.0f;
                }
                final float itemPadding = this.itemPadding;
                for (; start < totalCount; ++start) {
                    final CharSequence candidate = this.candidates.getCandidate(start);
                    if (candidate != null) {
                        float itemWidth;
                        // A width already recorded is reused. Otherwise it is measured the same
                        // way drawPage measures.
                        if (this.itemOffsets.size() > start + 1) {
                            itemWidth = (Float) this.itemOffsets.get(start + 1) - (Float) this.itemOffsets.get(start);
                        }
                        else {
                            float textWidth = (this.hasContactSign(start) ? this.contactSignWidth : 0.0f) + (this.textPaint.measureText(candidate, 0, candidate.length()) + this.footnoteWidth);
                            if (textWidth < this.minItemWidth) {
                                textWidth = this.minItemWidth;
                            }
                            if (start == 0 && this.position == 1) {
                                itemWidth = textWidth + 2.0f * itemPadding + 2.0f * this.firstItemExtra;
                            }
                            else {
                                itemWidth = textWidth + 2.0f * itemPadding;
                            }
                        }
                        // In this mode itemRects is indexed by global candidate index, matching
                        // findItemAt's scrolling branch.
                        if (this.itemRects.size() > start) {
                            ((RectF) this.itemRects.elementAt(start)).set(x, top, x + itemWidth, top + rowHeight);
                        }
                        else {
                            this.itemRects.add(new RectF());
                            ((RectF) this.itemRects.elementAt(start)).set(x, top, x + itemWidth, top + rowHeight);
                        }
                        x += itemWidth;
                        // Stores where this item ends. With offsets [8] and widths 40 and 50, they
                        // become [8, 48, 98].
                        if (this.itemOffsets.size() > start + 1) {
                            this.itemOffsets.setElementAt(x, start + 1);
                        }
                        else {
                            this.itemOffsets.add(x);
                        }
                    }
                }
                // The measured width is never less than the scroll view, so the row fills it.
                if (x < this.scrollViewWidth) {
                    x = this.scrollViewWidth;
                }
                if (this.position == 1) {
                    this.setMeasuredDimension((int)x, this.fixedHeight);
                    height = this.fixedHeight;
                }
                else {
                    this.setMeasuredDimension((int)x, height);
                }
                width = (int)x;
            }
            else if (this.position == 1) {
                this.setMeasuredDimension(width, this.fixedHeight);
                height = this.fixedHeight;
            }
            else {
                this.setMeasuredDimension(width, height);
            }
        }
        else {
            this.setMeasuredDimension(width, height);
        }
        this.measuredWidth = width;
        this.measuredHeight = height;
        // Clearing this lets loadMoreCandidates fetch again after the layout it asked for.
        this.layoutPending = false;
    }
    
    @Override
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Paging mode only, and only on a real, non-empty size change with a renderer present.
        if (this.canScrollHorizontal || (oldWidth == width && oldHeight == height) || width <= 0 || height <= 0 || this.renderer == null) {
        	return;
        }

    	this.renderer.setSize(width, height);
        this.availableWidth = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
        this.availableHeight = this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom();
        // The minimum item width tracks the text size from here on.
        this.minItemWidth = this.textPaint.getTextSize();
        if (this.candidates == null || this.candidates.isEmpty()) {
        	return;
        }

        // Old boundaries were computed for the old width, so they are dropped and the current page
        // is rebuilt.
        this.targetPage = -1;
        this.candidates.resetBoundaries();
        this.buildPageForIndex(this.currentPage);
        this.invalidateSelection();
    }
    
    /**
     * The event is always consumed, even when there are no candidates to hit.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        if (this.candidates != null && (this.canScrollHorizontal || this.candidates.hasSegment(this.currentPage))) {
            final int x = (int)motionEvent.getX();
            final int y = (int)motionEvent.getY();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Remembered for commitTouchSelection, which hit-tests this point later.
                    this.downX = x;
                    this.downY = y;
                    // When selection waits for ACTION_UP, a press shows nothing. Otherwise the
                    // item under the finger gets its preview and a deferred selection.
                    if (!this.updateWhenUp) {
                        this.pressHandled = false;
                        final int itemAt = this.findItemAt(x, y);
                        if (itemAt >= 0) {
                        	this.showPreviewIfEnabled(itemAt);
                            this.selectionHelper.scheduleScroll(0L, this.currentPage, itemAt);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Skipped when commitTouchSelection has already committed this press.
                    if (!this.pressHandled) {
                        final int itemAt = this.findItemAt(x, y);
                        if (itemAt >= 0) {
                            this.invalidate();
                            int candidateIndex = itemAt;
                            // Paging mode hit indices are page-relative, so the page start is
                            // added. Scrolling mode indices are already global.
                            if (!this.canScrollHorizontal) {
                                candidateIndex = (Integer) this.candidates.boundaries.get(this.currentPage) + itemAt;
                            }
                            if (this.updateWhenUp) {
                                this.selectionHelper.scheduleScroll(0L, this.currentPage, itemAt);
                            }
                            final CandidateFilter listener = this.listener;
                            if (listener != null) {
                                final boolean committed = listener.matchesPrefix(candidateIndex, this.candidates.getCandidate(candidateIndex));
                                UpgradeDictionary.StatisticsData.getInstance(this.getContext()).qwertyEnglishSuggest++;
                                // After a commit the pin is dropped and the strip redrawn.
                                if (committed) {
                                    this.selectionPinned = false;
                                    this.invalidateSelection();
                                }
                            }
                        }
                        this.popupWindow.showOrDismiss(0L);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging onto a different item, or to a different page than the one
                    // scheduled, hides the preview and schedules the new item.
                    if (!this.canScrollHorizontal && !this.pressHandled) {
                        final int itemAt = this.findItemAt(x, y);
                        if (itemAt >= 0 && (itemAt != this.selectionHelper.getTarget() || this.currentPage != this.selectionHelper.getPosition())) {
                            if (this.popupWindow.isShowing()) {
                            	this.popupWindow.cancelScheduled();
                            	this.popupWindow.dismiss();
                            }
                            this.selectionHelper.scheduleScroll(0L, this.currentPage, itemAt);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }
    
    /**
     * Moves within the page while candidates.getSpan allows, otherwise on to the next page.
     * Returns false only when that page move fails.
     */
    public boolean selectNext() {
        boolean moved = true;
        if (this.candidates.hasSegment(this.currentPage) && this.selectedIndex + 1 < this.candidates.getSpan(this.currentPage)) {
            this.selectItem(this.currentPage, this.selectedIndex + 1, true);
        }
        else {
            moved = this.moveToNext(true, true);
        }
        return moved;
    }
    
    /**
     * Moves back within the page, or to the previous page from index 0.
     */
    public boolean selectPrevious() {
        boolean moved = true;
        if (this.candidates.hasSegment(this.currentPage) && this.selectedIndex > 0) {
            this.selectItem(this.currentPage, this.selectedIndex - 1, true);
        }
        else {
            moved = this.movePageBack(true, true);
        }
        return moved;
    }
    
    /**
     * False without a non-empty loaded list; otherwise candidates.isSegmentBeforeLimit decides.
     */
    public boolean hasNextPage() {
        if (this.candidates != null && this.candidates.candidates != null && !this.candidates.candidates.isEmpty()) {
            return this.candidates.isSegmentBeforeLimit(this.currentPage);
        }
        return false;
    }
    
    public boolean hasPreviousPage() {
        if (this.candidates != null && this.candidates.candidates != null && !this.candidates.candidates.isEmpty()) {
            return this.candidates.hasPrevious(this.currentPage);
        }
        return false;
    }
    
    public void setCanScrollhorizontal(final boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }
    
    public void setCandidateId(final int position) {
        this.position = position;
    }
    
    public void setCandidateViewListener(final CandidateFilter listener) {
        this.listener = listener;
    }
    
    /**
     * Only for a shown view: turns reporting back on and unpins, so the selected item draws
     * highlighted again.
     */
    public void setFocusState() {
        if (this.isShown()) {
            this.reportEnabled = true;
            this.selectionPinned = false;
            this.invalidateSelection();
        }
    }
    
    /**
     * Reserves the footnote paint's text size as width. setTheme later sets the same width from
     * its footnote size.
     */
    public void setFootnoteShown(final boolean footnoteShown) {
        this.footnoteShown = footnoteShown;
        float textSize;
        if (footnoteShown) {
            textSize = this.footnotePaint.getTextSize();
        }
        else {
            textSize = 0.0f;
        }
        this.footnoteWidth = textSize;
    }
    
    /**
     * When enabled inside a HorizontalScrollView, switches to paging behaviour: the parent stops
     * scrolling, the scrolled path is turned off, selection happens on press, early measuring
     * stops, and a fresh off-screen canvas and renderer are created.
     */
    public void setHardKeyboardEnable(final boolean enabled) {
        if (enabled) {
            final HorizontalScrollView horizontalScrollView = (HorizontalScrollView)this.getParent();
            if (horizontalScrollView != null) {
                horizontalScrollView.setCanScrollhorizontal(false);
                this.setHasScrolled(false);
                this.setUpdateWhenUp(false);
                this.setMeasureEarlier(false);
                this.initViews();
            }
        }
    }
    
    public void setHasScrolled(final boolean hasScrolled) {
        this.hasScrolled = hasScrolled;
    }
    
    public void setIfDrawContactSign(final boolean contactSignEnabled) {
        this.contactSignEnabled = contactSignEnabled;
    }
    
    public void setPageCircular(final boolean pageCircular) {
        this.pageCircular = pageCircular;
    }
    
    public void setParent(final View parentView) {
        this.parentView = parentView;
    }
    
    public void setPopupParent(final View anchor) {
        this.popupWindow.setAnchor(anchor);
    }
    
    public void setPreviewEnabled(final boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }
    
    /**
     * Keeps the old window so drawScrolled can compare left edges.
     */
    public void setScrollDrawRect(final int left, final int top, final int right, final int bottom) {
        this.previousScrollDrawRect.set(this.scrollDrawRect);
        this.scrollDrawRect.set(left, top, right, bottom);
    }
    
    public void setScrollViewHeight(final int scrollViewHeight) {
        this.scrollViewHeight = scrollViewHeight;
    }
    
    public void setScrollViewWidth(final int scrollViewWidth) {
        this.scrollViewWidth = scrollViewWidth;
    }
    
    public void setTextAlignment(final Layout.Alignment textAlignment) {
        if (this.textAlignment != textAlignment) {
            this.textAlignment = textAlignment;
            this.invalidateSelection();
        }
    }
    
    /**
     * Applies a key style: padding, text and footnote paints, colors, drawables, heights and the
     * content area, then asks for a new layout. A null style is ignored.
     */
    public void setTheme(final KeyStyle keyStyle) {
        if (keyStyle == null) {
            return;
        }
        this.itemSpacing = 0;
        final Rect paddings = keyStyle.getPaddings();
        this.setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom);
        final TextStyle textStyle = keyStyle.getTextStyle();
        final TextStyle highlightStyle = keyStyle.getHighlightStyle();
        // The footnote is 40% of this size and the contact sign is as wide as it: a size of 40
        // gives a 16 footnote and a 40-wide sign.
        final int size = keyStyle.getStyleVariant() + textStyle.textSize;
        this.textPaint.setTextSize((float)size);
        this.textPaint.setTypeface(textStyle.typeface);
        this.mainFontMetrics = this.textPaint.getFontMetricsInt();
        this.ellipsisWidth = this.textPaint.measureText("...", 0, "...".length());
        final float footnoteSize = size * 0.4f;
        this.footnotePaint.setTextSize(footnoteSize);
        this.footnoteFontMetrics = this.footnotePaint.getFontMetricsInt();
        this.contactSignWidth = size;
        float footnoteWidth;
        if (this.footnoteShown) {
            footnoteWidth = footnoteSize;
        }
        else {
            footnoteWidth = 0.0f;
        }
        this.footnoteWidth = footnoteWidth;
        this.normalColor = textStyle.textColor;
        // The selected color falls back to the normal color when the style has no highlight.
        this.selectedColor = textStyle.textColor;
        if (highlightStyle != null) {
            this.selectedColor = highlightStyle.textColor;
        }
        this.defaultHeight = keyStyle.getHeightFraction();
        this.fixedHeight = this.defaultHeight;
        this.availableWidth = this.scrollViewWidth - this.getPaddingLeft() - this.getPaddingRight();
        this.availableHeight = this.scrollViewHeight - this.getPaddingTop() - this.getPaddingBottom();
        // Without a background in the style, the previous end drawable stays in use.
        if (keyStyle.getBackground() != null) {
            this.endDrawable = keyStyle.getBackground();
            this.endDrawable.setState(DrawableStates.STATE_ENABLED);
        }
        this.itemDrawable = keyStyle.getStateDrawable();
        this.themeDrawableSet = keyStyle.getPopupBackground();
        this.themeExtraStyle = keyStyle.getPopupTextStyle();
        this.popupWindow.setPreviewContent(keyStyle);
        this.fixedHeight = this.mainFontMetrics.bottom - this.mainFontMetrics.top;
        // Position 1 keeps the style's height; other positions get -1, so onMeasure uses the spec
        // height.
        if (this.position == 1) {
        	this.fixedHeight = this.defaultHeight;
        } else {
        	this.fixedHeight = -1;
        }
        this.invalidate();
        this.requestLayout();
    }
    
    public void setUseUpperCaseWidth(final boolean upperCaseWidth) {
        this.upperCaseWidth = upperCaseWidth;
    }
    
    /**
     * For a shown view with a selection: turns reporting off and unpins, so no item draws
     * highlighted.
     */
    public void clearSelectionHighlight() {
        if (this.isShown() && this.selectedIndex >= 0) {
            this.reportEnabled = false;
            this.selectionPinned = false;
            this.invalidateSelection();
        }
    }
    
    public boolean isCanScrollHorizontal() {
        return this.canScrollHorizontal;
    }
    
    /**
     * Observer callback: re-themes from the KeyboardManager style for this view's position.
     */
    @Override
    public void update(final Observable observable, final Object o) {
        if (observable instanceof KeyboardManager) {
            this.setTheme(((KeyboardManager)observable).getCandidateWord(this.position));
        }
    }
    
    public boolean hasScrolled() {
        return this.hasScrolled;
    }
    
    /**
     * Fetches the next batch unless a fetch is already waiting for layout or the list is at its
     * end. The view is re-measured only when new candidates lack offsets. Example: 20 candidates
     * grow to 40 with 21 offsets, so requestLayout lets onMeasure lay out 20 to 39. It returns
     * true when new layout work was started or the end was not reached.
     */
    public boolean loadMoreCandidates() {
        boolean loaded = false;
        if (!this.layoutPending) {
            if (this.candidates == null) {
                this.layoutPending = false;
            }
            else if (this.candidates.isEndReached()) {
                this.layoutPending = false;
            }
            else {
                this.layoutPending = true;
                final int totalCount = this.candidates.getTotalCount();
                this.candidates.fetchNext();
                final int totalCount2 = this.candidates.getTotalCount();
                // Nothing arrived and the end is reached, so there is no layout to wait for.
                if (totalCount == totalCount2 && this.candidates.isEndReached()) {
                    this.layoutPending = false;
                }
                else {
                    if (this.canScrollHorizontal) {
                        // Offsets already cover the new count, so no layout is needed and the
                        // block is lifted at once.
                        if (this.itemOffsets.size() > totalCount2) {
                            this.layoutPending = false;
                            return loaded;
                        }
                        this.requestLayout();
                    }
                    loaded = true;
                }
            }
        }
        return loaded;
    }
    
    /**
     * Steps the list back when it has been advanced. It does not request layout itself.
     */
    public boolean loadPreviousCandidates() {
        if (this.layoutPending) {
            return false;
        }
        if (this.candidates == null) {
            this.layoutPending = false;
            return false;
        }
        if (this.candidates.getOffset() <= 0) {
            this.layoutPending = false;
            return false;
        }
        this.candidates.retreat();
        this.layoutPending = false;
        return true;
    }
    
    /**
     * Scrolling mode only. It clears the item geometry and seeds the first offset with the left
     * padding, so candidate 0 starts there.
     */
    public void resetScroll() {
        if (!this.canScrollHorizontal) {
        	return;
        }
        final float paddingLeft = (float)this.getPaddingLeft();
        final float paddingTop = (float)this.getPaddingTop();
        if (this.candidates != null) {
            this.itemRects.clear();
            this.itemOffsets.clear();
            this.itemOffsets.add(paddingLeft);
            this.itemYOffsets.clear();
            this.itemYOffsets.add(paddingTop);
        }
        // Early measuring turns the scrolled path on, returns the parent to its origin, treats
        // every loaded item as visible and fetches more. When nothing is fetched it still requests
        // layout so onMeasure lays the row out.
        if (this.measureEarlier) {
            this.setHasScrolled(true);
            final HorizontalScrollView horizontalScrollView = (HorizontalScrollView)this.getParent();
            if (horizontalScrollView != null) {
                horizontalScrollView.stopScroll();
                if (horizontalScrollView.getScrollX() != 0 || horizontalScrollView.getScrollY() != 0) {
                    horizontalScrollView.scrollTo(0, 0);
                }
                this.firstVisible = 0;
                this.lastVisible = this.candidates.getTotalCount() - 1;
                logDebug("mScrollCanRightPos====" + this.lastVisible);
                if (this.canScrollHorizontal && !this.loadMoreCandidates()) {
                    this.requestLayout();
                }
            }
        }
        else if (this.hasScrolled()) {
            // Otherwise a view that had scrolled turns it off and returns home, relaying out only
            // if its width differs from the scroll view.
            this.setHasScrolled(false);
            final HorizontalScrollView horizontalScrollView2 = (HorizontalScrollView)this.getParent();
            if (horizontalScrollView2 != null) {
                horizontalScrollView2.stopScroll();
                if (horizontalScrollView2.getScrollX() != 0 || horizontalScrollView2.getScrollY() != 0) {
                    horizontalScrollView2.scrollTo(0, 0);
                }
                if (this.canScrollHorizontal && this.getMeasuredWidth() != this.scrollViewWidth) {
                    this.requestLayout();
                }
            }
            this.layoutPending = false;
        }
    }
    
    /**
     * Commits the item under the last press point through listener.matchesSuffix. On a commit it
     * sets pressHandled, so the following ACTION_UP commits nothing, and dismisses the preview.
     */
    public void commitTouchSelection() {
        final int itemAt = this.findItemAt(this.downX, this.downY);
        if (itemAt >= 0) {
            int candidateIndex;
            if (!this.canScrollHorizontal) {
                candidateIndex = (Integer) this.candidates.boundaries.get(this.currentPage) + itemAt;
            }
            else {
                candidateIndex = itemAt;
            }
            if (this.listener != null) {
                final boolean committed = this.listener.matchesSuffix(candidateIndex, this.candidates.getCandidate(candidateIndex));
                UpgradeDictionary.StatisticsData.getInstance(this.getContext()).qwertyEnglishSuggest++;
                if (committed) {
                    this.selectionPinned = false;
                    this.invalidateSelection();
                    this.pressHandled = true;
                    this.popupWindow.showOrDismiss(0L);
                }
            }
        }
    }

}
