/*
 * Adapts rows from ListJniInterface into a multi-column Android list, where entry 0 of the row
 * list is a header whose cell texts become labels for the data rows. Each row gets one of three
 * view types: a group row, a row with a check box, or a plain row with an optional arrow button.
 * Each type is built once with its own holder class, stored as the view tag, and rebound on reuse.
 * One shared selectId marks the highlighted row. Check-box changes go out through the
 * CheckBoxListener, and arrow clicks go to the hosting ListActivity.
 */
package com.zalrivo.mobvdt200.diagnose.ui.list;

import static com.zalrivo.mobvdt200.utils.AppUtils.dpToPxRounded;
import static com.zalrivo.mobvdt200.utils.AppUtils.getDimensionPixelSizeById;
import static com.zalrivo.mobvdt200.utils.AppUtils.getDimensionPx;

import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.list.ListActivityAdapter.CheckBoxListener;
import com.zalrivo.mobvdt200.diagnose.ui.list.ListJniInterface.ListCell;
import com.zalrivo.mobvdt200.diagnose.ui.list.ListJniInterface.ListItemRow;

import java.util.ArrayList;

public class MultiColListAdapter extends BaseAdapter {
	private static final String TAG = MultiColListAdapter.class.getSimpleName();
	private Context context;
	/**
	 * Private copy of the rows; index 0 is the header, so adapter position p shows listItems entry
	 * p + 1.
	 */
	private ArrayList<ListItemRow> listItems = null;
	/**
	 * Highlighted row as a listItems index (adapter position + 1), or -1 when no row is selected;
	 * compared in getView against getItemId(position).
	 */
	private int selectId = -1;
	
	private int descTextDefaultColor;
	private int textDefaultColor;
	private int bgDefaultColor;
	
	private int textHighlightColor;
	private int bgHighlightColor;
	
	private LayoutInflater inflater = null;
	/**
	 * Private copy of the column widths; the shown code uses only its size, as the number of
	 * columns to lay out per plain or group row.
	 */
	private ArrayList<Integer> colWidths;
	
	private static final int ITEM_TYPE_CHECK_ENABLE = 0x00;
	private static final int ITEM_TYPE_CHECK_DISABLE = 0x01;
	private static final int ITEM_TYPE_GROUP = 0x02;
	
	/**
	 * Html prefixes for header labels in plain rows: a grey label normally and a white one on a
	 * selected row, each closed by textFormatEnd.
	 */
	private String textFormatBegin = "<font color=\"#a0a0a0\" size='" + 20 + "'>";
	private String textFormatBeginHight = "<font color=\"#ffffff\" size='" + 20 + "'>";
	private String textFormatEnd = "</font> ";
	/**
	 * Header row whose cell i supplies the label for column i; getView and addCellView read it
	 * without a further null check.
	 */
	private ListItemRow firstRowItem;
	
	private CheckBoxListener checkBoxListener;
	
	/**
	 * Copies both lists into new ArrayLists, so later changes to the caller's lists do not reach
	 * the adapter until dataChange is called.
	 */
	public MultiColListAdapter(Context context,ArrayList<ListItemRow> listItems,ArrayList<Integer> colWidths) {
		this.inflater = LayoutInflater.from(context);
		this.colWidths = new ArrayList<Integer>();
		this.colWidths.addAll(colWidths);
		this.listItems = new ArrayList<ListItemRow>();
		this.listItems.addAll(listItems);
		this.context = context;
		// The header is taken only when there is at least one data row after it; otherwise
		// firstRowItem stays null and addCellView adds no cell views.
		if(listItems !=null && listItems.size() > 1){
			firstRowItem = listItems.get(0);
		}
		
		// Colours are resolved once here and reused on every bind, so resource lookups are kept
		// off the scrolling path.
		descTextDefaultColor = context.getResources().getColor(R.color.diag_common_list_item_desc_text_color);
		textDefaultColor = context.getResources().getColor(R.color.diag_common_list_item_text_color);
		bgDefaultColor = context.getResources().getColor(R.color.diag_common_list_item_background_color);
		textHighlightColor = context.getResources().getColor(R.color.diag_common_list_item_text_highlight_color);
		bgHighlightColor = context.getResources().getColor(R.color.diag_common_list_item_background_highlight_color);
	}

