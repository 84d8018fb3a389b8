/*
 * Adapts a list of rows for a ListView. Row 0 is a header whose cell texts become the "caption:"
 * labels, and rows 1 onward are the ones shown, so adapter position p maps to data index p + 1.
 * getItemViewType sorts each shown row into one of three layouts: a multi-column read-only row
 * with an arrow button in its last cell, a single-cell row with a check box, or a group heading.
 * getView builds or reuses the matching holder and then binds texts and colors. Selection is one
 * shared data index, selectId, which colors the selected row and checks its box;
 * setSelectItemIndex changes it and refreshes the list. New check-box checks go to
 * checkBoxListener, and arrow-button releases go to the hosting ListActivity.
 */
package com.zalrivo.mobvdt200.diagnose.ui.list;

import android.content.Context;
import android.graphics.Typeface;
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

public class MultiColListAdapterBak extends BaseAdapter {
    private static final String TAG = MultiColListAdapterBak.class.getSimpleName();

    /**
     * Own list filled from the caller's rows, with the header at index 0; dataChange refills this
     * same list rather than swapping in the caller's.
     */
    private ArrayList<ListJniInterface.ListItemRow> listItems = null;
    private LayoutInflater inflater = null;
    /**
     * Only its size is read, as the column count for the read-only and group layouts; the widths
     * themselves are not used in this adapter.
     */
    private ArrayList<Integer> colWidths;
    /**
     * Data index (adapter position + 1) of the selected row, or -1 when nothing is selected.
     */
    private int selectId = -1;
    /**
     * Header row whose cell texts give the captions; it is set only from a list of more than one
     * row and is otherwise left as it was.
     */
    private ListJniInterface.ListItemRow firstRowItem;
    /**
     * Resolved once in the constructor and reused on every bind.
     */
    private int textDefaultColor, bgDefaultColor, descTextDefaultColor, textHighlightColor,bgHighlightColor;
    private Context context;
    /**
     * The three values are 0, 1 and 2, matching getViewTypeCount, because ListView needs every
     * view type in the range 0 to count - 1.
     */
    private static final int ITEM_TYPE_CHECK_ENABLE = 0;
    private static final int ITEM_TYPE_CHECK_DISABLE = 1;
    private static final int ITEM_TYPE_GROUP = 2;

    public MultiColListAdapterBak(Context context, ArrayList<ListJniInterface.ListItemRow> listItems, ArrayList<Integer> cellWidth) {
        super();
        inflater = LayoutInflater.from(context);
        colWidths = new ArrayList<>();
        colWidths.addAll(cellWidth);
        this.listItems = new ArrayList<>();
        this.listItems.addAll(listItems);
        this.context = context;
        // With one row or none there is no data row to label, so firstRowItem stays null.
        if (null != listItems && listItems.size() > 1) {
            firstRowItem = listItems.get(0);
        }
        descTextDefaultColor = context.getResources().getColor(R.color.diag_common_list_item_desc_text_color);
        textDefaultColor = context.getResources().getColor(R.color.diag_common_list_item_text_color);
        bgDefaultColor = context.getResources().getColor(R.color.diag_common_list_item_background_color);
        textHighlightColor = context.getResources().getColor(R.color.diag_common_list_item_text_highlight_color);
        bgHighlightColor= context.getResources().getColor(R.color.diag_common_list_item_background_highlight_color);

    }

    @Override
    public int getCount() {
        // Row 0 is the header and is not shown, so three stored rows give a count of 2.
        return listItems.size() - 1;
    }

    @Override
    public ListJniInterface.ListItemRow getItem(int position) {
        // Skips the header: position 0 returns stored row 1.
        return (null == listItems) ? null : listItems.get((int) getItemId(position));

    }

    @Override
    public long getItemId(int position) {
        // The id is the data index in listItems, one past the adapter position; selectId,
        // onclickImageButton and the check box listener all work in this index.
        return position + 1;
    }

