/*
 * Shows the hot words passed in the launching intent as coloured, underlined, clickable and
 * focusable blocks on a full-screen view. onCreate first reads the words, the colour palette and
 * the screen density. populateWords then packs the words into rows built by createRow, and each
 * block comes from createTextView with a background chosen by randomColorIndex. The selected block
 * index and a background drawable are kept per instance. Static accessors let separate listener
 * classes read and change them.
 */
package com.sohu.inputmethod.settings;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.R;

import java.util.ArrayList;

import unnamed.DetailFinishListener;
import unnamed.DetailSearchListener;
import unnamed.DetailFocusListener;
import unnamed.DetailTouchListener;

public class DetailHotdictActivity extends Activity {

	private LinearLayout container;
	private ArrayList hotWords;
	/**
	 * -1 means no block is selected.
	 */
	private int selectedBlock = -1;
	private float density;
	private int[] blockColors;
	/**
	 * Holds the last three colour indexes handed out, oldest first, so that neighbouring blocks do
	 * not share a colour.
	 */
	private ArrayList recentColorIndexes;
	private Drawable backgroundDrawable;
	
	View.OnClickListener clickListener = new DetailSearchListener(this);
	View.OnFocusChangeListener focusListener = new DetailFocusListener(this);
	View.OnTouchListener touchListener = new DetailTouchListener(this);
	
	/**
	 * @param minWidth:控件宽度
	 * @param minHeight：控件高度
	 * @return：一个TextView控件
	 */
	private TextView createTextView(String text, float minWidth, float minHeight) {
        // Sizes are given in density-independent units and scaled by the screen density. On a
        // density of 2.0, a 150 by 100 block becomes 300 by 200 pixels. The word is wrapped in an
        // underline tag and parsed as HTML.
        final TextView textView = new TextView(this);
        textView.setText(Html.fromHtml("<u>" + text + "</u>"));
        textView.setHeight((int) (minHeight * density));
        textView.setWidth((int) (minWidth * density));
        textView.setTextSize(20);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setClickable(true);
        textView.setFocusable(true);
        textView.setOnFocusChangeListener(this.focusListener);
        textView.setOnTouchListener(this.touchListener);
        textView.setOnClickListener(this.clickListener);
        // Relies on onCreate having filled blockColors, recentColorIndexes and density before any
        // block is built.
        textView.setBackgroundColor(this.blockColors[this.randomColorIndex()]);
        
        return textView;
	}

	/**
	 * @return：垂直方向上用来包含两个热词块的布局
	 */
	private LinearLayout createColumn(String word1, String word2, float width, float height) {
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		column.addView(createTextView(word1, width, height));
		column.addView(createTextView(word2, width, height));
		return column;
	}

	/**
	 * rowType picks how a row 300 units wide and 100 units tall is split. Types 1 to 4 split it
	 * into two or three blocks, and any unlisted value falls back to one full-width block. Word
	 * arguments a type does not use may be empty strings.
	 */
	private LinearLayout createRow(int rowType, String word1, String word2, String word3) {
		LinearLayout row = new LinearLayout(this);
		switch (rowType) {
		case 0:
			row.addView(createTextView(word1, 300, 100));
			break;
		case 1:
			row.addView(createTextView(word1, 120, 100));
			row.addView(createTextView(word2, 180, 100));
			break;
		case 2:
			row.addView(createTextView(word1, 180, 100));
			row.addView(createTextView(word2, 120, 100));
			break;
		case 3:
			row.addView(createTextView(word1, 150, 100));
			row.addView(createTextView(word2, 150, 100));
			break;
		case 4:
			row.addView(createTextView(word1, 100, 100));
			row.addView(createTextView(word2, 100, 100));
			row.addView(createTextView(word3, 100, 100));
			break;
		case 5:
			row.addView(createTextView(word1, 150, 100));
			row.addView(createColumn(word2, word3, 150, 50));
		case 6:
			row.addView(createColumn(word1, word2, 150, 50));
			row.addView(createTextView(word3, 150, 100));
		default:
			row.addView(createTextView(word1, 300, 100));
		}
		return row;
	}

	private void populateWords() {
        container = (LinearLayout) findViewById(R.id.linearLayout);

        int i, j;
		// Words are taken one or two at a time. Two neighbours share a row of equal halves when
		// their combined length is at most 12 characters; otherwise the first takes a full row
		// alone. For example, lengths 5 and 6 give 11 and share a row, while 7 and 6 give 13 and
		// the first word goes alone. A last leftover word always gets its own row.
		for (i = 0; i < hotWords.size(); ) {
			if (hotWords.size() - i >= 2) {
				j = ((String) hotWords.get(i)).length();
				int k = ((String) hotWords.get(i + 1)).length();
				if (j + k > 12) {
					container.addView(createRow(0, (String) hotWords.get(i), "", ""));
					i += 1;
				} else {
					container.addView(createRow(3, (String) hotWords.get(i), (String) hotWords.get(i + 1), ""));
					i += 2;
				}
			} else {
				container.addView(createRow(0, (String) hotWords.get(i), "", ""));
				i += 1;
			}
		}
		
		Button shutdownButton = (Button) findViewById(R.id.button_shutdown);
		shutdownButton.setOnClickListener(new DetailFinishListener(this));
	}

	private int randomColorIndex() {
		// 初始化历史数据，防止存在多个相同背景颜色的块相邻
		if (this.recentColorIndexes.size() == 0) {
			for (int i = 0; i < 3; i++) {
				this.recentColorIndexes.add(-1);
			}
		}
		
		// Math.random() * 10 lies in [0, 10), and its remainder by the palette size is truncated
		// to an index. With five colours, a draw of 7.3 gives 2.3 and so index 2.
		int number = (int) (Math.random() * 10 % blockColors.length);  // 获取随机整数
		for (int i = 0; i < 3; i++) {
			if (number == ((Integer) this.recentColorIndexes.get(i)).intValue()) {
				number = (int) (Math.random() * 10 % blockColors.length);
				// Setting i to -1 restarts the scan after a redraw, so the new number is checked
				// again against all three recent entries.
				i = -1;
			}
		}
		
		// Dropping the oldest entry and appending the new one keeps the window at exactly three.
		this.recentColorIndexes.remove(0);
		this.recentColorIndexes.add(number);
		return number;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hotWords = getIntent().getStringArrayListExtra("sogou.upgrade.hotdict.list");
        this.blockColors = getResources().getIntArray(R.array.hot_dict_color_block);
        this.recentColorIndexes = new ArrayList();
        
        //获得屏幕像素密度
        DisplayMetrics dm = new DisplayMetrics();    
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        density = dm.density; 
        
        // requestWindowFeature must come before setContentView, or the platform rejects the call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detail_hotdict);
        populateWords();
    }

    @Override
    public void onUserLeaveHint() {
    	super.onUserLeaveHint();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	public static int getSelectedBlock(DetailHotdictActivity activity) {
		return activity.selectedBlock;
	}

	public static int setSelectedBlock(DetailHotdictActivity activity, int selectedBlock) {
		activity.selectedBlock = selectedBlock;
		return selectedBlock;
	}

	public static Drawable getBackgroundDrawable(DetailHotdictActivity activity) {
		return activity.backgroundDrawable;
	}

	public static Drawable setBackgroundDrawable(DetailHotdictActivity activity, Drawable backgroundDrawable) {
		activity.backgroundDrawable = backgroundDrawable;
		return backgroundDrawable;
	}
}
