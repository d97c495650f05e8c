/*
 * Reads one guide action element's attributes and appends each value to one of eight parallel
 * per-step lists in Guide. Each loader adds exactly one entry per list, so the lists stay the same
 * length. A step index then selects matching values across all of them, which the guide touch
 * listeners rely on.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.guide.Guide;

public class GuideActionLoader {

	final Guide guide;
	/**
	 * These fields are copies of the values just read; the Guide lists hold the values that the
	 * other listeners use.
	 */
	private int mode, keyState, keyFlags;
	
	private int keyType;
	
	private int group;
	
	private int keyAction;
	private int duration;
	private String text;

	public GuideActionLoader(Guide parent_activity, Resources res,
			XmlResourceParser parser) {
		guide = parent_activity;
		TypedArray r = res.obtainAttributes(Xml.asAttributeSet(parser),
				R.styleable.GuideAction);

		// Attribute indexes 0 to 7 follow the GuideAction styleable order. An absent integer
		// defaults to 0, and an absent string adds null to the messages list.
		mode = r.getInt(0, 0);
		Guide.getActionTargets(parent_activity).add(mode);

		keyState = r.getInt(1, 0);
		Guide.getActionTypes(parent_activity).add(keyState);

		keyType = r.getInt(2, 0);
		Guide.getActionParams(parent_activity).add(keyType);

		keyFlags = r.getInt(3, 0);
		Guide.getTouchableFlags(parent_activity).add(keyFlags);

		keyAction = r.getInt(4, 0);
		Guide.getDelaysBefore(parent_activity).add(keyAction);

		duration = r.getInt(5, 0);
		Guide.getDurations(parent_activity).add(duration);

		text = r.getString(6);
		Guide.getMessages(parent_activity).add(text);

		group = r.getInt(7, 0);
		Guide.getHints(parent_activity).add(group);
		
	}
}
