package unnamed;

import android.view.View;

import java.util.Timer;

/**
 * 大图点击事件监听器。
 */
class BigImageClickListener implements View.OnClickListener {

    final HotdictPageBuilder owner;

    final String title;

    BigImageClickListener(HotdictPageBuilder owner, String name) {
        this.owner = owner;
        this.title = name;
    }

    @Override
    public void onClick(View v) {
        // The view's tag must be a String or null. Message 103 reaches the handler after 100 ms.
        this.owner.fallbackUrl = (String) v.getTag();
        this.owner.fallbackTitle = this.title;
        Timer timer = new Timer();
        timer.schedule(new DelayedRefreshTask(owner), 100);
    }

}
