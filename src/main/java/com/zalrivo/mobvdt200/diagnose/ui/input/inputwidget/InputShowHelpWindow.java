/*
 * Builds a scrolling form with one labelled input row per InputListItem and a help text at the
 * bottom; each row has an edit text and a drop button that opens a popup list of that item's
 * default values. getWindows builds the views, and touches on a row's button or edit text set the
 * current row (curInputItemRootIndex and curInputItemRootLayout), which every later popup and
 * keyboard call reads. popButtonIndex names the row whose popup is active, or -1 when there is
 * none. Typing narrows the popup to defaults that start with the typed text, and a popup pick is
 * posted through the handler and written back into the edit text. Each row's selection or typed
 * text is kept in arrSelect and read through getSelectOrInput.
 */
package com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.input.InputActivity;
import com.zalrivo.mobvdt200.diagnose.ui.input.InputListItem;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;

public class InputShowHelpWindow extends InputWindow implements TextWatcher{
	/**
	 * Row count used for the tall popup; the shorter size is InputPopupWindow.MEDIUM_LINE, and
	 * popIsBig records which of the two is in use.
	 */
	private static final int MAX_LINE = 3;
	private ArrayList<InputListItem> arrItems;
	private boolean isCenterShow;//数据是否居中显示
	
	
	private Button[] btnArrs;
	private EditText[] etArrs;
	/**
	 * Popups are created lazily by createPopWindow, so an entry stays null until its row first
	 * needs one.
	 */
	private InputPopupWindow[] pops;
	private ScrollView scrollView;
	/**
	 * -1 means no row owns an open popup; openPopWindow and afterTextChanged set it to the current
	 * row, and closePopWindow resets it.
	 */
	private int popButtonIndex = -1;
	/**
	 * Updated only through OnSoftKeyboardOpenOrClose, so it is only as current as the caller's
	 * reports.
	 */
	private boolean isSoftKeyboardOpen = false;
	private boolean popIsBig = true;
	private int curInputItemRootIndex = 0;
	private RelativeLayout curInputItemRootLayout;
	private SelectModel[] arrSelect;
	/**
	 * Set just before a popup pick writes into the edit text, so afterTextChanged can tell a pick
	 * from typing; afterTextChanged clears it again.
	 */
	private boolean arrSelectChangeSelect = false;
	private Context context;
	private int screenWidth = 0;// 手机屏幕尺寸
	private int itemSize = 0;
	private String lastSetText = null;
	public DiagBaseActivity parent;
	private int helpHeight = 0;
	private int helpMarginLeftRight = 0;
	private int helpMarginTop = 0;
	/**
	 * Fallback popup width for when the row has not been laid out yet and reports width 0.
	 */
	private int defaultPopWindowWidth = 0;
	private int inputHeight = 0;
	private int paddingLeft = 0;
	private int paddingRight = 0;
	private int marginLeftRight = 0;
	private String moreInfo = null;
	/**
	 * True from createPopWindow until closePopWindow; the background touch handler only closes the
	 * popup while it is set.
	 */
	private boolean dropIsSelect = false;
	
