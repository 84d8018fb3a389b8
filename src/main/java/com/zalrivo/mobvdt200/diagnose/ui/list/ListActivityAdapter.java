/*
 * Feeds a ListView with diagnostic rows kept in a private copy of ListJniInterface.ListItemRow
 * data, building each row's views in code inside an inflated layout. A row whose isSelectEnable()
 * is true gets one text cell plus a checkbox; any other row gets one TextView per entry in
 * colWidths, and its last column also holds an arrow button. When firstRowLock is set, listItems
 * index 0 is left out and every adapter position maps to listItems index position + 1. The
 * highlighted row is held in selectIndex as a listItems index. setSelectItemIndex and the checkbox
 * listener change it and redraw; arrow taps are passed to the hosting ListActivity.
 */
package com.zalrivo.mobvdt200.diagnose.ui.list;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;

public class ListActivityAdapter extends BaseAdapter {
    private static final String TAG =  ListActivityAdapter.class.getSimpleName();
    /**
     * Adapter-owned copy of the rows; with firstRowLock, element 0 is the locked header and is
     * never drawn here.
     */
    private ArrayList<ListJniInterface.ListItemRow> listItems = null;
    private LayoutInflater inflater = null;
    private Context context;
    /**
     * Column widths used directly as LayoutParams widths, so they are pixels; their count sets how
     * many cells a non-selectable row builds.
     */
    private ArrayList<Integer> colWidths;
    /**
     * Shifts every position by one so the first data row is skipped; see getCount, getItemId and
     * getView.
     */
    private boolean firstRowLock = false;
    private int textDefaultColor;//diag_common_list_item_text_color
    private int bgDefaultColor;//diag_common_list_item_background_color
    private int textHighlightColor;//diag_common_list_item_text_highlight_color
    private int bgHighlightColor;//diag_common_list_item_background_highlight_color
      /* item类型：
                     0. 可选择的item，行右侧显示选择框
                     1. 不可选择的item，行右侧显示快捷图标
                   */
    private static final int ITEM_TYPE_SEL_ENABLE = 0;
    private static final int ITEM_TYPE_SEL_DISABLE = 1;
    /**
     * Index into listItems, not an adapter position; -1 means no row is highlighted.
     */
    private int selectIndex = -1;

    /**
     * Both lists are copied into new ArrayLists, so later add or remove calls on the caller's
     * lists do not reach the adapter until dataChange is called. The four theme colours are
     * resolved once here and reused on every bind.
     */
    public ListActivityAdapter(final Context context,final ArrayList<ListJniInterface.ListItemRow> listItems, final ArrayList<Integer> colWidths, boolean firstRowLock) {
        inflater = LayoutInflater.from(context);
        this.colWidths = new ArrayList<>();
        this.colWidths.addAll(colWidths);
        this.listItems = new ArrayList<>();
        this.listItems.addAll(listItems);
        this.context = context;
        this.firstRowLock = firstRowLock;

        this.textDefaultColor = context.getResources().getColor(R.color.diag_common_list_item_text_color);
        this.bgDefaultColor = context.getResources().getColor(R.color.diag_common_list_item_background_color);
        this.textHighlightColor = context.getResources().getColor(R.color.diag_common_list_item_text_highlight_color);
        this.bgHighlightColor = context.getResources().getColor(R.color.diag_common_list_item_background_highlight_color);
    }

    @Override
    public int getCount() {
        // Example: 5 rows with the lock on give 4 positions, because the header row is not
        // counted.
        return firstRowLock ? listItems.size() - 1 : listItems.size();  //首行锁定时不计入首行
    }

    @Override
    public Object getItem(int position) {
        // Indexes listItems directly without the lock shift, so callers must pass a listItems
        // index; getItemViewType adds the shift before calling it.
        return  listItems == null ? null : listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Converts an adapter position to its listItems index, e.g. position 0 with the lock gives
        // 1; the arrow button and checkbox report this value as the row id.
        return  firstRowLock ? position + 1 : position;  //首行锁定时跳过首行
    }

