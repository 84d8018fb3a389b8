/*
 * Clickable text span that forwards clicks to an optional listener and draws its text underlined
 * and white by default, with no shadow. The underline and colour can be changed through the
 * setters.
 */
package com.zalrivo.mobvdt200.widgets;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;

public class MyClkSpan extends ClickableSpan {

	private boolean underline = true;
	private int clkTextColor = Color.WHITE;
	private OnClickListener listener;
	
	@Override
	public void onClick(View widget) {
		if (listener != null) {
			listener.onClick(widget);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The superclass applies the link colour and underline first; the lines after it override
		// both and remove any shadow.
		super.updateDrawState(ds);
		ds.setUnderlineText(underline);
		ds.setColor(clkTextColor);
		ds.clearShadowLayer();
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public int getClkTextColor() {
		return clkTextColor;
	}

	public void setClkTextColor(int clkTextColor) {
		this.clkTextColor = clkTextColor;
	}

}