    /**
     * 重写该方法，3种type的布局
     * @param position
     * @return type 有三种CHECK_ENABLE、CHECK_DISABLE和GROUP
     */
    public int getItemViewType(int position) {
        // Reads the first, last and second-to-last cells, so every row needs at least two cells.
        // Example with four cells: texts "", "Engine", "", "" leave cells 0, 3 and 2 empty and
        // give ITEM_TYPE_GROUP; if cell 2 held "Idle" the row would fall through to the
        // select-enable check.
        int type = ITEM_TYPE_CHECK_ENABLE;
        ListJniInterface.ListItemRow itemRow = getItem(position);
        String cell0Text = itemRow.getCell(0).getCellText();
        String cellLastText = itemRow.getCell(itemRow.getCellCount()-1).getCellText();
        String cellsubLastText = itemRow.getCell(itemRow.getCellCount()-2).getCellText();
        if(TextUtils.isEmpty(cell0Text) && TextUtils.isEmpty(cellLastText) && TextUtils.isEmpty(cellsubLastText)){
            type = ITEM_TYPE_GROUP;
        } else if (!itemRow.isSelectEnable()) {
            type = ITEM_TYPE_CHECK_DISABLE;
        }
        return type;
    }

    /**
     * 返回所有的layout的数量
     */
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Builds the views for column i of a read-only row inside the given sub-layout: a caption
     * followed by the value. For the last column the value and the arrow button are wrapped in
     * holder.rightBgView. Each call appends exactly one caption and one value to the holder, so
     * calling it for i = 0, 1, 2 in order keeps list index i equal to column index i. Nothing at
     * all is built when firstRowItem is null.
     */
    public void addCellView(LinearLayout layout, ListItemHolder holder,ListJniInterface.ListItemRow itemRow, int i){
        if (null != firstRowItem) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setGravity(Gravity.TOP);
            TextView descTextView = new TextView(context);
            descTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            descTextView.setTextColor(descTextDefaultColor);
            descTextView.setBackgroundResource(R.color.common_white_color);
            descTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSizeById(R.dimen.diag_list_item_text_size));
            LinearLayout.LayoutParams descTvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            descTvLp.gravity = Gravity.TOP;
            item.addView(descTextView, descTvLp);
            holder.addDescTextView(descTextView);
            // The row passed in is the one that first creates the view, so its cell count decides
            // which column gets the arrow button.
            if(i==itemRow.getCellCount()-1){
                holder.rightBgView=new LinearLayout(context);
                holder.rightBgView.setOrientation(LinearLayout.HORIZONTAL);
                holder.rightBgView.setGravity(Gravity.CENTER_VERTICAL);
                TextView textView = new TextView(context);
                if (itemRow.isCenterGravity()) {
                    textView.setGravity(Gravity.CENTER);
                } else {
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSizeById(R.dimen.diag_list_item_text_size));
                textView.setBackgroundResource(R.color.common_white_color);
                // Zero width with weight 1 lets the value take whatever space is left beside the
                // button.
                LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvLp.weight = 1;
                descTvLp.gravity = Gravity.TOP;
                holder.rightBgView.addView(textView, tvLp);

                // Not focusable, so the button does not take focus away from the list row.
                holder.imageButton = new ImageButton(context);
                holder.imageButton.setFocusable(false);
                holder.imageButton.setBackgroundResource(0);
                holder.imageButton.setFocusableInTouchMode(false);
                holder.imageButton.setImageResource(R.drawable.selector_right_arror_back);
                // Returns true, so the button consumes every touch and no click listener runs.
                // Both release and cancel restore the normal icon, and only release reports the press.
                holder.imageButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                holder.imageButton.setImageResource(R.mipmap.right_arrow_pressed);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                holder.imageButton.setImageResource(R.mipmap.right_arrow);
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    // holder.index is the adapter position this view was last
                                    // bound to; getItemId turns it into the data index for the
                                    // second argument.
                                    onclickImageButton(holder.index,getItemId(holder.index));
                                }
                                break;
                        }
                        return true;
                    }
                });
                // 设置内边距
                int padding = AppUtils.dpToPxRounded(2);
                holder.imageButton.setPadding(padding, padding, padding, padding);
                LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imgLp.gravity = Gravity.TOP;
                holder.rightBgView.addView(holder.imageButton, imgLp);
                LinearLayout.LayoutParams lineaLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lineaLp.gravity = Gravity.TOP;
                item.addView(holder.rightBgView, lineaLp);
                // Registered after the caption, so both lists stay at the same index.
                holder.addTextView(textView);
            } else{
                TextView textView = new TextView(context);
                textView.setPadding(AppUtils.dpToPxRounded(2), AppUtils.dpToPxRounded(2), AppUtils.dpToPxRounded(2), AppUtils.dpToPxRounded(2));
                if (itemRow.isCenterGravity()) {
                    textView.setGravity(Gravity.CENTER);
                } else {
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                }
                // Column 0 uses the first-column text size in bold; every other column uses the
                // normal size.
                if(i>0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSizeById(R.dimen.diag_list_item_text_size));
                }else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSizeById(R.dimen.diag_list_item_text_size_first));
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                textView.setBackgroundResource(R.color.diag_common_list_item_text_color);
                LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvLp.gravity = Gravity.TOP;
                item.addView(textView, tvLp);
                holder.addTextView(textView);
            }
            // Both branches give weight 50, so the two cells sharing a sub-layout split its width
            // equally, and a lone last cell fills its whole sub-layout.
            LinearLayout.LayoutParams lineaLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            if(i%2==0) {
                lineaLp.weight = 50;
            } else{
                lineaLp.weight = 50;
            }

            lineaLp.gravity = Gravity.TOP;
            layout.addView(item, lineaLp);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For positions below getCount, dataIndex is always below listItems.size(), so row is
        // filled from the stored rows.
        int dataIndex = (int) getItemId(position);
        ListJniInterface.ListItemRow row=null;
        if (dataIndex < listItems.size()){
             row = getItem(position);
        }
        int type = getItemViewType(position);;

        if(type == ITEM_TYPE_CHECK_DISABLE){
            // The column count comes from colWidths, not from the row being bound.
            int cellCount = colWidths.size();
            ListItemHolder listItemHolder;
            // A recycled view is reused only when its tag is this layout's holder; otherwise a
            // fresh one is inflated.
            if (convertView == null || !(convertView.getTag() instanceof ListItemHolder)) {
                // The holder's structure is built once, from the row being bound at this moment,
                // and kept for every later row that reuses this view.
                convertView = inflater.inflate(R.layout.list_activity_item_view_mul_col_nocheck, null);
                listItemHolder = new ListItemHolder();
                listItemHolder.listItemLayout=convertView.findViewById(R.id.listItemLayout);
                // One horizontal sub-layout per pair of columns, per calSubLayoutCount.
                int layoutCount=calSubLayoutCount(cellCount);
                for (int i = 0; i < layoutCount; i++) {
                    LinearLayout subNumLayout = new LinearLayout(context);
                    subNumLayout.setOrientation(LinearLayout.HORIZONTAL);
                    subNumLayout.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    listItemHolder.listItemLayout.addView(subNumLayout, subLp);
                    listItemHolder.addSubLayout(subNumLayout);
                }
                // getSubLayout(i) returns sub-layout i / 2, so with five columns, cells 0–1, 2–3
                // and 4 land in sub-layouts 0, 1 and 2.
                for (int i = 0; i < cellCount; i++) {
                    LinearLayout subLayout=listItemHolder.getSubLayout(i);
                    if(subLayout!=null) {
                        addCellView(subLayout,listItemHolder,row,i);
                    }

                    }

                convertView.setTag(listItemHolder);
            }

            listItemHolder = (ListItemHolder) convertView.getTag();
            // Stored for the arrow button, which reports the position it was last bound to.
            listItemHolder.index = position;
            // selectId holds a data index, so it is compared with dataIndex and not with position.
            boolean selected = (selectId == dataIndex);
            if (dataIndex<listItems.size()) {
                for (int i = 0; i < cellCount; i++) {
                    // Texts and colors are written only when the row has exactly as many cells as
                    // there are columns; any other row leaves the reused views as they were.
                    if(row.getCellCount()==cellCount) {
                        ListJniInterface.ListCell listCell = row.getCell(i);
                        // A cell with its own colors puts them on the value. For the last column
                        // the background goes to rightBgView, which wraps both its value and the
                        // button. Captions still follow the selection.
                        if (listCell != null && listCell.isUserSetColor()) {
                            listItemHolder.cellTextView.get(i).setTextColor(listCell.getTextColor());
                            if(i==cellCount-1){
                                listItemHolder.rightBgView.setBackgroundColor(listCell.getBgColor());
                            }else{
                                listItemHolder.cellTextView.get(i).setBackgroundColor(listCell.getBgColor());
                            }
                            listItemHolder.descTextViewList.get(i).setTextColor(selected ? textHighlightColor : descTextDefaultColor);
                            if (selected) {
                                listItemHolder.descTextViewList.get(i).setBackground(null);
                            } else {
                                listItemHolder.descTextViewList.get(i).setBackgroundColor(bgDefaultColor);
                            }
                        } else {
                            // Without cell colors, value and caption colors follow the selection.
                            listItemHolder.setTextViewSelectState(listCell, i, selected);
                        }
                        listItemHolder.cellTextView.get(i).setText((null != listCell) ? listCell.getCellText() : "");
                        // The caption is the header's text for the same column plus a colon; a
                        // header cell "Speed" gives "Speed:".
                        listItemHolder.descTextViewList.get(i).setText(firstRowItem.getCell(i).getCellText() + ":");
                    }

                }
                // GONE also frees the button's space, so rows without quick entrance give that
                // room to the value.
                if (row.isQuickEntranceEnable()) {
                    if (listItemHolder.imageButton.getVisibility() != View.VISIBLE) {
                        listItemHolder.imageButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (listItemHolder.imageButton.getVisibility() != View.GONE) {
                        listItemHolder.imageButton.setVisibility(View.GONE);
                    }
                }
            }
            // Rows with their own height get no focus background. For other rows the selected one
            // gets the focus color, which shows through the cells that were cleared to a null
            // background.
            if(row.getHeight()<=0) {
                convertView.setBackgroundResource(selected ? R.color.list_item_bg_focus_color : 0);
            }
        }else if(type==ITEM_TYPE_CHECK_ENABLE){
            ListItemSelectHolder itemHolder;
            if (convertView == null || !(convertView.getTag() instanceof ListItemSelectHolder)) {
                convertView = inflater.inflate(R.layout.list_activity_select_item_view_mul_col, null);
                itemHolder = new ListItemSelectHolder();
                itemHolder.listItemLayout = convertView.findViewById(R.id.listItemLayout);
                itemHolder.rightBgView = new LinearLayout(context);
                itemHolder.rightBgView.setOrientation(LinearLayout.HORIZONTAL);
                itemHolder.rightBgView.setGravity(Gravity.CENTER);
                TextView descTextView=new TextView(context);
                descTextView.setPadding(0, AppUtils.dpToPxRounded(2), AppUtils.dpToPxRounded(0),AppUtils.dpToPxRounded(2));
                descTextView.setGravity(Gravity.CENTER);;
                descTextView.setText(firstRowItem.getCell(0).getCellText() + ":");
                descTextView.setTextColor(descTextDefaultColor);
                descTextView.setBackgroundResource(R.color.common_white_color);
                descTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSizeById(R.dimen.diag_list_item_desc_text_size));
                LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                itemHolder.rightBgView.addView(descTextView,tvLp);
                itemHolder.addDescTextView(descTextView);

                TextView textView = new TextView(context);
                textView.setPadding(AppUtils.dpToPxRounded(10), AppUtils.dpToPxRounded(4), 0,AppUtils.dpToPxRounded(4));
                textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                // Minimum heights come from the row that creates the view: its own height in dp
                // when positive, else the default minimum dimension.
                if(row.getHeight()>0){
                    textView.setMinHeight(AppUtils.dpToPxRounded(row.getHeight()));
                }else{
                    textView.setMinHeight(AppUtils.getDimensionPx(R.dimen.diag_list_item_height_min));
                }
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSizeById(R.dimen.diag_list_item_text_size));
                textView.setBackgroundResource(R.color.common_white_color);
                tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                itemHolder.rightBgView.addView(textView, tvLp);

                // Not focusable, for the same reason as the arrow button.
                itemHolder.selectCheckBox = new CheckBox(context);
                itemHolder.selectCheckBox.setFocusable(false);
                itemHolder.selectCheckBox.setButtonDrawable(R.drawable.ecuinfor_selectbutton);
                itemHolder.selectCheckBox.setFocusableInTouchMode(false);
                LinearLayout.LayoutParams cbLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cbLp.rightMargin = AppUtils.dpToPxRounded(22);
                cbLp.leftMargin = AppUtils.dpToPxRounded(22);
                cbLp.topMargin = AppUtils.dpToPxRounded(12);
                cbLp.bottomMargin = AppUtils.dpToPxRounded(12);
                cbLp.gravity = Gravity.CENTER;
                if(row.getHeight()>0){
                    itemHolder.selectCheckBox.setMinHeight(AppUtils.dpToPxRounded(row.getHeight()));
                }else{
                    itemHolder.selectCheckBox.setMinHeight(AppUtils.getDimensionPx(R.dimen.diag_list_item_height_min));
                }
                itemHolder.rightBgView.addView(itemHolder.selectCheckBox, cbLp);
                LinearLayout.LayoutParams itlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                itemHolder.listItemLayout.addView(itemHolder.rightBgView, itlp);
                itemHolder.addTextView(textView);

                // 给checkBox加监听器
                itemHolder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The tag is read on each change, because this view and its listener are
                        // shared by every row that reuses it. A new check of a row that is not
                        // already selected goes to checkBoxListener with both position and data
                        // index, and selectId is left unchanged there. Unchecking the selected row
                        // clears the selection through setSelectItemIndex(-1).
                        CheckBox cb = (CheckBox) buttonView;
                        int itemIndex = (int) getItemId((Integer) cb.getTag());
                        int position = (Integer) cb.getTag();
                        if (isChecked) {
                            if (selectId != itemIndex) {
                                // checkBoxListener has to be set before any check reaches this
                                // line.
                                checkBoxListener.onChecked(cb, isChecked, position, itemIndex);
                            }
                        } else {
                            if (selectId == itemIndex) {
                                setSelectItemIndex(-1);
                            }
                        }
                    }
                });
                convertView.setTag(itemHolder);
            }
            itemHolder = (ListItemSelectHolder) convertView.getTag();
            // The tag is set before setChecked below, because setChecked fires the listener, which
            // must see this row's position.
            itemHolder.selectCheckBox.setTag(position);
            itemHolder.index = position;
            // 根据状态来设置checkbox的选中与否
            boolean selected = (selectId == dataIndex);
            // The listener's guards keep this from calling back out: checking to match selectId
            // finds selectId already equal, and unchecking a non-selected row finds it different.
            if (itemHolder.selectCheckBox.isChecked() != selected) {
                itemHolder.selectCheckBox.setChecked(selected);
            }
            // The check box is shown or hidden per row, and changed only when it differs.
            if (row.isItemSelectCheckBoxVisible()) {
                if (itemHolder.selectCheckBox.getVisibility() != View.VISIBLE) {
                    itemHolder.selectCheckBox.setVisibility(View.VISIBLE);
                }
            } else {
                if (itemHolder.selectCheckBox.getVisibility() != View.GONE) {
                    itemHolder.selectCheckBox.setVisibility(View.GONE);
                }
            }

            // This layout shows only cell 0 of the row.
            ListJniInterface.ListCell listCell = row.getCell(0);
            // Cell colors go to the value and the whole rightBgView, leaving the caption colors as
            // last set; otherwise the value, rightBgView and caption all follow the selection.
            if (listCell != null && listCell.isUserSetColor()) {
                itemHolder.cellTextView.get(0).setTextColor(listCell.getTextColor());
                itemHolder.rightBgView.setBackgroundColor(listCell.getBgColor());
            } else {
                itemHolder.cellTextView.get(0).setTextColor(selected ? textHighlightColor : textDefaultColor);
                if (selected) {
                    itemHolder.rightBgView.setBackground(null);
                    itemHolder.cellTextView.get(0).setBackground(null);
                } else {
                    itemHolder.rightBgView.setBackgroundColor(bgDefaultColor);
                    itemHolder.cellTextView.get(0).setBackgroundColor(bgDefaultColor);
                }
                itemHolder.descTextViewList.get(0).setTextColor(selected ? textHighlightColor : descTextDefaultColor);
                if (selected) {
                    itemHolder.descTextViewList.get(0).setBackground(null);
                } else {
                    itemHolder.descTextViewList.get(0).setBackgroundColor(bgDefaultColor);
                }
            }
            itemHolder.cellTextView.get(0).setText((null != listCell) ? listCell.getCellText() : "");
            itemHolder.descTextViewList.get(0).setText(firstRowItem.getCell(0).getCellText() + ":");
            if (row.getHeight() <= 0) {
                convertView.setBackgroundResource(selected ? R.color.list_item_bg_focus_color : 0);
            }
        }else if (type==ITEM_TYPE_GROUP) {
            int cellCount = colWidths.size();
            ListItemGroupHolder listItemHolder;
            if (convertView == null || !(convertView.getTag() instanceof ListItemGroupHolder)) {
                convertView = inflater.inflate(R.layout.list_activity_item_view_multi_col_group, null);
                listItemHolder = new ListItemGroupHolder();
                listItemHolder.listItemLayout=convertView.findViewById(R.id.listItemLayout);
                listItemHolder.listItemLayout.setBackgroundResource(R.color.diag_common_list_group_background_color);
                listItemHolder.listItemLayout.setGravity(Gravity.TOP);
                // Counts the non-empty cells seen so far, starting at 0; the first non-empty cell
                // gets no visible caption.
                int notNullCellIndex=-1;
                for (int i = 0; i < cellCount; i++) {
                    // Reads every column of the creating row, so that row needs at least cellCount
                    // cells.
                    String cellContent=row.getCell(i).getCellText();
                    row.getNotNullCellCount();

                    // Five-column example: cells "", "Engine", "Idle", "", "" build an item for
                    // cell 1 with no caption and one for cell 2 captioned from header cell 2.
                    if (!TextUtils.isEmpty(cellContent)) {
                        notNullCellIndex++;
                        LinearLayout item = new LinearLayout(context);
                        item.setOrientation(LinearLayout.HORIZONTAL);
                        item.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                        item.setMinimumHeight(AppUtils.getDimensionPx(R.dimen.diag_common_list_group_item_height_min));
                        LinearLayout.LayoutParams lineaLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        listItemHolder.listItemLayout.addView(item, lineaLp);

                        // Second and later non-empty cells get a caption with a 10 dp left margin.
                        if(notNullCellIndex>0){
                            TextView descTextView = new TextView(context);
                            descTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                            descTextView.setTextColor(descTextDefaultColor);
                            descTextView.setBackgroundResource(R.color.diag_common_list_group_background_color);
                            descTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSizeById(R.dimen.diag_list_item_desc_text_size));
                            LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            tvLp.leftMargin=AppUtils.dpToPxRounded(10);
                            item.addView(descTextView, tvLp);
                            listItemHolder.addDescTextView(descTextView);
                        }else{
                            // This unattached placeholder keeps descTextViewList indexed by
                            // column.
                            listItemHolder.addDescTextView(new TextView(context));
                        }


                        TextView textView = new TextView(context);
                        textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSizeById(R.dimen.diag_list_item_text_size));
                        textView.setBackgroundResource(R.color.diag_common_list_group_background_color);
                        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The first value sits 2 dp from the edge; later values follow their
                        // caption directly.
                        if(notNullCellIndex!=0) {
                            tvLp.leftMargin = 0;

                        }else{
                            tvLp.leftMargin = AppUtils.dpToPxRounded(2);
                        }
                        item.addView(textView,tvLp);
                        listItemHolder.addTextView(textView);
                    }else{
                        // Empty cells get unattached placeholders in both lists so that later
                        // indexes still match column indexes.
                        listItemHolder.addTextView(new TextView(context));
                        listItemHolder.addDescTextView(new TextView(context));
                    }


                }

                convertView.setTag(listItemHolder);
            }
            listItemHolder = (ListItemGroupHolder) convertView.getTag();
            // Only non-empty cells of the current row are written. Text set on a placeholder is
            // not displayed, so a reused view shows only the columns that were laid out for the
            // row that created it.
            if (dataIndex<listItems.size()) {
                for (int i = 0; i < cellCount && row.getCellCount() == cellCount; i++) {
                    ListJniInterface.ListCell listCell = row.getCell(i);
                    if(!TextUtils.isEmpty(listCell.getCellText())){
                        listItemHolder.cellTextView.get(i).setText((null != listCell) ? listCell.getCellText() : "");
                        listItemHolder.descTextViewList.get(i).setText(firstRowItem.getCell(i).getCellText() + ":");
                    }

                }
            }
        }


        return convertView;
    }

    /**
     * Rounds half the column count up: 4 gives 2, 5 gives 3 and 0 gives 0.
     */
    private int calSubLayoutCount(int cellCount){
        return (cellCount%2==0)?(cellCount/2):(cellCount/2+1);
    }

    /**
     * Replaces the rows in place and refreshes the list. A new list of one row or none keeps the
     * previous header, and selectId is left as it was.
     */
    public void dataChange(ArrayList<ListJniInterface.ListItemRow> listItems) {
        this.listItems.clear();
        if (null != listItems && listItems.size() > 1) {
            firstRowItem = listItems.get(0);
        }
        this.listItems.addAll(listItems);

        notifyDataSetChanged();
    }

    public void setFirstLock(boolean isLock) {

    }

    /**
     * index is a data index (position + 1), or -1 for none; the list is refreshed only when the
     * value actually changes.
     */
    public void setSelectItemIndex(int index) {
        if (selectId != index) {
            selectId = index;
            notifyDataSetChanged();
        }
    }

    /**
     * Casts the adapter's Context to ListActivity, so this adapter must be created with one; any
     * other Context throws ClassCastException here.
     */
    private void onclickImageButton(int index,long itemIndex){
        ((ListActivity)context).onClickImageButton(index,itemIndex);
    }

    /**
     * Views of one read-only row. cellTextView and descTextViewList are indexed by column, and
     * rightBgView holds the last column's value and arrow button.
     */
    private class ListItemHolder {
        private LinearLayout listItemLayout,rightBgView;
        private ArrayList<TextView> cellTextView;
        private ArrayList<TextView> descTextViewList;
        private ImageButton imageButton;
        private ArrayList<LinearLayout> subLinearLayoutList;
        /**
         * Adapter position this view was last bound to.
         */
        private int index;


        public void addTextView(TextView tv) {
            if (null == cellTextView) {
                cellTextView = new ArrayList<>();
            }
            cellTextView.add(tv);
        }

        /**
         * A selected cell gets a null background, so the row's focus color shows through it; an
         * unselected cell gets the default background color. The caption follows the same rule.
         */
        public void setTextViewSelectState(ListJniInterface.ListCell listCell, int index, boolean selected) {
            cellTextView.get(index).setTextColor(selected ? textHighlightColor : textDefaultColor);
            // 最后一列的文本位于rightBgView中
            if (index == cellTextView.size() - 1) {
                if (selected) {
                    rightBgView.setBackground(null);
                    cellTextView.get(index).setBackground(null);
                } else {
                    rightBgView.setBackgroundColor(bgDefaultColor);
                    cellTextView.get(index).setBackgroundColor(bgDefaultColor);
                }
            } else {
                if (selected) {
                    cellTextView.get(index).setBackground(null);
                } else {
                    cellTextView.get(index).setBackgroundColor(bgDefaultColor);
                }
            }
            descTextViewList.get(index).setTextColor(selected ? textHighlightColor : descTextDefaultColor);
            if (selected) {
                descTextViewList.get(index).setBackground(null);
            } else {
                descTextViewList.get(index).setBackgroundColor(bgDefaultColor);
            }
        }


        public void addDescTextView(TextView tv) {
            if (null == descTextViewList) {
                descTextViewList = new ArrayList<>();
            }
            descTextViewList.add(tv);
        }

        public void addSubLayout(LinearLayout subLayout) {
            if (null == subLinearLayoutList) {
                subLinearLayoutList = new ArrayList<>();
            }
            subLinearLayoutList.add(subLayout);
        }

        /**
         * Returns sub-layout index / 2, or null when none has been added yet or when that pair
         * lies past the end of the list.
         */
        public LinearLayout getSubLayout(int index) {
            LinearLayout subLayout = null;
            int subLayoutIndex = 0;
            if (null == subLinearLayoutList) {
                subLinearLayoutList = new ArrayList<>();
            } else {
                subLayoutIndex = index / 2;
                if (subLayoutIndex < subLinearLayoutList.size()) {
                    subLayout = subLinearLayoutList.get(subLayoutIndex);
                }
            }
            return subLayout;
        }
    }

    /**
     * Views of a group row; both lists hold one entry per column, including unattached
     * placeholders for empty cells.
     */
    private class ListItemGroupHolder {
        private LinearLayout listItemLayout;
        private ArrayList<TextView> cellTextView;
        private ArrayList<TextView> descTextViewList;

        public void addTextView(TextView tv) {
            if (null == cellTextView) {
                cellTextView = new ArrayList<>();
            }
            cellTextView.add(tv);
        }

        public void addDescTextView(TextView tv) {
            if (null == descTextViewList) {
                descTextViewList = new ArrayList<>();
            }
            descTextViewList.add(tv);
        }


    }

    /**
     * Views of the check box layout; only index 0 of each list is ever filled or read.
     */
    private class ListItemSelectHolder {
        private LinearLayout listItemLayout,rightBgView;
        private ArrayList<TextView> cellTextView;
        private ArrayList<TextView> descTextViewList;
        private CheckBox selectCheckBox;
        /**
         * Adapter position last bound; the check box tag carries the same value for the listener.
         */
        private int index;

        public void addTextView(TextView tv) {
            if (null == cellTextView) {
                cellTextView = new ArrayList<>();
            }
            cellTextView.add(tv);
        }

        public void addDescTextView(TextView tv) {
            if (null == descTextViewList) {
                descTextViewList = new ArrayList<>();
            }
            descTextViewList.add(tv);
        }


    }

    /**
     * Receives new checks from check-box rows; no null check is made before it is called.
     */
    private ListActivityAdapter.CheckBoxListener checkBoxListener;

    public void setCheckBoxListener(ListActivityAdapter.CheckBoxListener checkBoxListener) {
        this.checkBoxListener = checkBoxListener;
    }
}
