/*
 * Handles a tap on a theme outside edit mode. The view id gives the item index, which is stored as
 * selectedPosition. Themes with a key, or packaged ones, get a candidate preview loaded and go to
 * onPreviewDone; the rest are shown in the floating preview window.
 */
package unnamed;

import android.view.View;

class ThemeSelectClickListener implements View.OnClickListener {
    final ThemeListAdapter owner;

    ThemeSelectClickListener(ThemeListAdapter themeListAdapter) {
        this.owner = themeListAdapter;
    }

    @Override
    public void onClick(View view) {
        // Ids outside themeItems are ignored, and so is every tap while edit mode is on.
        if (!this.owner.owner.editMode && view.getId() >= 0 && this.owner.owner.themeItems.size() > view.getId()) {
            this.owner.selectedPosition = view.getId();
            ThemeInfo info = (ThemeInfo) this.owner.owner.themeItems.get(this.owner.selectedPosition);
            if (!info.key.equals("") || info.packaged) {
                this.owner.owner.loadCandidatePreview(info);
                this.owner.owner.previewContainer.setTheme(info);
                this.owner.owner.onPreviewDone(info, false);
                return;
            }
            this.owner.owner.previewContainer.setTheme(info);
            this.owner.owner.showFloatPreviewWindow();
        }
    }
}
