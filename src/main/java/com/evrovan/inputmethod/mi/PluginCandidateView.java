/*
 * A horizontal row of words, one for each type of each started plug-in, kept as three parallel
 * lists that setPlugins rebuilds together, so index i always gives the plug-in, its word and its
 * hit rectangle. onMeasure takes the row's height from those rectangles, onDraw centres each word
 * in its rectangle, and onTouchEvent turns a release into an index for the listener. Styling
 * arrives from KeyboardManager through update, which changes only the paint; the rectangles keep
 * the text size in force at the last setPlugins.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sohu.inputmethod.ui.DarkModeUtils;
import com.sohu.inputmethod.ui.KeyboardManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.CandidateLongPressListener;
import unnamed.KeyStyle;
import unnamed.PluginDescriptor;
import unnamed.PluginInfo;

/**
 * The plug-in bar (theme section CandidatePluginView): a row with an item for each type of the
 * started plug-ins, showing the word the plug-in names the type by (getTypeInfoByName).
 * pluginList, words and itemRects share one index. A tap on an item goes to the listener with its
 * word; a long press goes to it (CandidateLongPressListener) with the plug-in and suppresses the
 * click that would follow it.
 */
public class PluginCandidateView extends View implements Observer {

	public static interface PluginCandidateViewListener {
		public void onItemClicked(int index, CharSequence word);

		public void onItemLongPressed(int index, PluginInfo info);
	}

	/**
	 * Holds the PluginInfo once for each type it contributes, so a plug-in with two types appears
	 * twice in a row.
	 */
	private List pluginList = new ArrayList();
	private List words = new ArrayList();
	/**
	 * Every item shares the same top and bottom, so the first one's bottom is the row height; with
	 * no items, onMeasure gives height 0.
	 */
	private List<RectF> itemRects = new ArrayList<RectF>();
	/**
	 * Stays null until set; a long press then only suppresses the click.
	 */
	private PluginCandidateViewListener listener;
	private boolean suppressClick;
	private GestureDetector gestureDetector;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PluginCandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new CandidateLongPressListener(this));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Static accessors take the view as an argument, giving code outside the class the rectangles,
	 * plug-ins, listener and suppress flag; setSuppressClick returns the value it stored.
	 */
	public static List<RectF> getItemRects(PluginCandidateView view) {
		return view.itemRects;
	}

	public static PluginCandidateViewListener getPluginCandidateViewListener(PluginCandidateView view) {
		return view.listener;
	}

	public static List getPluginList(PluginCandidateView view) {
		return view.pluginList;
	}

	public static boolean setSuppressClick(PluginCandidateView view, boolean suppress) {
		return view.suppressClick = suppress;
	}

	public void setPluginCandidateViewListener(PluginCandidateViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Lays out, from the left, the types of those plug-ins that are started; with none the bar is
	 * gone. Each item is twice the text size high, and as wide as its text and the text size again.
	 */
	public void setPlugins(Collection plugins) {
		pluginList.clear();
		words.clear();
		itemRects.clear();
		float height = 2 * textPaint.getTextSize();
		float left = 0;
		for (Object plugin : plugins) {
			if (((PluginInfo) plugin).installed) {
				for (Object type : ((PluginInfo) plugin).types.values()) {
					String word = ((PluginDescriptor) type).name;
					// Example: text size 20 and a word 30 px wide give an item 50 wide and 40
					// high, and the next item starts at x = 50.
					float width = textPaint.measureText(word) + textPaint.getTextSize();
					pluginList.add(plugin);
					words.add(word);
					itemRects.add(new RectF(left, 0, left + width, height));
					left += width;
				}
			}
		}
		// An empty row is GONE, so it takes no space in the candidates area.
		setVisibility(words.isEmpty() ? GONE : VISIBLE);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = itemRects.isEmpty() ? 0 : (int) Math.ceil(itemRects.get(0).bottom);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		for (int i = 0; i < itemRects.size(); i++) {
			RectF r = itemRects.get(i);
			// The rectangle's centre is shifted by half of ascent plus descent: with ascent -15
			// and descent 4, the baseline sits 5.5 px below the centre.
			canvas.drawText((String) words.get(i), r.centerX(), r.centerY() - (metrics.ascent + metrics.descent) / 2, textPaint);
		}
	}

	/**
	 * Each touch starts unsuppressed; the release clicks, and taps the item under it, unless a long
	 * press came in between. Like the long press, a point on an item's edge matches nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			// Reset before the detector sees the down event, so only a long press within this
			// gesture can suppress its release.
			suppressClick = false;
		}
		gestureDetector.onTouchEvent(me);
		if (me.getAction() == MotionEvent.ACTION_UP && !suppressClick) {
			// performClick runs on every unsuppressed release, hit or miss, before the hit test.
			performClick();
			for (int i = 0; i < itemRects.size(); i++) {
				RectF r = itemRects.get(i);
				// The comparisons are strict on every side; the first matching rectangle wins and
				// the loop stops.
				if (listener != null && r.left < me.getX() && r.right > me.getX() && r.top < me.getY() && r.bottom > me.getY()) {
					listener.onItemClicked(i, (CharSequence) words.get(i));
					break;
				}
			}
		}
		// Always true, so the view keeps receiving the rest of each gesture, including the release
		// the tap needs.
		return true;
	}

	/**
	 * The theme's CandidatePluginView style: the background, and the text's size and colour.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof KeyboardManager) {
			// A null style leaves the current background and paint as they were.
			KeyStyle style = ((KeyboardManager) observable).getCandidateWord(4);
			if (style != null) {
				setBackgroundDrawable(DarkModeUtils.checkDarkMode(style.getBackground()));
				// The size is the style's text size plus its variant; the item rectangles take it
				// at the next setPlugins.
				textPaint.setTextSize(style.getTextStyle().textSize + style.getStyleVariant());
				textPaint.setTypeface(style.getTextStyle().typeface);
				textPaint.setColor(DarkModeUtils.getDarkModeColor(style.getTextStyle().textColor));
			}
		}
	}
}
