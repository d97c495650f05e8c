/*
 * A popup that takes no touch and needs no input method shows a candidate preview, as text or as
 * an icon, inside a TextView. Its background, padding and text style come from BackgroundStyle and
 * TextStyle. Callers set content and style, call updateSize to measure the view and size the
 * window, then show, move or dismiss it. Each of these can happen at once or after a delay through
 * a PreviewScheduler, which holds one pending action. Each y is shifted by getWindowYOffset when
 * the action runs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.ui.DarkModeUtils;

public class CandidatePreviewPopup extends PopupWindow {

	/**
	 * Scratch arrays reused by getWindowYOffset so each call allocates nothing.
	 */
	private int[] anchorLocation = new int[2];
	private int[] screenLocation = new int[2];
	private PreviewScheduler scheduler; //delayed show, dismiss or update
	private int measureMode; //measure mode
	private int iconHeight = 0;//height of the icon drawable
	private int textSize = 0; //preview text size
	
	/**
	 * Set by updateSize: true only when the popup is showing and its width moved by more than one
	 * pixel.
	 */
	private boolean sizeChanged;
	/**
	 * Last non-null background style. updateSize reads its bounds and minimum sizes, so a style
	 * must be set before the first updateSize.
	 */
	BackgroundStyle style;
	View anchor;
	private Context context;
	TextView previewView;

	public CandidatePreviewPopup(Context context, View v, int mode) {
		super(context);
		this.anchor = v;
		this.context = context;
		this.measureMode = mode;
		
		setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		setTouchable(false);
		setBackgroundDrawable(null);
		
		LayoutInflater inflate = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		previewView = (TextView) inflate.inflate(R.layout.candidate_preview, null);
		previewView.setClickable(false);
		// Measured before the popup first shows (a preview hidden before its delay), the text
		// view needs layout params when its text changes.
		previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(previewView);
		
		scheduler = new PreviewScheduler(this);
	}

	/**
	 * Difference between the anchor's y in its window and on screen. Example: an anchor at 40 in
	 * the window and 1200 on screen gives -1160, so a requested y of 1250 is placed at 90.
	 */
	final int getWindowYOffset() {
		anchor.getLocationInWindow(anchorLocation);
		anchor.getLocationOnScreen(screenLocation);
		return anchorLocation[1] - screenLocation[1];
	}

	//Set Mode
	public int setMeasureMode(int mode) {
		int tempMode = measureMode;
		measureMode = mode;
		return tempMode;
	}
	
	public void clearBackground() {
		previewView.setBackgroundDrawable(null);
	}
	
	//Update size
	public void updateSize(int maxWidth, int currMaxHeight) {
		// Reapplying the current style first resets the padding, undoing any bottom padding an
		// earlier icon layout added.
		setBackgroundStyle(style);
		Rect rect = style.bounds;
		
		// Horizontal and vertical padding totals; bounds of 10, 8, 10, 8 give 20 and 16.
		int BgWidth = rect.left + rect.right;
		int BgHeight = rect.top + rect.bottom;
		
		// The same MeasureSpec mode is applied to both the width and the height limits.
		int newWidthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, measureMode);
		int newHeightSpec = View.MeasureSpec.makeMeasureSpec(currMaxHeight, measureMode);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Caps the text width so the text plus its horizontal padding fits the display width.
		previewView.setMaxWidth(dm.widthPixels - BgWidth);
        previewView.measure(newWidthSpec,newHeightSpec);

		final int old_width = getWidth();
		// Example: measured text of 100 by 40 with the padding above gives 120 by 56. Each is then
		// raised to the style's minimum, which the style keeps in paddingTop for width and
		// paddingLeft for height.
		int newWidth = BgWidth + previewView.getMeasuredWidth();
		int newHeight= BgHeight + previewView.getMeasuredHeight();
		newWidth  = newWidth<style.paddingTop?style.paddingTop:newWidth;
		newHeight = newHeight<style.paddingLeft?style.paddingLeft:newHeight;
		
		setWidth(newWidth);
		setHeight(newHeight);

		// With an icon, half the spare height is added to the bottom padding. For example, 56 high
		// with 16 of padding and a 30 pixel icon gives (56-16-30)/2 = 5 extra pixels.
		if(iconHeight>0){
        	int spaceH;
        	spaceH = (newHeight-BgHeight-iconHeight)/2;
        	previewView.setPadding(rect.left, rect.top, rect.right, rect.bottom+spaceH);
        }
		
		// A one pixel difference counts as no change, e.g. 120 against 121.
		sizeChanged = false;
		if (isShowing())
			sizeChanged =  (old_width - newWidth) > 1 || (newWidth - old_width) > 1; 
	}

	//show or dismiss
	public void showOrDismiss(long delay) {
        // A zero delay drops a pending show or update and dismisses at once. A negative delay runs
        // it and then dismisses at once.
        if (scheduler.isPending()){
        	scheduler.cancel();
        	int mode=scheduler.getMode();
        	
        	// a cancelled show or update is run now instead of being dropped
        	if(0!=delay && PreviewScheduler.DIMISS != mode){
        		scheduler.run();
        	}
        }
		if (delay <= 0) {
			dismiss();
		} else {
			// A dismiss reads no location, so null is passed.
			scheduler.schedule(delay, PreviewScheduler.DIMISS, null, -1, -1);
		}
	}

	//show at location
	public void showAt(long delay, int[] location) {
		// cancel a pending scheduled action
		if (scheduler.isPending()){
			// Only one action can be pending, so a new show replaces any earlier show, update or
			// dismiss.
			scheduler.cancel();
		}
		
		// The y is shifted by getWindowYOffset; the x is used as given.
		if (delay <= 0) {
			int y = location[1] + getWindowYOffset();
			showAtLocation(anchor, Gravity.LEFT + Gravity.TOP, location[0], y);
		} else {
			scheduler.schedule(delay, PreviewScheduler.SHOW, location, -1, -1);
		}
	}

	//update current location and size
	public void updatePosition(long delay, int[] location, int w, int h) {
		// Invalidating first asks for a redraw of the new content even if the window's position
		// and size stay the same.
		previewView.invalidate();
		
		if(scheduler.isPending()) {
			scheduler.cancel();
		}
		
		if (delay <= 0) {
			int y = location[1] + getWindowYOffset();
			// w and h go straight to PopupWindow.update as the window's new width and height.
			update(location[0], y, w, h);
		} else {
			scheduler.schedule(delay, PreviewScheduler.UPDATE_POS_SIZE, location, w, h);
		}
	}

	/**
	 * Switches to icon mode: the icon is drawn below an empty text, and its height drives the
	 * extra padding in updateSize. A null drawable removes the icon but keeps the previous
	 * iconHeight.
	 */
	public void setIconDrawable(Drawable drawable) {
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			iconHeight = drawable.getIntrinsicHeight();
		}
		
		previewView.setCompoundDrawables(null, null, null, drawable);
		previewView.setText(null);
		// A one-unit size keeps the empty text line small under the icon.
		previewView.setTextSize(1.0f);
	}
	
	public void setAnchor(View anchor) {
		this.anchor = anchor;
	}

	/**
	 * Switches back to text mode. It restores the size from the last setTextStyle and clears
	 * iconHeight, so updateSize adds no icon padding.
	 */
	public void setPreviewText(CharSequence text) {
		previewView.setCompoundDrawables(null, null, null, null);
		previewView.setText(text);
		previewView.setTextSize( textSize );
		iconHeight = 0;
	}

	public void setPreviewContent(KeyStyle ks)
	{
		if (ks!=null)
		{
			// A style without POPUP_BG_STYLE gives null, which keeps the current background.
			setBackgroundStyle(ks.getPopupBackground());
			setTextStyle(ks.getPopupTextStyle());
		}
	}
	
	public void setTextStyle(TextStyle ts) {
		if (ts!=null)
		{
			// The style size is divided by Environment.fractionBaseDensity and truncated. It is
			// stored so setPreviewText can restore it after an icon has set the size to 1.
			textSize = (int)(ts.textSize / Environment.fractionBaseDensity);
			
			previewView.setTextSize(textSize);
			previewView.setTextColor(DarkModeUtils.getDarkModeColor(ts.textColor));	
			previewView.setTypeface(ts.typeface);	
		}
	}

	/**
	 * The style's icon becomes the background and its bounds become the padding. Null keeps the
	 * current style and look.
	 */
	public void setBackgroundStyle(BackgroundStyle s) {
		if (s!=null)
		{
			style = s;
			
			Drawable icon = style.icon;
			// paddingRight is used as the icon's alpha unless it is -1.
			if (icon!=null && style.paddingRight!=-1)
			{
				icon.setAlpha(style.paddingRight);
			}

			previewView.setBackgroundDrawable( DarkModeUtils.checkDarkMode(icon) );

			Rect r = style.bounds;
			previewView.setPadding(r.left, r.top, r.right, r.bottom);
		}
	}

	public boolean isSizeChanged() {
		return sizeChanged;
	}

	/**
	 * Drops any pending action without running it.
	 */
	public void cancelScheduled() {
		if (scheduler.isPending()) {
			scheduler.cancel();
		}
	}
	
}
