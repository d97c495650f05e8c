/*
 * Records a new gesture or edits an existing one, and binds it to an action picked from a spinner.
 * The CATAGORY extra picks the mode: 1, the default, starts empty with saving disabled. Any other
 * value loads the gesture selected in GestureListActivity and its action. saveGesture stamps the
 * drawn gesture with the chosen action and key code, then writes it into the shared store.
 */
package com.sohu.inputmethod.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.gesture.Gesture;
import com.sohu.inputmethod.gesture.GestureOverlayView;

import unnamed.CandidateBuilder;
import unnamed.GestureEditSaveListener;
import unnamed.GestureEditCancelListener;
import unnamed.GestureEditGestureListener;

/**
 * 手势编辑页面
 */
public class GestureEditActivity extends Activity {
	private GestureOverlayView overlayView;
	private Gesture originalGesture;
	private Gesture currentGesture;
	private Spinner actionSpinner;
	private Button saveButton;
	private Button cancelButton;
	private String[] gestureKeyNames;
	private int[] gestureCodes;
	/**
	 * 1 for a new gesture and 2 for editing; set once in onCreate and read by saveGesture.
	 */
	private int mode;
	
	public static Gesture getCurrentGesture(GestureEditActivity obj) {
		return obj.currentGesture;
	}
	
	public static Gesture setCurrentGesture(GestureEditActivity obj, Gesture gesture) {
		obj.currentGesture = gesture;
		return gesture;
	}
	
	public static Button getSaveButton(GestureEditActivity obj) {
		return obj.saveButton;
	}
	
	/**
	 * @see android.app.Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_edit);
		gestureCodes = getResources().getIntArray(R.array.gesture_code);
		gestureKeyNames = getResources().getStringArray(R.array.gesture_key_name);
		this.overlayView = (GestureOverlayView) findViewById(R.id.gestures_overlay);
		overlayView.addOnGestureListener(new GestureEditGestureListener(this, null));
		overlayView.setFadeOffset(2000);
		overlayView.setHorizontalScrollBarEnabled(true);

		actionSpinner = (Spinner) findViewById(R.id.action);
		saveButton = (Button) findViewById(R.id.save);
		cancelButton = (Button) findViewById(R.id.cancel);
		saveButton.setOnClickListener(new GestureEditSaveListener(this));
		cancelButton.setOnClickListener(new GestureEditCancelListener(this));
		
		int catagory = getIntent().getIntExtra("CATAGORY", 1);
		if (catagory == 1) {
			saveButton.setEnabled(false);
			mode = 1;  // 新建手势
		} else {
			saveButton.setEnabled(true);

			originalGesture = GestureListActivity.getCurrentGesture();
			Log.d("GestureEditActivity", "rectf,centerX="+ originalGesture.getBoundingBox().centerX() + "&y=" + originalGesture.getBoundingBox().centerY());
			Log.d("GestureEditActivity", "overlayview width="+overlayView.getWidth());
			// currentGesture starts as the original, so in edit mode saveGesture passes its null
			// check without any new drawing.
			currentGesture = originalGesture;
			if (originalGesture == null) {
				Log.d("GestureEditActivity", "null gestureeeeeeeeeeeeeeeee");
			}
			this.overlayView.setGesture(originalGesture);
			int selection = originalGesture.getActionIndex();
			actionSpinner.setSelection(selection);
			
			mode = 2;  // 编辑已有手势
		}
	}
	
	/**
	 * 取消手势
	 */
	public void cancelGesture(View view) {
		finish();
	}
	
	/**
	 * 保存手势
	 */
	public void saveGesture(View view) {
		// 检测是否已经录制手势
		if (currentGesture != null) {
			// Nothing is saved while currentGesture is null, as it is in new mode until
			// setCurrentGesture assigns it. Once past that check, the overlay's gesture replaces
			// it.
			currentGesture = overlayView.getGesture();
			// Returning here skips finish, so an empty drawing keeps the screen open.
			if (currentGesture.getStrokes().size() == 0) return;  // 未录制手势则不作处理
			Log.d("GestureEditActivity", "rectf1,centerX="+ currentGesture.getBoundingBox().centerX() + "&y=" + currentGesture.getBoundingBox().centerY());
			Log.d("GestureEditActivity", "getwidth()="+overlayView.getWidth());
			// The spinner position indexes both gestureCodes and gestureKeyNames, so those arrays
			// must follow the spinner's order. For example, position 2 stores key code
			// gestureCodes[2] under the name gestureKeyNames[2].
			int i = actionSpinner.getSelectedItemPosition();
			currentGesture.setActionIndex(i);			
			currentGesture.setKeyCode(gestureCodes[i]);
			
			CandidateBuilder builder = GestureListActivity.getGestureStore();
            if (mode == 1) {
            	builder.addGesture(gestureKeyNames[i], currentGesture);
            } else {
            	// The old entry is removed under the NAME extra and re-added under the chosen
            	// action's name, so changing the action moves the gesture to that name.
            	builder.removeGesture(getIntent().getStringExtra("NAME"), originalGesture);
            	builder.addGesture(gestureKeyNames[i], currentGesture);
            }
			builder.save();
		}
		finish();
	}
}
