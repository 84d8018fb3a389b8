package com.zalrivo.mobvdt200.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;

/**
 * Stepper with minus and plus buttons around an editable number; every path keeps curNum within
 * minNum..maxNum and tells the listener about changes or rejected steps.
 */
public class NumAdjustBtn extends LinearLayout implements TextWatcher, View.OnClickListener {

    private int maxNum, curNum = 1, minNum = 1; /// numbers
    private EditText et;
    private ImageButton btnReduce, btnPlus;

    /// interface for users
    public interface NumChangedListener {
        void onNumChanged(int changedNum);

        /**
         * Called when the number would leave the allowed range.
         * @param direction -1 if the number would go below minNum, 1 if it would go above maxNum
         */
        void onOutOfBoundary(int direction);
    }

    private NumChangedListener listener;

    /// constructors
    public NumAdjustBtn(Context context) {
        this(context, null);
    }

    public NumAdjustBtn(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumAdjustBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        /// read styleable attributes: max number, text size, button background
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NumAdjustBtn);
        // maxNum is 99 when the attribute is not set.
        maxNum = ta.getInteger(0, 99);
        float textSize = ta.getDimensionPixelSize(1, 0);
        // Index 2 is read as a resource id, or as a color when it is not a resource reference, so
        // the attribute may be a drawable or a color.
        int bgImageId = ta.getResourceId(2, 0);
        int bgColor = bgImageId == 0 ? ta.getColor(2, 0) : 0;
        ta.recycle();

        /// init view components
        LinearLayout.inflate(context, R.layout.view_num_adjust_btn, this);
        btnPlus = (ImageButton) findViewById(R.id.image_plus);
        btnReduce = (ImageButton) findViewById(R.id.image_reduce);
        et = (EditText) findViewById(R.id.editText);

        /// setup components
        et.setHint(String.valueOf(minNum));
        btnReduce.setOnClickListener(this);
        btnPlus.setOnClickListener(this);
        et.setOnClickListener(this);
        et.addTextChangedListener(this);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_UNSPECIFIED
                        || i == EditorInfo.IME_ACTION_DONE) {
                    /// hide the cursor once editing is finished.
                    et.setCursorVisible(false);
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });

        /// display
        setCurNum(curNum);

        /// apply text size and button background if set
        if (textSize != 0)
            et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        if (bgImageId != 0) {
            btnPlus.setBackgroundResource(bgImageId);
            btnReduce.setBackgroundResource(bgImageId);
        }
        // Applied after the drawable, so a nonzero color replaces the drawable background.
        if (bgColor != 0) {
            btnPlus.setBackgroundColor(bgColor);
            btnReduce.setBackgroundColor(bgColor);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editText:
                if (!et.isCursorVisible())
                    et.setCursorVisible(true); /// show the cursor when the text is tapped.
                break;
            case R.id.image_reduce:
                if (listener != null) {
                    // The listener is called before curNum changes, so getCurNum() inside the
                    // callback still returns the old value.
                    if (curNum > minNum) listener.onNumChanged(curNum - 1);
                    else listener.onOutOfBoundary(-1);
                }
                /// modify curNum and update the EditText
                curNum = (curNum <= minNum) ? minNum : curNum - 1;
                // setText re-enters afterTextChanged; curNum already holds the new value there, so
                // onNumChanged is not called a second time.
                setCurNum(curNum);
                break;

            case R.id.image_plus:
                if (listener != null) {
                    if (curNum < maxNum) listener.onNumChanged(curNum + 1);
                    else listener.onOutOfBoundary(1);
                }
                /// modify curNum and update the EditText
                curNum = (curNum >= maxNum) ? maxNum : curNum + 1;
                setCurNum(curNum);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        /*validate the inputted number*/
        int cur;
        try {
            // Empty or non-numeric text counts as minNum, so clearing the field reports
            // onNumChanged(minNum) while the field stays empty and shows the hint.
            cur = Integer.parseInt(editable.toString());
        } catch (NumberFormatException ignored) {
            cur = minNum;
        }

        if (cur < minNum) {
            if (listener != null) listener.onOutOfBoundary(-1);
            // Rewriting the text re-enters this method with an in-range value equal to curNum,
            // which ends the recursion.
            setCurNum(curNum); /// reset inputted text
        } else if (cur > maxNum) {
            if (listener != null) listener.onOutOfBoundary(1);
            setCurNum(curNum); /// reset inputted text
        } else {
            if (cur != curNum) {
                if (listener != null) listener.onNumChanged(cur);
                curNum = cur;
            }
        }
        /// keep the text cursor to the end of EditText
        et.setSelection(et.getText().length());
    }

    public int getMaxNum() {
        return maxNum;
    }

    /**
     * curNum is not clamped here; a value above the new maximum stays until the next change.
     */
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public int getCurNum() {
        return curNum;
    }

    /**
     * Sets the current number; values outside minNum..maxNum are ignored.
     * @param curNum the new number
     */
    public void setCurNum(int curNum) {
        // Out-of-range values are dropped silently, with no listener call and no text change.
        if (curNum > maxNum || curNum < minNum)
            return;
        this.curNum = curNum;
        et.setText(String.valueOf(curNum));
    }

    public void setNumChangedListener(NumChangedListener listener) {
        this.listener = listener;
    }
}