	@Override
	public int getCount() {
		return  listItems.size() - 1;  //the first row is the headline
	}

	@Override
	public ListItemRow getItem(int position) {
		if (listItems == null) {
			return null;
		}
		// Skips the header: position 0 returns listItems.get(1).
		return listItems.get((int)getItemId(position));
	}

	@Override
	public long getItemId(int position) {
		// Position 0 maps to id 1, which is both the listItems index used by getItem and the value
		// compared with selectId.
		return position +1;
	}
	
	/**
	 * Views of one plain row: one sub-layout per column, one TextView per column at the same
	 * index, and the arrow button in the last column, whose enclosing layout is kept as
	 * rightBgView.
	 */
	private class ListItemHolder{
		private LinearLayout listItemLayout;
		private LinearLayout rightBgView;
		private ArrayList<TextView> cellTextView;
		private ImageButton imageButton;
		private int index;
		private ArrayList<LinearLayout> subLinearLayoutList;
		
		public void addTextView(TextView v){
			if(cellTextView == null){
				cellTextView = new ArrayList<TextView>();
			}
			cellTextView.add(v);
		}
		
		/**
		 * On selection the text turns highlight-coloured and the background is cleared so the
		 * row's focus colour shows through; unselected cells get the default background. The last
		 * column also clears or paints rightBgView, which holds the text and the arrow.
		 */
		public void setTextViewSelectState(ListCell cell,int pos,boolean isSelected){
			cellTextView.get(pos).setTextColor(isSelected ? textHighlightColor : textDefaultColor);
			if (pos == colWidths.size() - 1) {
				if (isSelected) {
					rightBgView.setBackground(null);
					cellTextView.get(pos).setBackground(null);
				} else {
					rightBgView.setBackgroundColor(bgDefaultColor);
					cellTextView.get(pos).setBackgroundColor(bgDefaultColor);
				}
			} else {
				if (isSelected) {
					cellTextView.get(pos).setBackground(null);
				} else {
					cellTextView.get(pos).setBackgroundColor(bgDefaultColor);
				}
			}
		}
		
		public void addSubLayout(LinearLayout subLinear) {
			if(subLinearLayoutList == null){
				subLinearLayoutList = new ArrayList<LinearLayout>();
			}
			
			subLinearLayoutList.add(subLinear);
		}
		
		/**
		 * Returns the sub-layout for a column index, or null when that index was never added;
		 * getView skips null results.
		 */
		public LinearLayout getSubLayout(int count, int position) {
			LinearLayout subLinearLayout = null;
			
			if(subLinearLayoutList == null){
				subLinearLayoutList = new ArrayList<LinearLayout>();
			}else{
				if (position < subLinearLayoutList.size()) {
					subLinearLayout = subLinearLayoutList.get(position);
				}
			}
			return subLinearLayout;
		}
	}
	
	/**
	 * Views of a check-box row: one header label, one value TextView and the CheckBox, all inside
	 * rightBgView; index holds the last bound position.
	 */
	private class ListItemSelectHolder{
		private LinearLayout listItemLayout;
		private LinearLayout rightBgView;
		private CheckBox selectCheckBox;
		private ArrayList<TextView> cellTextView;
		private ArrayList<TextView> descTextViewList;
		
		private int index;
		
		public void addTextView(TextView v){
			if(cellTextView == null){
				cellTextView = new ArrayList<TextView>();
			}
			cellTextView.add(v);
		}
		
