/*
 * Drop-down list popup for an input field. The constructor sizes it from a fixed item height, a
 * bottom margin and a 10 px shadow, and binds the list to a ListView. resetList swaps in another
 * list and recover restores the constructor's list, each by building a new adapter. Each row
 * detects a short tap itself and reports the string and its index through OnPopClickListener.
 * setPopupWindowMode dismisses the popup and changes its height, which applies when it is next
 * shown.
 */
package com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;

/**
 * 下拉选择列表
 */
public class InputPopupWindow extends PopupWindow {
    /**
     * 屏幕最大行数
     */
    public static final int MAX_LINE = 4;
    /**
     * 中等行数
     */
    public static final int MEDIUM_LINE = 2;
    /**
     * 只有一个子项
     */
    public static final int SMALL_LINE = 1;
    /**
     * 弹出的list列表
     */
    private ArrayList<String> curListinfo;
    /**
     * allListinfo keeps the constructor's list and curListinfo the one last given to resetList;
     * both start as the same object.
     */
    private ArrayList<String> allListinfo;
    /**
     * item子项的高度
     */
    private int itemHeight = 0;
    /**
     * 最大高度，PopWindow的ContentView高
     */
    private int maxHeight = 0;
    /**
     * 底边距
     */
    private static final int MARGIN_BOTTOM = 23;
    /**
     * MARGIN_BOTTOM converted from dp to whole pixels; it and shadowHeight are added to every
     * height except the single-line case in setMaxLine.
     */
    public int marginBottom;
    /**
     * 阴影宽度
     */
    public int shadowWidth;
    /**
     * 阴影高度
     */
    public int shadowHeight;
    private Context context;
    /**
     * 记录是否是大弹框
     */
    private boolean popIsBig = true;
    /**
     * 字体大小
     */
    private float textSize;
    /**
     * 点击回调
     */
    private OnPopClickListener listener;
    /**
     * 锚View
     */
    private View mAnchorView;

    /**
     * Constructor.
     * 下拉弹框快捷定义
     */
    public InputPopupWindow(Context context, int childViewWidth, ArrayList<String> list, int maxShowLine, float textSize) {
        super();
        this.context = context;
        itemHeight = AppUtils.getDimensionPx(R.dimen.inputPopWindowItemHeight);
        this.shadowHeight = 10;
        this.shadowWidth = 10;
        marginBottom = AppUtils.dpToPxRounded(MARGIN_BOTTOM);
        // Example, with itemHeight 40 px and marginBottom 46 px: maxShowLine 4 gives 160 + 46 + 10
        // = 216 px.
        maxHeight = (itemHeight * maxShowLine) + (marginBottom) + (shadowHeight);
        this.textSize = textSize;
        curListinfo = list;
        allListinfo = list;
        // Needs context and curListinfo set first, because it builds the adapter from them.
        getPopupView();
        setWidth(shadowWidth + childViewWidth);
        // 最大高度限定
        int actualSize = (itemHeight * (curListinfo.size())) + (marginBottom) + (shadowHeight);
        setHeight(Math.min(actualSize, maxHeight));
    }