	private final int MESSAGE_WHAT_POP_CLICK = 2;
	private final int MESSAGE_WHAT_SHOW_POP_BOARD = 4;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handles three message kinds: what 1 opens the current row's popup, a popup click
			// becomes a selection, and the show message reads two booleans from its bundle.
			if (msg.what == 1) {// soft close, show poup
				openPopWindow();
			}else if(msg.what == MESSAGE_WHAT_POP_CLICK){
				final String strSelectItem = (String)msg.obj;
				final int selectIndex = msg.arg1;
				onPopSelect(strSelectItem, selectIndex);
			}
			else if(msg.what==MESSAGE_WHAT_SHOW_POP_BOARD){
				final Bundle data = msg.getData();
				final boolean showBoard = data.getBoolean("showBoard");
				final boolean showPop = data.getBoolean("showPop");
				// Bounds-checked because popButtonIndex can be -1 when the message arrives.
				if(showPop && popButtonIndex>-1 && popButtonIndex<pops.length){
					pops[popButtonIndex].showAsDropDown(curInputItemRootLayout);
					if(parent instanceof InputActivity){
						final InputActivity activity = (InputActivity)parent;
					}
				}
				if(showBoard){
					EditText mInput = (EditText) curInputItemRootLayout.findViewById(R.id.vin_edittext);
					InputMethodManager manager = ((InputMethodManager)parent
							.getSystemService(Activity.INPUT_METHOD_SERVICE));
					// SHOW_FORCED asks for the keyboard even when the edit text was focused by
					// code rather than by the user.
					manager.showSoftInput(mInput,InputMethodManager.SHOW_FORCED);
				}
			}
		}
	};

	public InputShowHelpWindow(DiagBaseActivity parent,ArrayList<InputListItem> arrItems,String moreInfo, boolean isCenterShow) {
		this.parent = parent;
		this.context = parent;
		// Copies the caller's list, so later changes to that list do not alter the row count that
		// sizes the arrays below.
		this.arrItems = new ArrayList<InputListItem>();
		this.arrItems.addAll(arrItems);
		this.screenWidth = AppUtils.getScreenWidth();
		this.isCenterShow = isCenterShow;
		initDimens();
		itemSize = arrItems.size();
		// The four arrays run parallel to arrItems: index i always belongs to row i.
		btnArrs = new Button[itemSize];
		etArrs = new EditText[itemSize];
		pops = new InputPopupWindow[itemSize];
		arrSelect = new SelectModel[itemSize];
		for (int i = 0; i < itemSize; i++) {
			arrSelect[i] = new SelectModel();
			arrSelect[i].setItemIndex(i);
			// A select index of -1 marks "nothing chosen yet", which getWindows replaces with the
			// item's default index.
			arrSelect[i].setSelectIndex(-1);
		}
		this.moreInfo = moreInfo;
	}

	private void initDimens() {
		inputHeight = AppUtils.getDimensionPx(R.dimen.input_btn_height);
	}
	
	@Override
	public ViewGroup getWindows() {
		scrollView = (ScrollView) LayoutInflater.from(parent).inflate(R.layout.input_main_scrollview, null);
		LinearLayout rlContent = new LinearLayout(parent);
		rlContent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		rlContent.setFocusable(true);
		rlContent.setFocusableInTouchMode(true);
		rlContent.setOrientation(LinearLayout.VERTICAL);
		// A press on empty form space closes an open popup, hides the keyboard and consumes the
		// event, so the press goes no further.
		rlContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					if(popButtonIndex!=-1 && dropIsSelect && pops[popButtonIndex]!=null && pops[popButtonIndex].isShowing()){
						closePopWindow();
					}
					hideSoftKeyboard(false);
					return true;
				}
				return false;
			}
		});
		scrollView.addView(rlContent);
		// Each row is inflated separately, and its edit text and button are stored by index so the
		// popups and arrSelect can find the same row again.
		for (int i = 0,size=arrItems.size(); i < size; i++) {
			final InputListItem itemData = arrItems.get(i);
			final View itemInputPanel = LayoutInflater.from(parent).inflate(R.layout.input_item,null);
			final RelativeLayout rlPanel = (RelativeLayout) itemInputPanel.findViewById(R.id.rl_panel);
			final TextView vinTextview = (TextView) itemInputPanel.findViewById(R.id.vin_textview);
			final EditText vinEdittext = (EditText) itemInputPanel.findViewById(R.id.vin_edittext);
			final Button vinButton = (Button) itemInputPanel.findViewById(R.id.vin_button);
			etArrs[i] = vinEdittext;
			btnArrs[i] = vinButton;
			if(i==0){
				// Only the first row honours isCenterShow; every other row is always left-aligned.
				vinEdittext.setGravity(isCenterShow?Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL: Gravity.CENTER_VERTICAL|Gravity.LEFT);
			}else{
				vinEdittext.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			}
			MaskInputFilter filter = null;
			// The filter type follows the first matching check: digit limit, then letter length
			// range, then mask only; an item that matches none gets no filter.
			if (itemData.isCheckByDigit()) {// input number size
				filter = new MaskInputFilter(itemData.getMask(),
						itemData.getDoubleMax());
			} else if (itemData.isCheckByLetter()) {// input byte size
				filter = new MaskInputFilter(itemData.getMask(),
						itemData.getStrMin(), itemData.getStrMax());
			} else if (itemData.isCheckMask()) {
				filter = new MaskInputFilter(itemData.getMask());
			}
			if (filter != null) {
				filter.setType(MaskInputFilter.KEY_SYSTEM_TYPE);
			}

			vinEdittext.setTypeface(AppUtils.getMonoTypeface());
			// Select-only rows are disabled and get no filters, so their text changes only through
			// setText from a popup pick.
			if (itemData.isOnlySelect()) {
				vinEdittext.setEnabled(false);
				vinEdittext.setSingleLine(true);
				vinEdittext.setEllipsize(TextUtils.TruncateAt.END);
			} else {
				if (filter != null) {
					// The LengthFilter caps the text at the mask length, so a mask of 8 characters
					// allows at most 8 characters.
					InputFilter[] inputFilter = new InputFilter[] {
							filter,
							new InputFilter.LengthFilter(itemData.getMask()
									.toCharArray().length) };
					vinEdittext.setFilters(inputFilter);
				}
			}
			setEditTextSize(vinEdittext, itemData.getMaxLenth(),itemData.getMask());
			
			// A previously stored select index wins over the item's default index, so rebuilding
			// the views keeps the earlier choice.
			if(itemData!=null && itemData.getArrDefault()!=null && itemData.getArrDefault().size()>0){
				int selectIndex = 0;
				if(arrSelect[i].getSelectIndex()<0){
					selectIndex = itemData.getDefaultSelIndex();
				}else{
					selectIndex = arrSelect[i].getSelectIndex();
				}
				vinEdittext.setText(itemData.getArrDefault().get(selectIndex));
				// Select-only rows record the index, while editable rows record the text, since
				// their content may later be typed.
				if(itemData.isOnlySelect()){
					arrSelect[i].setSelectIndex(selectIndex);
				}else{
					arrSelect[i].setInputContent(itemData.getArrDefault().get(selectIndex));
				}
			}
			vinTextview.setText(" "+itemData.getStrPrompt());
			// The button background follows dropIsSelect at build time, which is false until some
			// popup has been created.
			if(dropIsSelect){
				vinButton.setBackgroundResource(R.mipmap.edittext_drop_button_select);
			}else{
				vinButton.setBackgroundResource(R.mipmap.edittext_drop_button_normal);
			}
			rlContent.addView(itemInputPanel);

			vinButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					buttonOnTouch(event);
					// Returning false lets the click listener below still fire after a cancel has
					// been handled.
					return false;
				}
			});
			final int itemIndex = i;
			vinButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonOnClick(itemIndex, rlPanel);
				}
			});
			//禁止长按，出现复制等按钮
			vinEdittext.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Consuming the long click suppresses the copy and paste actions.
					return true;
				}
			});

			if(itemData.isOnlySelect()){//搜索框只允许选择，不允许输入
				vinEdittext.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Swallowing every touch keeps select-only rows from taking focus; only
						// the drop button opens their list.
						return true;
					}
				});
			}else {
				final int inputIndex = i;
				vinEdittext.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							onTouchUpEditText(inputIndex, rlPanel);
							
						}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
							if(popButtonIndex!=-1){
								closePopWindow();
							}
						}
						// Returns false so the EditText's own touch handling still places the
						// cursor and focus.
						return false;
					}
				});
				// The watcher is attached after the default text was set above, so the defaults
				// never reach afterTextChanged; select-only rows never get a watcher.
				vinEdittext.addTextChangedListener(this);
			}
		}
		
		// The help text is appended after all rows, centred, with a fixed 20sp size and grey
		// colour.
		TextView moreInfoTextView = new TextView(parent);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.setMargins(helpMarginLeftRight, helpMarginTop, helpMarginLeftRight, 0);
		moreInfoTextView.setMinHeight(helpHeight);
		moreInfoTextView.setText(moreInfo);
		moreInfoTextView.setTextSize(20);
		moreInfoTextView.setTextColor(0xff4c4c4c);
		moreInfoTextView.setLayoutParams(params);
		rlContent.addView(moreInfoTextView);
		return scrollView;
	}

	/**
	 * Sizes the edit text to fit inputLen sample characters; if that is wider than the screen
	 * minus both side margins, the width is capped and the font shrinks in 0.25px steps until the
	 * text fits.
	 */
	private void setEditTextSize(EditText et, int inputLen,String mask) {
		float size = et.getTextSize();
		int totalWidth = (int)getInputCharTotalWidthWithEachMask(et, size, mask, inputLen)+et.getPaddingLeft()+et.getPaddingRight();
		int margin = AppUtils.getDimensionPx(R.dimen.input_item_margin_left_right)*2;
		boolean isOverScreen = false;
		// Example: screenWidth 1080 and a side margin of 30 give a limit of 1020; a total of 1100
		// is capped to 1020 and the font shrinks to fit 1020 minus padding.
		if(totalWidth>(screenWidth-margin)){
			isOverScreen = true;
			totalWidth = (screenWidth-margin);
		}
		//超出了就需要计算让字多宽就多宽
		if(isOverScreen){
			int withOutPadding = totalWidth - et.getPaddingLeft() - et.getPaddingRight();
			while(true){
				size-=0.25f;
				if(getInputCharTotalWidthWithEachMask(et, size, mask, inputLen)<=withOutPadding){
					break;
				}
			}
		}
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(totalWidth, inputHeight);
		
		et.setLayoutParams(rlParams);
		// getTextSize returns pixels, so the size is set back in pixels to avoid a second scaling.
		et.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	/**
	 * Adds up the width of one sample string per input position: positions inside the mask use
	 * MaskInputFilter's sample for that mask character, and later positions use "A". For inputLen
	 * 5 and a two-character mask, that is two mask samples plus three "A"s.
	 */
	private float getInputCharTotalWidthWithEachMask(EditText et,float textSize,String mask,int inputLen){
		float width = 0;
		int maskLen = mask.length();
		for (int i = 0; i < inputLen; i++) {
			if(i<maskLen){
				width += AppUtils.measureTextWidth(et, textSize, MaskInputFilter.getSampleStringFromMaskChar(mask.charAt(i)));
			}else{
				width += AppUtils.measureTextWidth(et, textSize, "A");
			}
		}
		return width;
	}

	// hide soft keyboard
	private void hideSoftKeyboard(boolean isSetFocus) {
		// If no row has been touched yet, curInputItemRootLayout is null; the resulting exception
		// is caught and printed rather than thrown.
		try {
			EditText mInput = (EditText) curInputItemRootLayout.findViewById(R.id.vin_edittext);
			InputMethodManager manager = ((InputMethodManager) mInput.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE));
			manager.hideSoftInputFromWindow(mInput.getApplicationWindowToken(),
					0);
			// Requesting focus keeps the current edit text focused after the keyboard is hidden.
			if(isSetFocus){
				mInput.requestFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Start<btn touth/btn click/edit text> S * */

	private void buttonOnTouch(MotionEvent event){
		// A cancelled touch on a button closes whichever popup is open.
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			if(popButtonIndex!=-1){
				closePopWindow();
			}
		}
	}
	
	/**
	 * first touth:open pop  --soft keyboard is open
	 * second touth:check input ,may be soft keyboard is open, may be pop windows and soft keyboard both open 
	 * @param buttonIndex
	 */
	private void buttonOnClick(int buttonIndex,RelativeLayout rlRoot){
		// A click on the row that already owns the open popup only closes it; a click on another
		// row closes the old popup and continues as a first touch.
		boolean isFirstTouch = true;
		if (popButtonIndex != -1) {
			isFirstTouch = buttonIndex!=popButtonIndex;
			closePopWindow();
		}
		curInputItemRootIndex = buttonIndex;
		curInputItemRootLayout = rlRoot;
		if(isFirstTouch){
			// For a select-only row with the keyboard up, this click only hides the keyboard and
			// opens no popup; the what-1 message is the path in this class that opens it.
			if (isSoftKeyboardOpen  && arrItems.get(curInputItemRootIndex).isOnlySelect()) {
				hideSoftKeyboard(true);
			} else {
				openPopWindow();
			}
		}
	}

	/**
	 * A tap on a row's edit text makes it the current row; if its own popup is open at the tall
	 * size, the popup is shrunk to MEDIUM_LINE, and a tap on another row closes the open popup.
	 * The keyboard is then always forced open.
	 */
	private void onTouchUpEditText(int itemIndex,RelativeLayout rlRoot){
		curInputItemRootLayout = rlRoot;
		curInputItemRootIndex = itemIndex;
		EditText mInput = (EditText) curInputItemRootLayout.findViewById(R.id.vin_edittext);
		boolean popIsOpen = false;
		if (popButtonIndex != -1) {
			if(popButtonIndex==itemIndex){//当前有pop打开，并且用户点击的还是同一个输入框,app不设软键盘，但是用户通过非app操作
				if(popIsBig){
					pops[popButtonIndex].dismiss();
					pops[popButtonIndex].setMaxLine(InputPopupWindow.MEDIUM_LINE);
					popIsBig = false;
					// isCanShowPopWindow decides whether the shrunk popup is shown again; if not,
					// the button goes back to the normal image.
					popIsOpen = pops[popButtonIndex].isCanShowPopWindow();
					if(!popIsOpen){
						final Button vinButton = (Button) curInputItemRootLayout.findViewById(R.id.vin_button);
						vinButton.setBackgroundResource(R.mipmap.edittext_drop_button_normal);
					}
				}
			}else{
				closePopWindow();
			}
		}
		showPopWindowAndSoftKeyboard(popIsOpen,true);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only acts once a row is current, and records the text so afterTextChanged can confirm it
		// is handling the same change.
		if(curInputItemRootLayout!=null){
			this.lastSetText = s.toString();
			final EditText mInput = (EditText) curInputItemRootLayout.findViewById(R.id.vin_edittext);
			final InputFilter arrFilter[] = mInput.getFilters();
			// Items without mask rules never get filters, so this returns before the cast to
			// MaskInputFilter; the mask filter is always at index 0.
			if(arrFilter==null || arrFilter.length<=0){
				return;
			}
			MaskInputFilter filter = (MaskInputFilter)mInput.getFilters()[0];
			String strFilter = filter.checkUpperLowerCase(s.toString());
			if(!strFilter.equals(s.toString())){
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs only for a current row whose text matches what onTextChanged just recorded.
		if (curInputItemRootLayout != null
				&& lastSetText.equals(s.toString())) {
			// Typed text is always stored; text written by a popup pick is stored only for
			// editable rows.
			if(!arrSelectChangeSelect){
				arrSelect[curInputItemRootIndex].setInputContent(s.toString());
			}else{//select and input--单选输入框可以flush最新用户操作，select触发输入认为非用户操作，所以不刷新
				if(!arrItems.get(curInputItemRootIndex).isOnlySelect()){
					arrSelect[curInputItemRootIndex].setInputContent(s.toString());
				}
			}
			// popButtonIndex must point at the edited item before createPopWindow, which indexes
			// pops by it.
			popButtonIndex = curInputItemRootIndex;
			final String strInput = s.toString();
			ArrayList<String> arrShow = null;
			// Empty text leaves arrShow null, which calls recover() below instead of resetList;
			// otherwise only defaults that start with the input are listed, for example "AB" keeps
			// "ABC" and drops "XAB".
			if(!TextUtils.isEmpty(strInput)){
				arrShow = new ArrayList<String>();
				for(String item:arrItems.get(curInputItemRootIndex).getArrDefault()){
					if(item.startsWith(strInput)){
						arrShow.add(item);
					}
				}
			}
			createPopWindow();
			boolean canOpen = arrShow==null?pops[popButtonIndex].recover():
					pops[popButtonIndex].resetList(arrShow);
			// Whether the popup can open comes from recover or resetList; when it can, the short
			// MEDIUM_LINE size leaves room for the keyboard, and when it can't, the popup and
			// button state are reset.
			if(canOpen){
				//当根据输入框状态有显示的数据时，窗口大小小
				pops[popButtonIndex].setMaxLine(InputPopupWindow.MEDIUM_LINE);
				popIsBig = false;
				showPopWindowAndSoftKeyboard(true,false);
			}else{
				closePopWindow();
			}
			arrSelectChangeSelect = false;
		}
	}
	
	/**
	 * Shows the current row's popup under its row layout and/or forces the keyboard; the index
	 * check skips the popup when none is active.
	 */
	private void showPopWindowAndSoftKeyboard(boolean showPop,boolean showSoftKeyboard){
		if(showPop && popButtonIndex>-1 && popButtonIndex<pops.length){
			pops[popButtonIndex].showAsDropDown(curInputItemRootLayout);
		}
		if(showSoftKeyboard){
			EditText mInput = (EditText) curInputItemRootLayout.findViewById(R.id.vin_edittext);
			InputMethodManager manager = ((InputMethodManager)parent
					.getSystemService(Activity.INPUT_METHOD_SERVICE));
			manager.showSoftInput(mInput,InputMethodManager.SHOW_FORCED);
		}
	}

	/** End<btn touth/btn click/edit text> E * */

	/**
	 * Opens the drop-down list of the current input item
	 */
	private void openPopWindow() {
		// Makes the current row the popup owner before createPopWindow, which indexes pops by
		// popButtonIndex.
		popButtonIndex = curInputItemRootIndex;
		final Button vinButton = (Button) curInputItemRootLayout.findViewById(R.id.vin_button);
		vinButton.setBackgroundResource(R.mipmap.edittext_drop_button_select);
		createPopWindow();
		// With the keyboard up, an editable row gets the short list and its cursor moves to the
		// end; a select-only row gets the tall list and the keyboard is hidden. With the keyboard
		// down, the list is always tall.
		if (isSoftKeyboardOpen) {
			if(!arrItems.get(curInputItemRootIndex).isOnlySelect()){
				pops[popButtonIndex].setMaxLine(InputPopupWindow.MEDIUM_LINE);
				popIsBig = false;
				EditText mInput = (EditText) curInputItemRootLayout.findViewById(R.id.vin_edittext);
				mInput.setSelection(mInput.getText().length());
			}else{
				pops[popButtonIndex].setMaxLine(MAX_LINE);
				popIsBig = true;
				hideSoftKeyboard(true);
			}
		}else{
			pops[popButtonIndex].setMaxLine(MAX_LINE);
			popIsBig = true;
		}
		pops[popButtonIndex].setAnchorView(curInputItemRootLayout);
		// If the popup has nothing to show, the button image reverts so it does not look open.
		if(pops[popButtonIndex].isCanShowPopWindow()){
			showPopWindowAndSoftKeyboard(true,false);
		}else{
			vinButton.setBackgroundResource(R.mipmap.edittext_drop_button_normal);
		}
	}

	/**
	 * Also resets the button image of the current row and clears the owner index, so any later
	 * open starts from a clean state.
	 */
	private void closePopWindow() {
		dropIsSelect = false;
		if (popButtonIndex != -1) {
			pops[popButtonIndex].dismiss();
		}
		if(curInputItemRootLayout!=null){
			final View vinButton = curInputItemRootLayout.findViewById(R.id.vin_button);
			vinButton.setBackgroundResource(R.mipmap.edittext_drop_button_normal);
		}
		popButtonIndex = -1;
	}

	/**
	 * Builds a popup for popButtonIndex only on first use, sized to the row's width and the edit
	 * text's text size; later calls reuse it and only mark dropIsSelect.
	 */
	private void createPopWindow(){
		dropIsSelect = true;
		if(pops[popButtonIndex]==null){
			int width = curInputItemRootLayout.getWidth()==0?defaultPopWindowWidth:curInputItemRootLayout.getWidth();
			EditText mInput = (EditText) curInputItemRootLayout.findViewById(R.id.vin_edittext);
			pops[popButtonIndex] = new InputPopupWindow(parent,width,arrItems.get(popButtonIndex).getArrDefault(),MAX_LINE,mInput.getTextSize());
			pops[popButtonIndex].setOnPopClickListener(new InputPopupWindow.OnPopClickListener() {
				
				@Override
				public void onPopClick(String strSelectItem,int selectIndex) {
					// The click is sent to the handler, so onPopSelect runs in a later pass of the
					// message loop rather than inside the popup's own callback.
					final Message message = Message.obtain();
					message.obj = strSelectItem;
					message.arg1 = selectIndex;
					message.what = MESSAGE_WHAT_POP_CLICK;
					handler.sendMessage(message);
				}
			});
		}
	}

	@Override
	public SelectModel[] getSelectOrInput() {
		// Returns the live array rather than a copy, so the caller sees later edits.
		return arrSelect;
	}

	private void onPopSelect(String strSelectItem,int selectIndex){
		// The flag must be set before setText, because setText runs the TextWatcher at once and
		// afterTextChanged reads it.
		arrSelectChangeSelect = true;//代表是select导致的输入框改变，默认是input数据和filter
		arrSelect[curInputItemRootIndex].setSelectIndex(selectIndex);
		EditText mInput = (EditText) curInputItemRootLayout.findViewById(R.id.vin_edittext);
		mInput.requestFocus();
		mInput.setText(strSelectItem);
		// The keyboard is hidden and the popup closed after setText, since afterTextChanged may
		// have reopened the popup for the new text.
		hideSoftKeyboard(false);
		closePopWindow();
	}
	
	@Override
	public void closeWindow(boolean clearFocus) {
		// The popup is always closed; the keyboard is hidden only when clearFocus is true.
		if(clearFocus){
			hideSoftKeyboard(false);
		}
		closePopWindow();
	}
	
	@Override
	public void OnSoftKeyboardOpenOrClose(boolean isOpen){
		// Read by buttonOnClick and openPopWindow to choose between hiding the keyboard and the
		// tall or short popup.
		this.isSoftKeyboardOpen = isOpen;
	}
}
