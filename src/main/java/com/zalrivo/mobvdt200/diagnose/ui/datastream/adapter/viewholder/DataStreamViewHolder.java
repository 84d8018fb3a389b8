/*
 * Shows the value of one data-stream row and colours it against the item's reference text, as the
 * common base of the row holders. setItemValue writes the formatted value, and optionally the
 * unit, into a TextView. When the reference column is enabled, it then picks a check:
 * decodeRangeStringLong for a ref joining two intervals, decodeRangeString for one interval, one
 * bound or one number, or a slash-list match for non-digit items. setItemValue stores the value
 * and the ref in the valueString and rangeString fields, which the decode methods read, so those
 * methods depend on setItemValue running first.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.adapter.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamActivity;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamSettingActivity;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.Util;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;

/**
 * 数据流每行的ViewHolder
 */
public abstract class DataStreamViewHolder extends RecyclerView.ViewHolder {
    /**
     * Tolerance for every bound check: "a - b > MIN_DIFF" is a strict test, while "a - b >=
     * -MIN_DIFF" also passes when a equals b. The float literal is widened to double, so the
     * stored value is about 9.99999997e-7 rather than exactly 1e-6.
     */
    private static final double MIN_DIFF = 0.000001f;
    protected Context mContext;
    public static final int DISCOUNT = 8;
    /**
     * The item that toDataStreamSetting sends to the settings screen; that method does nothing
     * while this is null.
     */
    protected DataStreamItemInfo dataStreamItemInfo;
    protected boolean isMustInvalide = false;

    public DataStreamViewHolder(Context context,View itemView) {
        super(itemView);
        mContext = context;
    }

    public abstract void bindViewData(DataStreamItemInfo info, int index);
    
    public abstract void invalidateView();

    public abstract DataStreamItemInfo getViewData();

    int position = 0;

    // 若返回值为 ""，则显示 "--"
    private String valueString;
    /**
     * Ref copied from the item by setItemValue and possibly null. decodeRangeString treats null
     * like empty, and the text branch turns it into "".
     */
    private String rangeString;

    public void setItemValue(TextView tv, DataStreamItemInfo dataStreamItemInfo) {
        setItemValue(tv, dataStreamItemInfo, Color.BLACK, false);
    }

    public void setItemValue(TextView tv, DataStreamItemInfo dataStreamItemInfo, int defaultColor, boolean isShowUnit) {
        int itemPrecision = dataStreamItemInfo.getPrecision();
        // Holders are reused, so the colour is reset first; a red left by an earlier row cannot
        // survive, and every early return keeps this colour.
        tv.setTextColor(defaultColor);
        valueString = dataStreamItemInfo.getValue();
        rangeString = dataStreamItemInfo.getRef();
        if(TextUtils.isEmpty(dataStreamItemInfo.getValue())) {
            valueString = "--";
        }
        // Only a real digit value is reformatted, and the formatter receives the raw value, not
        // valueString.
        if (dataStreamItemInfo.isDigit() && !valueString.equals("--")) {
            valueString = DiagUtils.getDigitFormat(itemPrecision, dataStreamItemInfo.getValue());
        }
        tv.setText(valueString);
        // The unit follows one space, e.g. value "12.5" with unit "V" shows "12.5 V", and a
        // placeholder shows "-- V".
        if (isShowUnit){
            tv.setText(valueString + " " + dataStreamItemInfo.getUnit());
        }
        // An empty value or a literal "--" gets no range check and keeps defaultColor.
        if (dataStreamItemInfo == null || TextUtils.isEmpty(dataStreamItemInfo.getValue()) || dataStreamItemInfo.getValue().equals("--")) {
            return;
        }
        // A digit ref containing "):" or "]:" joins two intervals, e.g. "(0...2):[5...8]", and
        // goes to decodeRangeStringLong; any other digit ref goes to decodeRangeString. With the
        // reference column disabled, no colouring happens.
        if (dataStreamItemInfo.isDigit() && DataStreamJniInterface.isRefColEnable()) {
            if (rangeString != null && (rangeString.contains("):") || rangeString.contains("]:"))) {
                decodeRangeStringLong(tv, dataStreamItemInfo,defaultColor);
            } else {
                decodeRangeString(tv, dataStreamItemInfo, defaultColor);
            }
        } else if (DataStreamJniInterface.isRefColEnable()){
            if (rangeString == null) rangeString = "";
            if (valueString == null) valueString = "";
            if (valueString.equals(rangeString)){
                tv.setTextColor(defaultColor);
            } else if (rangeString.contains(valueString)){
                String[] array = rangeString.split("/");
                boolean flag = false;
                if (array != null) {
                    for (String s : array) {
                        if (s.equalsIgnoreCase(valueString)) {
                            flag = true;
                            break;
                        }
                    }
                }
                tv.setTextColor(flag?defaultColor:Color.RED);
            } else if (rangeString.length() == 0 || valueString.compareToIgnoreCase(rangeString) ==0) {
                tv.setTextColor(defaultColor);
            } else {
                tv.setTextColor(Color.RED);
            }
        }
    }