    /**
     * 获取PopWindow的ContentView
     */
    private void getPopupView() {
        // 这里通过LayoutInflater获取包含ListView的布局作为ContentView
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.input_pop_list, null);
        setView(contentView);
        setContentView(contentView);

    }

    /**
     * 设置最大行数
     */
    public void setMaxLine(int maxItem) {
        if (maxItem == SMALL_LINE) {
            // A single line gets no margin or shadow, so it is just itemHeight. Every case is
            // capped by the constructor's maxHeight, so asking for more lines than maxShowLine
            // cannot make the popup taller.
            setHeight(Math.min((itemHeight * (maxItem)), maxHeight));
        } else {
            setHeight(Math.min((itemHeight * (maxItem)) + (marginBottom) + (shadowHeight), maxHeight));
        }
    }

    /**
     * 大/小弹框切换
     *
     * @param isSingle true表示小弹框，false表示大弹框
     */
    public void setPopupWindowMode(boolean isSingle) {
        // Dismissing first means the new height is used the next time the popup is shown. Small
        // mode uses MEDIUM_LINE, which is two rows, not SMALL_LINE.
        dismiss();
        if (isSingle) {
            popIsBig = false;
            setMaxLine(MEDIUM_LINE);
        } else {
            setMaxLine(MAX_LINE);
            popIsBig = true;
        }
    }

    public boolean isPopIsBig() {
        return popIsBig;
    }

    /**
     * 给ListView填充数据
     *
     * @return 是否启动下拉弹出列表
     */
    public boolean resetList(ArrayList<String> list) {
        curListinfo = list;
        // 获取内容为空的情况下，不显示PopupWindow
        if (curListinfo.size() == 0) {
            return false;
        }

        setView(getContentView());
        return true;
    }

    /**
     * 恢复到初始化数据
     */
    public boolean recover() {
        return resetList(allListinfo);
    }

    private void setView(View contentView) {
        ListView listView = (ListView) contentView.findViewById(R.id.pop_listview);
        // The ListView divider is removed because each row draws its own divider view, hidden on
        // the last row.
        listView.setDivider(null);
        listView.setAdapter(new PopAdapter(context, curListinfo));
    }

    /**
     * 设置Pop点击事件回调接口
     *
     * @param listener 点击事件的Listener
     */
    public void setOnPopClickListener(OnPopClickListener listener) {
        this.listener = listener;
    }

    /**
     * 判断是否需要显示PopupWindow
     *
     * @return 是否需要显示PopupWindow
     */
    public boolean isCanShowPopWindow() {
        return (this.curListinfo.size() > 0);
    }

    /**
     * 设置锚点View
     *
     * @param anchorView 锚点View
     */
    public void setAnchorView(RelativeLayout anchorView) {
        // Only stored and returned; nothing in this class uses it to position the popup.
        this.mAnchorView = anchorView;
    }

    public View getAnchorView() {
        return mAnchorView;
    }

    /**
     * ListView中的数据显示
     *
     */
    class PopAdapter extends BaseAdapter {
        /**
         * 界面控件封装
         *
         */
        class InputPopHolder {
            /**
             * 显示列表的控件
             */
            public TextView textView;
        }

        LayoutInflater inflater;
        ArrayList<String> list;
        // 上次按下时间，用于区分点击与长时间按住
        private long lastPressTime = 0;
        /**
         * In milliseconds: an up less than 300 ms after the down counts as a tap, and longer holds
         * are ignored.
         */
        private final long MAX_SPACE_TIME = 300;

        /**
         * @param context Activity上下文
         * @param list    List列表数据
         */
        public PopAdapter(Context context, ArrayList<String> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            InputPopHolder viewHolder = null;

            // Recycled rows keep their holder in the tag; only new rows are inflated and given the
            // monospace typeface and the text size in pixels.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_single_textview_center, null);
                viewHolder = new InputPopHolder();
                convertView.setTag(viewHolder);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.textView1);
                viewHolder.textView.setTypeface(AppUtils.getMonoTypeface());
                // 字号按像素设置
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else {
                viewHolder = (InputPopHolder) convertView.getTag();
            }

            // 最后一条不需要分割线
            if (position == (list.size() - 1)) {
                // Visibility is set both ways because a recycled row may come from the last
                // position with its divider hidden.
                convertView.findViewById(R.id.single_divider).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.single_divider).setVisibility(View.VISIBLE);
            }

            viewHolder.textView.setText(list.get(position));
            // A new touch listener is set on every bind, so the position it captures matches the
            // row after recycling.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastPressTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            if (System.currentTimeMillis() - lastPressTime < MAX_SPACE_TIME) {
                                if (listener != null) {
                                    // The value is read from the adapter's own list, not from
                                    // curListinfo.
                                    listener.onPopClick(list.get(position), position);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // Returning true consumes every touch event, so the row reports a choice only
                    // through this listener.
                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * 点击事件回调接口
     *
     */
    public interface OnPopClickListener {
        public void onPopClick(String selectValue, int selectIndex);
    }
}
