/*
 * Captures an item's XML attributes and URL. Each click hands them to the page builder's
 * handleClick with the share action string, ignoring the view, the same as ShareItemClickListener.
 */
package unnamed;

import android.view.View;

import org.w3c.dom.NamedNodeMap;

/**
 * 分享类项目替代点击事件监听器。
 */
class ShareItemAltClickListener implements View.OnClickListener {

    final HotdictPageBuilder owner;

    final NamedNodeMap attributes;

    final String url;

    ShareItemAltClickListener(HotdictPageBuilder owner, NamedNodeMap attributes, String url) {
        this.owner = owner;
        this.attributes = attributes;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        this.owner.handleClick(this.attributes, "sogouime:action_share",
            this.url);
    }
}
