/*
 * Pull-to-refresh container: a header inflated in initView sits hidden above the content behind a
 * negative top margin equal to its own height, and dragging down grows that margin to reveal it.
 * onInterceptTouchEvent takes over a downward drag only when the content child at index 1 is at
 * its top, then onTouchEvent moves the margin through updatePullDown and onPull. On release the
 * header is either hidden again or parked at margin 0 while the RefreshListener is called, and
 * finishRefresh hides it afterwards. All header motion after release runs through the Scroller,
 * whose current Y computeScroll copies into the margin on each frame.
 */
package com.sohu.inputmethod.settings.hotdict;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.util.CommonUtil;

public class RefreshableView extends LinearLayout {
	/**
	 * refreshEnabled gates onTouchEvent; refreshing is set by startRefresh after the listener
	 * call, cleared by finishRefresh or setRefreshing, and blocks further pull-downs and listener
	 * calls.
	 */
	private boolean refreshEnabled = true, refreshing = false;
	private View headerView;
	private ProgressBar progressBar;
	private ImageView arrowView;
	private TextView hintView, lastTimeView;
	private Context context;
	private RefreshListener refreshListener;

	/**
	 * Last raw Y seen, shared by both touch handlers, so each delta is measured from the previous
	 * event rather than from the down position.
	 */
	private int lastY;
	private Scroller scroller;

	/**
	 * Negative margin at which the header is fully hidden; it also sets the header height and is
	 * the lower clamp for every margin change.
	 */
	private int minTopMargin = -50;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public RefreshableView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
		.getDefaultDisplay().getMetrics(dm);
		// Converts the -50 default from dp to pixels, e.g. density 2.0 gives -100 px. Runs only
		// once, from a constructor.
		minTopMargin = (int) (minTopMargin * dm.density);

		scroller = new Scroller(context);

		headerView = LayoutInflater.from(context).inflate(R.layout.refresh_top,
				null);
		arrowView = (ImageView) headerView.findViewById(R.id.indicator);
		arrowView.setVisibility(View.VISIBLE);

		progressBar = (ProgressBar) headerView.findViewById(R.id.progress);
		hintView = (TextView) headerView.findViewById(R.id.refresh_hint);
		lastTimeView = (TextView) headerView.findViewById(R.id.refresh_last_time);
		showLastRefreshTime(lastTimeView);