		public void addDescTextView(TextView v){
			if(descTextViewList == null){
				descTextViewList = new ArrayList<TextView>();
			}
			descTextViewList.add(v);
		}
	}
	
	/**
	 * Views of a group row; both lists hold one entry per column, including detached placeholders
	 * for empty cells, so index j always matches column j.
	 */
	private class ListItemGroupHolder{
		private LinearLayout listItemLayout;
		private ArrayList<TextView> cellTextView;
		private ArrayList<TextView> descTextViewList;
	
		
		public void addTextView(TextView v){
			if(cellTextView == null){
				cellTextView = new ArrayList<TextView>();
			}
			cellTextView.add(v);
		}
		
		public void addDescTextView(TextView v){
			if(descTextViewList == null){
				descTextViewList = new ArrayList<TextView>();
			}
			descTextViewList.add(v);
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		ListItemRow rowInfo = getItem(position);
		boolean isGroupType = isGroupType( position);
		int ret = ITEM_TYPE_CHECK_DISABLE;
		if (isGroupType) {
			ret = ITEM_TYPE_GROUP;
		} else {
			ret = rowInfo.isSelectEnable() ? ITEM_TYPE_CHECK_ENABLE : ITEM_TYPE_CHECK_DISABLE;
		}
		return ret;
	}

	/**
	 * Which cell decides the group status depends on the cell count: cell 1 for 5 cells, cell 2
	 * for 6 or 7, cell 3 for 8. For example, an 8-cell row with empty cell 3 is a group row. Any
	 * other count is never a group row.
	 */
	private boolean isGroupType(int position) {
		ListItemRow rowInfo = getItem(position);
		boolean isGroupType = false;
		if (rowInfo.getCellCount() == 5) {
			isGroupType = TextUtils.isEmpty(rowInfo.getCell(1).getCellText());
		} else if (rowInfo.getCellCount() == 6) {
			isGroupType = TextUtils.isEmpty(rowInfo.getCell(2).getCellText());
		} else if (rowInfo.getCellCount() == 7) {
			isGroupType = TextUtils.isEmpty(rowInfo.getCell(2).getCellText());
		} else if (rowInfo.getCellCount() == 8) {
			isGroupType = TextUtils.isEmpty(rowInfo.getCell(3).getCellText());
		}
		return isGroupType;
	}
	@Override
	public int getViewTypeCount() {
		// Must cover all three ITEM_TYPE constants so that ListView recycles each layout only for
		// rows of its own type.
		return 3;
	}
	
