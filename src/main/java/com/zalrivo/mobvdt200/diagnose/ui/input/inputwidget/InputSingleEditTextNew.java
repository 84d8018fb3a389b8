/*
 * Builds a single-field text entry panel. getWindows inflates the layout, puts the preset text in
 * the EditText and attaches a mask filter chosen from the first list item's check flags. It also
 * wires touch listeners that show or hide the soft keyboard. One SelectModel, created in the
 * constructor with item index 0 and select index -1, is kept current by a TextWatcher and returned
 * by getSelectOrInput. getWindows must run before hideSoftKeyBoard, because et is only assigned
 * there.
 */
package com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.input.InputListItem;

import java.util.ArrayList;

public class InputSingleEditTextNew extends InputWindow {
    private LinearLayout ll;

    private Context context;
    private TextView titletv;
    private TextView informationtv;
    private ScrollView scrollView;
    private InnerScrollView scrollViewSmall;
    private EditText et;
    private String information;
    private DiagBaseActivity parent;
    private ArrayList<InputListItem> arrItems;
    private String defaultText;
    private SelectModel[] arrSelect;

    /**
     * downTime and upTime hold the wall-clock times of the last press and release on the inner
     * scroll view, and their difference decides whether a touch counts as a tap.
     */
    private long downTime = 0;
    private long upTime = 0;

    public InputSingleEditTextNew(Context context, DiagBaseActivity parent, ArrayList<InputListItem> arrItems,
                                  String information, String defaultText) {
        super();
        this.context = context;
        this.information = information;
        this.parent = parent;
        this.defaultText = defaultText;
        this.arrItems = arrItems;
        // There is one SelectModel for the one field, and a select index of -1 marks that no list
        // entry is chosen.
        arrSelect = new SelectModel[1];
        arrSelect[0] = new SelectModel();
        arrSelect[0].setItemIndex(0);
        arrSelect[0].setSelectIndex(-1);

        parent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // This call overwrites the mode set just above. It keeps the keyboard hidden and adds pan,
        // so the window shifts to show the focused field instead of resizing.
        parent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void closeWindow(boolean toClose) {
    }

    @Override
    public ViewGroup getWindows() {
        // Only the first item is read, so arrItems must hold at least one entry.
        InputListItem item = arrItems.get(0);

        ll = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.input_singleedittext_scrollview, null);

        titletv = (TextView) ll.findViewById(R.id.title);
        informationtv = (TextView) ll.findViewById(R.id.information);
        scrollView = (ScrollView) ll.findViewById(R.id.svbig);
        scrollViewSmall = (InnerScrollView) ll.findViewById(R.id.svsmall);
        // Links the inner scroll view to the outer scroll view it sits in.
        scrollViewSmall.parentScrollView = scrollView;

        et = (EditText) ll.findViewById(R.id.et);
        et.setText(defaultText);
        // Places the caret after the preset text. defaultText must be non-null.
        et.setSelection(defaultText.length());
        // Seeds the result with the preset text, so getSelectOrInput returns it even if the user
        // never types.
        arrSelect[0].setInputContent(defaultText);

        titletv.setText(context.getString(R.string.Information));
        titletv.setVisibility(View.GONE);
        informationtv.setText(information);
        MaskInputFilter filter = null;

        // The filter is chosen in order of priority. A digit check uses the mask with a numeric
        // maximum, a letter check uses the mask with string min and max, and a plain mask check
        // uses the mask alone; with none of these set, no filter is built.
        if (item.isCheckByDigit())
            filter = new MaskInputFilter(item.getMask(), item.getDoubleMax());
        else if (item.isCheckByLetter())
            filter = new MaskInputFilter(item.getMask(), item.getStrMin(),
                    item.getStrMax());
        else if (item.isCheckMask()) {
            filter = new MaskInputFilter(item.getMask());
        }

        if (filter != null)
            filter.setType(MaskInputFilter.KEY_SYSTEM_TYPE);

        // 如果是只读
        if (item.isOnlySelect() || item.getMask().length() == 0) {
            // The field is disabled when the item is select-only or its mask is empty, and in that
            // case no filter is installed; getMask must not return null.
            et.setEnabled(false);
        } else {// 可写
            if (filter != null) {
                InputFilter[] arrFilter = new InputFilter[]{filter};
                // setFilters replaces any filters already on the field with this single one.
                et.setFilters(arrFilter);
            }

        }
        scrollViewSmall.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus moves to the field on every touch event, not only on taps.
                et.requestFocus();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upTime = System.currentTimeMillis();
                    // A press shorter than 250 ms counts as a tap and forces the keyboard open.
                    // For example, down at 1000 and up at 1180 gives 180, so the keyboard shows,
                    // while a 400 ms hold or a drag does not.
                    if (upTime - downTime < 250) {
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(et,
                                InputMethodManager.SHOW_FORCED);
                    }
                }
                // Returning false leaves the event unconsumed, so the scroll view can still
                // scroll.
                return false;
            }
        });

        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the SelectModel in step with every edit, including text the filter has
                // already trimmed.
                arrSelect[0].setInputContent(s.toString());
            }


        });

        // Touching the spacer area dismisses the keyboard, and returning false lets the touch
        // carry on.
        ll.findViewById(R.id.view_space).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        hideSoftKeyBoard();
                        return false;
                    }
                });

        return ll;
    }

    @Override
    public SelectModel[] getSelectOrInput() {
        // Returns the same array each time, so callers see the latest typed text.
        return arrSelect;
    }

    @Override
    public void hideSoftKeyBoard() {
        hideSoftInputAndClearEdittextFocus();
        // Hides the keyboard here first, then runs the base hook, which is empty in InputWindow.
        super.hideSoftKeyBoard();
    }

    /**
     * 隐藏软键盘并清除EditText焦点
     */
    private void hideSoftInputAndClearEdittextFocus() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) et.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide request is only sent while the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et.getApplicationWindowToken()
                    , 0);
        }
        // 清除EditText焦点
        et.clearFocus();
    }
}
