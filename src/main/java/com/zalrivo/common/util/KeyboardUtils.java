/*
 * Static helpers that show or hide the soft keyboard through InputMethodManager. They also stop an
 * EditText from raising it on focus, choosing the approach by API level.
 */
package com.zalrivo.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;

public class KeyboardUtils {

    /** 
     * 动态隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {

        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when the input method is active and the activity has a focused view with a
        // window token, since the token is taken from that view.
        if (inputMethodManager.isActive() && null != activity.getCurrentFocus()
                && activity.getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
    
    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboardFromView(Activity activity, View view) {
        // The manager comes from the view's context and the token from
        // view.getApplicationWindowToken.
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /** 
     * Disables the soft keyboard input also programatically
     * @param editText The selected edittext
     */
    public static void disableSoftInput(EditText editText) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // API 10 and below get input type 0. Level 16 and up call setShowSoftInputOnFocus(false)
        // by reflection, and levels 14 and 15 call setSoftInputShownOnFocus(false). Any reflection
        // exception is printed.
        if (currentapiVersion <= 10){
            editText.setInputType(0);
        } else {
            String method = null;
            if (currentapiVersion >= 16) {
                method = "setShowSoftInputOnFocus";
            }else if (currentapiVersion >= 14) {
                method = "setSoftInputShownOnFocus";
            }
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod(method, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
