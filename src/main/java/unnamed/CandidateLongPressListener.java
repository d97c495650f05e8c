/*
 * Turns a long press on the plugin candidate strip into an item event. The touch point is tested
 * against the view's item rectangles in order. The first hit goes to the view's listener with its
 * index and plugin, and the view's suppress-click flag is then set.
 */
package unnamed;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evrovan.inputmethod.mi.PluginCandidateView;

public class CandidateLongPressListener extends GestureDetector.SimpleOnGestureListener {

	final PluginCandidateView view;
	
	public CandidateLongPressListener(PluginCandidateView view) {
		super();
		this.view = view;
	}

	@Override
    public void onLongPress(MotionEvent me) {
    	// Edges are strict, so a press exactly on a border matches nothing. The same index i picks
    	// both the rectangle and the plugin, so the two lists must line up. The first of any
    	// overlapping rectangles wins.
    	for (int i=0; (i < PluginCandidateView.getItemRects(view).size() && PluginCandidateView.getItemRects(view).size()>0); ++i)
        {
            RectF r = PluginCandidateView.getItemRects(view).get(i);
            if (r.left < me.getX() && r.right > me.getX()
                                    && r.top < me.getY() && r.bottom > me.getY())
            {
                if (PluginCandidateView.getPluginCandidateViewListener(view) != null)
                {
                	PluginCandidateView.getPluginCandidateViewListener(view).onItemLongPressed(i,(PluginInfo)PluginCandidateView.getPluginList(view).get(i));
                }
                // The flag is set on a hit even when no listener is registered.
                PluginCandidateView.setSuppressClick(view,true);
                break;
            }
        }
    }
}
