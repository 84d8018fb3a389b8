/*
 * Drives an on-screen keyboard loaded from an XML layout and writes its key presses into one
 * EditText at the cursor. The constructor attaches the keyboard to the KeyboardView found in the
 * given view and registers the listener. Showing and hiding are delegated to the popup; if it is
 * null, both calls do nothing.
 */
package com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget.softkeyboard.KeyBoardPopup;

public class NumKeyBoard {
	private KeyboardView keyboardView;
	private Keyboard numKeyboard;
	private EditText editText;
	private KeyBoardPopup popup;

	public boolean isbig = false;

	public NumKeyBoard(KeyBoardPopup popup,View inputView, Activity activity, Context context,
			int xmlLayoutResId,EditText et) {
		editText = et;
		this.popup = popup;
		// Keys come from the XML resource passed in; key previews are turned off below.
		numKeyboard = new Keyboard(context,  xmlLayoutResId);
		keyboardView = (KeyboardView) inputView.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(numKeyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
	}

	public void showKeyboard() {
		if(popup != null) {
			popup.showPopupKeyboard();
		}
	}

	public void hideKeyboard() {
		if(popup != null) {
			popup.hidePopupKeyboard();
		}
	}

	/**
	 * Only onKey reacts; the other callbacks are empty.
	 */
	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void swipeUp() {

		}

		@Override
		public void swipeRight() {

		}

		@Override
		public void swipeLeft() {

		}

		@Override
		public void swipeDown() {

		}

		@Override
		public void onText(CharSequence text) {

		}

		@Override
		public void onRelease(int primaryCode) {

		}

		@Override
		public void onPress(int primaryCode) {


		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// The selection start is read on every key, so each edit follows the current cursor.
			Editable editable = editText.getText();
			int start = editText.getSelectionStart();
			// Cancel and mode-change keys both hide the keyboard. Delete removes the one character
			// before the selection start and does nothing at position 0. Any other code is
			// inserted as a char; for example, code 48 inserts '0'.
			if (primaryCode == Keyboard.KEYCODE_CANCEL) {// hiding keyboard
				hideKeyboard();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) { // delete
				if (!TextUtils.isEmpty(editable) && start > 0)
					editable.delete(start - 1, start);
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) { // hide keyboard 
				hideKeyboard();
			} else { // insert character
				editable.insert(start, Character.toString((char) primaryCode));
			}

		}

	};

}