    public int getItemPresition(DataStreamItemInfo dataStreamItemInfo) {
        // 取两个值精度的较大者
        int enPrecision = DiagUtils.getDigitPrecision(dataStreamItemInfo.getEnValue());
        int mePrecision = DiagUtils.getDigitPrecision(dataStreamItemInfo.getMeValue());
        return Math.max(enPrecision, mePrecision);
    }

    /**
     * Colours a value against one range. The bounds are the item's min and max, scaled by
     * Util.getScaleDouble to the precision of the value text, not parsed from the ref. The ref
     * text only chooses the comparison: a "..." interval, a one-sided ">" or "<" bound, a ":>=" or
     * ":>" form, or a bare number.
     */
    public void decodeRangeString(TextView textView,DataStreamItemInfo info, int defaultColor) {
        double data = NumberUtils.parseNumber(info.getValue());
        int precision = DiagUtils.getDigitPrecision(info.getValue());
        double max = Util.getScaleDouble(precision, info.getMax());
        double min = Util.getScaleDouble(precision, info.getMin());
        if (!TextUtils.isEmpty(rangeString)) {
            if (!rangeString.contains("...")) {
                if (rangeString.contains(":")) {
                    // ":>=" must be tested before ":>" because it also contains ":>". In either
                    // case a "<=" elsewhere in the ref changes which comparisons are strict. A
                    // colon ref matching neither form leaves the colour unchanged.
                    if (rangeString.contains(":>=")) {
                        if (rangeString.contains("<=")) {
                            // Here red is set when data passes both comparisons. With min 2 and
                            // max 8, data 5 gives 3 and 3, both above MIN_DIFF, so it is red; data
                            // 8 gives max - data = 0, so it keeps defaultColor.
                            if (max - data > MIN_DIFF && data - min > MIN_DIFF) {
                                textView.setTextColor(Color.RED);
                            } else {
                                textView.setTextColor(defaultColor);
                            }
                        } else {
                            if (max - data > MIN_DIFF && data - min >= -MIN_DIFF) {
                                textView.setTextColor(Color.RED);
                            } else {
                                textView.setTextColor(defaultColor);
                            }
                        }
                    } else if (rangeString.contains(":>")) {
                        if (rangeString.contains("<=")) {
                            if (max - data >= -MIN_DIFF && data - min > MIN_DIFF) {
                                textView.setTextColor(Color.RED);
                            } else {
                                textView.setTextColor(defaultColor);
                            }
                        } else {
                            if (max - data >= -MIN_DIFF && data - min >= -MIN_DIFF) {
                                textView.setTextColor(Color.RED);
                            } else {
                                textView.setTextColor(defaultColor);
                            }
                        }
                    }
                } else {
                    // Only min is checked. ">=" also contains ">", so the inclusive form is told
                    // apart inside this branch. With min 5, data 5 keeps defaultColor under ">=5"
                    // (0 ≥ -MIN_DIFF) but turns red under ">5" (0 is not > MIN_DIFF).
                    if (rangeString.contains(">")) {
                        if (rangeString.contains(">=")) {
                            if (data - min >= -MIN_DIFF) {
                                textView.setTextColor(defaultColor);
                            } else {
                                textView.setTextColor(Color.RED);
                            }
                        } else {
                            if (data - min > MIN_DIFF) {
                                textView.setTextColor(defaultColor);
                            } else {
                                textView.setTextColor(Color.RED);
                            }
                        }
                    } else if (rangeString.contains("<")) {
                        // Mirror case for an upper bound that checks only max: "<=" keeps data
                        // equal to max in defaultColor, and "<" turns it red.
                        if (rangeString.contains("<=")) {
                            if (max - data >= -MIN_DIFF) {
                                textView.setTextColor(defaultColor);
                            } else {
                                textView.setTextColor(Color.RED);
                            }
                        } else {
                            if (max - data > MIN_DIFF) {
                                textView.setTextColor(defaultColor);
                            } else {
                                textView.setTextColor(Color.RED);
                            }
                        }
                    } else {
                        // With no operator, the ref is parsed as one expected number and matched
                        // within MIN_DIFF. If it yields 3, data 3.0000004 differs by 4e-7 and
                        // keeps defaultColor.
                        double refer = NumberUtils.parseNumber(rangeString);
                        if (Math.abs(data - refer) < MIN_DIFF) {
                            textView.setTextColor(defaultColor);
                        } else {
                            textView.setTextColor(Color.RED);
                        }
                    }
                }
            } else {
                // The opening bracket makes min inclusive "[" or strict "(", and the closing
                // bracket does the same for max; values inside keep defaultColor and values
                // outside turn red. With "[0...5)", min 0 and max 5, data 0 passes, but data 5
                // gives max - data = 0, not above MIN_DIFF, so it turns red. An opening bracket
                // without a closing one leaves the colour unchanged.
                if (rangeString.contains("...")) {
                    if (rangeString.contains("[")) {
                        if (rangeString.contains("]")) {
                            if (max - data >= -MIN_DIFF && data - min >= -MIN_DIFF) {
                                textView.setTextColor(defaultColor);
                            } else {
                                textView.setTextColor(Color.RED);
                            }
                        } else if (rangeString.contains(")")) {
                            if (max - data > MIN_DIFF && data - min >= -MIN_DIFF) {
                                textView.setTextColor(defaultColor);
                            } else {
                                textView.setTextColor(Color.RED);
                            }
                        }
                    } else if (rangeString.contains("(")) {
                        if (rangeString.contains("]")) {
                            if (max - data >= -MIN_DIFF && data - min > MIN_DIFF) {
                                textView.setTextColor(defaultColor);
                            } else {
                                textView.setTextColor(Color.RED);
                            }
                        } else if (rangeString.contains(")")) {
                            if (max - data > MIN_DIFF && data - min > MIN_DIFF) {
                                textView.setTextColor(defaultColor);
                            } else {
                                textView.setTextColor(Color.RED);
                            }
                        }
                    } else {
                        // Without brackets, e.g. "0...5", both bounds are inclusive.
                        if (!rangeString.contains("(") && !rangeString.contains("[")) {
                            if (max - data >= -MIN_DIFF && data - min >= -MIN_DIFF) {
                                textView.setTextColor(defaultColor);
                            } else {
                                textView.setTextColor(Color.RED);
                            }
                        }
                    }
                }
            }
        } else {
            // An empty ref falls back to the item's min and max, both inclusive. With 0 and 100,
            // data 100 keeps defaultColor and data 100.01 turns red.
            if (TextUtils.isEmpty(rangeString)) {
                if (max - data >= -MIN_DIFF && data - min >= -MIN_DIFF) {
                    textView.setTextColor(defaultColor);
                } else {
                    textView.setTextColor(Color.RED);
                }
            }
        }
    }

