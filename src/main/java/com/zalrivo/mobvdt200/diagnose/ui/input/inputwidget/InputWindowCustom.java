/*
 * Builds a scrollable form with one input row per InputListItem: a prompt label, a monospaced
 * EditText sized to its mask, and a drop-down button that opens an InputPopupWindow listing the
 * item's default values. The holders' views and popups exist only after getWindows has run, and
 * every listener that drives the rest is attached there. Tapping an editable field opens a
 * NumKeyBoard or ChaKeyBoard chosen from the mask. Typing filters the defaults by prefix and
 * reopens the popup with the matches. Picking an entry writes it back and records it in arrSelect,
 * which getSelectOrInput exposes, and notifies the activity if it implements
 * OnPopItemSelectedListener.
 */
package com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget.softkeyboard.ChaKeyBoard;
import com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget.softkeyboard.KeyBoardPopup;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增输入框。
 */
public class InputWindowCustom extends InputWindow {
	private Context context;
	/**
	 * Index positions in this list match those of viewHolders and arrSelect.
	 */
	private ArrayList<InputListItem> arrItems = null;
	private LayoutInflater inflater=null;
	public  DiagBaseActivity parent=null;
	private KeyBoardPopup keyboardPopup = null;
	private View	view = null;
	private boolean  dropIsSelect = false;
	private ScrollView scrollView;
	private boolean isCenterShow=false;//输入框全居中
	/**
	 * One SelectModel per item, created with select index -1 for "nothing chosen yet"; getWindows
	 * replaces -1 with the item's default index when the item has defaults.
	 */
	private SelectModel[] arrSelect = null;
	private OnPopItemSelectedListener mPopItemSelectedListener;
	
	private InputItemViewHolder[] viewHolders;
	
	private int curFocusItemIndex = 0;
	/**
	 * Set by onPopSelect just before it calls setText, so DoAfterTextChanged, which setText
	 * triggers through the watcher, can tell a popup choice from typing; DoAfterTextChanged clears
	 * it again.
	 */
	private boolean arrSelectChangeSelect = false;
	private int screenWidth=0;
	private int itemSize=0;
	private int helpHeight=0;
	private int helpMarginLeftRight=0;
	private int helpMarginTop=0;
	
	private int inputHeight=0;
	
	private int mScreenHeight;
	
	private String moreInfo=null;
	
	/**
	 * A quarter of the screen height becomes the scroll target, e.g. 1920 px gives 480 px: rows
	 * tapped below that line are scrolled up to it.
	 */
	public InputWindowCustom(DiagBaseActivity context, ArrayList<InputListItem> items, String topText,String moreInfo, boolean isCenterShow) {
		parent=context;
		this.context = context;
		arrItems = new ArrayList<InputListItem>();
		arrItems.addAll(items);
		screenWidth = AppUtils.getScreenWidth();
		this.isCenterShow = isCenterShow;
		
		initDimens();
		
		inflater = LayoutInflater.from(context);
		
		view = inflater.inflate(R.layout.popukeyboard, null);
		keyboardPopup = new KeyBoardPopup(context, view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,false);

		itemSize = arrItems.size();
		viewHolders = new InputItemViewHolder[itemSize];
		for(int i = 0; i < itemSize; i++) {
			viewHolders[i] = new InputItemViewHolder();
		}
		
		arrSelect = new SelectModel[itemSize];
		for(int i = 0; i < itemSize; i++) {
			arrSelect[i] = new SelectModel();
			arrSelect[i].setItemIndex(i);
			arrSelect[i].setSelectIndex(-1);
		}
		this.moreInfo = moreInfo;
		if (context instanceof OnPopItemSelectedListener) {
			mPopItemSelectedListener = (OnPopItemSelectedListener) context;
		}
		
		mScreenHeight = AppUtils.getScreenHeight();
		
		mScrollTargetY = mScreenHeight / 4;
	}
	
