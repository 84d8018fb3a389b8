/*
 * Two-line row divider whose top and bottom line colors switch between a default pair and a
 * selected pair. SetSelected and setDefaultColor change state and push it to the two child views
 * through updateView. Every draw pass also re-applies the expected colors through checkChild, so
 * both paths read isSelected and the four color fields.
 */
package com.zalrivo.mobvdt200.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrivo.mobvdt200.R;

public class RowSeperater extends LinearLayout {
	private int defaultTopLineColor, defaultBottomLineColor;
	private int selectTopLineColor, selectBottomLineColor;
	private View viewSeperater = null, viewSeperater1 = null;
	private boolean isSelected = false;

	public RowSeperater(Context context) {
		this(context, null);
	}

	public RowSeperater(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.rowseperater,
				this, true);
		viewSeperater = findViewById(R.id.RowSeperater0);
		viewSeperater1 = findViewById(R.id.RowSeperater1);

		defaultTopLineColor = Color.rgb(0x9A, 0x9B, 0x9C);
		defaultBottomLineColor = Color.rgb(0xcd, 0xce, 0xcf);
	}

	public void SetSelected(boolean selected) {
		isSelected = selected;

		// The selected colors are fixed and assigned only here, so they stay 0 until the first
		// call; that does no harm because isSelected is false until then.
		selectTopLineColor = Color.rgb(7, 81, 191);
		selectBottomLineColor = Color.rgb(62, 150, 242);

		updateView();
	}

	public void setDefaultColor(int topColor, int bottomColor) {
		defaultTopLineColor = topColor;
		defaultBottomLineColor = bottomColor;

		updateView();
	}

	private void updateView() {
		viewSeperater.setBackgroundColor(isSelected ? selectTopLineColor : defaultTopLineColor);
		viewSeperater1.setBackgroundColor(isSelected ? selectBottomLineColor : defaultBottomLineColor);
		// When selected, both lines take their new colors but are hidden, so the row shows no
		// divider.
		viewSeperater.setVisibility(isSelected ? INVISIBLE : VISIBLE);
		viewSeperater1.setVisibility(isSelected ? INVISIBLE : VISIBLE);
	}

	@Override
	protected void dispatchDraw(Canvas c) {
		checkChild();
		super.dispatchDraw(c);
	}

	private void checkChild() {
		if (viewSeperater != null) {
			int curTopLineColor = isSelected ? selectTopLineColor : defaultTopLineColor;
			// The cast requires the child's background to be a ColorDrawable, which the inflated
			// layout must supply before the first draw.
			if (((ColorDrawable) viewSeperater.getBackground()).getColor() != curTopLineColor)
				viewSeperater.setBackgroundColor(curTopLineColor);
		}
		if (viewSeperater1 != null) {
			int curBottomLineColor = isSelected ? selectBottomLineColor : defaultBottomLineColor;
			if (((ColorDrawable) viewSeperater1.getBackground()).getColor() != curBottomLineColor) {
				viewSeperater1.setBackgroundColor(curBottomLineColor);
			}
		}
	}
}