    /**
     * Upper bound of one interval: closing brackets become "*", and the text between "..." and the
     * first "*" is parsed. "(1.5...3]" becomes "(1.5...3*", which gives "3" and then 3.0. A part
     * with no closing bracket makes substring throw, and text that is not a number makes
     * Double.valueOf throw NumberFormatException.
     */
    private double getRangeMax(String rangeStyle) {
        String rangeStr = rangeStyle;
        rangeStr = rangeStr.replace(")", "*");
        rangeStr = rangeStr.replace("]", "*");
        String max = rangeStr.substring(rangeStr.indexOf("...") + 3, rangeStr.indexOf("*"));
        return Double.valueOf(max);
    }

    /**
     * Lower bound: opening brackets become "*", and the text after the first "*" up to "..." is
     * parsed. "(1.5...3]" becomes "*1.5...3]", which gives 1.5. A part with no opening bracket is
     * read from its start, and a part lacking "..." makes substring throw.
     */
    private double getRangeMin(String rangeStyle) {
        String rangeStr = rangeStyle;
        rangeStr = rangeStr.replace("(", "*");
        rangeStr = rangeStr.replace("[", "*");
        String min = rangeStr.substring(rangeStr.indexOf("*") + 1, rangeStr.indexOf("..."));
        return Double.valueOf(min);
    }