	/**
	 * Loads pixel sizes for the field height and for the help text under the rows.
	 */
	private void initDimens() {
		inputHeight = AppUtils.getDimensionPx(R.dimen.input_btn_height);
		
		helpHeight = AppUtils.getDimensionPx(R.dimen.inputHelpHeight);
		helpMarginLeftRight = AppUtils.getDimensionPx(R.dimen.inputHelpMarginLeftRight);
		helpMarginTop = AppUtils.getDimensionPx(R.dimen.inputHelpMarginTop);
	}
	
	
	@Override
	public ViewGroup getWindows() {
		// A new scroll view and new rows are inflated on every call, and the holders are
		// overwritten with the new views.
		scrollView = (ScrollView)LayoutInflater.from(parent).inflate(R.layout.input_main_scrollview, null);
		final LinearLayout ll = initLinearLayout();
		scrollView.addView(ll);
		
		for (int i = 0; i < itemSize; i++) {
			final InputListItem it = arrItems.get(i);
			View layoutInputNew = LayoutInflater.from(parent).inflate(R.layout.input_new_item, null);
			viewHolders[i].itemRootView = layoutInputNew;
			// 输入和下拉的总布局
			final RelativeLayout editBtnLayout = (RelativeLayout) layoutInputNew.findViewById(R.id.rl_panel);
			viewHolders[i].editBtnLayout = editBtnLayout;
			//输入框前面提示文字
			final TextView inforTextview = (TextView) layoutInputNew.findViewById(R.id.vin_textview);
			viewHolders[i].inforTextview = inforTextview;
			//输入框
			final EditText edit = (EditText) layoutInputNew.findViewById(R.id.vin_edittext);
			viewHolders[i].inputEdittext = edit;
			final View dropDownButtonLayout = layoutInputNew.findViewById(R.id.vin_button_layout);
			viewHolders[i].dropDownLayout = dropDownButtonLayout;
			//下拉框按钮
			final ImageView dropDownButton = (ImageView) layoutInputNew.findViewById(R.id.vin_button);
			viewHolders[i].dropDownBtn = dropDownButton;
			
			// The popup is built here while the EditText has no width yet, so createPopUpWindow
			// falls back to the screen width; openPopupWindow builds a new one later.
			if (viewHolders[i].popupWindow == null) {
				final int curFocusItemIndex = i;
				viewHolders[i].popupWindow = createPopUpWindow(curFocusItemIndex, InputPopupWindow.MAX_LINE);

			}
			
			// Only the first row can be centred: a mask shorter than 4 characters, e.g. 3, turns
			// centring on even when the constructor passed false, and the field keeps that value.
			if (i == 0) {
				if (it.getMask() != null && it.getMask().length() < 4) {// 默认情况下，小于4位的输入框，需要居中显示
					isCenterShow = true;
				}
				edit.setGravity(isCenterShow ? Gravity.CENTER : Gravity.LEFT| Gravity.CENTER_VERTICAL);
			} else {
				edit.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
			}
			
			// Filter priority is numeric range, then letter range, then plain mask; an item with
			// none of these gets no mask filter.
			MaskInputFilter mFilter = null;
			if(it.isCheckByDigit()){//按数值范围校验
				mFilter = new MaskInputFilter(it.getMask(), it.getDoubleMax());
			}else if(it.isCheckByLetter()){//存在字母
				mFilter=new MaskInputFilter(it.getMask(),it.getStrMin(),it.getStrMax());
			}else if(it.isCheckMask()){
				mFilter=new MaskInputFilter(it.getMask());
			}
			if(mFilter != null)
				mFilter.setType(MaskInputFilter.KEY_DEFINE_TYPE);

			int nLength = it.getMaxLenth();
			// Select-only rows and rows with an empty mask cannot be typed into and are sized by
			// their longest default, e.g. defaults "ON" and "OFF" give 3; with no defaults the
			// item's max length is kept.
			if (it.isOnlySelect() || it.getMask().length() == 0) {// 针对于纯下拉输入，需要禁止输入,并且设置其长度为默认长度
				edit.setEnabled(false);
				edit.setSingleLine(true);
				edit.setEllipsize(TextUtils.TruncateAt.END);
				int defLen = 0;
				List<String> defArr = it.getArrDefault();
				if (defArr != null && defArr.size() > 0) {
					for (String defVal : defArr) {
						if (defVal != null && defLen < defVal.length()) {
							defLen = defVal.length();
						}
					}
				}
				nLength = defLen == 0 ? nLength : defLen;
			} else if (mFilter != null) {
				// The length filter caps input at the mask length, e.g. a 4-character mask allows
				// at most 4 characters.
				edit.setFilters(new InputFilter[]{mFilter,
						new InputFilter.LengthFilter(it.getMask().toCharArray().length)});
			}
			
			edit.setTypeface(AppUtils.getMonoTypeface());
			
			//给输入框设置输入的长度
			setEditTextSize(edit, nLength, it.getMask());
			
			// A select index already stored in arrSelect wins over the item's default index.
			// Select-only rows record the index, editable rows record the text. This setText runs
			// before the watcher is attached, so it does not trigger DoAfterTextChanged.
			if (it != null && it.getArrDefault() != null
					&& it.getArrDefault().size() > 0) {
				int nDef = 0;
				if (arrSelect[i].getSelectIndex() < 0) {
					nDef = it.getDefaultSelIndex();
				} else {
					nDef = arrSelect[i].getSelectIndex();
				}
				edit.setText(it.getArrDefault().get(nDef));
				if (it.isOnlySelect()) {
					arrSelect[i].setSelectIndex(nDef);
				} else {
					arrSelect[i].setInputContent(it.getArrDefault().get(nDef));
				}
			}
			inforTextview.setText(" " + it.getStrPrompt());//在输入框前面设置提示文字
			
			// Computed once per row from the mask and captured by the field's touch listener
			// below.
			int keyboardType = MaskInputFilter.getKeyBoardType(it.getMask().toCharArray());

			if(dropIsSelect)
				dropDownButton.setImageResource(R.mipmap.edittext_drop_button_select);
			else
				dropDownButton.setImageResource(R.mipmap.edittext_drop_button_normal);
			
			ll.addView(layoutInputNew);
			
			final int finalItemIndex = i;
			dropDownButtonLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
							
							// Scrolls so the button ends up at the target line: with y 900,
							// current scroll 200 and target 480, it scrolls to 620, a move of 420
							// = y - target.
							int[] location = new int[2];
							dropDownButtonLayout.getLocationOnScreen(location);
							int y = location[1];
							if (y > mScrollTargetY && parent != null) {
								scrollView.smoothScrollTo(0, y + scrollView.getScrollY() - mScrollTargetY);
							}
							
							dropBtnSwitchPopupWindow(finalItemIndex);
				}
				
			});
			
			//下拉按钮的触摸监听
			dropDownButtonLayout.setOnTouchListener(new View.OnTouchListener () {
  	              @Override
  	              public boolean onTouch(View v, MotionEvent event) {
  	            	  // A cancelled touch closes everything; returning false otherwise lets the
  	            	  // click listener fire.
  	            	  if (event.getAction() == MotionEvent.ACTION_CANCEL) { 
  	            		  resetViews();
  	            		  return true;
  	            	  }
					return false;
  	              }
  	        });
			
			// 长按屏蔽
			edit.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Consuming the long click keeps the text selection and paste menu from
					// appearing.
					return true;
				}
			});
							
			if (it.isOnlySelect()) {// 纯选择
				// Consuming every touch means the field never gets focus or a cursor, so only the
				// drop-down changes its value.
				edit.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 禁止编辑框数据的选中与编辑
						return true;
					}
				});
			} else {
				edit.setOnTouchListener(new View.OnTouchListener() { // 点击输入框，弹框显示软键盘

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Disabling the system soft input on every touch leaves the custom
								// keyboards as the only way to type.
								KeyboardUtils.disableSoftInput(edit);
								if (event.getAction() == MotionEvent.ACTION_UP) {
									closeAllPopupWindow();
									// A new keyboard object is made per tap, bound to this field
									// and sharing keyboardPopup and its view; any other keyboard
									// type shows no keyboard.
									if (keyboardType == MaskInputFilter.KEY_BOARD_TYPE_SMALL) {
										new NumKeyBoard(keyboardPopup, view, parent, context, R.xml.symbols_hex_number, edit).showKeyboard();
									} else if (keyboardType == MaskInputFilter.KEY_BOARD_TYPE_LARGE) {
										new ChaKeyBoard(keyboardPopup, view, parent,context, R.xml.symbols_abc, edit).showKeyboard();
									}
									
									int[] location = new int[2];
									edit.getLocationOnScreen(location);
									int y = location[1];
									if (y > mScrollTargetY && parent != null) {
										// A relative scroll by y - target, the same move the
										// drop-down button makes with an absolute scrollTo.
										scrollView.smoothScrollBy(0, y - mScrollTargetY);
									}
									
								} else if (event.getAction() == MotionEvent.ACTION_CANCEL) { 
									resetViews();
		  	            		  return true;
		  	            	  }
								// Returning false lets the EditText still handle the touch, e.g.
								// to place the cursor.
								return false;
							}
						});
				// 关键代码，使长按不生效
					edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
	
							@Override
							public boolean onPrepareActionMode(ActionMode mode,
									Menu menu) {
								return false;
							}
	
							@Override
							public void onDestroyActionMode(ActionMode mode) {
	
							}
	
							@Override
							public boolean onCreateActionMode(ActionMode mode,
									Menu menu) {
								return false;
							}
	
							@Override
							public boolean onActionItemClicked(ActionMode mode,
									MenuItem item) {
								return true;
							}
						});
				final int itemIndex = i;
				edit.addTextChangedListener(new TextWatcher() {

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
						// Runs both for typing and for the setText in onPopSelect.
						DoAfterTextChanged(itemIndex, s.toString());
					}
					
				});
			}
		}
		
		// Help text is added after all rows, centred, with at least the configured height.
		TextView textView = new TextView(parent);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;//左右居中对齐
		lp.setMargins(helpMarginLeftRight, helpMarginTop, helpMarginLeftRight, 0);
		textView.setMinHeight(helpHeight);
		textView.setText(moreInfo);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSizeById(R.dimen.diag_common_item_text_size));
		textView.setTextColor(AppUtils.getColorById(R.color.diag_common_text_color));
		textView.setLayoutParams(lp);
		ll.addView(textView);
		
		return scrollView;
	}
	

	@NonNull
	private LinearLayout initLinearLayout() {
		LinearLayout ll = new LinearLayout(parent);
		ll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// A focusable container lets a touch on empty space take focus from the fields.
		ll.setFocusable(true);
		ll.setFocusableInTouchMode(true);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		//布局的触摸监听
		ll.setOnTouchListener(new View.OnTouchListener () {
  	              @Override
  	              public boolean onTouch(View v, MotionEvent event) {
  	            	  // A touch down on the container outside the rows closes popups and keyboards
  	            	  // and is consumed.
  	            	  if (event.getAction() == MotionEvent.ACTION_DOWN) { 
  	            		  resetViews();
  	            		  return true;
  	            	  }
					return false;
  	              }
  	        });
		return ll;
	}
	
	/**
	 * Width is the measured width of the sample characters plus padding. When that is wider than
	 * the screen less two side margins, the width is clamped and the text size shrinks 0.2 px at a
	 * time until the samples fit. Because of the do-while, a clamped field always shrinks at least
	 * one step. The width never goes below 100 dp.
	 */
	private void setEditTextSize(EditText editText, int nLength, String inputMask) {
		float textSize = editText.getTextSize();
		
		int totalEditWidth = (int) getInputCharTotalWidthWithEachMask(editText, textSize, inputMask, nLength) + editText.getPaddingLeft() + editText.getPaddingRight();
		
		int screenPart = AppUtils.getDimensionPx(R.dimen.diag_common_list_margin_left_third) * 2;
		if (totalEditWidth > (screenWidth - screenPart) ) {//超过屏幕
			totalEditWidth = screenWidth - screenPart;//宽度设置为屏幕
			int totalInputWidth = totalEditWidth - editText.getPaddingLeft() - editText.getPaddingRight();
			
			do {
				textSize -= 0.2f;
			} while (getInputCharTotalWidthWithEachMask(editText, textSize, inputMask, nLength) > totalInputWidth);
		}
		
		int minWidth = AppUtils.dpToPxRounded(100);
		if (totalEditWidth < minWidth) {
			totalEditWidth = minWidth;
		}
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(totalEditWidth, inputHeight);
		editText.setLayoutParams(lp);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
	
	/**
	 * Each position up to nLength takes a sample character from the mask, and positions past the
	 * mask use "A", e.g. a 2-character mask with nLength 4 measures two mask samples plus "A"
	 * twice.
	 */
	private float getInputCharTotalWidthWithEachMask(EditText editText, float textSize, String inputMask, int nLength) {
		float totalInputWidth = 0;
		final int maskLen = inputMask.length();
		for (int i = 0; i < nLength; i++) {
			//找出每个对应位置的输入样本的宽度
			if (i < maskLen) {
				//从mask获取输入样本字符，若再不存在，则取A
				final char curMaskChar = inputMask.charAt(i);
				String sampleChar = MaskInputFilter.getSampleStringFromMaskChar(curMaskChar);
				totalInputWidth += AppUtils.measureTextWidth(editText, textSize, sampleChar);
			} else {
				totalInputWidth += AppUtils.measureTextWidth(editText, textSize, "A");
			}
		}
		return totalInputWidth;
	}

	

	
	private int mScrollTargetY;

	/**
	 * 关闭所有弹窗
	 */
	private void closeAllPopupWindow() {
		// Bails out unless there is one holder per item.
		if (viewHolders == null || viewHolders.length != itemSize) {
			return;
		}

		for (int i = 0; i < itemSize; i++) {
			InputPopupWindow popupWindow = viewHolders[i].popupWindow;
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				// 设置下拉按钮为普通样式
				viewHolders[i].dropDownBtn.setImageResource(R.mipmap.edittext_drop_button_normal);			}
		}
	}

	/**
	 * 打开弹窗
	 */
	private void openPopupWindow(int curFocusItemIndex) {
		// Builds a new popup on every open, so the width now comes from the laid-out field. Height
		// depends on the custom keyboard: while it shows and there are several rows, the last row
		// gets SMALL_LINE and the others MEDIUM_LINE; otherwise MAX_LINE. The new popup holds the
		// full default list, not a list filtered by typing.
		if (viewHolders == null || viewHolders.length != itemSize) {
			return;
		}

		closeAllPopupWindow();
		
		int popType=0;
		if(keyboardPopup.isShowing()){
			if(itemSize == 1){
				popType = InputPopupWindow.MAX_LINE;
			}else{
				if(curFocusItemIndex == itemSize - 1){
					popType = InputPopupWindow.SMALL_LINE;
				}else{
					popType = InputPopupWindow.MEDIUM_LINE;
				}
			}
		}else{
			popType = InputPopupWindow.MAX_LINE;
		}
		viewHolders[curFocusItemIndex].popupWindow = createPopUpWindow(curFocusItemIndex, popType);

		InputPopupWindow popupWindow = viewHolders[curFocusItemIndex].popupWindow;
		if (popupWindow != null && !popupWindow.isShowing()) {
			// 显示
			showPopWindow(curFocusItemIndex);
			// 设置下拉按钮为选中样式
			viewHolders[curFocusItemIndex].dropDownBtn.setImageResource(R.mipmap.edittext_drop_button_select);
		}

	}

	/**
	 * 创建下拉弹窗
	 * 
	 * @param targetIndex
	 *            下标
	 * @return 返回弹窗
	 */
	private InputPopupWindow createPopUpWindow(final int targetIndex, int popType) {
		InputListItem targetListItem = arrItems.get(targetIndex);
		ArrayList<String> list = targetListItem.getArrDefault();
		return createPopUpWindow(targetIndex, popType, list);
	}

	/**
	 * 创建下拉弹窗
	 * 
	 * @param targetIndex
	 *            下标
	 * @return 返回弹窗
	 */
	private InputPopupWindow createPopUpWindow(final int targetIndex, int popType, ArrayList<String> list) {
		// Width is 0 before the field has been laid out, so the screen width is used instead.
		int popWindowWidth = viewHolders[targetIndex].inputEdittext.getWidth();
		if (popWindowWidth == 0) {
			popWindowWidth = AppUtils.getScreenWidth();
		}

		InputPopupWindow popupWindow = new InputPopupWindow(parent, popWindowWidth, list, popType, viewHolders[targetIndex].inputEdittext.getTextSize());
		
		popupWindow.setOnPopClickListener(new InputPopupWindow.OnPopClickListener() {
			
			@Override
			public void onPopClick(String item, int index) {
				// The row index is captured here, so every click is mapped back to this row.
				onPopSelect(targetIndex, item, index);				
			}
		});

		return popupWindow;
	}

	/**
	 * 关闭弹窗
	 */
	private void closePopupWindow(int targetIndex) {
		// Unlike closeAllPopupWindow, this closes only the given row's popup and resets only its
		// button.
		if (viewHolders == null || viewHolders.length != itemSize) {
			return;
		}

		InputPopupWindow popupWindow = viewHolders[targetIndex].popupWindow;
		if (popupWindow == null || !popupWindow.isShowing()) {
			return;
		}

		popupWindow.dismiss();
		viewHolders[targetIndex].dropDownBtn.setImageResource(R.mipmap.edittext_drop_button_normal);
	}

	/**
	 * 点击下拉按钮切换弹框显示
	 */
	private void dropBtnSwitchPopupWindow(final int curFocusItemIndex) {
		// Toggles: a closed popup is rebuilt and shown, an open one is closed together with every
		// other row's popup.
		this.curFocusItemIndex = curFocusItemIndex;
		if (!viewHolders[curFocusItemIndex].popupWindow.isShowing()) {//未显示下拉框，点击显示下拉框
			openPopupWindow(curFocusItemIndex);
		} else {//已显示下拉框，点击隐藏下拉框
			closeAllPopupWindow();
		}
	}

	/**
	 * Records the row and closes all popups; viewType is not used.
	 */
	private void onTouchUpEditText(int curFocusItemIndex, int viewType) {
		this.curFocusItemIndex = curFocusItemIndex;
		dealOpenedPopWindow(curFocusItemIndex);
	}

	/**
	 * 处理已经打开的弹框
	 */
	private void dealOpenedPopWindow(int curFolatKeyboardItemId) {
		closeAllPopupWindow();
	}

	/**
	 * 输入框输入内容变化后的后续操作
	 */
	public void DoAfterTextChanged(int itemIndex, String afterStr) {
			
		// Emptying the field closes that row's popup.
		if (TextUtils.isEmpty(afterStr)) {
			boolean pwShown = viewHolders[itemIndex].popupWindow.isShowing();
			if (pwShown) {
				closePopupWindow(itemIndex);
			}
		}
		// For select-only rows, a value set through a popup choice does not overwrite the input
		// content, because onPopSelect has already stored the index.
		if (!arrSelectChangeSelect) {
			arrSelect[itemIndex].setInputContent(afterStr);
		} else {
			InputListItem targetListItem = arrItems.get(itemIndex);
			if (!targetListItem.isOnlySelect()) {
				arrSelect[itemIndex].setInputContent(afterStr);
			}
		}
		
		//获取输入的内容开头为该字符的
		ArrayList<String> matches = null;
		// Case-sensitive prefix match over the defaults: typing "12" keeps "1200" and "125" but
		// not "312". Empty text leaves matches null, so the popup is not rebuilt.
		if (!TextUtils.isEmpty(afterStr)) {
			
			matches = new ArrayList<String>();
			
			List<String> list = arrItems.get(itemIndex).getArrDefault();
			for(String item : list){
				if(item.startsWith(afterStr)){
					matches.add(item);
				}
			}
		}
		
		//重新生成下拉框
		if(matches != null && matches.size() > 0){
			// The new popup holds only the matches. closeAllPopupWindow then closes other rows'
			// popups without touching the new one, which is not showing yet.
			closePopupWindow(itemIndex);
			
			viewHolders[itemIndex].popupWindow = createPopUpWindow(itemIndex, InputPopupWindow.MAX_LINE, matches);

			closeAllPopupWindow();
			
			// 显示
			showPopWindow(itemIndex);
		}
		
		// Text with no matching default closes the row's popup.
		if(!TextUtils.isEmpty(afterStr) && matches.size() == 0){//没有可显示项时关闭下拉框
			boolean pwShown = viewHolders[itemIndex].popupWindow.isShowing();
			if (pwShown) {
				closePopupWindow(itemIndex);
			}
		}
		
		arrSelectChangeSelect = false;
	}

	private void showPopWindow(int popupItemIndex) {
		if (popupItemIndex == -1) {
			return;
		}
		
		viewHolders[popupItemIndex].showAsDropDown();
		
	}

	@Override
	public SelectModel[] getSelectOrInput() {
		// Returns the live array that the listeners keep updating.
		return arrSelect;
	}

	/**
	 * Records a choice from a popup, puts it in the field and closes popups and keyboards.
	 */
	private void onPopSelect(int targetItemIndex, String item, int index) {
		arrSelectChangeSelect = true;
		// A filtered popup reports the position within its own list, so map it back to the
		// item's default list.
		List<String> defaults = arrItems.get(targetItemIndex).getArrDefault();
		// Example: defaults "A1", "B2", "B3" and typed "B" give the popup "B2", "B3". Picking "B3"
		// reports 1, and defaults[1] is "B2", so indexOf gives 2. An item missing from the
		// defaults keeps the reported index.
		if (index < 0 || index >= defaults.size() || !TextUtils.equals(item, defaults.get(index))) {
			int defIndex = defaults.indexOf(item);
			if (defIndex >= 0) {
				index = defIndex;
			}
		}
		arrSelect[targetItemIndex].setSelectIndex(index);
		EditText et = viewHolders[targetItemIndex].inputEdittext;
		et.requestFocus();
		// setText runs DoAfterTextChanged with the flag set, which may reopen a filtered popup;
		// resetViews below closes it again.
		et.setText(item);
		// Moves the cursor to the end of the new text.
		et.setSelection(et.getText().length());
		resetViews();
		if (mPopItemSelectedListener != null) {
			mPopItemSelectedListener.OnPopItemSelected(targetItemIndex, index);
		}
	}

	/**
	 * 关闭所有下拉弹窗、软键盘及悬浮键盘
	 */
	private void resetViews() {
		// Closes every row's popup, the system keyboard and the custom keyboard popup together.
		closeAllPopupWindow();
		KeyboardUtils.hideKeyboard(parent);
		if (keyboardPopup != null && keyboardPopup.isShowing()) {
			keyboardPopup.dismiss();
		}
	}
	
	@Override
	public void closeWindow(boolean isMove) {
		// The system keyboard is hidden only when isMove is true; the custom keyboard popup is not
		// dismissed here, only the drop-down popups.
		if(isMove){
			 KeyboardUtils.hideKeyboard(parent);
		}
		closeAllPopupWindow();
	}
}
