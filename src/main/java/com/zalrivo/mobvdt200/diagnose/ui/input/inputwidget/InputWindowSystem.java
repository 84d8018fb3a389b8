/*
 * Builds a scrollable form with one input row per InputListItem, each holding a prompt, an
 * EditText limited by a mask filter and a drop-down button that opens a popup list of that item's
 * default values. arrItems, viewHolders and arrSelect share the same index, and arrSelect records
 * the result: a chosen index for select-only items and typed text for editable ones. Typing
 * filters the defaults by prefix and shows the matches in a smaller popup. Picking from a popup
 * writes the text back, stores the index and notifies the activity if it implements
 * OnPopItemSelectedListener. getWindows must run before any popup, focus or keyboard method,
 * because those read the views it stores in viewHolders.
 */
package com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrivo.common.util.KeyboardUtils;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.input.InputListItem;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;

/**
 * 系统项输入底部窗体
 *
 */
public class InputWindowSystem extends InputWindow {
  private Context context;
  private ScrollView scrollView;
  private ArrayList<InputListItem> arrItems;
  private InputItemViewHolder[] viewHolders;
  /**
   * One entry per item, in item order; selectIndex starts at -1, meaning nothing has been chosen
   * yet.
   */
  private InputWindow.SelectModel[] arrSelect;
  /**
   * Index of the row whose field last took focus through a touch or the drop-down button;
   * onTouchUpEditText clears focus from this row before moving it.
   */
  private int curFocusItemIndex = 0;
  private InputWindow.OnPopItemSelectedListener mPopItemSelectedListener;
  private boolean isSoftKeyboardOpen = false;
  /**
   * Set by onPopSelect just before it calls setText, so the DoAfterTextChanged call that follows
   * can tell a popup pick from typing; that call resets it.
   */
  private boolean arrSelectChangeSelect = false;
  private int screenWidth = 0;
  private int itemSize = 0;
  private int helpHeight = 0;
  private int helpMarginLeftRight = 0;
  private int helpMarginTop = 0;
  private boolean dropIsSelect;
  /**
   * Popup width used when the EditText has not been laid out yet and reports a width of 0.
   */
  private int defaultPopWindowWidth = 0;
  private int inputHeight = 0;
  private boolean isCenterShow;
  public DiagBaseActivity parent;
  private String moreInfo = null;

  /**
   * Copies the items so later changes to the caller's list cannot put itemSize out of step with
   * the holder and select arrays sized here.
   */
  public InputWindowSystem(DiagBaseActivity activity, ArrayList<InputListItem> arr_items, String topText, String moreInfo, boolean isCenterShow) {
    this.parent = activity;
    this.context = activity;
    arrItems = new ArrayList<InputListItem>();
    arrItems.addAll(arr_items);
    screenWidth = AppUtils.getScreenWidth();
    this.isCenterShow = isCenterShow;
    initDimens();

    itemSize = arrItems.size();
    viewHolders = new InputItemViewHolder[itemSize];
    for (int i = 0; i < itemSize; i++) {
      viewHolders[i] = new InputItemViewHolder();
    }

    arrSelect = new InputWindow.SelectModel[itemSize];
    for (int i = 0; i < itemSize; i++) {
      arrSelect[i] = new InputWindow.SelectModel();
      arrSelect[i].setItemIndex(i);
      arrSelect[i].setSelectIndex(-1);
    }
    this.moreInfo = moreInfo;
    // The listener is only set when the activity implements the interface; otherwise popup picks
    // are recorded in arrSelect without a callback.
    if (activity instanceof OnPopItemSelectedListener) {
      mPopItemSelectedListener = (InputWindow.OnPopItemSelectedListener) activity;
    }
  }

  /**
   * Reads the pixel sizes once: inputHeight is the fixed height of every EditText, and the help
   * values place the moreInfo text under the rows.
   */
  private void initDimens() {
    inputHeight = AppUtils.getDimensionPx(R.dimen.input_btn_height);
    helpHeight = AppUtils.getDimensionPx(R.dimen.inputHelpHeight);
    helpMarginLeftRight = AppUtils.getDimensionPx(R.dimen.inputHelpMarginLeftRight);
    helpMarginTop = AppUtils.getDimensionPx(R.dimen.inputHelpMarginTop);
  }