	/**
	 * Fills one column's sub-layout with a TextView and registers it in the holder, so
	 * cellTextView index equals the column index. Only the last column (position == colCount - 1)
	 * also gets the arrow button and becomes rightBgView.
	 */
	public void addCellView(int count,LinearLayout subLinearLayout,ListItemHolder holder,ListItemRow rowInfo,int position) {
		if(firstRowItem == null){
			return ;
		}
		subLinearLayout.setPadding(dpToPxRounded(10), 0, dpToPxRounded(10), 0);;
		int colCount = colWidths.size();
		// Here the text is weighted 1 with width 0, so it takes the remaining width and the arrow
		// keeps its natural size at the right edge.
		if (position == colCount - 1) {
			holder.rightBgView = subLinearLayout;
			holder.rightBgView.setOrientation(LinearLayout.HORIZONTAL);
			holder.rightBgView.setGravity(Gravity.CENTER_VERTICAL);

			TextView cellTextView = new TextView(context);
			cellTextView.setPadding(dpToPxRounded(2), dpToPxRounded(2), dpToPxRounded(2), dpToPxRounded(2));
			cellTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSizeById(R.dimen.diag_list_item_text_size));
			cellTextView.setBackgroundResource(R.color.common_white_color);;
			
			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			textLayoutParams.weight = 1;
			textLayoutParams.gravity = Gravity.TOP;
			holder.rightBgView.addView(cellTextView, textLayoutParams);
			
			holder.imageButton = new ImageButton(context);
			holder.imageButton.setFocusable(false);
			holder.imageButton.setBackgroundResource(0);
			holder.imageButton.setFocusableInTouchMode(false);
			holder.imageButton.setImageResource(R.drawable.selector_right_arror_back);
			holder.imageButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads holder.index when clicked rather than when built, so a recycled view
					// reports the position it is currently bound to; the row id sent is position +
					// 1.
					onclickImageButton(holder.index,getItemId(holder.index));
				}
			});
			holder.imageButton.setPadding(dpToPxRounded(2), dpToPxRounded(2), dpToPxRounded(2), dpToPxRounded(2));
			LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			myParams.gravity = Gravity.TOP;
			holder.rightBgView.addView(holder.imageButton, myParams);
			holder.addTextView(cellTextView);
		} else {
			TextView cellTextView = new TextView(context);
			cellTextView.setPadding(dpToPxRounded(2), dpToPxRounded(2), dpToPxRounded(2), dpToPxRounded(2));
			cellTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSizeById(R.dimen.diag_list_item_text_size));
			cellTextView.setBackgroundResource(R.color.diag_common_list_item_text_color);
			
			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textLayoutParams.gravity = Gravity.TOP;
			subLinearLayout.addView(cellTextView,textLayoutParams);
			holder.addTextView(cellTextView);
		}		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each view type keeps its own holder; a convertView whose tag belongs to another holder
		// class is replaced by a freshly inflated layout.
		ListItemRow rowInfo = null;
		ListItemHolder holder = null;
		ListItemSelectHolder selectHolder = null;
		ListItemGroupHolder groupHolder = null;
		int id = (int)getItemId(position);
		boolean selected = false;
		
		// rowInfo stays null when the id is past the end of listItems.
		if(id < listItems.size()) {
			rowInfo = getItem(position);
		}
		int count = 0;
		
		int type = getItemViewType(position);
		if(type == ITEM_TYPE_CHECK_DISABLE){   //not select item
			count = colWidths.size();
			// Builds in two passes: first all column sub-layouts are attached and recorded, then
			// each is filled by addCellView, which looks at the column index to decide whether the
			// arrow button goes in.
			if (convertView == null || !(convertView.getTag() instanceof ListItemHolder)) {
				convertView = inflater.inflate(R.layout.list_activity_item_view_mul_col_nocheck, null);
				holder = new ListItemHolder();
				holder.listItemLayout = convertView.findViewById(R.id.listItemLayout);
				for(int i =0;i<count;i++){
					LinearLayout subLinearLayout = new LinearLayout(context);
					subLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
					subLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
					
					LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					
					holder.listItemLayout.addView(subLinearLayout, linearLayoutParams);
					holder.addSubLayout(subLinearLayout);
				}
				for (int i = 0; i < count; i++) {
					LinearLayout subLinearLayout = holder.getSubLayout(count,i);
					if (subLinearLayout != null) {
						addCellView(count,subLinearLayout,holder,rowInfo,i);
					}
				}
				
				convertView.setTag(holder);
			} else {
				holder = (ListItemHolder) convertView.getTag();
			}
			// Updated on every bind, including reuse, because the arrow click listener reads it.
			holder.index = position;
			selected = selectId == id;
			if (id < listItems.size()) {
				// Texts are written only when the row has at least as many cells as there are
				// columns; a shorter row keeps whatever text the reused view last showed.
				for (int i = 0; (i < count) && rowInfo.getCellCount() >= count; ++i) {
					ListCell cellInfo = rowInfo.getCell(i);
					holder.setTextViewSelectState(cellInfo, i, selected);
					String labelFormat = selected ? textFormatBeginHight : textFormatBegin;
					// Columns whose header text is empty get no text at all. Otherwise the cell
					// becomes "Header: value", e.g. header "Speed" and value "40" give the grey
					// label "Speed: " followed by 40.
					if(!TextUtils.isEmpty(firstRowItem.getCell(i).getCellText())){
						String cellHtml = labelFormat+firstRowItem.getCell(i).getCellText()+": "+textFormatEnd;
						if(cellInfo != null){
							cellHtml +=cellInfo.getCellText();
						}
						holder.cellTextView.get(i).setText(Html.fromHtml(cellHtml));
					}
				}
				
				// Visibility is changed only when it differs, so rebinding an unchanged row does
				// not request a layout pass.
				if (rowInfo.isQuickEntranceEnable()) {
					if (holder.imageButton.getVisibility() != View.VISIBLE) {
						holder.imageButton.setVisibility(View.VISIBLE);
					}
				} else {
					if (holder.imageButton.getVisibility() != View.GONE) {
						holder.imageButton.setVisibility(View.GONE);
					}
				}
			}
			// Only rows without an explicit height get the focus colour behind a selected row or a
			// cleared background; rows with a height keep their background.
			if(rowInfo.getHeight() <= 0){
				convertView.setBackgroundResource(selected ? R.color.list_item_bg_focus_color : 0);
			}
		}else if(type == ITEM_TYPE_CHECK_ENABLE) {
			// Check rows show only cell 0, labelled with header cell 0, plus a check box; the
			// column count is not used here.
			if (convertView == null || !(convertView.getTag() instanceof ListItemSelectHolder)) {
				convertView = inflater.inflate(R.layout.list_activity_select_item_view_mul_col, null);
				selectHolder = new ListItemSelectHolder();
				selectHolder.listItemLayout = convertView.findViewById(R.id.listItemLayout);
				//--------------------desc textview------------start--------------
				selectHolder.rightBgView = new LinearLayout(context);
				selectHolder.rightBgView.setOrientation(LinearLayout.HORIZONTAL);
				selectHolder.rightBgView.setGravity(Gravity.CENTER);
				
				TextView descTv = new TextView(context);
				descTv.setPadding(0, dpToPxRounded(2), dpToPxRounded(0), dpToPxRounded(2));
				descTv.setGravity(Gravity.CENTER);
				descTv.setText(firstRowItem.getCell(0).getCellText()+":");
				descTv.setTextColor(descTextDefaultColor);
				descTv.setBackgroundResource(R.color.common_white_color);
				descTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSizeById(R.dimen.diag_list_item_desc_text_size));
				
				LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				selectHolder.rightBgView.addView(descTv, descParams);
				
			    selectHolder.addDescTextView(descTv);
			    //--------------------desc textview------------end--------------
				LinearLayout.LayoutParams textParams;
				TextView cellTextView = new TextView(context);
				cellTextView.setPadding(dpToPxRounded(10), dpToPxRounded(4), 0, dpToPxRounded(4));
				
				cellTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				// Minimum height comes from the row's own height in dp when positive, otherwise
				// from the list item dimension; it is fixed when the holder is built and not
				// reapplied on reuse.
				if(rowInfo.getHeight() > 0){
					cellTextView.setMinHeight(dpToPxRounded(rowInfo.getHeight()));
				}else{
					cellTextView.setMinHeight(getDimensionPx(R.dimen.diag_list_item_height_min));
				}
				cellTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				cellTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSizeById(R.dimen.diag_list_item_text_size));
				cellTextView.setBackgroundResource(R.color.common_white_color);
				
				textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				selectHolder.rightBgView.addView(cellTextView, textParams);
				
				selectHolder.selectCheckBox = new CheckBox(context);
				selectHolder.selectCheckBox.setFocusable(false);
				selectHolder.selectCheckBox.setButtonDrawable(R.drawable.ecuinfor_selectbutton);
				selectHolder.selectCheckBox.setFocusableInTouchMode(false);
				
				LinearLayout.LayoutParams checkboxParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				checkboxParams.rightMargin = dpToPxRounded(22);
				checkboxParams.leftMargin = dpToPxRounded(22);
				checkboxParams.topMargin = dpToPxRounded(12);
				checkboxParams.bottomMargin = dpToPxRounded(12);
				checkboxParams.gravity = Gravity.CENTER;
				if(rowInfo.getHeight() > 0){
					selectHolder.selectCheckBox.setMinHeight(dpToPxRounded(rowInfo.getHeight()));
				}else{
					selectHolder.selectCheckBox.setMinHeight(getDimensionPx(R.dimen.diag_list_item_height_min));
				}
				selectHolder.rightBgView.addView(selectHolder.selectCheckBox,checkboxParams);
				
				LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	            selectHolder.listItemLayout.addView(selectHolder.rightBgView, rightParams);
				
				selectHolder.addTextView(cellTextView);
				// The tag holds the adapter position; the listener turns it back into a row id
				// (position + 1). Checking a row that is not already selected is reported to
				// checkBoxListener, while unchecking the selected row clears selectId through
				// setSelectItemIndex(-1).
				selectHolder.selectCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						CheckBox checkBox = (CheckBox) buttonView;
						int rowId = (int)getItemId(((Integer)checkBox.getTag()));
						int index = ((Integer)checkBox.getTag()).intValue();
						if (isChecked) {
							if(selectId != rowId){
								checkBoxListener.onChecked(checkBox, isChecked, index, rowId);
							}
						}else{
							if(selectId == rowId){
								setSelectItemIndex(-1);
							}
						}
						
					}
				});
				convertView.setTag(selectHolder);
			} else {
				selectHolder = (ListItemSelectHolder) convertView.getTag();
			}
			
			// The tag must be updated before setChecked below, because setChecked fires the
			// listener, which reads the tag to find the row.
			selectHolder.selectCheckBox.setTag(Integer.valueOf(position));
			selectHolder.index = position;
			selected = selectId == id;
			// Setting the box only when it differs, to match selectId, means the listener sees
			// either selectId == rowId when checking or selectId != rowId when unchecking, so a
			// bind never reports a new selection or clears the current one.
			if(selectHolder.selectCheckBox.isChecked() != selected){
				selectHolder.selectCheckBox.setChecked(selected);
			}
			if (rowInfo.isItemSelectCheckBoxVisible()) {
				if (selectHolder.selectCheckBox.getVisibility() != View.VISIBLE) {
					selectHolder.selectCheckBox.setVisibility(View.VISIBLE);
				}
			} else {
				if (selectHolder.selectCheckBox.getVisibility() != View.GONE) {
					selectHolder.selectCheckBox.setVisibility(View.GONE);
				}
			}
			// Only cell 0 is shown; a null cell gives empty text.
			ListCell cellInfo = rowInfo.getCell(0);
			int cnt = 0;
			selectHolder.cellTextView.get(cnt).setTextColor(selected ? textHighlightColor : textDefaultColor);
			if(selected){
				selectHolder.rightBgView.setBackground(null);
				selectHolder.cellTextView.get(cnt).setBackground(null);
			}else{
				selectHolder.rightBgView.setBackgroundColor(bgDefaultColor);
				selectHolder.cellTextView.get(cnt).setBackgroundColor(bgDefaultColor);
			}
			
			selectHolder.descTextViewList.get(cnt).setTextColor(selected ? textHighlightColor : descTextDefaultColor);
			if(selected){
				selectHolder.descTextViewList.get(cnt).setBackground(null);
			}else{
				selectHolder.descTextViewList.get(cnt).setBackgroundColor(bgDefaultColor);
			}
			
			selectHolder.cellTextView.get(cnt).setText(cellInfo != null ? cellInfo.getCellText() : "");
			selectHolder.descTextViewList.get(cnt).setText(firstRowItem.getCell(cnt).getCellText()+":");
			if(rowInfo.getHeight() <= 0){
				convertView.setBackgroundResource(selected ? R.color.list_item_bg_focus_color : 0);
			}
		}else if(type == ITEM_TYPE_GROUP){
			count = colWidths.size();
			// A cached group view is reused only when groupHolderMatches confirms its attached
			// cells line up with this row's non-empty cells; otherwise the layout is rebuilt,
			// because the number of sub-layouts depends on which cells are empty.
			if (convertView == null || !(convertView.getTag() instanceof ListItemGroupHolder)
					|| !groupHolderMatches((ListItemGroupHolder) convertView.getTag(), rowInfo, count)) {
				convertView = inflater.inflate(R.layout.list_activity_item_view_multi_col_group, null);
				groupHolder = new ListItemGroupHolder();
				groupHolder.listItemLayout = convertView.findViewById(R.id.listItemLayout);
				groupHolder.listItemLayout.setBackgroundResource(R.color.diag_common_list_group_background_color);
				groupHolder.listItemLayout.setGravity(Gravity.TOP);
				// g counts non-empty cells seen so far, so it is the index of the next sub-layout
				// child in listItemLayout.
				int g = -1;
				for(int j =0;j<count;j++){
					String groupNameStr = rowInfo.getCell(j).getCellText();
					rowInfo.getNotNullCellCount();
					// Empty cells get detached placeholder views, so cellTextView and
					// descTextViewList stay indexed by column while only non-empty cells reach the
					// screen.
					if(TextUtils.isEmpty(groupNameStr)){
						TextView dummyTV = new TextView(context);
						groupHolder.addTextView(dummyTV);
						TextView descTv = new TextView(context);
						groupHolder.addDescTextView(descTv);
						continue;
					} 
					g++;
					LinearLayout rowSubLayout = new LinearLayout(context);
					rowSubLayout.setOrientation(LinearLayout.HORIZONTAL);
					rowSubLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					int minHeight = getDimensionPx(R.dimen.diag_common_list_group_item_height_min);
					rowSubLayout.setMinimumHeight(minHeight);
					
					LinearLayout.LayoutParams subLinearParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
					// Weights follow the text lengths. The first non-empty cell weighs its name
					// length alone; later ones add the label length. For example, name "Engine"
					// (6) and header "Mode" give "Mode:12" (7), so the weight is 13.
					if (g > 0) {
						String descStr = firstRowItem.getCell(j).getCellText()+":";
						descStr +=12;  //the description label adds ":12" to the weight
						subLinearParams.weight = groupNameStr.length()    + descStr.length() ;
					}else{
						subLinearParams.weight = groupNameStr.length();
					}
					
					groupHolder.listItemLayout.addView(rowSubLayout, subLinearParams);
					// The first non-empty cell gets no visible label, only a detached placeholder
					// for index alignment; later cells show their header label before the value.
					if(g > 0){
						TextView descTv = new TextView(context);
						descTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						descTv.setTextColor(descTextDefaultColor);
						descTv.setBackgroundResource(R.color.diag_common_list_group_background_color);
						descTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSizeById(R.dimen.diag_list_item_desc_text_size));
						
						LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						myParams.leftMargin = dpToPxRounded(10);
						rowSubLayout.addView(descTv, myParams);
						groupHolder.addDescTextView(descTv);
					}else{
						TextView descTv = new TextView(context);
						groupHolder.addDescTextView(descTv);
					}
					
					TextView cellTextView = new TextView(context);
					cellTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					cellTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSizeById(R.dimen.diag_list_item_text_size));
					cellTextView.setBackgroundResource(R.color.diag_common_list_group_background_color);
					
					LinearLayout.LayoutParams myLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					
					// Only the first non-empty cell gets a small left margin, since later cells
					// already start with their label's 10 dp margin.
					if(g != 0){
						myLayoutParam.leftMargin = 0;
					}else{
						myLayoutParam.leftMargin = dpToPxRounded(2);
					}
					rowSubLayout.addView(cellTextView, myLayoutParam);
					groupHolder.addTextView(cellTextView);
				}
				
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (ListItemGroupHolder) convertView.getTag();
			}
			
			// On reuse the weights are recomputed with the same formula as the build loop, because
			// matching holders can still differ in text lengths; child g is the sub-layout of the
			// g-th non-empty cell.
			int g = -1;
			for(int j =0;j<count;j++){
				View subLinearLayout = null;
				String groupNameStr = rowInfo.getCell(j).getCellText();
				if(TextUtils.isEmpty(groupNameStr))  continue ;
				g ++;
				LinearLayout.LayoutParams subLinearParams = null;
				if(groupHolder.listItemLayout.getChildCount() > g){
					subLinearLayout = groupHolder.listItemLayout.getChildAt(g);
					subLinearParams = (LayoutParams) subLinearLayout.getLayoutParams();
					
					if (g > 0) {
						String descStr = firstRowItem.getCell(j).getCellText()+":";
						descStr +=12;  //the description label adds ":12" to the weight
						subLinearParams.weight =  groupNameStr.length() +descStr.length();
					}else{
						subLinearParams.weight = groupNameStr.length();
					}
				}
			}
			
			if (id < listItems.size()) {
				for (int i = 0; (i < count) && rowInfo.getCellCount() >= count; ++i) {
					ListCell cellInfo = rowInfo.getCell(i);
					// Empty cells are skipped, leaving their placeholders untouched. The label
					// text is also written for the first cell, whose description view is detached
					// and therefore not shown.
					if(TextUtils.isEmpty(cellInfo.getCellText()))  continue ;
					
					groupHolder.cellTextView.get(i).setText(cellInfo != null ? cellInfo.getCellText() : "");
					groupHolder.descTextViewList.get(i).setText(firstRowItem.getCell(i).getCellText()+":");
				}
			}
		}
		return convertView;
	}

	// A group holder fits a row only when its attached cell views match the row's non-empty cells.
	private boolean groupHolderMatches(ListItemGroupHolder holder, ListItemRow rowInfo, int count) {
		for (int j = 0; j < count; j++) {
			boolean attached = holder.cellTextView.get(j).getParent() != null;
			if (attached == TextUtils.isEmpty(rowInfo.getCell(j).getCellText())) {
				return false;
			}
		}
		return true;
	}

	//calculate cell layout count
	private int calSubLayoutCount(int cellSize) {
		int ret = 0;
		if (cellSize % 2 == 0) {
			ret = cellSize / 2;
		} else {
			ret = cellSize / 2 + 1;
		}
		return ret;
	}
	
	/**
	 * Replaces the contents of the adapter's own list rather than keeping the caller's list, then
	 * redraws.
	 */
	public void dataChange(ArrayList<ListItemRow> listItems) {
		this.listItems.clear();
		// The header is replaced only when the new list has at least one data row; otherwise the
		// previous header stays in place.
		if(listItems !=null && listItems.size() > 1){
			firstRowItem = listItems.get(0);
		}
		this.listItems.addAll(listItems);
		notifyDataSetChanged();
	}

	public void setFirstLock(boolean firstLock) {
	}

	/**
	 * Redraws only on a real change, so the check-box listener's reset to -1 does not trigger
	 * repeated refreshes. The argument is a listItems index, i.e. adapter position + 1.
	 */
	public void setSelectItemIndex(int index){
		if(this.selectId != index){
			this.selectId = index;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Requires the adapter's context to be a ListActivity; the cast fails for any other context.
	 */
	private void onclickImageButton(int index,long rowId) {
		((ListActivity) context).onClickImageButton(index,rowId);
	}

	/**
	 * Must be set before a user can check a box, since onCheckedChanged calls it without a null
	 * check.
	 */
	public void setCheckBoxListener(CheckBoxListener checkBoxListener) {
		this.checkBoxListener = checkBoxListener;
	}
}