		// Height -minTopMargin with top margin minTopMargin puts the whole header just above the
		// visible area, e.g. 100 px tall at a -100 px margin.
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, -minTopMargin);
		params.topMargin = minTopMargin;
		params.gravity = Gravity.CENTER;
		addView(headerView, params);
	}

	/**
	 * Update scroller state.
	 *
	 */
	@Override
	public void computeScroll() {
		// While the scroller runs, each frame copies its Y into the header margin, never below
		// minTopMargin, and invalidate leads to the next computeScroll.
		if (scroller.computeScrollOffset()) {
			int curY = scroller.getCurrY();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView
					.getLayoutParams();
			params.topMargin = Math.max(curY, minTopMargin);
			headerView.setLayoutParams(params);
			headerView.invalidate();
			invalidate();
		}
	}

	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int curY = (int) event.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = curY;
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = curY - lastY;
			lastY = curY;
			// One move step of more than 6 px downward with the content at its top takes the
			// gesture from the child, so later events go to onTouchEvent; smaller or upward steps
			// stay with the child.
			if (dy > 6 && isListAtTop()) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Return true if the ListView at the top position. This peerty is obtained
	 * by follow condition:
	 * 1. ChildCount is large than 1, 
	 * 2. First visible child view has no space on top. 
	 * 3. First visible position equals head position.
	 *
	 */
	private boolean isListAtTop() {
		// Only the child at index 1 is checked; with fewer children or any other view type this
		// returns false and a pull-down never starts.
		if (getChildCount() > 1) {
			View secView = getChildAt(1);
			if (secView instanceof ListView) {
				ListView listView = ((ListView) secView);
				View firstChild = listView.getChildAt(0);
				// An empty list is at its top.
				if (firstChild == null) {
					return true;
				}
				// The first row counts as at the top when its top is within 2 px of the list's top
				// padding and it is adapter position 0.
				return (Math.abs(firstChild.getTop() - listView.getListPaddingTop()) < 3) &&
						(listView.getFirstVisiblePosition() == 0);
			} else if (secView instanceof ScrollView) {
				return (((ScrollView) secView).getScrollY() == 0);
			}
		}
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// When disabled, each event that reaches here is consumed without moving the header.
		if (!refreshEnabled) {
			return true;
		}

		int curY = (int) event.getRawY();
		int dy;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = curY;
			break;
		case MotionEvent.ACTION_MOVE:
			dy = curY - lastY;
			// Downward moves are ignored while refreshing, but upward moves still push a shown
			// header back up through onPull.
			if (dy > 0 && !refreshing) {
				updatePullDown(dy);
			}
			if (dy < 0) {
				onPull(dy);
			}
			lastY = curY;
			break;
		case MotionEvent.ACTION_UP:
			onFingerUp();
			break;
		}
		return true;
	}

	/**
	 * Implement the fing-up event.
	 *
	 */
	private void onFingerUp() {
		LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		// A release with the margin at or below 0 and no refresh running hides the header; any
		// other release, including one during a refresh, goes to startRefresh.
		if (headerParams.topMargin <= 0 && !refreshing) {
			resetHeader();
		} else {
			startRefresh();
		}
	}

	/**
	 * Set scroller to the point just above the top. Then turn the listening
	 * view to listener.
	 *
	 */
	private void startRefresh() {
		LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		int curY = headerParams.topMargin;
		// Scrolling by -curY ends the animation at margin 0, so exactly the header shows, e.g.
		// from a 60 px margin it moves by -60.
		int dy = 0 - curY;
		arrowView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		hintView.setText(context.getString(R.string.refreshing));
		scroller.startScroll(0, curY, 0, dy);
		invalidate();
		// The listener is called only when no refresh is running, so a release during a refresh
		// just re-parks the header without a second call.
		if (refreshListener != null && !refreshing) {
			refreshListener.onRefresh(RefreshableView.this);
			refreshing = true;
		}
	}

	private void resetHeader() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		int curY = params.topMargin;
		// The scroll moves by minTopMargin from the current margin and may overshoot, which
		// computeScroll clamps, e.g. with minTopMargin -100 and margin -40 the target -140 ends at
		// -100.
		int dy = minTopMargin;
		scroller.startScroll(0, curY, 0, dy);
		invalidate();
	}

	/**
	 * Turn the header view as loosen state when touch on screen is moving.
	 *
	 */
	private final static int ANGLE_MAX = 100;
	private final static float SHIFT_STEP = 0.3f;
	private void updatePullDown(int dy) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();

		if (dy > 0) {
			// The header follows 30% of finger travel and is capped at 100 px, e.g. margin -100
			// and dy 20 give -94; the cast truncates toward zero.
			int tempMargin = (int) (params.topMargin + dy * SHIFT_STEP);
			params.topMargin = (tempMargin > ANGLE_MAX) ? ANGLE_MAX
					: tempMargin;
			headerView.setLayoutParams(params);
			headerView.invalidate();
			invalidate();
		}

		lastTimeView.setVisibility(View.VISIBLE);
		showLastRefreshTime(lastTimeView);
		hintView.setVisibility(View.VISIBLE);
		arrowView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		// A positive margin means the header is fully shown and a release now starts a refresh,
		// hence the release hint and the up arrow.
		if (params.topMargin > 0) {
			hintView.setText(R.string.refresh_release);
			arrowView.setImageResource(R.drawable.refresh_arrow_up);
		} else {
			hintView.setText(R.string.refresh_down);
			arrowView.setImageResource(R.drawable.refresh_arrow_down);
		}
	}
	
	/**
	 * Turn the header view as loosen state when touch on screen is moving up.
	 *
	 */
	public void onPull(int dy) {
		LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		if (dy < 0) {
			// Upward finger travel moves the header one to one, unlike the 0.3 factor used for
			// pulling down, and stops at the hidden position.
			headerParams.topMargin += dy;
			if (headerParams.topMargin < minTopMargin) {
				headerParams.topMargin = minTopMargin;
			}
			headerView.setLayoutParams(headerParams);
			headerView.invalidate();
			invalidate();
		}

		showLastRefreshTime(lastTimeView);
		hintView.setVisibility(View.VISIBLE);
		arrowView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		if (headerParams.topMargin > 0) {
			hintView.setText(R.string.refresh_release);
			arrowView.setImageResource(R.drawable.refresh_arrow_up);
		} else {
			hintView.setText(R.string.refresh_down);
			arrowView.setImageResource(R.drawable.refresh_arrow_down);
		}
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Set state of refresh.
	 * @param enabled
	 */
	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	/**
	 * Return true if refreshing action started, 
	 * otherwise return false.
	 * @return  boolean
	 */
	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Changes only the flag; the header stays where it is, whereas finishRefresh also scrolls it
	 * away.
	 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	/**
	 * Reset header view after finish refreshing.
	 *
	 */
	public void finishRefresh() {
		setRefreshEnabled(true);
		setRefreshing(false);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		int curY = params.topMargin;
		arrowView.setVisibility(View.GONE);
		lastTimeView.setVisibility(View.VISIBLE);
		showLastRefreshTime(lastTimeView);
		// From margin 0 after a refresh, a move of minTopMargin lands exactly on the hidden
		// position.
		scroller.startScroll(0, curY, 0, minTopMargin);
		invalidate();
	}
	
	/**
	 * Refresh listener for refreshable view.
	 *
	 */
	public interface RefreshListener {
		public void onRefresh(RefreshableView refreshableView);
	}
	
	private void showLastRefreshTime(TextView textView) {
		// The stored update time is parsed to a long and then formatted; if either the stored
		// string or the formatted result is null, the view becomes invisible rather than gone, so
		// it keeps its space in the header.
		String timeString = SettingManager.getInstance(context).getHotdictUpdateTime();
		if (timeString != null) {
			timeString = CommonUtil.convertTimeFromLongtoString(
					"yyyy-MM-dd HH:mm:ss",
					CommonUtil.parseStringToLong(timeString));
			if (timeString != null) {
				textView.setText(context.getString(R.string.refresh_last_time)
						+ timeString);
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.INVISIBLE);
			}
		} else {
			textView.setVisibility(View.INVISIBLE);
		}
	}
}
