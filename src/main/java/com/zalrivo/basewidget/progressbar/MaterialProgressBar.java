/*
 * Sets up a ProgressBar as an indeterminate spinner and tints that animation with the colour
 * ThemeAttributes returns for colorAccent, passing a fixed colour as its second argument.
 */
package com.zalrivo.basewidget.progressbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.zalrivo.basewidget.progressbar.util.ThemeAttributes;

/**
 * Indeterminate circular progress bar tinted with the theme's accent colour.
 */
public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context) {
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        // The two-argument constructor supplies the platform progressBarStyle attribute as the
        // default style.
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
        int accent = ThemeAttributes.getThemeColor(android.R.attr.colorAccent, Color.parseColor("#54A0F9"), context);
        setIndeterminateTintList(ColorStateList.valueOf(accent));
    }
}