  @Override
  public ViewGroup getWindows() {
    // Each call inflates a fresh view tree and overwrites the views in viewHolders, so the popup
    // and focus code always works on the last built tree.
    scrollView = (ScrollView) LayoutInflater.from(parent).inflate(R.layout.input_main_scrollview, null);
    LinearLayout layoutRoot = initLinearLayout();
    scrollView.addView(layoutRoot);
    for (int i = 0; i < itemSize; i++) {
      final InputListItem itemData = arrItems.get(i);
      View itemRoot = LayoutInflater.from(parent).inflate(R.layout.input_item, null);
      viewHolders[i].itemRootView = itemRoot;
      RelativeLayout editBtnLayout = (RelativeLayout) itemRoot.findViewById(R.id.rl_panel);
      viewHolders[i].editBtnLayout = editBtnLayout;
      TextView inforTextview = (TextView) itemRoot.findViewById(R.id.vin_textview);
      viewHolders[i].inforTextview = inforTextview;
      EditText inputEdittext = (EditText) itemRoot.findViewById(R.id.vin_edittext);
      viewHolders[i].inputEdittext = inputEdittext;
      View dropDownLayout = itemRoot.findViewById(R.id.vin_button_layout);
      viewHolders[i].dropDownLayout = dropDownLayout;
      final ImageView dropDownBtn = (ImageView) itemRoot.findViewById(R.id.vin_button);
      viewHolders[i].dropDownBtn = dropDownBtn;
      // A popup is made up front so the drop-down toggle and DoAfterTextChanged can call isShowing
      // without a null check; the EditText is not laid out yet, so it takes the default width.
      if (viewHolders[i].popupWindow == null) {
        viewHolders[i].popupWindow = createPopUpWindow(i, InputPopupWindow.MAX_LINE);
      }
      inputEdittext.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      MaskInputFilter mask = null;

      // Only one filter is used, in this order of precedence: digit range, then letter length
      // range, then the plain mask; an item with none of these gets no filter.
      if (itemData.isCheckByDigit()) {
        mask = new MaskInputFilter(itemData.getMask(), itemData.getDoubleMax());
      } else if (itemData.isCheckByLetter()) {
        mask = new MaskInputFilter(itemData.getMask(), itemData.getStrMin(), itemData.getStrMax());
      } else if (itemData.isCheckMask()) {
        mask = new MaskInputFilter(itemData.getMask());
      }

      if (mask != null) {
        mask.setType(MaskInputFilter.KEY_SYSTEM_TYPE);
      }
      inputEdittext.setTypeface(AppUtils.getMonoTypeface());
      // Mask and length filters only apply to editable rows; the length filter caps input at the
      // mask length, so a 17-character mask allows at most 17 characters.
      if (itemData.isOnlySelect()) {
        //只能选择时不让可编辑
        inputEdittext.setEnabled(false);
        inputEdittext.setSingleLine(true);
        inputEdittext.setEllipsize(TextUtils.TruncateAt.END);
      } else {
        if (mask != null) {
          inputEdittext.setFilters(new InputFilter[]{mask, new InputFilter.LengthFilter(itemData.getMask().toCharArray().length)});
        }
      }
      setEditTextSize(inputEdittext, itemData.getMaxLenth(), itemData.getMask());


      // On the first build selectIndex is -1, so the item's default index is used; a later rebuild
      // reuses the stored index so the field shows what was chosen.
      if (itemData != null && itemData.getArrDefault() != null && itemData.getArrDefault().size() > 0) {
        int selectIndex = 0;
        if (arrSelect[i].getSelectIndex() < 0) {
          selectIndex = itemData.getDefaultSelIndex();
        } else {
          selectIndex = arrSelect[i].getSelectIndex();
        }
        // The TextWatcher is added further down, so this default text does not run
        // DoAfterTextChanged or open a popup.
        inputEdittext.setText(itemData.getArrDefault().get(selectIndex));
        if (itemData.isOnlySelect()) {
          arrSelect[i].setSelectIndex(selectIndex);
        } else {
          arrSelect[i].setInputContent(itemData.getArrDefault().get(selectIndex));
        }
      }
      inforTextview.setText(" " + itemData.getStrPrompt());

      if (dropIsSelect) {
        dropDownBtn.setImageResource(R.mipmap.edittext_drop_button_select);
      } else {
        dropDownBtn.setImageResource(R.mipmap.edittext_drop_button_normal);
      }

      layoutRoot.addView(itemRoot);

      final int finalIndex = i;
      dropDownLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dropBtnSwitchPopupWindow(finalIndex);
        }
      });

      // A cancelled touch, as when the ScrollView takes over the gesture to scroll, closes popups
      // and hides the keyboard.
      dropDownLayout.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            resetViews();
            return true;
          }
          return false;
        }
      });

      // Returning true consumes the long press, so the EditText does not start its own text
      // selection on it.
      inputEdittext.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          return true;
        }
      });

      // Select-only rows swallow every touch, so the field never takes focus and its value only
      // changes through the drop-down popup.
      if (itemData.isOnlySelect()) {
        inputEdittext.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            return true;
          }
        });
      } else {
        final int itemIndex = i;
        // Returning false on ACTION_UP lets the EditText still handle the touch, such as placing
        // the cursor, after focus and keyboard are set up.
        inputEdittext.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
              onTouchUpEditText(itemIndex);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
              resetViews();
              return true;
            }
            return false;
          }
        });

        inputEdittext.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {

          }

          @Override
          public void afterTextChanged(Editable s) {
            DoAfterTextChanged(itemIndex, s.toString());
          }
        });
      }
    }
    // A help line showing moreInfo is added after all rows, centred with the configured margins.
    TextView tv = new TextView(parent);
    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParam.gravity = Gravity.CENTER_HORIZONTAL;
    layoutParam.setMargins(helpMarginLeftRight, helpMarginTop, helpMarginLeftRight, 0);
    tv.setMinHeight(helpHeight);
    tv.setText(moreInfo);
    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSizeById(R.dimen.diag_common_item_text_size));
    tv.setTextColor(AppUtils.getColorById(R.color.diag_common_text_color));
    tv.setLayoutParams(layoutParam);
    layoutRoot.addView(tv);

    return scrollView;
  }

  @NonNull
  private LinearLayout initLinearLayout() {
    // A focusable root lets focus leave the fields; an ACTION_DOWN on the empty area around the
    // rows closes popups and hides the keyboard, and returning true consumes that touch.
    LinearLayout layoutRoot = new LinearLayout(parent);
    layoutRoot.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    layoutRoot.setFocusable(true);
    layoutRoot.setFocusableInTouchMode(true);
    layoutRoot.setOrientation(LinearLayout.VERTICAL);
    layoutRoot.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          resetViews();
          return true;
        }
        return false;
      }
    });
    return layoutRoot;
  }

  /**
   * The width is the measured width of charNum sample characters plus padding, capped at the
   * screen width minus twice the list margin. When capped, the font shrinks in 0.25px steps until
   * the text fits or reaches text_size_45px; for example, a 1080px screen with a 40px margin caps
   * the width at 1000px.
   */
  private void setEditTextSize(EditText editText, int charNum, String mask) {
    float default_font_size = editText.getTextSize();
    int width = (int) getInputCharTotalWidthWithEachMask(editText, default_font_size, mask, charNum) + editText.getPaddingLeft() + editText.getPaddingRight();
    int decreeWidth = AppUtils.getDimensionPx(R.dimen.diag_common_list_margin_left) * 2;
    if (width > screenWidth - decreeWidth) {
      width = screenWidth - decreeWidth;
      int rootWidth = width - editText.getPaddingLeft() - editText.getPaddingRight();
      float font_size_min = AppUtils.getDimensionPixelSizeById(R.dimen.text_size_45px);
      // The loop also stops at the minimum size even if the text is still wider than rootWidth, so
      // long masks can still overflow.
      while (getInputCharTotalWidthWithEachMask(editText, default_font_size, mask, charNum) > rootWidth) {
        default_font_size -= 0.25f;
        if (default_font_size <= font_size_min) {
          break;
        }
      }
    }
    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width, inputHeight);
    editText.setLayoutParams(rl);
    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, default_font_size);
  }

  /**
   * Each position up to char_count uses the sample string for its mask character; positions past
   * the end of the mask are measured as "A", so a 2-character mask with char_count 4 measures two
   * samples and two "A".
   */
  private float getInputCharTotalWidthWithEachMask(EditText editText, float default_font_size, String mask, int char_count) {
    float char_width = 0;
    int mask_length = mask.length();
    for (int i = 0; i < char_count; i++) {
      if (i < mask_length) {
        char_width += AppUtils.measureTextWidth(editText, default_font_size, MaskInputFilter.getSampleStringFromMaskChar(mask.charAt(i)));
      } else {
        char_width += AppUtils.measureTextWidth(editText, default_font_size, "A");
      }
    }
    return char_width;
  }

  private void closeAllPopupWindow() {
    // The length check skips the loop if the holders do not match the item count; the arrow icon
    // is reset only for popups that were actually open.
    if (viewHolders != null && viewHolders.length == itemSize) {
      for (int m = 0; m < itemSize; m++) {
        InputPopupWindow popupWindow = viewHolders[m].popupWindow;
        if (popupWindow != null && popupWindow.isShowing()) {
          popupWindow.dismiss();
          viewHolders[m].dropDownBtn.setImageResource(R.mipmap.edittext_drop_button_normal);
        }
      }
    }
  }

  /**
   * The popup is rebuilt on every open so it takes the laid-out field width and the current
   * keyboard state. With the keyboard open and, say, three rows it uses SMALL_LINE; with one row
   * or no keyboard it uses MAX_LINE.
   */
  private void openPopupWindow(int itemNum) {
    if (viewHolders != null && viewHolders.length == itemSize) {
      closeAllPopupWindow();
      if (isSoftKeyboardOpen) {
        int vtype = InputPopupWindow.SMALL_LINE;
        if (itemSize == 1) {
          vtype = InputPopupWindow.MAX_LINE;
        }
        viewHolders[itemNum].popupWindow = createPopUpWindow(itemNum, vtype);
      } else {
        viewHolders[itemNum].popupWindow = createPopUpWindow(itemNum, InputPopupWindow.MAX_LINE);
      }
      InputPopupWindow popupWindow = viewHolders[itemNum].popupWindow;
      if (popupWindow != null && !popupWindow.isShowing()) {
        showPopWindow(itemNum);
        viewHolders[itemNum].dropDownBtn.setImageResource(R.mipmap.edittext_drop_button_select);
      }
    }
  }

  private InputPopupWindow createPopUpWindow(final int itemNum, final int vtype) {
    ArrayList<String> arrDefault = arrItems.get(itemNum).getArrDefault();
    return createPopUpWindow(itemNum, vtype, arrDefault);
  }

  /**
   * The listener passes the index within arrTextData, which for a filtered list is not the index
   * within the item's full default list; onPopSelect maps it back.
   */
  private InputPopupWindow createPopUpWindow(final int itemNum, final int vtype, final ArrayList<String> arrTextData) {
    int popWindowWidth = viewHolders[itemNum].inputEdittext.getWidth();
    if (popWindowWidth == 0) {
      popWindowWidth = defaultPopWindowWidth;
    }
    InputPopupWindow popupWindow = new InputPopupWindow(parent,
        popWindowWidth,
        arrTextData,
        vtype,
        viewHolders[itemNum].inputEdittext.getTextSize());
    popupWindow.setOnPopClickListener(new InputPopupWindow.OnPopClickListener() {
      @Override
      public void onPopClick(String text, int selectIndex) {
        onPopSelect(itemNum, text, selectIndex);
      }
    });
    return popupWindow;
  }

  private void closePopupWindow(int itemNum) {
    if (viewHolders != null && viewHolders.length == itemSize) {
      InputPopupWindow popupWindow = viewHolders[itemNum].popupWindow;
      if (popupWindow != null && popupWindow.isShowing()) {
        popupWindow.dismiss();
        viewHolders[itemNum].dropDownBtn.setImageResource(R.mipmap.edittext_drop_button_normal);
      }
    }
  }


  /**
   * Records this row as focused, then opens its popup, or closes every popup if this one is
   * already showing.
   */
  private void dropBtnSwitchPopupWindow(int itemNum) {
    curFocusItemIndex = itemNum;
    if (!viewHolders[itemNum].popupWindow.isShowing()) {
      openPopupWindow(itemNum);
    } else {
      closeAllPopupWindow();
    }
  }

  /**
   * Moves focus from the previously focused row to this one, opens the keyboard and closes any
   * open popup.
   */
  private void onTouchUpEditText(int itemNum) {
    viewHolders[curFocusItemIndex].inputEdittext.clearFocus();
    curFocusItemIndex = itemNum;
    viewHolders[itemNum].inputEdittext.requestFocus();
    showSoftKeyboard(itemNum);
    dealOpenedPopWindow(itemNum);
  }

  private void dealOpenedPopWindow(int itemNum) {
    closeAllPopupWindow();
  }

  /**
   * Stores the text for the row, then shows a small popup of the defaults that start with it,
   * closing the popup when the text is empty or nothing matches.
   */
  public void DoAfterTextChanged(int itemNum, String text) {
    if (TextUtils.isEmpty(text) && viewHolders[itemNum].popupWindow.isShowing()) {
      closePopupWindow(itemNum);
    }
    // The flag only matters for select-only rows, whose stored content is left alone when the
    // change comes from a popup pick.
    if (!arrSelectChangeSelect) {
      arrSelect[itemNum].setInputContent(text);
    } else {
      if (!arrItems.get(itemNum).isOnlySelect()) {
        arrSelect[itemNum].setInputContent(text);
      }
    }
    ArrayList<String> arrContains = null;
    // Prefix match on the raw text: with defaults ABC, ABD and XYZ, typing AB lists ABC and ABD.
    if (!TextUtils.isEmpty(text)) {
      arrContains = new ArrayList<String>();
      ArrayList<String> arrDefault = arrItems.get(itemNum).getArrDefault();
      for (String arrText : arrDefault) {
        if (arrText.startsWith(text)) {
          arrContains.add(arrText);
        }
      }
    }
    // The item's popup is replaced by one holding only the matches, and all other popups are
    // closed first, so at most one popup is open.
    if (arrContains != null && arrContains.size() > 0) {
      closePopupWindow(itemNum);
      viewHolders[itemNum].popupWindow = createPopUpWindow(itemNum, InputPopupWindow.SMALL_LINE, arrContains);

      closeAllPopupWindow();
      showPopWindow(itemNum);
    }

    // When text is non-empty arrContains was built above, so its size can be read here without a
    // null check.
    if (!TextUtils.isEmpty(text) && arrContains.size() == 0 && viewHolders[itemNum].popupWindow.isShowing()) {
      closePopupWindow(itemNum);
    }
    // Cleared after every call so a popup pick affects only the single text change it causes.
    arrSelectChangeSelect = false;
  }

  private void showPopWindow(int itemNum) {
    if (itemNum != -1) {
      viewHolders[itemNum].showAsDropDown();
    }
  }

  @Override
  public InputWindow.SelectModel[] getSelectOrInput() {
    return arrSelect;
  }

  /**
   * Maps the popup index back to the full default list: with defaults XYZ, ABC and ABD filtered to
   * ABC and ABD, picking ABD gives 1, which becomes 2. If the text is not in the list, the popup
   * index is kept.
   */
  private void onPopSelect(int itemNum, String text, int selectIndex) {
    // Set before setText, because setText runs the watcher and DoAfterTextChanged right away.
    arrSelectChangeSelect = true;
    int fullIndex = arrItems.get(itemNum).getArrDefault().indexOf(text);
    if (fullIndex >= 0) {
      selectIndex = fullIndex;
    }
    arrSelect[itemNum].setSelectIndex(selectIndex);
    final EditText editText = viewHolders[itemNum].inputEdittext;
    editText.requestFocus();
    // This change runs DoAfterTextChanged, which can show a filtered popup again; resetViews below
    // closes it and hides the keyboard.
    editText.setText(text);
    // Puts the cursor after the inserted text.
    editText.setSelection(editText.getText().length());
    resetViews();

    // The listener receives the index within the full default list, not within the filtered popup.
    if (mPopItemSelectedListener != null) {
      mPopItemSelectedListener.OnPopItemSelected(itemNum, selectIndex);
    }
  }

  private void resetViews() {
    closeAllPopupWindow();
    KeyboardUtils.hideKeyboard(parent);
  }

  @Override
  public void closeWindow(boolean isReset) {
    if (isReset) {
      KeyboardUtils.hideKeyboard(parent);
    }
    closeAllPopupWindow();
  }

  @Override
  public void OnSoftKeyboardOpenOrClose(boolean open) {
    isSoftKeyboardOpen = open;
  }

  /**
   * -1 means no row, so no keyboard is shown.
   */
  private void showSoftKeyboard(int itemNum) {
    if (itemNum != -1) {
      KeyboardUtils.showKeyboard(parent, viewHolders[itemNum].inputEdittext);
    }
  }

  /**
   * Hides the keyboard and, when isClear is set and a row is given, gives that row's field focus;
   * any exception is printed and not passed on.
   */
  private void hideSoftKeyboard(int itemNum, boolean isClear) {
    try {
      KeyboardUtils.hideKeyboard(parent);
      if (itemNum != -1 && isClear) {
        viewHolders[itemNum].inputEdittext.requestFocus();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
