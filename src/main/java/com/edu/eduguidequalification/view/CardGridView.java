/*
 * Measures the grid at full height, so every row shows inside a scrolling parent.
 */
package com.edu.eduguidequalification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在ScrollView中完整显示所有行的GridView（答题卡）
 */
public class CardGridView extends GridView {

	public CardGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE shifted right by 2 leaves room for the two mode bits of a MeasureSpec. AT_MOST
		// with that size lets the grid take the height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
