/*
 * Handles the buttons of the theme preview window by the clicked view's id. Start, cancel and any
 * other view dismiss the preview, and share dismisses it only when a theme is set.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.ThemeTabPreviewContainer;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class PreviewWindowClickListener implements View.OnClickListener {
    final ThemeTabPreviewContainer owner;

    public PreviewWindowClickListener(ThemeTabPreviewContainer container) {
        super();
        owner = container;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.preview_window_button_start:
            {
                // The preview is dismissed before the theme is downloaded or started.
                ThemeTabPreviewContainer.getService(owner).dismissPreview();
                // Needs a current theme: a packaged (recommended) theme is downloaded, any other is
                // started directly.
                if (ThemeTabPreviewContainer.getTheme(owner).packaged) {
                    ThemeTabPreviewContainer.getService(owner).downloadTheme(ThemeTabPreviewContainer.getTheme(owner));
                } else {
                    ThemeTabPreviewContainer.getService(owner).startTheme(ThemeTabPreviewContainer.getTheme(owner));
                }
                break;
            }
            case R.id.preview_window_button_share:
            {
                // Share dismisses the preview and shows it again for the same theme, and with no
                // theme it does nothing.
                if (ThemeTabPreviewContainer.getTheme(owner) != null) {
                    ThemeTabPreviewContainer.getService(owner).dismissPreview();
                    ThemeTabPreviewContainer.getService(owner).showPreview(ThemeTabPreviewContainer.getTheme(owner));
                }
                break;
            }
            case R.id.preview_window_button_cancel:
            {
                ThemeTabPreviewContainer.getService(owner).dismissPreview();
                // Cancel also adds one to the cancel count in the statistics object for the
                // container's context.
                ++UpgradeDictionary.StatisticsData.getInstance(ThemeTabPreviewContainer.getContext(owner)).themePreviewCancelCount;
                break;
            }
            default:
                // Any other view id only dismisses the preview.
                ThemeTabPreviewContainer.getService(owner).dismissPreview();
        }
    }

}
