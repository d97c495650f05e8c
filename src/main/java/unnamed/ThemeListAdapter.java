/*
 * Feeds the theme grid list. Each list row shows rowItemCount themes from the manager's
 * themeItems. In portrait an ad header row can sit on top, and while allLoaded is false a footer
 * row for loading more sits at the bottom. getItemViewType relies on the itemCount cached by the
 * last getCount call, and getView maps each theme row to a slice of themeItems. The tap,
 * long-press and delete listeners are shared by every item and find their theme through the view
 * id, which getView sets to the item index.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrovan.inputmethod.mi.R;

import java.io.File;
import java.util.ArrayList;

public class ThemeListAdapter extends BaseAdapter {
    final ThemeListManager owner;
    /**
     * Row count cached by getCount and read by getItemViewType to locate the footer.
     */
    private int itemCount = 0;
    /**
     * View type ids run from 0 to viewTypeCount - 1, as getViewTypeCount requires: 0 header, 1
     * theme row, 2 footer.
     */
    final int viewTypeCount = 3;
    final int viewTypeHeader = 0;
    final int viewTypeRow = 1;
    final int viewTypeFooter = 2;
    /**
     * Index of the last tapped theme, set by ThemeSelectClickListener; -1 before any tap.
     */
    int selectedPosition = -1;
    /**
     * Last bitmap decoded for an unpackaged theme's preview; clearPreviewBitmap recycles it.
     */
    private Bitmap previewBitmap = null;
    /**
     * Created once in the constructor and shared by every item view.
     */
    View.OnClickListener deleteClickListener;
    View.OnClickListener applyClickListener;
    View.OnLongClickListener longClickListener;

    public ThemeListAdapter(ThemeListManager themeListManager, Context context) {
        this.owner = themeListManager;
        deleteClickListener = new ThemeDeleteClickListener(this);
        applyClickListener = new ThemeSelectClickListener(this);
        longClickListener = new ThemeLongClickListener(this);
    }

    /**
     * Any theme drawable still wrapping this bitmap must not be drawn after it is recycled.
     */
    public void clearPreviewBitmap() {
        if (this.previewBitmap != null) {
            this.previewBitmap.recycle();
        }
        this.previewBitmap = null;
    }

    /**
     * Sets the item background to the theme preview. Packaged themes read previewFile directly
     * under path, unpackaged ones under path + "/res/". If the file is missing or is a directory,
     * the drawable cached on the theme is reused, or a warning image is shown when none is cached.
     */
    public void bindPreview(ImageView imageOne, ThemeInfo theme) {
        if (imageOne != null) {
            if (theme.packaged) {
                String previewPath = theme.path + theme.previewFile;
                File previewFile = new File(previewPath);
                if (previewFile.isDirectory() || !previewFile.exists()) {
                    if (theme.previewDrawable != null) {
                        imageOne.setBackgroundDrawable(theme.previewDrawable);
                    } else {
                        imageOne.setBackgroundResource(R.drawable.warning);
                    }
                } else {
                    // Each bind decodes the file again and caches the result on the theme.
                    Bitmap decodedImage = BitmapFactory.decodeFile(previewPath);
                    theme.previewDrawable = new BitmapDrawable(decodedImage);
                    imageOne.setBackgroundDrawable(theme.previewDrawable);
                }
            } else {
                String previewPath = theme.path + "/res/" + theme.previewFile;
                this.owner.logDebug("The previewPath = " + previewPath);
                File previewFile = new File(previewPath);
                if (previewFile.isDirectory() || !previewFile.exists()) {
                    if (theme.previewDrawable != null) {
                        imageOne.setBackgroundDrawable(theme.previewDrawable);
                    } else {
                        imageOne.setBackgroundResource(R.drawable.warning);
                    }
                } else {
                    // Only one decoded bitmap is kept for unpackaged previews. The previous one is
                    // recycled before the next decode only when it backs this theme's own preview.
                    if (this.previewBitmap != null && theme.previewDrawable instanceof BitmapDrawable
                            && ((BitmapDrawable) theme.previewDrawable).getBitmap() == this.previewBitmap) {
                        this.previewBitmap.recycle();
                    }
                    // The new decode replaces the held bitmap; earlier bitmaps of other themes
                    // stay referenced by their own drawables.
                    this.previewBitmap = BitmapFactory.decodeFile(previewPath);
                    theme.previewDrawable = new BitmapDrawable(this.previewBitmap);
                    imageOne.setBackgroundDrawable(theme.previewDrawable);
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Recomputed on every call: rows = ceil(items / rowItemCount), plus one footer while not
        // all items are loaded, plus one ad header in portrait when it is shown. For example, 10
        // items at 3 per row, still loading, with the ad: 4 + 1 + 1 = 6. An empty list gives 0,
        // with no header or footer.
        this.itemCount = 0;
        if (!(this.owner.themeItems == null || this.owner.themeItems.size() == 0)) {
            this.itemCount = (int) Math.ceil((double) this.owner.themeItems.size() / (double) this.owner.rowItemCount);
            if (!this.owner.allLoaded) {
                this.itemCount++;
            }
            if (!this.owner.landscape && this.owner.adHeaderShown && this.owner.adInfo != null) {
                this.itemCount++;
            }
        }
        return this.itemCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // While loading, the last row is the footer, and an itemCount of 0 makes every position a
        // footer. Position 0 is the header only in portrait with the ad shown, and any other
        // position is a theme row.
        if (!this.owner.allLoaded) {
            if (this.itemCount == 0 || position == this.itemCount - 1) {
                return viewTypeFooter;
            }
            if (!this.owner.landscape && position == 0 && this.owner.adHeaderShown && this.owner.adInfo != null) {
                return viewTypeHeader;
            }
        } else if (!this.owner.landscape && position == 0 && this.owner.adHeaderShown && this.owner.adInfo != null) {
            return viewTypeHeader;
        }
        return viewTypeRow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArrayList<ItemViewHolder> holders;
        switch (getItemViewType(position)) {
            case viewTypeHeader: /* Ad Row */
                // The ad view is created once and reused; its image is loaded again while the ad
                // drawable is still missing.
                if (this.owner.adView == null) {
                    convertView = this.owner.createAdView();
                } else {
                    convertView = this.owner.adView;
                    if (this.owner.adDrawable == null) {
                        this.owner.loadAdImage(this.owner.adPicPath);
                    }
                }
                break;
            case viewTypeRow: /* Theme Row */
                if (!this.owner.landscape && this.owner.adHeaderShown && this.owner.adInfo != null) {
                    // Shifts past the ad header so position becomes a theme row index starting at
                    // 0.
                    position--;
                }
                // A recycled view is reused only if its tag holds one holder per column; a changed
                // rowItemCount forces a new inflate.
                if (convertView == null || convertView.getTag() == null || ((ArrayList) convertView.getTag()).size() != this.owner.rowItemCount) {
                    convertView = this.owner.inflater.inflate(R.layout.theme_row, null);
                    holders = this.owner.createRowItems(position, convertView, null);
                    convertView.setTag(holders);
                } else {
                    holders = (ArrayList) convertView.getTag();
                    for (ItemViewHolder itemHolder : holders) {
                        int id = itemHolder.imageOne.getId();
                        if (id != -1 && id < this.owner.themeItems.size() && this.owner.isOffscreenRow(id)) {
                        }
                    }
                }
                int counter = 0;
                for (ItemViewHolder itemHolder : holders) {
                    // Theme index = rowItemCount * row + column; for example, row 2 at 3 per row
                    // covers items 6, 7 and 8.
                    int themePosition = (this.owner.rowItemCount * position) + counter;
                    if (themePosition < this.owner.themeItems.size()) {
                        ThemeInfo theme = (ThemeInfo) this.owner.themeItems.get(themePosition);
                        theme.position = themePosition;
                        theme.row = position;
                        itemHolder.rootLayout.setVisibility(View.VISIBLE);
                        if (theme.installed) {
                            itemHolder.imageTwo.setVisibility(View.VISIBLE);
                            // Records the installed theme's index and row as they are bound.
                            this.owner.previousIndex = theme.position;
                            this.owner.previousRow = theme.row;
                        } else {
                            itemHolder.imageTwo.setVisibility(View.GONE);
                        }
                        if (theme.packaged) {
                            itemHolder.imageThree.setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.imageThree.setVisibility(View.GONE);
                        }
                        // The delete icon shows only in edit mode, for themes that are not
                        // installed and not packaged and whose key is non-empty; key must not be
                        // null here.
                        if (!this.owner.editMode || theme.installed || theme.packaged || theme.key.equals("")) {
                            itemHolder.imageFour.setVisibility(View.GONE);
                        } else {
                            itemHolder.imageFour.setVisibility(View.VISIBLE);
                            // The icon id carries the item index for ThemeDeleteClickListener.
                            itemHolder.imageFour.setId(themePosition);
                            itemHolder.imageFour.setOnClickListener(this.deleteClickListener);
                        }
                        itemHolder.imageOne.setId(themePosition);
                        itemHolder.imageOne.setOnClickListener(this.applyClickListener);
                        itemHolder.imageOne.setOnLongClickListener(this.longClickListener);
                        if (!(itemHolder.titleText == null || itemHolder.subtitleText == null)) {
                            this.owner.setSplitName(itemHolder.titleText, itemHolder.subtitleText, theme.name);
                        }
                        // While refreshRequested is set during a scroll, the warning image
                        // replaces the preview and no file is decoded; message 13 loads the
                        // visible previews once scrolling stops.
                        if (this.owner.refreshRequested) {
                            itemHolder.setChecked(true);
                            itemHolder.imageOne.setBackgroundResource(R.drawable.warning);
                        } else {
                            if (this.owner.needsPreviewLoad(theme)) {
                                this.owner.loadPreviewImage(theme);
                            }
                            itemHolder.setChecked(false);
                            bindPreview(itemHolder.imageOne, theme);
                        }
                    } else {
                        // Columns past the end of the list in the last row are hidden.
                        itemHolder.rootLayout.setVisibility(View.GONE);
                        itemHolder.setChecked(false);
                    }
                    counter++;
                }
                break;
            case viewTypeFooter: /* Bottom Refresh row */
                // The footer view is created once and reused; this case then falls through into
                // default, which only breaks.
                if (this.owner.refreshView == null) {
                    convertView = this.owner.createRefreshView();
                } else {
                    convertView = this.owner.refreshView;
                }
            default:
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }
}
