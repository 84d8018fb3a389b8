/*
 * Holds one input field's settings parsed from XML and, at construction, works out how its input
 * is checked. A field that is not select-only gets mask checking when its mask is non-empty. It
 * gets numeric range checking when the mask uses only '0', 'M' and 'S' and at least one bound is
 * given. Otherwise, when both bounds are given, it gets letter checking and keeps the raw bound
 * strings. The maximum input length is then fixed from the mask and the choice strings.
 */
package com.zalrivo.mobvdt200.diagnose.ui.input;

import android.text.TextUtils;

import com.zalrivo.common.util.NumberUtils;

import java.util.ArrayList;

/**
 * 从XML提取的输入列表中的每项信息
 */
public class InputListItem {

    /**
     * 提示信息
     */
    private String strPrompt;
    /**
     * 掩码
     */
    private String mask;
    /**
     * 输入的最小最大限制（字符）
     */
    private String strMin;
    /**
     * strMin and strMax stay null unless letter checking is chosen, because only
     * decideIfCheckByLetter assigns them.
     */
    private String strMax;
    /**
     * 数字类型输入限制
     */
    private double doubleMin = 0;
    /**
     * Set only when digit checking is chosen: an open side becomes plus or minus Double.MAX_VALUE,
     * and a parse exception resets both to 0.
     */
    private double doubleMax = 0;
    /**
     * 按下拉方式选择
     */
    private boolean onlySelect = false;
    /**
     * 限制下后按数字/字母进行校验
     */
    private boolean checkByDigit = false;
    private boolean checkByLetter = false;
    /**
     * 按掩码进行校验
     */
    private boolean checkMask = false;
    /**
     * 输入的最大长度（字符数）
     */
    private int maxLenth;
    /**
     * 默认选择下标
     */
    private int defSelIndex = 0;
    /**
     * 选择列表
     */
    private ArrayList<String> arrDefault;

    /**
     * @param strPrompt   提示信息
     * @param mask        掩码
     * @param strMin      最小值
     * @param strMax      最大值
     * @param arrDefault  选择的内容
     * @param onlySelect  是否为选择模式
     * @param defSelIndex 默认选择下标
     */
    public InputListItem(String strPrompt, String mask, String strMin, String strMax, ArrayList<String> arrDefault, boolean onlySelect, int defSelIndex) {
        this.strPrompt = strPrompt;
        this.mask = mask;
        // The choices are copied into a new list, so later changes to the caller's list don't
        // reach this item; arrDefault must be non-null.
        this.arrDefault = new ArrayList<String>();
        this.arrDefault.addAll(arrDefault);
        this.onlySelect = onlySelect;
        this.defSelIndex = defSelIndex;

        // A select-only field gets no mask, digit or letter check, so all three flags stay false.
        if (!onlySelect) {
            if (!TextUtils.isEmpty(mask)) {
                checkMask = true;
            }

            // Order matters: the digit decision runs first, since letter checking only applies
            // when digit checking is off. Digit checking needs one bound, letter checking needs
            // both.
            if (!TextUtils.isEmpty(strMin) || !TextUtils.isEmpty(strMax)) {
                decideIfCheckByDigit(strMin, strMax);
            }

            if (!TextUtils.isEmpty(strMin) && !TextUtils.isEmpty(strMax)) {
                decideIfCheckByLetter(strMin, strMax);
            }
        }

        maxLenth = getInputMaxLength();
    }

    public String getStrPrompt() {
        return strPrompt;
    }

    public String getMask() {
        return mask;
    }

    public String getStrMin() {
        return strMin;
    }

    public String getStrMax() {
        return strMax;
    }

    public int getMaxLenth() {
        return maxLenth;
    }

    public double getDoubleMin() {
        return doubleMin;
    }

    public double getDoubleMax() {
        return doubleMax;
    }

    public boolean isCheckByLetter() {
        return checkByLetter;
    }

    public boolean isCheckByDigit() {
        return checkByDigit;
    }

    public ArrayList<String> getArrDefault() {
        return arrDefault;
    }

    public boolean isOnlySelect() {
        return onlySelect;
    }

    public boolean isCheckMask() {
        return checkMask;
    }

    /**
     * 获取该输入栏最长长度
     *
     * @return 输入栏最大长度
     */
    public int getInputMaxLength() {
        // Starts at the mask length, or 1 when there is no mask, then grows to the longest
        // non-null choice; e.g. mask "000" with choices "7" and "12345" gives 5.
        int ret = (mask != null) ? mask.length() : 1;
        for (String str : arrDefault) {
            ret = (str != null) ? Math.max(ret, str.length()) : ret;
        }

        return ret;
    }

    /**
     * 判定是否由数字组成
     *
     * @param strMin 最小值
     * @param strMax 最大值
     */
    private void decideIfCheckByDigit(String strMin, String strMax) {
        // 有掩码才继续判断
        if (checkMask) {
            // 先默认按数字校验，掩码字符只能是0、M、S
            checkByDigit = true;
            checkByLetter = false;

            char[] arrchs = mask.toCharArray();
            for (char ch : arrchs) {
                // Any character other than '0', 'M' or 'S' stops the scan with digit checking off;
                // e.g. "00M" passes and "0A0" fails at 'A'.
                checkByDigit = (checkByDigit) && ((ch == '0') || (ch == 'M') || (ch == 'S'));
                if (!checkByDigit) {
                    break;
                }
            }

            if (checkByDigit) {
                try {
                    // 尝试判断最大最小值
                    if ((null != strMax) && (!strMax.equals(""))) {
                        if ((null != strMin) && (!strMin.equals(""))) {
                            doubleMax = NumberUtils.parseDouble(strMax, 0);
                            doubleMin = NumberUtils.parseDouble(strMin, 0);
                        } else if ((null != strMax) && (!strMax.equals(""))) {
                            doubleMax = NumberUtils.parseDouble(strMax, 0);
                            doubleMin = -Double.MAX_VALUE;
                        }
                    } else if ((null != strMin) && (!strMin.equals(""))) {
                        doubleMax = Double.MAX_VALUE;
                        doubleMin = NumberUtils.parseDouble(strMin, 0);
                    }
                } catch (NumberFormatException e) {
                    // Any exception turns the numeric check off with zeroed bounds, so letter
                    // checking can still be chosen if both bounds were given.
                    doubleMax = 0;
                    doubleMin = 0;
                    checkByDigit = false;
                } catch (Exception e) {
                    doubleMax = 0;
                    doubleMin = 0;
                    checkByDigit = false;
                }
            }
        } else {
            // Without a mask no numeric range applies, even when bounds are given.
            checkByDigit = false;
            checkByLetter = false;
        }
    }

    /**
     * 是否由字母组成
     *
     * @param strMin 最小值
     * @param strMax 最大值
     */
    private void decideIfCheckByLetter(String strMin, String strMax) {
        if (!checkByDigit) {
            checkByLetter = true;
            this.strMax = strMax;
            this.strMin = strMin;
        }
    }

    /**
     * 返回默认选择下标
     *
     * @return 默认选择下标
     */
    public int getDefaultSelIndex() {
        return defSelIndex;
    }
}
