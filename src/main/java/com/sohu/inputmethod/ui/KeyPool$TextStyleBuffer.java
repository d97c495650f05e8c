/*
 * Caches text styles by section name. Each style is built from a clone of one default style, with
 * TEXT_SIZE, TEXT_COLOR, ALIGN and TYPEFACE from KeyPool's INI file overriding it. The default
 * lives in a static field: every constructor call replaces it, and clear() drops it along with the
 * cache, so a cleared buffer can't serve lookups until a new one is constructed.
 */
package com.sohu.inputmethod.ui;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.util.INIFile;

import java.util.HashMap;

import unnamed.TextStyle;

public class KeyPool$TextStyleBuffer {

	private static TextStyle defaultStyle;

	private HashMap styleCache;

	public KeyPool$TextStyleBuffer() {
		styleCache = new HashMap();

		defaultStyle = createDefaultStyle();
	}

	/**
	 * The first lookup of a name builds and stores its style, and later lookups return that same
	 * object, so INI changes made after the first lookup are not seen.
	 */
	final TextStyle getTextStyle(String theme) {
		TextStyle ts = (TextStyle) styleCache.get(theme);
		if (ts == null) {
			TextStyle base = KeyPool$TextStyleBuffer.defaultStyle;
			// Works on a clone so that the shared default style stays unchanged for every other
			// section.
			TextStyle appTS = (TextStyle) base.clone();
			appTS.name = theme;
			ts = applyTextStyle(appTS, base, theme, KeyPool.getIniFile());
			styleCache.put(theme, ts);
		}
		return ts;
	}

	private final TextStyle applyTextStyle(final TextStyle style,
			final TextStyle def, final String theme, final INIFile f) {
		// Each value falls back to the default's field when the section lacks that key; TEXT_SIZE
		// is read against Environment.fractionBase.
		style.textSize = ThemeUtils.getFraction(f, theme, "TEXT_SIZE",
				Environment.fractionBase, def.textSize);
		style.textColor = ThemeUtils.getColor(f, theme, "TEXT_COLOR",
				def.textColor);
		style.align = ThemeUtils.getAlign(f, theme, "ALIGN", def.align);
		style.typeface = ThemeUtils.getTypeface(f, theme, "TYPEFACE",
				def.typeface);
		return style;
	}

	private static TextStyle createDefaultStyle() {
		TextStyle def = new TextStyle();
		def.name = null;
		// The default size is 0.06875 of fractionBase, truncated to int; with a base of 10000 that
		// is 687. A color of -1 is opaque white.
		double defaultTextHeight = 0.06875 * Environment.fractionBase;
		def.textSize = (int) defaultTextHeight;
		def.textColor = -1;
		def.typeface = Typeface.DEFAULT;
		def.align = Paint.Align.CENTER;

		return def;
	}

	public static TextStyle getBaseTextStyle() {
		return defaultStyle;
	}

	public void clear() {
		styleCache.clear();
		styleCache = null;
		defaultStyle = null;
	}

}
