/*
 * Column divider made of two inflated child views whose background colours show one of three
 * states: locked first row, selected, or default. The two setters change a flag and call
 * updateView only when it actually changes. updateView picks a colour pair by priority and
 * repaints only a line whose colour differs. dispatchDraw also calls updateView before every draw,
 * so the lines always match the current flags. Both child views need a plain colour background in
 * the layout, because updateView casts each background to ColorDrawable.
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

public class ColSeperater extends LinearLayout {
    private View viewSeperater = null;
    private View viewSeperater2 = null;
    /**
     * The locked flag outranks the selected flag in updateView, so a locked row keeps its locked
     * colours even while selected.
     */
    private boolean isSelected = false, isTheLockedFirstRowOfActTest = false;
    private int lockFirstLeftLineColor, lockFirstRightLineColor,
            defaultLeftLineColor, defaultRightLineColor, selectLeftLineColor, selectRightLineColor;

    public ColSeperater(Context context) {
        // Resolves to the AttributeSet constructor with a null set, so the built-in six-colour
        // palette is used.
        this(context, null);
    }

    public ColSeperater(Context context, int nDefaultLeftLineColor,
                        int nDefaultRightLineColor) {
        super(context, null);

        LayoutInflater.from(context).inflate(R.layout.colseperater, this, true);
        viewSeperater = findViewById(R.id.ColSeperater0);
        viewSeperater2 = findViewById(R.id.ColSeperater1);
        // Only the default colours are set here; the locked and selected colour fields keep their
        // initial value 0.
        defaultLeftLineColor = nDefaultLeftLineColor;
        defaultRightLineColor = nDefaultRightLineColor;
        updateView();
    }

    public ColSeperater(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater.from(context).inflate(R.layout.colseperater, this, true);
        viewSeperater = findViewById(R.id.ColSeperater0);
        viewSeperater2 = findViewById(R.id.ColSeperater1);
        lockFirstLeftLineColor = Color.rgb(99, 100, 101);
        lockFirstRightLineColor = Color.rgb(175, 176, 177);
        defaultLeftLineColor = Color.rgb(154, 155, 156);
        defaultRightLineColor = Color.rgb(205, 206, 207);
        selectLeftLineColor = Color.rgb(7, 81, 191);
        selectRightLineColor = Color.rgb(62, 150, 242);
        updateView();
    }

    /**
     * Does not call super, so the View's own selected state and drawable state stay unchanged;
     * only the line colours follow this flag.
     */
    @Override
    public void setSelected(boolean selected) {
        if (isSelected != selected) {
            isSelected = selected;
            updateView();
        }
    }

    public void setTheLockedFirstRowOfActTest(
            boolean nIsTheLockedFirstRowOfActTest) {

        if (isTheLockedFirstRowOfActTest != nIsTheLockedFirstRowOfActTest) {
            isTheLockedFirstRowOfActTest = nIsTheLockedFirstRowOfActTest;
            updateView();
        }

    }

    /**
     * Current colours are read back from the backgrounds so that setBackgroundColor is skipped
     * when a line already has the right colour, which matters because dispatchDraw runs this on
     * every draw.
     */
    private void updateView() {
        ColorDrawable oldColorDrawable0 = (ColorDrawable) viewSeperater.getBackground();
        ColorDrawable oldColorDrawable1 = (ColorDrawable) viewSeperater2.getBackground();

        int oldColor0 = oldColorDrawable0.getColor();
        int oldColor1 = oldColorDrawable1.getColor();

        int newColor0 = 0;
        int newColor1 = 0;

        if (isTheLockedFirstRowOfActTest) {
            newColor0 = lockFirstLeftLineColor;
            newColor1 = lockFirstRightLineColor;
        } else if (isSelected) {
            newColor0 = selectLeftLineColor;
            newColor1 = selectRightLineColor;
        } else {
            newColor0 = defaultLeftLineColor;
            newColor1 = defaultRightLineColor;
        }

        if (oldColor0 != newColor0) {
            viewSeperater.setBackgroundColor(newColor0);
        }

        if (oldColor1 != newColor1) {
            viewSeperater2.setBackgroundColor(newColor1);
        }

    }

    /**
     * Recolouring before the children draw means any flag or colour change is visible in the same
     * frame.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        updateView();
        super.dispatchDraw(canvas);
    }
}
