/*
 * Groups the root layout, header image, four images and two text views of one ThemeListManager
 * item, with a checked flag that starts false and is changed only through setChecked.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ItemViewHolder {
    public ItemViewHolder(ThemeListManager manager) {
        super();
        this.owner = manager;
        checked = false;
    }

    public void setChecked(boolean bChecked) {
        checked = bChecked;
    }

    public boolean isChecked() {
        return checked;
    }

    ImageView imageFour;
    final ThemeListManager owner;
    ImageView imageHeader;
    TextView titleText;
    ImageView imageOne;
    TextView subtitleText;
    private boolean checked;
    ImageView imageThree;
    ImageView imageTwo;
    RelativeLayout rootLayout;
}
