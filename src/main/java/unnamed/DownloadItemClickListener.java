/*
 * Holds the XML attributes and URL of a download item. On every click they go to the page
 * builder's handleClick together with the download action string; the view argument plays no part.
 */
package unnamed;

import android.view.View;

import org.w3c.dom.NamedNodeMap;

/**
 * 下载类项目点击事件监听器。
 */
class DownloadItemClickListener implements View.OnClickListener {

    final HotdictPageBuilder owner;

    final NamedNodeMap attributes;

    final String url;

    DownloadItemClickListener(HotdictPageBuilder owner, NamedNodeMap attributes,
        String url) {
        this.owner = owner;
        this.attributes = attributes;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        this.owner.handleClick(this.attributes, "sogouime:action_download",
            this.url);
    }
}
