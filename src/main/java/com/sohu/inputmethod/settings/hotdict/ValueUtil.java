package com.sohu.inputmethod.settings.hotdict;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup.LayoutParams;

/**
 * This class used for saving utility methods of information value processing.
 *
 */
public class ValueUtil {
	
	/**
	 * value : true, false, 0, 1, -1
	 * @param value
	 * @return
	 */
	public static int convertBoolForRelativeLayout(String value) {
		int result = 0;
		if (value != null) {
			// -1 is the value RelativeLayout uses for a set rule, and 0 clears it. Any other
			// string also gives 0.
			if (value.equals("true") || value.equals("1") || value.equals("-1")) {
				result = -1;
			} else if (value.equals("false") || value.equals("0")) {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Remove the type suffix("px" ,"dp" or "dip") and value to int
	 * @param value
	 * @return
	 *      int value of its dimension
	 */
	public static int convertFromDPorDIPorPXtoPX(String value, float scale) {
		// Used when value is null or unparseable. For example, scale 1.5 gives 30.
		int result = (int) (20 * scale);
		boolean isDp = true;

		if (value != null) {
			String str;
			if (value.endsWith("px")) {
				isDp = false;
				str = (String) value.subSequence(0, value.indexOf("px"));
			} else if (value.endsWith("dp")) {
				str = (String) value.subSequence(0, value.indexOf("dp"));
			} else if (value.endsWith("dip")) {
				str = (String) value.subSequence(0, value.indexOf("dip"));
			} else {
				str = value;
			}

			try {
				if (str != null) {
					// The 0.5 is added before scaling. "10dp" at scale 1.5 gives (10.5 × 1.5) =
					// 15.75, which becomes 15. Values in px are rounded but never scaled.
					result = isDp ? (int) ((Float.valueOf(str) + 0.5f) * scale) : (int) (Float
							.valueOf(str) + 0.5f);
				}
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	/**
	 * Convert the string to a float value
	 * @param value
	 * 		: String variable
	 * @return
	 * 		float variable
	 */
	public static float convertFromStringToFloat(String value) {
		float result = 0;

		if (value != null) {
			try {
				// NumberFormatException is a subclass of IllegalArgumentException, so unparseable
				// text returns 0.
				result = Float.valueOf(value).floatValue();
			} catch (IllegalArgumentException e) {
			}
		}
		return result;
	}

	/**
	 * value : 0 , 1 ; false, true
	 * @param boolString
	 * @return boolean
	 */
	public static boolean convertStringToBoolean(String boolString) {
		boolean result = false;

		if (boolString != null) {
			// Only "true" and "1" give true. Every other string gives false.
			if (boolString.equals("true") || boolString.equals("1")) {
				result = true;
			} else if (boolString.equals("false") || boolString.equals("0")) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Convert string to an int value.
	 * @param intString
	 * @return int
	 */
	public static int convertStringToInt(String intString) {
		int result = 0;

		if (intString != null) {
			try {
				result = Integer.valueOf(intString).intValue();
			} catch (IllegalArgumentException e) {
			}
		}
		return result;
	}

	/**
	 * Change the color string to int.
	 * @param gradientColor
	 * @return int
	 */
	public static int getColor(String gradientColor) {
		// Opaque blue, returned for null or any string Color.parseColor rejects.
		int result = 0xFF0000FF;

		if (gradientColor != null) {
			try {
				result = Color.parseColor(gradientColor);
			} catch (IllegalArgumentException e) {
			}
		}
		return result;
	}

	/**
	 * Get the length of layout.
	 * @param value
	 * 		: [+px]
	 * @return
	 */
	public static int getLayout_Length(String value, float scale) {
		// Null, "wrap_content" and unparseable numbers all give WRAP_CONTENT.
		int result = LayoutParams.WRAP_CONTENT;
		boolean isDp = true;
		if (value == null) {
			result = LayoutParams.WRAP_CONTENT;
		} else if (value.equals("wrap_content")) {
			result = LayoutParams.WRAP_CONTENT;
		} else if (value.equals("match_parent") || value.equals("fill_parent")) {
			result = LayoutParams.MATCH_PARENT;
		} else {
			String str;
			if (value.endsWith("px")) {
				isDp = false;
				str = (String) value.subSequence(0, value.indexOf("px"));
			} else if (value.endsWith("dp")) {
				str = (String) value.subSequence(0, value.indexOf("dp"));
			} else if (value.endsWith("dip")) {
				str = (String) value.subSequence(0, value.indexOf("dip"));
			} else {
				str = value;
			}

			try {
				result = (str != null) ? (isDp ? (int) ((Float.valueOf(str) + 0.5f) * scale)
						: (int) (Float.valueOf(str) + 0.5f))
				: LayoutParams.WRAP_CONTENT;
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	/**
	 * Get the orientation of linear layout.
	 */
	public static int getLinearLayoutOrientation(String value) {
		// 1 and 0 match LinearLayout.VERTICAL and HORIZONTAL. Unknown strings stay vertical.
		int or = 1;
		if (value != null) {
			if (value.equals("vertical") || value.equals("1")) {
				or = 1;
			} else if (value.equals("horizontal") || value.equals("0")) {
				or = 0;
			}
		}
		return or;
	}
	
	/**
	 * Get the padding array from the string.
	 * @param value
	 * 		: [+float,+float,+float,+float]
	 * @return
	 * 		: int[4] of the scaled padding values
	 */
	public static int[] getPadding(String value, float scale) {
		int[] result = { 0, 0, 0, 0 };

		// Only digits and dots pass, so negative values and spaces leave all four paddings at 0.
		// "1.2.3" passes the pattern but parses to 0.
		if (value != null && value.matches("([\\d.]+),([\\d.]+),([\\d.]+),([\\d.]+)")) {
			String[] paddingStrings = value.split(",");
			if (paddingStrings.length == 4) {
				// This rounds after scaling, unlike the dimension methods. "4,8,4,8" at scale 1.5
				// gives 6,12,6,12.
				result[0] = (int) (convertFromStringToFloat(paddingStrings[0]) * scale + 0.5f);
				result[1] = (int) (convertFromStringToFloat(paddingStrings[1]) * scale + 0.5f);
				result[2] = (int) (convertFromStringToFloat(paddingStrings[2]) * scale + 0.5f);
				result[3] = (int) (convertFromStringToFloat(paddingStrings[3]) * scale + 0.5f);
			}
		}
		return result;
	}

	/**
	 * Get the text size, if format is not effect, default 18
	 * @param value
	 * 		: [+sp]
	 * @return float
	 */
	public static float getTextSize(String value) {
		float size = 18;

		if (value != null) {
			// Only an "sp" suffix is stripped. Other suffixes fail parsing and keep 18. The number
			// is returned without scaling.
			String sizeStr = value;
			if (value.endsWith("sp")) {
				sizeStr = value.substring(0, value.indexOf("sp"));
			}
			try {
				size = Float.valueOf(sizeStr).floatValue();
			} catch (NumberFormatException e) {
			}
		}
		return size;
	}

	/**
	 * Get the text style
	 * @return normal, bold, italic, bold_italic, default normal
	 */
	public static int getTextStyle(String value) {
		int style = Typeface.NORMAL;
		if (value != null) {
			if (value.equals("normal")) {
				style = Typeface.NORMAL;
			} else if (value.equals("bold")) {
				style = Typeface.BOLD;
			} else if (value.equals("italic")) {
				style = Typeface.ITALIC;
			} else if (value.equals("bold_italic")) {
				style = Typeface.BOLD_ITALIC;
			}
		}
		return style;
	}
}
