/*
 * ListView with the two standard constructors and a measure pass that replaces the incoming height
 * constraint before normal measuring.
 */
package com.zalrivo.mobvdt200.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NestedInScrollViewListView extends ListView {
	public NestedInScrollViewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NestedInScrollViewListView(Context context) {
		super(context);
	}

	/**
	 * 以 AT_MOST 和极大高度测量，使 ListView 嵌套在 ScrollView 中时显示全部条目。
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// MeasureSpec keeps the mode in the top two bits, so the size must fit in 30 bits;
		// Integer.MAX_VALUE >> 2 is 536870911, the largest value that fits.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}
}