    /**
     * Splits the ref at its first ":" into two intervals and, unlike decodeRangeString, parses all
     * four bounds from the ref itself. The value keeps defaultColor inside either interval and
     * turns red otherwise. The separator fixes the first interval's closing bracket and the
     * second's opening bracket, and the first and last characters fix the other two.
     */
    private void decodeRangeStringLong(TextView textView,DataStreamItemInfo dataStreamItemInfo, int defaultColor) {
        double data = NumberUtils.parseNumber(dataStreamItemInfo.getValue());
        String ref1 = rangeString.substring(0, rangeString.indexOf(":"));
        String ref2 = rangeString.substring((rangeString.indexOf(":") + 1));
        double min1 = getRangeMin(ref1);
        double max1 = getRangeMax(ref1);
        double min2 = getRangeMin(ref2);
        double max2 = getRangeMax(ref2);
        // Trace of "[0...2):(5...8]": data 2 fails the first interval (max1 - data = 0, not above
        // MIN_DIFF) and fails the second (data - min2 = -3), so it turns red. Data 8 passes the
        // second, since 0 ≥ -MIN_DIFF and 3 > MIN_DIFF. A ref whose ends or separator match none
        // of these cases leaves the colour unchanged.
        if (rangeString.contains("):(")) {
            if (rangeString.startsWith("(")) {
                if (rangeString.endsWith(")")) {
                    if (max1 - data > MIN_DIFF && data - min1 > MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else if (max2 - data > MIN_DIFF && data - min2 > MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                } else if (rangeString.endsWith("]")) {
                    if (max1 - data > MIN_DIFF && data - min1 > MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else if (max2 - data >= -MIN_DIFF && data - min2 > MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                }
            } else if (rangeString.startsWith("[")) {
                if (rangeString.endsWith(")")) {
                    if (max1 - data > MIN_DIFF && data - min1 >= -MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else if (max2 - data > MIN_DIFF && data - min2 > MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                } else if (rangeString.endsWith("]")) {
                    if (max1 - data > MIN_DIFF && data - min1 >= -MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else if (max2 - data >= -MIN_DIFF && data - min2 > MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                }
            }
        } else if (rangeString.contains("]:(")) {
            if (rangeString.startsWith("(")) {
                if (rangeString.endsWith(")")) {
                    if (max1 - data >= -MIN_DIFF && data - min1 > MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else if (max2 - data > MIN_DIFF && data - min2 > MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                } else if (rangeString.endsWith("]")) {
                    if (max1 - data >= -MIN_DIFF && data - min1 > MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else if (max2 - data >= -MIN_DIFF && data - min2 > MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                }
            } else if (rangeString.startsWith("[")) {
                if (rangeString.endsWith(")")) {
                    if (max1 - data >= -MIN_DIFF && data - min1 >= -MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else if (max2 - data > MIN_DIFF && data - min2 > MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                } else if (rangeString.endsWith("]")) {
                    if (max1 - data >= -MIN_DIFF && data - min1 >= -MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else if (max2 - data >= -MIN_DIFF && data - min2 > MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                }
            }
        } else if (rangeString.contains("):[")) {
            if (rangeString.startsWith("(")) {
                if (rangeString.endsWith(")")) {
                    if (max1 - data > MIN_DIFF && data - min1 > MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else if (max2 - data > MIN_DIFF && data - min2 >= -MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                } else if (rangeString.endsWith("]")) {
                    if (max1 - data > MIN_DIFF && data - min1 > MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else if (max2 - data >= -MIN_DIFF && data - min2 >= -MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                }
            } else if (rangeString.startsWith("[")) {
                if (rangeString.endsWith(")")) {
                    if (max1 - data > MIN_DIFF && data - min1 >= -MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else if (max2 - data > MIN_DIFF && data - min2 >= -MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                } else if (rangeString.endsWith("]")) {
                    if (max1 - data > MIN_DIFF && data - min1 >= -MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else if (max2 - data >= -MIN_DIFF && data - min2 >= -MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                }
            }
        } else if (rangeString.contains("]:[")) {
            if (rangeString.startsWith("(")) {
                if (rangeString.endsWith(")")) {
                    if (max1 - data >= -MIN_DIFF && data - min1 > MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else if (max2 - data > MIN_DIFF && data - min2 >= -MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                } else if (rangeString.endsWith("]")) {
                    if (max1 - data >= -MIN_DIFF && data - min1 > MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else if (max2 - data >= -MIN_DIFF && data - min2 >= -MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                }
            } else if (rangeString.startsWith("[")) {
                if (rangeString.endsWith(")")) {
                    if (max1 - data >= -MIN_DIFF && data - min1 >= -MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else if (max2 - data > MIN_DIFF && data - min2 >= -MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                } else if (rangeString.endsWith("]")) {
                    if (max1 - data >= -MIN_DIFF && data - min1 >= -MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else if (max2 - data >= -MIN_DIFF && data - min2 >= -MIN_DIFF) {
                        textView.setTextColor(defaultColor);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                }
            }
        }

    }

    /**
     * Sends the bound item's id as "datastream_item_id" and the given position as "item_position".
     * The screen starts only from a DataStreamActivity context, with
     * REQUEST_CODE_DATASTREAM_SETTING, so that activity receives the result. Any other context, or
     * a null item, does nothing.
     */
    public void toDataStreamSetting(View view, int position) {
        if (dataStreamItemInfo != null) {
            Intent intent = new Intent(view.getContext(), DataStreamSettingActivity.class);
            intent.putExtra("datastream_item_id", dataStreamItemInfo.getItemId());
            intent.putExtra("item_position", position);
            if (view.getContext() instanceof DataStreamActivity) {
                ((DataStreamActivity) view.getContext()).startActivityForResult(intent, DataStreamSettingActivity.REQUEST_CODE_DATASTREAM_SETTING);
            }
        }
    }

    public void setMustInvalide(boolean isMust) {
        isMustInvalide = isMust;
    }
}
