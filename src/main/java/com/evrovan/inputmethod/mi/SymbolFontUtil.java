/*
 * Builds a Paint for drawing a symbol key label from the text styles in the current user theme's
 * template.ini. It returns null when the theme defines no matching style.
 */
package com.evrovan.inputmethod.mi;

import android.graphics.Paint;

import com.sohu.inputmethod.thememanager.UserThemeManager;
import com.sohu.inputmethod.ui.KeyPool;
import com.sohu.util.INIFile;

import unnamed.TextStyle;

public class SymbolFontUtil {

	/**
	 * 显示前查看是否有符号键盘的特殊字体处理
	 * @param drawString 要显示的字符串，目前仅按第一个字符处理
	 * @param ratio 字号的除数
	 * @return 对应的画笔，没有特殊字体时返回null
	 */
	public static Paint getPaint(CharSequence drawString, float ratio)
	{
		Paint p = null;
		
		if (drawString == null)
		{
			return null;
		}
		
		String sectionName = "TEXTSTYLE_SYMBOL";
		//get symbol type
		int symbolType = SogouIME.instance != null ? SogouIME.instance
				.getCurrentSymbolCategory() : 0;
		
		// In symbol category 2 the first character picks the section: '#', '%' and '*' each have
		// their own, and any other character uses the digit style. All other categories use
		// TEXTSTYLE_SYMBOL, including 0 when no SogouIME instance exists.
		if (symbolType == 2)
		{
			switch(drawString.charAt(0))
			{
				case '#':
					sectionName = "TEXTSTYLE_SHARP";
					break;
					
				case '%':
					sectionName = "TEXTSTYLE_PERCENT";
					break;
					
				case '*':
					sectionName = "TEXTSTYLE_STAR";
					break;
					
				default:
					sectionName = "TEXTSTYLE_DIGIT";
					break;
			}
		}
		
		INIFile configFileName = UserThemeManager.getInstance().getConfigFile("template.ini");
		TextStyle textStyle = KeyPool.getTextStyle(configFileName,
				"TextStyle_Digit_Symbol_Template", sectionName, null);
		
		if (textStyle != null)
		{
			p = new Paint();
			// The style's size is divided by ratio, so with ratio 2 a size of 40 becomes 20.
			p.setTextSize(textStyle.textSize / ratio);
			p.setColor(textStyle.textColor);
			p.setTypeface(textStyle.typeface);
			p.setAntiAlias(true);
		}
		
		return p;
	}
}
