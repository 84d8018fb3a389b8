/*
 * Defines the contract for input panels. A subclass supplies its view through getWindows and
 * reports entered or chosen values as SelectModel records through getSelectOrInput. SelectModel
 * pairs an input's index with either a selected position or typed text.
 */
package com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget;

import android.view.ViewGroup;

public abstract class InputWindow {
    public interface OnPopItemSelectedListener {
        void OnPopItemSelected(int itemIndex, int selectIndex);
    }

    public static class SelectModel {
        private int itemIndex; // 输入项的index,从零开始
        private int selectIndex; // 选中的index，无效-1
        private String inputContent; // 输入的内容

        public int getItemIndex() {
            return itemIndex;
        }

        public void setItemIndex(int itemIndex) {
            this.itemIndex = itemIndex;
        }

        public int getSelectIndex() {
            return selectIndex;
        }

        public void setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
        }

        public String getInputContent() {
            return inputContent;
        }

        public void setInputContent(String inputContent) {
            this.inputContent = inputContent;
        }

    }

    public abstract void closeWindow(boolean ifUpdateDisplay);

    public abstract ViewGroup getWindows();

    public abstract SelectModel[] getSelectOrInput();

    /**
     * Both keyboard hooks are empty by default, so a subclass overrides only the ones it needs.
     */
    public void OnSoftKeyboardOpenOrClose(boolean b) {

    }

    public void hideSoftKeyBoard() {

    }

}
