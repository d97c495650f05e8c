/*
 * Keeps an item's XML attributes and URL. Each click passes them to the page builder's handleClick
 * with the website action string; the clicked view is ignored, as in WebsiteItemClickListener.
 */
package unnamed;

import android.view.View;

import org.w3c.dom.NamedNodeMap;

/**
 * 网站类项目替代点击事件监听器。
 */
class WebsiteItemAltClickListener implements View.OnClickListener {

    final HotdictPageBuilder owner;

    final NamedNodeMap attributes;

    final String url;

    WebsiteItemAltClickListener(HotdictPageBuilder owner, NamedNodeMap attributes,
        String url) {
        this.owner = owner;
        this.attributes = attributes;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        this.owner.handleClick(this.attributes, "sogouime:action_www",
            this.url);
    }
}
