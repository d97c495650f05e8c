/*
 * Recolours a theme's PNG images by rewriting pixel colours while keeping each pixel's alpha, then
 * writes the results back as PNG files. The short form recolours the default imageNames list in
 * place within one directory.
 */
package com.evrovan.inputmethod.mi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThemeColourTool
{
	/**
	 * Names of the theme images whose color may be changed
	 */
	public static String[] imageNames = {"back",
			"backspace",
			"close",
			"down",
			"enter",
			"fullhwtohw",
			"hwtofullhw",
			"left",
			"lock",
			"lock_s",
			"lock_n",
			"more",
			"num",
			"right",
			"separator",
			"predict",
			"separator_p",
			"shift",
			"shift_p",
			"space",
			"up",
			"key_p",
			"ime_function_hotdict",
			"ime_function_edit",
			"ime_function_mic",
			"ime_function_multimedia",
			"ime_function_theme",
			"ime_function_edit_down",
			"ime_function_qrcode",
			"ime_function_edit_left",
			"ime_function_edit_right",
			"ime_function_edit_up",
			"key",
			"key_func",
			"usersym",
			"usersym_p",
			"key_qwerty",
			"key_n",
			"key_sl1",
			"key_sl2",
			"key_sl3",
			"buttonbg_float_function_pressed",
			"edit_horizontal_line_float_function",
			"edit_horizontal_line_float_function2",
			"horizontal_line_float_function",
			"switch_vertical_line_float_function",
			"vertical_line_float_function",
			"candidate_p",
			"candidate1_p",

			"no_back",
			"no_down",
			"no_predict",
			"no_up",
			"edit_copy",
			"edit_paste",
			"edit_select_all",
			"ime_switch_bihua",
			"ime_switch_day",
			"ime_switch_en9",
			"ime_switch_en26",
			"ime_switch_hw",
			"ime_switch_night",
			"ime_switch_pinyin9",
			"ime_switch_pinyin26",
			"ime_switch_settings",

            // Cloud input
	        "cloud_tip",
            "cloud_baby",
	        "cloud_mother",

	        "scroll_bar"
	};

	public static boolean colorTheme(String path, int sourceColor, int targetColor)
			throws FileNotFoundException {
		return colorTheme(path, path, imageNames, sourceColor, targetColor);
	}

	/**
	 * Returns false only for a null source path and otherwise true. Names without a matching .png
	 * in sourcePath are skipped, and each written file overwrites any file of the same name under
	 * targetPath.
	 */
	public static boolean colorTheme(String sourcePath, String targetPath,
			String[] fileNames, int sourceColor, int targetColor)
			throws FileNotFoundException {

		if (sourcePath == null) return false;

		FileOutputStream fos;
		Bitmap imageSource;
		Bitmap imageTarget;
		String file;
		
		// 16KB temp storage for decoding
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTempStorage = new byte[16384];
		
		for (String fileName : fileNames) {
			file = sourcePath + Environment.fileSeparator + fileName + ".png";
			File f = new File(file);
			if (!f.exists()) {
				continue;

			}
			imageSource = BitmapFactory.decodeFile(sourcePath + Environment.fileSeparator + fileName
					+ ".png", options);
			// A mutable ARGB_8888 copy is made because setPixel needs a mutable bitmap and
			// decodeFile returns an immutable one by default.
			imageTarget = imageSource.copy(Bitmap.Config.ARGB_8888, true);

			int width = imageTarget.getWidth();
			int height = imageTarget.getHeight();
			
			// h runs across columns and w down rows, matching getPixel's x-then-y order.
			for (int h = 0; h < width; h++) {
				for (int w = 0; w < height; w++) {
					int color = imageTarget.getPixel(h, w);
					int alpha = Color.alpha(color);
					// Fully transparent pixels are left as they are. Every other pixel gets
					// targetColor with its own alpha on top: alpha 0x80 and target 0x00FF0000 give
					// 0x80FF0000. With a non-zero sourceColor, only pixels equal to sourceColor
					// plus that alpha are replaced, so both colours are compared and added as RGB
					// without alpha.
					if (alpha != 0) {
						color = alpha << 24;
						color += targetColor;
						if (sourceColor != 0) {
							if (imageTarget.getPixel(h, w) == (sourceColor + (alpha << 24)))
								imageTarget.setPixel(h, w, color);
						} else {
							imageTarget.setPixel(h, w, color);
						}
					}
				}
			}
			fos = new FileOutputStream(targetPath + Environment.fileSeparator + fileName + ".png");
			try {
				imageTarget.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					// nothing more can be done with this stream
				}
			}
			// Both bitmaps are recycled after each file to free their pixel memory before the next
			// image is decoded.
			imageSource.recycle();
			imageTarget.recycle();
		}

		return true;
	}
}
