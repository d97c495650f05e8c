/*
 * Rewrites the count and bold percent labels of a horizontal CustomProgressDialog from its bar's
 * current progress and maximum each time a message arrives, whatever its code.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

class ProgressUpdateHandler extends Handler {
	final CustomProgressDialog owner;
    ProgressUpdateHandler(CustomProgressDialog owner) {
    	this.owner = owner;
    }
    
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // Values are read from the bar rather than the dialog's fields, so the labels show what
        // the bar holds after its own clamping.
        int progress = owner.progressBar.getProgress();
        int max = owner.progressBar.getMax();
        if(max > 0)
        {
            // Progress 50 of max 200 gives 0.25, shown as "50/200" and, with no fraction digits,
            // "25%" in an English locale.
            double percent = (double)progress / (double)max;
            String s1 = owner.progressFormat;
            owner.progressNumberView.setText(String.format(s1, new Object[] { Integer.valueOf(progress), Integer.valueOf(max) }));
            s1 = owner.percentFormat.format(percent);
            SpannableString properStyle = new SpannableString(s1);
            // The span is exclusive at both ends, so text inserted at its edges is not bolded.
            properStyle.setSpan(new StyleSpan(Typeface.BOLD), 0, properStyle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            owner.percentView.setText(properStyle);
        } else
        {
            // A maximum of 0 or less skips the division and shows 0/0 and 0% instead.
            owner.progressNumberView.setText(String.format(owner.progressFormat, new Object[] {
                Integer.valueOf(0), Integer.valueOf(0)
            }));
            SpannableString properStyle1 = new SpannableString(owner.percentFormat.format(0L));
            properStyle1.setSpan(new StyleSpan(Typeface.BOLD), 0, properStyle1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            owner.percentView.setText(properStyle1);
        }
    }
};
