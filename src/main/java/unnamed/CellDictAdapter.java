/*
 * Supplies rows for the cell dictionary list. Titles and summaries come from the tab's list items,
 * and the install icon comes from its installed and SD card file lists. Row views are recycled
 * through a holder stored as the view's tag. Each bind attaches new click listeners that carry the
 * row position.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.CellDictManagerTab;

import java.util.Map;

/* Inner Class of CellDictManagerTab */
public class CellDictAdapter extends BaseAdapter {

	final CellDictManagerTab tab;

	public CellDictAdapter(CellDictManagerTab boss_, Context context_) {
		tab = boss_;
	}

	public int getCount() {
		// The same position indexes both the list items and the SD card file list, so the two are
		// used as parallel lists.
		return CellDictManagerTab.getListItems(tab).size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		CellViewHolder viewHolder;

		// The first use of a slot inflates the row and caches its child views in a holder tagged
		// on it; later calls reuse that holder instead of looking the views up again.
		if (convertView == null) {
			viewHolder = new CellViewHolder(tab);
			convertView = CellDictManagerTab.getInflater(tab).inflate(
					R.layout.cell_list_item, null);
			viewHolder.selectImage = (ImageView) convertView
					.findViewById(R.id.cell_select_image);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.cell_title);
			viewHolder.summary = (TextView) convertView
					.findViewById(R.id.cell_summary);
			viewHolder.content = (LinearLayout) convertView
					.findViewById(R.id.cell_linear_content);
			viewHolder.imageLayout = (RelativeLayout) convertView
					.findViewById(R.id.cell_linear_image);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (CellViewHolder) convertView.getTag();

		viewHolder.title.setText(((Map) CellDictManagerTab.getListItems(tab)
				.get(position)).get("title_key").toString());
		viewHolder.summary.setText(((Map) CellDictManagerTab.getListItems(tab)
				.get(position)).get("summary_key").toString());

		// In selection mode 0 the icon shows whether this row's SD card file is in the installed
		// list; any other mode shows the delete button icon.
		if (CellDictManagerTab.getSelectionMode(tab) == 0) {
			if (CellDictManagerTab.getInstalledList(tab).contains(
					CellDictManagerTab.getSdcardFileList(tab).get(position)))
				viewHolder.selectImage
						.setImageResource(R.drawable.cell_install_image);
			else
				viewHolder.selectImage
						.setImageResource(R.drawable.cell_cancel_image);
		} else
			viewHolder.selectImage
					.setImageResource(R.drawable.delete_circle_button_selector);

		// Listeners are recreated on every bind because a recycled view may now show a different
		// position.
		viewHolder.selectImage.setOnClickListener(new CellItemClickListener(
				this, position));
		viewHolder.content.setOnClickListener(new CellInfoClickListener(this,
				position));
		return convertView;

	}
}
