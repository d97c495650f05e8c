/*
 * On click, adds one to a shared statistics counter and then opens a web search for the clicked
 * view's text through an ACTION_VIEW intent.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sohu.inputmethod.settings.DetailHotdictActivity;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class DetailSearchListener implements View.OnClickListener {
	
	final DetailHotdictActivity activity;
	
	public DetailSearchListener(DetailHotdictActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		// 开始访问网络搜索
		UpgradeDictionary.StatisticsData.getInstance(
				activity.getApplicationContext()).voiceResultsAdapter++;
		// The clicked view must be a TextView or the cast throws. Its text goes through Uri.encode
		// so that spaces, ampersands and Chinese characters stay inside the keyword parameter.
		Uri uri = Uri.parse("http://wap.search.example/web/searchList.jsp?keyword="
						+ Uri.encode(((TextView) v).getText().toString()));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);	
	}

}