    //区别何种类型
    @Override
    public int getItemViewType(int position) {
        // Same position-to-index shift as getItemId, so the view type is taken from the row
        // actually drawn at this position.
        ListJniInterface.ListItemRow item = (ListJniInterface.ListItemRow)getItem((firstRowLock ? position + 1 : position));
        return item.isSelectEnable() ? ITEM_TYPE_SEL_ENABLE : ITEM_TYPE_SEL_DISABLE;  //根据item类型分发item数据
    }

    @Override   //Returns the number of types of Views that will be created by getView(int, View, ViewGroup).
    public int getViewTypeCount() {
        // Must equal the number of ITEM_TYPE constants, so that ListView only passes back a
        // recycled view of the same type and the holder cast in getView matches.
        return 2;
    }

    //每行记录
    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        //1.在这个地方处理item数据
        ListJniInterface.ListItemRow item = null;
        // Index of the row in listItems; this value, not the position, is compared with
        // selectIndex.
        int itemIndex = firstRowLock ? position + 1 : position;
        if (itemIndex < listItems.size())
            item = listItems.get(itemIndex);

        int itemType = getItemViewType(position);
        if (itemType == ITEM_TYPE_SEL_DISABLE) {
            int colCount = colWidths.size();
            ListItemHolder holder;
            // Views are built only when nothing is recycled, so padding, min height and gravity
            // come from the row that first creates the view and are kept when the view is reused
            // for other rows.
            if (null == view) {
                view = inflater.inflate(R.layout.list_activity_item_view, null);
                holder = new ListItemHolder();
                holder.listItemLayout = view.findViewById(R.id.listItemLayout);
                for (int i = 0; i < colCount; i++) {
                    int width = colWidths.get(i);
                    // Every column except the last is a plain TextView with a fixed width; the
                    // last column is a horizontal container holding a weighted TextView and the
                    // arrow button.
                    if (i != colCount - 1) {
                        TextView textView = new TextView(context);
                        // Only the first column takes the list's left padding dimension; the other
                        // columns use 10dp on both sides.
                        if (i == 0)
                            textView.setPadding(AppUtils.getDimensionPx(R.dimen.diag_common_list_padding_left), AppUtils.dpToPxRounded(4), AppUtils.dpToPxRounded(10), AppUtils.dpToPxRounded(4));
                        else
                            textView.setPadding(AppUtils.dpToPxRounded(10), AppUtils.dpToPxRounded(4), AppUtils.dpToPxRounded(10), AppUtils.dpToPxRounded(4));

                        // A positive row height is in dp and becomes the minimum height; zero or
                        // negative falls back to the default minimum dimension.
                        if (item.getHeight() > 0)
                            textView.setMinHeight(AppUtils.dpToPxRounded(item.getHeight()));
                        else
                            textView.setMinHeight(AppUtils.getDimensionPx(R.dimen.diag_list_item_height_min));

                        if (item.isCenterGravity())
                            textView.setGravity(Gravity.CENTER);
                        else
                            textView.setGravity(Gravity.CENTER_VERTICAL);

                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSizeById(R.dimen.diag_list_item_text_size));

                        textView.setBackgroundColor(bgDefaultColor);
                        // MATCH_PARENT height lets all cells of a row stretch to the tallest one.
                        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                        holder.listItemLayout.addView(textView, textLayoutParams);
                        holder.addTextView(textView);
                    } else {
                        holder.rightBgView = new LinearLayout(context);
                        holder.rightBgView.setOrientation(LinearLayout.HORIZONTAL);
                        holder.rightBgView.setGravity(Gravity.CENTER_VERTICAL);
                        TextView textView = new TextView(context);
                        textView.setPadding(AppUtils.dpToPxRounded(10), AppUtils.dpToPxRounded(4), 0, AppUtils.dpToPxRounded(4));
                        if (item.getHeight() > 0)
                            textView.setMinHeight(AppUtils.dpToPxRounded(item.getHeight()));
                        else
                            textView.setMinHeight(AppUtils.getDimensionPx(R.dimen.diag_list_item_height_min));
                        if (item.isCenterGravity())
                            textView.setGravity(Gravity.CENTER);
                        else
                            textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSizeById(R.dimen.diag_list_item_text_size));

                        textView.setBackgroundColor(bgDefaultColor);
                        // Zero width with weight 1 makes the text fill whatever the container
                        // width leaves beside the arrow.
                        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                        textLayoutParams.weight = 1;
                        holder.rightBgView.addView(textView, textLayoutParams);

                        holder.imageButton = new ImageButton(context);
                        // The button is kept unfocusable so that it does not take focus away from
                        // the list row.
                        holder.imageButton.setFocusable(false);
                        holder.imageButton.setBackgroundResource(0);
                        holder.imageButton.setFocusableInTouchMode(false);
                        holder.imageButton.setImageResource(R.drawable.selector_right_arror_back);
                        final ListItemHolder finalHolder = holder;
                        // Consumes every touch event by returning true: down swaps in the pressed
                        // image, and both up and cancel restore the normal image and report a
                        // click.
                        holder.imageButton.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                switch (motionEvent.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        finalHolder.imageButton.setImageResource(R.mipmap.right_arrow_pressed);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                    case MotionEvent.ACTION_CANCEL:
                                        finalHolder.imageButton.setImageResource(R.mipmap.right_arrow);
                                        // holder.index is refreshed on every bind, so a recycled
                                        // view reports the row it currently shows; getItemId turns
                                        // that position into the listItems index.
                                        onclickImageButton(finalHolder.index, getItemId(finalHolder.index));
                                        break;
                                    default:
                                        break;
                                }
                                return true;
                            }
                        });
                        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        imageLayoutParams.rightMargin = AppUtils.dpToPxRounded(22);
                        imageLayoutParams.topMargin = AppUtils.dpToPxRounded(12);
                        imageLayoutParams.bottomMargin = AppUtils.dpToPxRounded(12);
                        holder.rightBgView.addView(holder.imageButton, imageLayoutParams);

                        LinearLayout.LayoutParams rightBgViewParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                        holder.listItemLayout.addView(holder.rightBgView, rightBgViewParams);
                        // Added last, so cellTextView indexes match column indexes, with the last
                        // column's text at colCount - 1.
                        holder.addTextView(textView);
                    }
                }
                view.setTag(holder);
            } else {
                holder = (ListItemHolder) view.getTag();
            }

            // Updated on each bind because the arrow listener was created only once, when this
            // view was built.
            holder.index = position;
            boolean selectHightight = (selectIndex == itemIndex);

            // Rebalances a two-column row. Example: widths 200 and 400, left text present, right
            // text empty: both columns become 300. Any other mix of text restores 200 and 400.
            if (colCount == 2 && null != item && item.getCellCount() > 1) {
                boolean isAdjust = true;
                int leftColWidth = colWidths.get(0), rightColWidth = colWidths.get(1), avgColWidth = (leftColWidth + rightColWidth) / 2;
                ListJniInterface.ListCell leftCell = item.getCell(0);
                ListJniInterface.ListCell rightCell = item.getCell(1);
                if(null != leftCell && null != rightCell){
                    if(leftColWidth <= rightColWidth){ //左边占比小
                        if (!TextUtils.isEmpty(leftCell.getCellText()) && TextUtils.isEmpty(rightCell.getCellText())) {
                            //左侧有数据、右侧为空：两列平分宽度
                            holder.cellTextView.get(0).getLayoutParams().width = avgColWidth;
                            holder.rightBgView.getLayoutParams().width = avgColWidth;
                            isAdjust = false;
                        }
                    }
                    else {
                        if (TextUtils.isEmpty(leftCell.getCellText()) && !TextUtils.isEmpty(rightCell.getCellText()))  {
                            //左侧为空、右侧有数据：两列平分宽度
                            holder.cellTextView.get(0).getLayoutParams().width = avgColWidth;
                            holder.rightBgView.getLayoutParams().width = avgColWidth;
                            isAdjust = false;
                        }
                    }
                    // Widths are always written back because a recycled view may still carry
                    // averaged widths from an earlier row.
                    if(isAdjust){
                        holder.cellTextView.get(0).getLayoutParams().width = leftColWidth;
                        holder.rightBgView.getLayoutParams().width = rightColWidth;
                    }
                }
            }

            if (itemIndex < listItems.size()) {
                for (int i = 0; i < colCount; i++) {
                    // When the row's cell count differs from the column count, no cell is written
                    // and the reused view keeps its earlier text and colours.
                    if (item.getCellCount() != colCount)
                        break;
                    ListJniInterface.ListCell cell = item.getCell(i);
                    // Colours set on a cell take priority over the highlight colours, so such a
                    // cell does not change when its row is selected.
                    if(null != cell && cell.isUserSetColor()){
                        //用户设置了颜色
                        holder.cellTextView.get(i).setTextColor(cell.getTextColor());
                        if (i == colCount - 1){
                            // The last column paints both the container and its text so that the
                            // area around the arrow matches the cell.
                            holder.rightBgView.setBackgroundColor(cell.getBgColor());
                            holder.cellTextView.get(i).setBackgroundColor(cell.getBgColor());
                        } else
                            holder.cellTextView.get(i).setBackgroundColor(cell.getBgColor());
                    }else {
                        //用户未提供颜色则跟随系统
                        holder.cellTextView.get(i).setTextColor(selectHightight ? textHighlightColor : textDefaultColor);
                        if (i == colCount - 1) {
                            if (selectHightight) {
                                // Cleared rather than tinted so that the row-wide highlight
                                // background, set after this loop, shows through the cells.
                                holder.rightBgView.setBackground(null);
                                holder.cellTextView.get(i).setBackground(null);
                            } else {
                                holder.rightBgView.setBackgroundColor(bgDefaultColor);
                                holder.cellTextView.get(i).setBackgroundColor(bgDefaultColor);
                            }
                        } else {
                            if (selectHightight)
                                holder.cellTextView.get(i).setBackground(null);
                            else
                                holder.cellTextView.get(i).setBackgroundColor(bgDefaultColor);
                        }
                    }
                    //设置单元格文本
                    holder.cellTextView.get(i).setText(null != cell ? cell.getCellText() :  "");
                }

                // Visibility is compared before it is set so that an unchanged view is not updated
                // on every bind.
                if (item.isQuickEntranceEnable()) {  //根据快捷图标可见性显/隐
                    if (holder.imageButton.getVisibility() != View.VISIBLE)
                        holder.imageButton.setVisibility(View.VISIBLE);
                } else {
                    if (holder.imageButton.getVisibility() != View.GONE)
                        holder.imageButton.setVisibility(View.GONE);
                }
            }

            //2.显示item数据后/设置高亮
            if (item.getHeight() <= 0)    //整行高亮 ，放到最后，意味着覆盖以上的背景色设置
                view.setBackgroundResource(selectHightight ? R.color.diag_common_list_item_background_highlight_color : 0);

        } //然后是type为0的可选择行
        else {
            // Selectable rows show only one text cell, which fills the width next to the checkbox.
            ListItemSelectHolder holder;
            if (null == view) {
                view = inflater.inflate(R.layout.list_activity_select_item_view, null);
                holder = new ListItemSelectHolder();
                holder.listItemLayout = view.findViewById(R.id.listItemLayout);

                holder.rightBgView = new LinearLayout(context);
                holder.rightBgView.setOrientation(LinearLayout.HORIZONTAL);
                holder.rightBgView.setGravity(Gravity.CENTER);
                TextView textView = new TextView(context);
                textView.setPadding(AppUtils.getDimensionPx(R.dimen.diag_common_list_padding_left), AppUtils.dpToPxRounded(4), 0, AppUtils.dpToPxRounded(4));
                // Multi-line text with no suggestions, so long cell text wraps inside the row.
                textView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
                if (item.getHeight() > 0)
                    textView.setMinHeight(AppUtils.dpToPxRounded(item.getHeight()));
                else
                    textView.setMinHeight(AppUtils.getDimensionPx(R.dimen.diag_list_item_height_min));

                if (item.isCenterGravity())
                    textView.setGravity(Gravity.CENTER);
                else
                    textView.setGravity(Gravity.CENTER_VERTICAL);

                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSizeById(R.dimen.diag_list_item_text_size));

                textView.setBackgroundColor(bgDefaultColor);
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                textLayoutParams.weight = 1;
                holder.rightBgView.addView(textView, textLayoutParams);

                holder.selectCheckBox = new CheckBox(context);

                // Unfocusable, like the arrow button, so that the checkbox does not take focus
                // from the list row.
                holder.selectCheckBox.setFocusable(false);
                holder.selectCheckBox.setButtonDrawable(R.drawable.ecuinfor_selectbutton);
                holder.selectCheckBox.setFocusableInTouchMode(false);
                LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                checkBoxLayoutParams.rightMargin = AppUtils.dpToPxRounded(22);
                checkBoxLayoutParams.topMargin = AppUtils.dpToPxRounded(12);
                checkBoxLayoutParams.bottomMargin = AppUtils.dpToPxRounded(12);
                checkBoxLayoutParams.gravity = Gravity.CENTER;
                if (item.getHeight() > 0)
                    holder.selectCheckBox.setMinHeight(AppUtils.dpToPxRounded(item.getHeight()));
                else
                    holder.selectCheckBox.setMinHeight(AppUtils.getDimensionPx(R.dimen.diag_list_item_height_min));

                holder.rightBgView.addView(holder.selectCheckBox, checkBoxLayoutParams);

                LinearLayout.LayoutParams rightBgViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                holder.listItemLayout.addView(holder.rightBgView, rightBgViewParams);
                holder.addTextView(textView);
                //前面是选择框布局的初始化
                //后面是选择框的监听初始化
                holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        CheckBox checkBox = (CheckBox) compoundButton;
                        int pos = (int) getItemId((Integer) checkBox.getTag());
                        int position = (Integer) checkBox.getTag();
                        if (isChecked) {
                            if (selectIndex != pos) {
                                // checkBoxListener is called without a null check, so
                                // setCheckBoxListener has to be called before a user checks a box.
                                checkBoxListener.onChecked(checkBox, isChecked, position, pos);
                            }
                        } else {
                            if (selectIndex == pos) {
                                setSelectItemIndex(-1);
                            }
                        }
                    }
                });
                view.setTag(holder);
            } else {
                holder = (ListItemSelectHolder) view.getTag();
            }

            // The tag has to be set before setChecked below, because setChecked can fire the
            // change listener, which reads the tag to find its row.
            holder.selectCheckBox.setTag(position);
            holder.index = position;
            boolean selectHightight = (selectIndex == itemIndex);

            // Syncing the box from selectIndex does not call back into the listener: when the box
            // becomes checked, selectIndex already equals this row, and when it becomes unchecked,
            // selectIndex is already a different row.
            if (holder.selectCheckBox.isChecked() != selectHightight)
                holder.selectCheckBox.setChecked(selectHightight);    //选中设置

            if (item.isItemSelectCheckBoxVisible()) {        //根据选择框可见性显/隐
                if (holder.selectCheckBox.getVisibility() != View.VISIBLE)
                    holder.selectCheckBox.setVisibility(View.VISIBLE);
            } else {
                if (holder.selectCheckBox.getVisibility() != View.GONE)
                    holder.selectCheckBox.setVisibility(View.GONE);
            }
            // Only the first cell of a selectable row is read; any further cells are ignored.
            ListJniInterface.ListCell cell = item.getCell(0);
            if(null != cell && cell.isUserSetColor()){
                //用户设置颜色
                holder.cellTextView.get(0).setTextColor(cell.getTextColor());
                holder.rightBgView.setBackgroundColor(cell.getBgColor());
                holder.cellTextView.get(0).setBackgroundColor(cell.getBgColor());
            }else {
                //用户未提供颜色则跟随系统
                holder.cellTextView.get(0).setTextColor(selectHightight ? textHighlightColor : textDefaultColor);
                if (selectHightight) {
                    holder.rightBgView.setBackground(null);
                    holder.cellTextView.get(0).setBackground(null);
                } else {
                    holder.rightBgView.setBackgroundColor(bgDefaultColor);
                    holder.cellTextView.get(0).setBackgroundColor(bgDefaultColor);
                }
            }
            //设置单元格文本
            holder.cellTextView.get(0).setText(null != cell ? cell.getCellText() : "");

            // Runs after the cell colours so it applies to the whole row. Rows with a positive
            // custom height skip it and get no row-level highlight.
            if (item.getHeight() <= 0)   //整行高亮
                view.setBackgroundResource(selectHightight ? R.color.diag_common_list_item_background_highlight_color : 0);
        }

        return view;
    }

    /**
     * Replaces the rows in place; selectIndex and firstRowLock keep their values, so a kept index
     * now points at whichever row sits at that index in the new data.
     */
    public void dataChange(final ArrayList<ListJniInterface.ListItemRow> listItems) {
        this.listItems.clear();
        this.listItems.addAll(listItems);
        notifyDataSetChanged();
    }

    /**
     * View references for a non-selectable row, created once and kept in the row view's tag;
     * cellTextView is in column order.
     */
    private class ListItemHolder {
        private LinearLayout listItemLayout;
        private ArrayList<TextView> cellTextView;
        private LinearLayout rightBgView;
        private ImageButton imageButton;
        private CheckBox selectCheckBox;
        private int index;

        public void addTextView(TextView textView) {
            if (null == cellTextView)
                cellTextView = new ArrayList<>();
            cellTextView.add(textView);
        }
    }

    /**
     * View references for a selectable row, which has exactly one cell TextView at index 0.
     */
    private class ListItemSelectHolder {
        private LinearLayout listItemLayout;
        private ArrayList<TextView> cellTextView;
        private LinearLayout rightBgView;
        private CheckBox selectCheckBox;
        private int index;

        public void addTextView(TextView textView) {
            if (null == cellTextView)
                cellTextView = new ArrayList<>();
            cellTextView.add(textView);
        }
    }

    /**
     * Redraws only on a real change. selectIndex is a listItems index, so the highlight stays on
     * the same data row while the positions shift.
     */
    public void setFirstLock(boolean firstLock) {
        if (firstRowLock != firstLock) {
            firstRowLock = firstLock;
            notifyDataSetChanged();
        }
    }


    //item的选择高亮设置的数据激活
    public void setSelectItemIndex(int index) {
        // Takes a listItems index such as a getItemId result, or -1 to clear; an unchanged value
        // causes no redraw.
        if (selectIndex != index) {
            selectIndex = index;
            notifyDataSetChanged();
        }
    }

    /**
     * The adapter's context is cast to ListActivity here, so the adapter has to be created with
     * that activity as its context.
     */
    private void onclickImageButton(int position, long id) {
        ListActivity activity = (ListActivity) context;
        activity.onClickImageButton(position, id);
    }

    /**
     * position is the adapter position and id is the listItems index, which differ by one when
     * firstRowLock is set.
     */
    public interface CheckBoxListener {
        void onChecked(CheckBox checkBox, boolean isChecked, int position, int id);
    }

    private CheckBoxListener checkBoxListener;

    public void setCheckBoxListener(CheckBoxListener checkBoxListener){
        this.checkBoxListener =checkBoxListener;
    }
}
