/*
 * Adjusts drawables and colors for the global flag SogouIME.darkMode. When the flag is off, colors
 * come back unchanged and drawables come back with their color filter removed.
 */
package com.sohu.inputmethod.ui;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.SogouIME;

public class DarkModeUtils {
    public static Drawable checkDarkMode(Drawable d){
    	if (d == null) {
			return null;
		}
    	// The filter is cleared first so that a drawable darkened earlier gets its normal look
    	// back once dark mode is off.
    	d.clearColorFilter();
    	if (SogouIME.darkMode) {
    		d.setColorFilter(new ColorMatrixColorFilter(Environment.darkenColorMatrix));
		}
    	return d;
    }
    
    public static int getDarkModeColor(int c){
    	if (SogouIME.darkMode) {
    		int alpha = Color.alpha(c);
    		int red = Color.red(c);
    		int green = Color.green(c);
    		int blue = Color.blue(c);
    		// Each channel drops by 90 and is clamped at 0, while alpha is kept; for example
    		// 0xFF8040C8 becomes red 38, green 0, blue 110.
    		red = red - 90;
    		green = green - 90;
    		blue = blue - 90;
    		if (red < 0) {
				red = 0;
			}
    		if (green < 0) {
				green = 0;
			}
    		if (blue < 0) {
				blue = 0;
			}
    		return Color.argb(alpha, red, green, blue);
		}
    	return c;
	}
}
