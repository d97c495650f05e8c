/*
 * Keeps an item's XML attributes and URL. Each click passes them to the page builder's handleClick
 * with the download action string; the clicked view is ignored, as in DownloadItemClickListener.
 */
package unnamed;

import android.view.View;

import org.w3c.dom.NamedNodeMap;

/**
 * 下载类项目替代点击事件监听器。
 */
class DownloadItemAltClickListener implements View.OnClickListener {

    final HotdictPageBuilder owner;

    final NamedNodeMap attributes;

    final String url;

    DownloadItemAltClickListener(HotdictPageBuilder owner, NamedNodeMap attributes,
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
