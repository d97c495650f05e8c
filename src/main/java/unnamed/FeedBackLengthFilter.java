/*
 * Input filter that caps the feedback text by its GBK byte length. For each edit it works out how
 * many bytes the text would have afterwards, and blocks the edit with a message once that count
 * reaches the limit. Otherwise it hands the edit to the base LengthFilter, which applies its own
 * char limit.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.FeedBackActivity;

import java.io.UnsupportedEncodingException;

public class FeedBackLengthFilter extends InputFilter.LengthFilter
{

    private final FeedBackActivity activity;

    public FeedBackLengthFilter(FeedBackActivity feedBackActivity, int i)
    {
        super(i);
        activity = feedBackActivity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        int k;
        int l;
        try
        {
            // Lengths are measured in GBK bytes
            int byte0;
            // k is the byte count of the span being replaced; it is zero for a pure insertion.
            if (dstart < dend)
                byte0 = FeedBackActivity.getFeedbackInput(activity).getText().subSequence(dstart, dend).toString().getBytes("GBK").length;
            else
                byte0 = 0;
            k = byte0;
            if (start < end)
                l = source.subSequence(start,end).toString().getBytes("GBK").length;
            else
                l = 0;
            // The new total is inserted bytes plus current bytes minus replaced bytes. For
            // example, replacing a 2-byte span of a 10-byte text with one Chinese character (2 GBK
            // bytes) gives 2 + 10 - 2 = 10.
            l +=  FeedBackActivity.getFeedbackInput(activity).getText().toString().getBytes("GBK").length - k;
            if(l >= FeedBackActivity.getMaxLength()) {
                FeedBackActivity.showMessage(activity, activity.getString(R.string.txt_max_words));
                // Returning an empty string drops the whole edit, not just the part that
                // overflows.
                return "";
            } else {
                if (FeedBackActivity.getToast(activity) != null)
                    FeedBackActivity.getToast(activity).cancel();
            }
        } catch (UnsupportedEncodingException e) {
            // If GBK is unavailable, the byte check is skipped and only the char limit passed to
            // the constructor applies.
            e.printStackTrace();
        }
        return super.filter(source, start, end, dest, dstart, dend);
    }
}
