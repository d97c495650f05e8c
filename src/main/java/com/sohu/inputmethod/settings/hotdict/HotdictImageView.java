/*
 * An ImageView that carries display hints for a hot-dictionary image through plain getters and
 * setters: size, stroke colour, stroke width and corner radius as strings, a required size, and
 * rounded-corner and ad flags. It adds no drawing of its own.
 */
package com.sohu.inputmethod.settings.hotdict;

import android.content.Context;
import android.widget.ImageView;

public class HotdictImageView extends ImageView {

	/**
	 * Defaults used until the setters run; the shape values are kept as strings, not parsed
	 * numbers.
	 */
	private String imgSize = "1";
	private String shapeStrokeColor = "#FF6600";
	private String shapeStrokeWidth = "4";
	private String shapeCornerRadius = "2";
	private int requireSize = 0;
	private boolean roundCornered = true;
	private boolean imgAD = false;

	public HotdictImageView(final Context context) {
		super(context);
	}

	public String getImgSize() {
		return imgSize;
	}

	public String getShapeStrokeColor() {
		return shapeStrokeColor;
	}

	public String getShapeStrokeWidth() {
		return shapeStrokeWidth;
	}

	public String getShapeCornerRadius() {
		return shapeCornerRadius;
	}

	public int getRequireSize() {
		return requireSize;
	}

	public boolean isRoundCornered() {
		return roundCornered;
	}

	public boolean isImgAD() {
		return imgAD;
	}

	public void setImgAD(final boolean ad) {
		imgAD = ad;
	}

	public void setImgSize(final String imgSize) {
		this.imgSize = imgSize;
	}

	/**
	 * Clamps to the screen width: requireSize 800 with screenWidth 720 stores 720, while 600 stays
	 * 600.
	 */
	public void setRequireSize(final int requireSize, final int screenWidth) {
		this.requireSize = requireSize > screenWidth ? screenWidth : requireSize;
	}

	public void setRoundCornered(final boolean roundCornered) {
		this.roundCornered = roundCornered;
	}

	public void setShapeCornerRadius(final String shapeCornerRadius) {
		this.shapeCornerRadius = shapeCornerRadius;
	}

	public void setShapeStrokeColor(final String shapeStrokeColor) {
		this.shapeStrokeColor = shapeStrokeColor;
	}

	public void setShapeStrokeWidth(final String shapeStrokeWidth) {
		this.shapeStrokeWidth = shapeStrokeWidth;
	}

}
