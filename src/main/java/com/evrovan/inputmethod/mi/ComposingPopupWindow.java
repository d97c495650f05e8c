/*
 * A popup holding a ComposingView, anchored to the view given to setAnchor, that is shown while
 * the composing has content and dismissed when it empties. Every update path ends in
 * showComposing, which sets the text on the view before deciding visibility, so the view's content
 * is current even while the popup cannot be shown.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The composing line as a popup over the input view, used when the composing is not written into
 * the editor (handwriting). It shows while there is something composed.
 */
public class ComposingPopupWindow extends PopupWindow {
	private final ComposingView composingView;
	private View anchor;

	public ComposingPopupWindow(Context context) {
		super(context);
		composingView = new ComposingView(context, null);
		setContentView(composingView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Not touchable, so touches pass through the popup to the window below it.
		setTouchable(false);
	}

	/** The view the popup shows above. */
	public void setAnchor(View anchor) {
		this.anchor = anchor;
	}

	/** Shows the composing, or hides the popup when it is empty. */
	public void showComposing(ComposingInfo info) {
		composingView.showComposing(info);
		if (info.isEmpty()) {
			dismiss();
		} else if (!isShowing() && anchor != null && anchor.getWindowToken() != null) {
			// A popup needs the anchor attached to a window, hence the token check. The negative
			// offset lifts the popup by the anchor's height from the anchor's bottom edge.
			showAsDropDown(anchor, 0, -anchor.getHeight());
		}
	}

	public void update(ComposingInfo info) {
		showComposing(info);
	}

	/** As update; when keepPosition is false the popup is placed again. */
	public void update(ComposingInfo info, boolean keepPosition) {
		// Dismissing first means showComposing shows it again at the anchor, so it is placed anew.
		if (!keepPosition && isShowing()) {
			dismiss();
		}
		showComposing(info);
	}

	public void updateComposing(ComposingInfo info, boolean keepPosition) {
		update(info, keepPosition);
	}
}
