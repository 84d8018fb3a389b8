/*
 * Small input helpers: a username format check and hiding the soft keyboard for the view that
 * currently has focus.
 */
package com.zalrivo.mobvdt200.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Pattern;

/**
 * Handle input behavior.
 *
 */
public class InputUtils {


    /**
     * 校验Username是否有效
     * @return 有效，返回true，无效，返回false
     */
    public static boolean isValidUsername(String username){

        String regEx = "^[\\w-_.@]{4,}$";
        // A null or all-blank name fails early. Anything else must be four or more characters from
        // the bracketed class, so spaces anywhere fail, and "abc" fails for being too short.
        if (username != null && !"".equals(username.trim())){
            return Pattern.compile(regEx).matcher(username).matches();
        }else{
            return false;
        }

    }

    /**
     * 隐藏输入键盘
     *
     * @param activity 当前Activity
     */
    public static void hideKeyboard(Activity activity) {
        // 获取InputMethodManager
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden only when the input method is active and a focused view with a
        // window token exists; otherwise the call does nothing.
        if (inputMethodManager.isActive()
                && activity.getCurrentFocus() != null
                && activity.getCurrentFocus().getWindowToken() != null) {

            // 隐藏
            inputMethodManager.hideSoftInputFromWindow(activity
                            .getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
