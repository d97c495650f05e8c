/*
 * Caches one cell dictionary row's child views, so the adapter can rebind a recycled row without
 * repeated findViewById lookups.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.inputmethod.settings.CellDictManagerTab;

/* Inner Class of CellDictManagerTab */
public class CellViewHolder {

	final CellDictManagerTab tab;

	ImageView selectImage;
	TextView title;
	TextView summary;
	LinearLayout content;
	RelativeLayout imageLayout;

	public CellViewHolder(CellDictManagerTab boss_) {
		tab = boss_;
	}

}
