/*
 * Turns an Android Keyboard layout into a letter keypad that types into one EditText shown inside
 * a KeyBoardPopup. The constructor inflates the layout a second time into charKeyboard and binds
 * it to the KeyboardView found in customView. It then installs a listener, so each key press edits
 * the text at the cursor, toggles letter case, or asks the popup to hide. Case state lives in
 * isbig and in the key codes themselves, which are rewritten in place, so the view must be given
 * the keyboard again to redraw.
 */
package com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget.softkeyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalrivo.mobvdt200.R;

import java.util.List;

/**
 * 描述：
 * 字母键盘管理类
 */
public class ChaKeyBoard extends Keyboard {
    private Context context;
    private Keyboard charKeyboard;
    private KeyboardView keyboardView;
    private EditText editText;
    private KeyBoardPopup popup;
    /**
     * True while letter keys carry upper-case labels and codes; flipped by shiftEnglish and
     * changeKey after they rewrite the keys.
     */
    public boolean isbig = false;

    public ChaKeyBoard(KeyBoardPopup popup, View customView, Activity activity, Context ctx, int xmlLayoutResId, EditText editText) {
        super(ctx, xmlLayoutResId);
        this.editText = editText;
        this.context = ctx;
        this.popup = popup;
        // The view displays this separate instance, not this object, and the case-switching
        // methods edit it too.
        charKeyboard = new Keyboard(ctx, xmlLayoutResId);
        keyboardView = (KeyboardView) customView.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(charKeyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);

        keyboardView.setOnKeyboardActionListener(listener);
    }

    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = editText.getText();
            // The cursor position is read on every press, so typing follows wherever the caret was
            // placed.
            int start = editText.getSelectionStart();
            // The cancel and mode-change keys both only close the popup and leave the text
            // unchanged.
            if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                hideKeyboard();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Removes the single character before the cursor; nothing happens at position 0 or
                // in an empty field.
                if (!TextUtils.isEmpty(editable) && start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                shiftEnglish();
                // Setting the same keyboard again makes the view redraw the relabelled keys.
                keyboardView.setKeyboard(charKeyboard);
            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                hideKeyboard();
            } else {
                // Any other code is typed as its char value, so 81 inserts "Q" at the cursor.
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onPress(int primaryCode) {

        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };


    /**
     * 大小写英文按键切换
     */
    private void shiftEnglish() {
        // Flips the case of every key whose label is a letter by shifting both label and first
        // code by 32, the distance between "a" (97) and "A" (65). For example, "q" 113 becomes "Q"
        // 81 and back again. Keys without a label are left alone.
        List<Keyboard.Key> keyList = charKeyboard.getKeys();
        for (Keyboard.Key key : keyList) {
            if (key.label != null && isKey(key.label.toString())) {
                if (isbig) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + 32;
                } else {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 32;
                }
            }
        }
        // Toggled once after the loop so all keys change case together.
        isbig = !isbig;
    }

    /**
     * Icons for A to Z in order; changeKey indexes them by a key's code minus the first letter's
     * code.
     */
    private int upperCaseIcons[] = {
            R.mipmap.da, R.mipmap.db, R.mipmap.dc, R.mipmap.dd, R.mipmap.de, R.mipmap.df, R.mipmap.dg,
            R.mipmap.dh, R.mipmap.dii, R.mipmap.dj, R.mipmap.dk, R.mipmap.dl, R.mipmap.dm, R.mipmap.dn,
            R.mipmap.doo, R.mipmap.dp, R.mipmap.dq, R.mipmap.dr, R.mipmap.ds, R.mipmap.dt, R.mipmap.du,
            R.mipmap.dv, R.mipmap.dw, R.mipmap.dx, R.mipmap.dy, R.mipmap.dz
    };
    private int lowerCaseIcons[] = {
            R.mipmap.xa, R.mipmap.xb, R.mipmap.xc, R.mipmap.xd, R.mipmap.xe, R.mipmap.xf, R.mipmap.xg,
            R.mipmap.xh, R.mipmap.xi, R.mipmap.xj, R.mipmap.xk, R.mipmap.xl, R.mipmap.xm, R.mipmap.xn,
            R.mipmap.xo, R.mipmap.xp, R.mipmap.xq, R.mipmap.xr, R.mipmap.xs, R.mipmap.xt, R.mipmap.xu,
            R.mipmap.xv, R.mipmap.xw, R.mipmap.xx, R.mipmap.xy, R.mipmap.xz
    };

    /**
     * An icon-based case switch. It matches first codes in a letter range, swaps the icon from the
     * other array (code 66 picks lowerCaseIcons[1]) and shifts the code by 32. Unlike in
     * shiftEnglish, isbig is set before the loop.
     */
    private void changeKey() {
        List<Keyboard.Key> keyList = charKeyboard.getKeys();
        if (isbig) {
            isbig = false;
            for (Keyboard.Key key : keyList) {
                for (int i = 65; i <= 90; i++) {
                    if (key.codes[0] == i) {
                        key.icon = context.getResources().getDrawable(lowerCaseIcons[i - 65]);
                        key.codes[0] = key.codes[0] + 32;
                    }
                }
            }
        } else {
            isbig = true;
            for (Keyboard.Key key : keyList) {
                for (int i = 97; i <= 122; i++) {
                    if (key.codes[0] == i) {
                        key.icon = context.getResources().getDrawable(upperCaseIcons[i - 97]);
                        key.codes[0] = key.codes[0] - 32;
                    }
                }
            }
        }
    }

    /**
     * Returns true when the lowercased label occurs inside the alphabet string, so any single
     * letter in either case qualifies.
     */
    private boolean isKey(String code) {
        if ("abcdefghijklmnopqrstuvwxyz".indexOf(code.toLowerCase()) > -1) {
            return true;
        }
        return false;
    }

    /**
     * Showing and hiding go to the popup, which ignores a call when it is already in that state.
     */
    public void showKeyboard() {
        popup.showPopupKeyboard();
    }

    public void hideKeyboard() {
        popup.hidePopupKeyboard();
    }
}
