/*
 * Holds a website item's XML attributes and URL. On every click they go to the page builder's
 * handleClick along with the website action string; the view is not used.
 */
package unnamed;

import android.view.View;

import org.w3c.dom.NamedNodeMap;

/**
 * 网站类项目点击事件监听器。
 */
class WebsiteItemClickListener implements View.OnClickListener {

    final HotdictPageBuilder owner;

    final NamedNodeMap attributes;

    final String url;

    WebsiteItemClickListener(HotdictPageBuilder owner, NamedNodeMap attributes, String url) {
        this.owner = owner;
        this.attributes = attributes;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        this.owner.handleClick(this.attributes, "sogouime:action_www", this.url);
    }
}
