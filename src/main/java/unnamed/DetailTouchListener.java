/*
 * Gives touched blocks of the detail screen a pressed highlight. On press, the view id is recorded
 * as the selected block, its background is saved and it is painted orange. On release or cancel,
 * the saved background is put back. On a move, a different selected block has its background
 * restored and the selection is reset to -1.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.DetailHotdictActivity;

public class DetailTouchListener implements View.OnTouchListener {

	final DetailHotdictActivity activity;

	public DetailTouchListener(DetailHotdictActivity a) {
		activity = a;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			DetailHotdictActivity.setSelectedBlock(activity, v.getId());
			// A single saved drawable is held per activity, so each press overwrites the one saved
			// by the previous press.
			DetailHotdictActivity.setBackgroundDrawable(activity,
					v.getBackground());
			v.setBackgroundColor(activity.getResources().getColor(
					R.color.orange));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundDrawable(DetailHotdictActivity
					.getBackgroundDrawable(activity));
			break;
		case MotionEvent.ACTION_MOVE:
			// -1 marks "no block selected"; the restore runs only when a block other than the
			// touched view is still marked.
			if (DetailHotdictActivity.getSelectedBlock(activity) != -1
					&& DetailHotdictActivity.getSelectedBlock(activity) != v
							.getId()) {
				((TextView) activity.findViewById(DetailHotdictActivity
						.getSelectedBlock(activity))).setBackgroundDrawable(
						DetailHotdictActivity.getBackgroundDrawable(activity));
				// Resetting to -1 keeps later move events from restoring the same block again.
				DetailHotdictActivity.setSelectedBlock(activity, -1);
			}
			break;
		}
		// Always returns false, leaving the event unconsumed so the view's own touch handling, and
		// thus its click listener, still runs.
		return ret;
	}
}
