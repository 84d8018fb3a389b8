/*
 * An InputFilter for file-name fields that rejects any insertion which would push the text past 20
 * characters or which contains a character from the forbidden list. A registered ValidityListener
 * is told the result of the character check.
 */
package com.zalrivo.pdfpreview.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 扩展类:用于确保文件名的有效性
 */
public class FileNameInputFilter implements InputFilter {
    private final int maxLength;
    private final String[] forbiddenChar;
    private final int fcLength;
    private ValidityListener validityListener;

    /**
     * 采用默认非法字符设置
     */
    public FileNameInputFilter() {
        this.maxLength=20;
        forbiddenChar = new String[]{"\\", "/", ":", "*", "?", "\"", "<", ">", "|"};
        this.fcLength = forbiddenChar.length;
    }

    /**
     * 设置有效性监听器
     * @param validityListener
     */
    public void setListener(ValidityListener validityListener){
        this.validityListener=validityListener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // maxLen is the room left once the replaced span is removed. With 18 characters and
        // nothing selected it is 2, so inserting 3 characters drops all three rather than keeping
        // two, and the listener is not called.
        int maxLen=maxLength - (dest.length() - (dend - dstart));
        int count=0;
        for(int i=start;i<end;i++){
            if(count>=maxLen)
                return "";
            count++;
        }
        // hasNoForbiddenChar is true when none of the forbidden characters occur. Returning
        // null keeps the input and returning "" drops it.
        boolean isValid= hasNoForbiddenChar(source.subSequence(start,end).toString());
        if(null!=validityListener)
            validityListener.onValidated(isValid);
        return isValid?null:"";
    }

    /**
     * 文件名中不包含非法字符时返回true
     * @param target
     * @return
     */
    private boolean hasNoForbiddenChar(String target){
        for(int i=0;i<fcLength;i++){
            if(target.contains(forbiddenChar[i]))
                return false;
        }
        return true;
    }

    public interface ValidityListener{

        /**
         * 输入内容有效性监听
         * @param isValid 是否有效
         */
        void onValidated(boolean isValid);
    }
}
