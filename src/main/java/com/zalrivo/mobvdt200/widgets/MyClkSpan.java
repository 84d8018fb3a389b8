package com.zalrivo.mobvdt200.widgets;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;

public class MyClkSpan extends ClickableSpan {

	private boolean bUndeLine = true;
	private int clkTextColor = Color.WHITE;
	private OnClickListener listener;
	
	@Override
	public void onClick(View widget) {
		// With no listener the click is ignored.
		if (listener != null) {
			listener.onClick(widget);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// These settings run after super, so the field values override the link color and
		// underline. The default is white and underlined.
		super.updateDrawState(ds);
		ds.setUnderlineText(bUndeLine);
		ds.setColor(clkTextColor);
		ds.clearShadowLayer();
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public boolean isbUndeLine() {
		return bUndeLine;
	}

	public void setbUndeLine(boolean bUndeLine) {
		this.bUndeLine = bUndeLine;
	}

	public int getClkTextColor() {
		return clkTextColor;
	}

	public void setClkTextColor(int clkTextColor) {
		this.clkTextColor = clkTextColor;
	}

}
