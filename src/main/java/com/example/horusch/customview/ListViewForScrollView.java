/*
 * Makes the list measure every row at full height, so an enclosing ScrollView does all the
 * scrolling.
 */
package com.example.horusch.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可放在ScrollView中的ListView：高度按全部条目测量，不再自己滚动
 */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST加最大高度，ListView会测量出所有条目的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// MAX_VALUE is shifted right by 2 because a measure spec keeps its mode in the top two
		// bits, which leaves 30 bits for the size.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
