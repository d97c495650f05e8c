/*
 * Runnable that triggers a candidate long press. When run, it calls onLongPressCandidate on the
 * scroll view's candidate view, but only if the scroll view still allows long presses and has a
 * candidate view attached.
 */
package unnamed;

import com.evrovan.inputmethod.mi.VerticalScrollView;

public class ScrollViewRunner implements Runnable {
    final VerticalScrollView scrollView;
    
    public ScrollViewRunner(VerticalScrollView scrollViewIn) {
        scrollView = scrollViewIn;
    }
    
    @Override
    public void run() {
        if (VerticalScrollView.isAllowLongPress(scrollView) && VerticalScrollView.candidateViewOf(scrollView) != null) {
            VerticalScrollView.candidateViewOf(scrollView).onLongPressCandidate();
        }
    }
}
