/*
 * Limits the username field by its length in GBK bytes, on top of the character limit that the
 * LengthFilter base class applies. It reads the field's current text through RegisterActivity
 * rather than from dest, and works out how many bytes the edit would leave. When that total
 * reaches RegisterActivity's maximum, it shows a message and trims the incoming text from its end.
 * Otherwise it falls through to the base filter.
 */
package unnamed;

import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.RegisterActivity;

import java.io.UnsupportedEncodingException;

public class ByteLengthFilter extends InputFilter.LengthFilter
{
	final RegisterActivity activity;
	
	public ByteLengthFilter(RegisterActivity activity , int max)
	{
		super(max);
		this.activity = activity;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend)
	{
		byte[] srcBytes;
		int allBytes;
		try
		{
			// dmin is the byte size of the span the edit replaces, so it is subtracted from the
			// total below; it is 0 for a pure insertion.
			int dmin = dstart < dend ? 
				RegisterActivity.getUsernameField(activity).getText().subSequence(dstart, dend).toString().getBytes("GBK").length : 0;
			int smin = start < end ? 
				source.subSequence(start, end).toString().getBytes("GBK").length : 0;
			allBytes = smin + RegisterActivity.getUsernameField(activity).getText().toString().getBytes("GBK").length - dmin;
			srcBytes = source.subSequence(start, end).toString().getBytes("GBK");

			if (allBytes >= RegisterActivity.getMaxUsernameLength())
			{
				RegisterActivity.showMessage(activity,activity.getString(R.string.txt_max_words));
				// Bytes left for the new text, one less than the gap to the maximum. For example,
				// a maximum of 16 with a 14-byte field and nothing replaced gives 16 - 14 + 0 - 1
				// = 1, so only a one-byte character is kept.
				int srcMax = RegisterActivity.getMaxUsernameLength() - 
					RegisterActivity.getUsernameField(activity).getText().toString().getBytes("GBK").length + dmin - 1;
				int p = 0;
				if (srcMax == 0)
				{
					return "";
				}
				// drop characters from the end until the input fits
				while (srcBytes.length > srcMax)
				{
					++p;
					srcBytes = source.subSequence(start, end - p).toString().getBytes("GBK");
				}
				
				return source.subSequence(start, end - p);
			}
			else if (RegisterActivity.getToast(activity) != null)
			{
				if (Integer.valueOf(Build.VERSION.SDK) < 11)
				{
					RegisterActivity.getToast(activity).cancel();
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// Reached when the total stays under the maximum or GBK encoding is unavailable; the base
		// LengthFilter then applies its character limit.
		return super.filter(source, start, end, dest, dstart, dend);
	}
}
