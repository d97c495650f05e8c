/*
 * A list row whose checked state is its checkbox, so a list can check and toggle the row through
 * Checkable. The label, data and checkbox views are looked up once inflation finishes, and
 * setLabel, setData, isChecked, setChecked and toggle act on those children. Until onFinishInflate
 * has run these fields are null, so rows must come from layout inflation before any setter is
 * called.
 */
package com.sohu.inputmethod.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.R;

public class ContactItemView extends LinearLayout implements Checkable {
	private LinearLayout rightContainer;
	private CheckBox checkBox;
	private TextView label, data;

	public ContactItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		log("2 arg constructor");
	}

	public ContactItemView(Context context) {
		super(context);
		log("1 arg constructor");
	}

	/**
	 * If the inflated layout lacks any of these ids, findViewById returns null and later calls on
	 * that field throw NullPointerException.
	 */
	private void initViews() {
		label = (TextView) findViewById(android.R.id.text1);
		data = (TextView) findViewById(android.R.id.text2);
		rightContainer = (LinearLayout) findViewById(R.id.right);
		checkBox = (CheckBox) findViewById(android.R.id.checkbox);
	}

	/**
	 * The body is empty, so the log calls in the constructors and onDraw produce no output.
	 */
	private static void log(String msg) {
	}
	
	@Override
	public boolean isChecked() {
		return checkBox.isChecked();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		log("onDrawwwwwwwwwwwwwwwwwwwww");
		super.onDraw(canvas);
	};

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the superclass has finished inflating, so the child views already exist when
		// they are looked up.
		initViews();
	}

	@Override
	public void setChecked(boolean isChecked) {
		checkBox.setChecked(isChecked);
	}

	public void setData(String data) {
		this.data.setText(data);
	}

	public void setLabel(String label) {
		this.label.setText(label);
	}

	@Override
	public void toggle() {
		checkBox.toggle();
	}

}
