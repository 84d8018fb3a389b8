/*
 * Shows vehicle history records in an expandable list whose groups are HistoryTreeNode entries
 * (date and count header) and whose children are their VehicleHistoryRecord items. In mode 0
 * (browse), tapping a row passes the record to the OnItemClickListener and tapping the go-test
 * icon starts diagnosis from the record's vehicle path. In any other mode (selection), a checkbox
 * is shown and taps flip the record's selected flag, toggle its id in the caller-owned selectedIds
 * map keyed by group position, and update the select-all button text. Browse taps share the
 * clickLocked flag, which scheduleClickUnlock clears 500 ms later to absorb repeated taps.
 */
package com.zalrivo.mobvdt200.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.HistoryTreeNode;
import com.zalrivo.mobvdt200.bean.ToDiagnoseByPathParameterBean;
import com.zalrivo.mobvdt200.bean.VehicleHistoryRecord;
import com.zalrivo.mobvdt200.diaghistory.DateStringUtils;
import com.zalrivo.mobvdt200.diagservice.ServiceTool;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.common.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HistoryTreeAdapter extends BaseExpandableListAdapter {
    /**
     * Log tag used when the type-label margin adjustment fails.
     */
    private static final String TAG = HistoryTreeAdapter.class.getSimpleName();

    /**
     * The flag is cleared from a Timer thread, not from the UI thread that sets it.
     */
    protected boolean clickLocked;  //blocks repeated clicks until the unlock timer fires

    /**
     * The adapter's own list; the constructor and setGroups copy the caller's groups into it
     * rather than keeping the caller's list.
     */
    private List<HistoryTreeNode> groups;
    private Activity activity;
    private MessageDialog dialog;
    private OnItemClickListener itemClickListener;
    private Button selectAllButton;
    /**
     * Values are record ids turned into strings; the map is the caller's instance, so selections
     * made here are visible to the caller directly.
     */
    private Map<Integer, List<String>> selectedIds; // 按分组保存选中记录的ID
    /**
     * A value of 4 or 8 makes the go-test icon pass the record's own service function id to
     * ServiceTool; any other value passes 101.
     */
    private int serviceFunction = 0;
    /**
     * 0 is browse mode with checkboxes hidden; any other value is selection mode.
     */
    private int mode = 0;
    private List<Integer> groupFilter;

    /**
     * Returns null for out-of-range positions, by way of getChildRecord.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildRecord(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }


    //VievHolder of group
    class GroupViewHolder {
        private TextView dateText;
        private TextView countText;
        private ImageView indicatorIcon;

        private ImageView selectIcon;
    }

    //ViewHolder of Children
    class ChildViewHolder {
        private TextView titleText;
        private TextView dateText;
        private TextView dtcCountNoteText;
        private TextView dtcCountText;
        private ImageView gotoTestIcon;
        private AppCompatCheckBox selectCheckBox;//表示编辑
        private TextView typeText;//展示服务功能
    }

    /**
     * Copies the groups into a new list, while selectedIds is kept by reference so selection
     * changes reach the caller.
     */
    public HistoryTreeAdapter(Activity activity, List<HistoryTreeNode> groups
            , Map<Integer, List<String>> selectedIds, List<Integer> groupFilter) {
        this.activity = activity;
        this.groups = new ArrayList<>();
        this.groups.addAll(groups);
        this.selectedIds = selectedIds;
        if (groupFilter != null) {
            this.groupFilter = groupFilter;
        }
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    /**
     * The child count comes from the node's getCount, not from the size of its record list;
     * positions past the list make getChildRecord return null and getChildView binds nothing.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups == null || groups.size() <= groupPosition) {
            return 0;
        }
        HistoryTreeNode group = groups.get(groupPosition);
        if (group != null) {
            return group.getCount();
        }
        return 0;
    }

    /**
     * Checks only for a null list, so position must lie between 0 and getGroupCount() - 1.
     */
    public HistoryTreeNode getGroupItem(int position) {
        return groups == null ? null : groups.get(position);
    }

    /**
     * Bounds-checks both the group and the child position and returns null instead of throwing.
     */
    public VehicleHistoryRecord getChildRecord(int groupPosition, int childPosition) {
        if (groups == null || groups.size() <= groupPosition) {
            return null;
        }
        HistoryTreeNode group = groups.get(groupPosition);
        if (group != null) {
            List<VehicleHistoryRecord> records = group.getHistoryInfos();
            if (records == null || records.size() <= childPosition) {
                return null;
            }
            return records.get(childPosition);
        }
        return null;
    }

    /**
     * Ids are plain positions, so they change when groups are replaced; hasStableIds reports false
     * to match.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Header rows show only the group's date and its record count; an out-of-range position shows
     * an empty date and a count of 0.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;

        if (null == convertView) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_history_group_item, null);

            holder.countText = (TextView) convertView.findViewById(R.id.group_show_count);
            holder.dateText = (TextView) convertView.findViewById(R.id.group_date);
            holder.indicatorIcon = (ImageView) convertView.findViewById(R.id.indicator);

            holder.selectIcon = (ImageView) convertView.findViewById(R.id.historySelectGroup);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        String date = "";
        int count = 0;
        if (groups != null && groupPosition < groups.size()) {
            date = groups.get(groupPosition).getDate();
            count = groups.get(groupPosition).getCount();
        }

        holder.dateText.setText(date);
        holder.countText.setText(count + "");

        return convertView;
    }

    /**
     * Binds one history record to a child row, attaching fresh listeners on each call so that a
     * recycled row acts on the record now bound rather than the previous one.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        if (null == convertView) {
            //得到子item需要显示的view
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_history_child_item, parent, false);
            //创建了ViewHolder，并且用id找到他的孩子
            holder = new ChildViewHolder();
            holder.selectCheckBox = (AppCompatCheckBox) convertView.findViewById(R.id.cb_select);
            holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
            holder.dtcCountNoteText = (TextView) convertView.findViewById(R.id.tv_dtc_count_note);
            holder.dtcCountText = (TextView) convertView.findViewById(R.id.tv_dtc_count);
            holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
            holder.gotoTestIcon = (ImageView) convertView.findViewById(R.id.gotest);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            //设置ViewHolder
            convertView.setTag(holder);
        } else {
            //取出holder
            holder = (ChildViewHolder) convertView.getTag();
        }
        // If no record exists at this position, the row is returned with whatever content and
        // listeners it had before.
        final VehicleHistoryRecord record = getChildRecord(groupPosition, childPosition);
        if (record != null) {

            if (mode == 0) {
                holder.selectCheckBox.setVisibility(View.GONE);
            } else {
                holder.selectCheckBox.setVisibility(View.VISIBLE);
            }
            //数据绑定
            holder.selectCheckBox.setChecked(record.isSelected());
            // A click toggles the CheckBox before onClick runs; setting it to the negation of the
            // record's flag then keeps the box and the record in agreement.
            holder.selectCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isSelect = record.isSelected();
                    holder.selectCheckBox.setChecked(!isSelect);

                    // The record flag must change before updateSelectAllText, which reads the
                    // flags of all records.
                    record.setSelected(!isSelect);

                    updateSelectAllText();
                    toggleRecordId(groupPosition, record);
                }
            });
            // In browse mode a tap is forwarded only when no lock is active; in selection mode it
            // behaves exactly like tapping the checkbox.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == 0) {
                        if (!clickLocked) {
                            clickLocked = true;
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(groupPosition, childPosition, record);
                            }
                            scheduleClickUnlock();
                        }
                    } else {
                        boolean isSelect = record.isSelected();
                        holder.selectCheckBox.setChecked(!isSelect);

                        record.setSelected(!isSelect);

                        updateSelectAllText();
                        toggleRecordId(groupPosition, record);
                    }
                }
            });

            // An empty service function id shows the Diagnose label. Otherwise the id is parsed (0
            // if unparsable) and used as an index into the service_function_show_name array, so id
            // "2" shows that array's third entry.
            if (TextUtils.isEmpty(record.getServiceFunctionId())) {
                holder.typeText.setText(R.string.Diagnose);
            } else {
                int functionId = NumberUtils.parseInt(record.getServiceFunctionId(), 0);
                String[] functions = activity.getResources().getStringArray(R.array.service_function_show_name);
                holder.typeText.setText(functions[functionId]);
            }

            // When the label is narrower than 50 dp, its end margin becomes half the shortfall:
            // with 50 dp at 150 px and a text width of 90 px, the margin is (150 - 90) / 2 = 30
            // px. Any exception, such as from the casts, is logged and the layout is left
            // unchanged.
            try {//根据字符串长度设置margin的大小
                int leftMargin;
                Paint paint = holder.typeText.getPaint();
                float width = paint.measureText((String) holder.typeText.getText());
                if (width < AppUtils.dpToPx(50.0F)) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.typeText.getLayoutParams();
                    leftMargin = (int) ((AppUtils.dpToPx(50.0F) - width) / 2.0);
                    params.setMarginEnd(leftMargin);
                    holder.typeText.setLayoutParams(params);
                }
            } catch (Exception e) {
                Logger.error(TAG, "", e);
            }

            holder.titleText.setText(record.getTitle().trim());
            // A null or non-positive DTC count leaves the count field blank.
            Integer dtcCount = record.getDtcVisable();
            if (dtcCount != null && dtcCount > 0) {
                holder.dtcCountText.setText(dtcCount.toString());
            } else {
                holder.dtcCountText.setText("");
            }
            // Counts above zero color both DTC texts red; otherwise the secondary text color is
            // used.
            setChildTextColor(dtcCount, holder);
            String date = DateStringUtils.formatTimestamp(record.getDateTime());
            holder.dateText.setText(date.trim());
            // The vehicle path goes under the default tag and the record under tag3; the click
            // handler reads both back from the clicked view.
            holder.gotoTestIcon.setTag(record.getVehiclePath());
            holder.gotoTestIcon.setTag(R.id.tag3, record);
            holder.gotoTestIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入诊断界面
                    if (!clickLocked) {
                        // The lock is set before launching so that a second tap within 500 ms does
                        // nothing; if the path tag is null the lock is released at once and
                        // nothing is launched.
                        clickLocked = true;
                        if (mode == 0) {
                            String carTag = (String) v.getTag();
                            if (carTag == null) {
                                clickLocked = false;
                                return;
                            }
                            //历史记录对象
                            VehicleHistoryRecord historyInfo = (VehicleHistoryRecord) v.getTag(R.id.tag3);
                            // For service functions 4 and 8 the record's stored function id is
                            // parsed and passed to ServiceTool; otherwise 101 is passed.
                            if (4 == serviceFunction || 8 == serviceFunction) {
                                ServiceTool.setFunctionId(Integer.valueOf(historyInfo.getServiceFunctionId()));
                            } else {
                                ServiceTool.setFunctionId(101);
                            }
                            // Builds the launch parameter from the record's vehicle, DTC and VIN
                            // data together with the current serviceFunction, then hands it to
                            // DiagnoseLauncher.
                            ToDiagnoseByPathParameterBean parameter = new ToDiagnoseByPathParameterBean(
                                    activity, historyInfo.getVehiclePath(), historyInfo.getYear(),
                                    historyInfo.getMake(), historyInfo.getModel(), historyInfo.getSubMod(),
                                    historyInfo.getEngine(), historyInfo.getReUseValues(), historyInfo.getSep(), historyInfo.getDtcCodes(),
                                    historyInfo.getDtcStatus(), historyInfo.getDtcDescription(), historyInfo.getDtcSys(),
                                    historyInfo.getActive(), historyInfo.getSep(), (int) historyInfo.getId(),
                                    historyInfo.getVin(), historyInfo.getMinSaleUnitCode(), serviceFunction);
                            //进入诊断
                            DiagnoseLauncher.getInstance().enterByPath(parameter);
                        } else {
                            //mode 不为 0 时不支持，弹框提示
                            if (dialog != null) {
                                // Any earlier dialog is cancelled first so that only one message
                                // dialog is shown at a time.
                                dialog.cancel();
                            }
                            dialog = DialogFactory.createButtonDialog(activity, AppUtils.getStringById(R.string.message)
                                    , AppUtils.getStringById(R.string.unsupport), true, null, AppUtils.getStringById(R.string.ok), null
                                    , new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                        }
                                    });
                            dialog.displayDialog(activity);
                        }
                        // Reached in both branches, so the lock is released 500 ms after either a
                        // launch or the message dialog.
                        scheduleClickUnlock();
                    }

                }
            });
            holder.gotoTestIcon.setBackgroundResource(R.drawable.selector_history_list_item_back_serv);

        }
        return convertView;
    }

    /**
     * Flips one record's id in its group's list: record id 42 in group 1 adds "42" the first time
     * and removes it the next. A missing group list is created holding just the id.
     */
    private void toggleRecordId(int groupPosition, VehicleHistoryRecord record) {
        if (selectedIds != null) {
            String id = "" + record.getId();
            List<String> stringList;
            if (selectedIds.get(groupPosition) == null) {
                stringList = new ArrayList<>();
                stringList.add(id);
            } else {
                stringList = selectedIds.get(groupPosition);
                if (!stringList.contains(id)) {
                    stringList.add(id);
                } else {
                    stringList.remove(id);
                }
            }
            selectedIds.put(groupPosition, stringList);
        }
    }

    /**
     * First sums getCount over all groups, then walks each group's records. The first unselected
     * record in a group sets the button to select all and stops scanning that group. Each selected
     * record raises realCount, and when it equals the total the button reads cancel all. With two
     * groups of two records all selected, realCount reaches 4 and the button shows cancel all;
     * with no records the text is left unchanged.
     */
    private void updateSelectAllText() {
        //当所有的文件checkbox都被选中了则为取消全选，若至少存在一个没有选中的则为全选
        int totalCount = 0;
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                HistoryTreeNode group = getGroupItem(i);
                if (group != null) {
                    totalCount += group.getCount();
                }
            }
            int realCount = 0;
            for (int i = 0; i < groups.size(); i++) {
                HistoryTreeNode group = getGroupItem(i);
                if (group != null) {
                    for (int j = 0; j < group.getCount(); j++) {
                        VehicleHistoryRecord child = getChildRecord(i, j);
                        if (child != null) {
                            if (!child.isSelected()) {
                                if (selectAllButton != null) {
                                    selectAllButton.setText(R.string.select_all);
                                }
                                break;
                            } else {
                                realCount++;
                                if (realCount == totalCount) {
                                    if (selectAllButton != null) {
                                        selectAllButton.setText(R.string.cancel_all);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }


    }


    /**
     * The same color goes to both the DTC label and the count, so they change together.
     */
    private void setChildTextColor(int dtcCount, ChildViewHolder holder) {
        int colorId;
        if (dtcCount > 0) {
            colorId = R.color.redtext;
        } else {
            colorId = R.color.color_main_page_item_text_sub;
        }

        holder.dtcCountNoteText.setTextColor(activity.getResources().getColor(colorId));
        holder.dtcCountText.setTextColor(activity.getResources().getColor(colorId));
    }

    /**
     * Returning true lets the list deliver child clicks and selection.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Called with the tapped record in browse mode only, and at most once per 500 ms lock window.
     */
    public interface OnItemClickListener {
        void onItemClick(int groupPosition, int childPosition, VehicleHistoryRecord historyInfo);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the contents of the adapter's own list in place and redraws; the caller's list is
     * copied, not kept.
     */
    public void setGroups(List<HistoryTreeNode> groups) {
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        } else {
            this.groups.clear();
        }
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    /**
     * Redraws so that checkbox visibility matches the new mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * The button text is updated only on later checkbox or row toggles, not when it is set.
     */
    public void setSelectAllButton(Button selectAllButton) {
        this.selectAllButton = selectAllButton;
    }

    /**
     * Redraws so that bound rows use the new value when their go-test icon is next tapped.
     */
    public void setServiceFunction(int serviceFunction) {
        this.serviceFunction = serviceFunction;
        notifyDataSetChanged();
    }

    /**
     * Sets membership rather than toggling: checked adds the id only if absent (creating the group
     * list if needed), and unchecked removes it only if present and never creates a list.
     */
    private void setRecordChecked(int groupPosition, VehicleHistoryRecord childRecord, boolean isChecked) {
        if (selectedIds != null) {
            String id = "" + childRecord.getId();
            List<String> stringList;
            if (isChecked) {
                if (selectedIds.get(groupPosition) == null) {
                    stringList = new ArrayList<>();
                    stringList.add(id);
                } else {
                    stringList = selectedIds.get(groupPosition);
                    if (!stringList.contains(id)) {
                        stringList.add(id);
                    }
                }
                selectedIds.put(groupPosition, stringList);
            } else {
                if (selectedIds.get(groupPosition) != null) {
                    stringList = selectedIds.get(groupPosition);
                    if (stringList != null) {
                        if (stringList.contains(id)) {
                            stringList.remove(id);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets every record's flag and syncs selectedIds through setRecordChecked, then redraws; the
     * select-all button text is not changed here.
     */
    public void selectAll(boolean isSelected) {
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                HistoryTreeNode group = getGroupItem(i);
                if (group != null) {
                    for (int j = 0; j < group.getCount(); j++) {
                        VehicleHistoryRecord record = getChildRecord(i, j);
                        if (record != null) {
                            record.setSelected(isSelected);
                        }
                        setRecordChecked(i, record, isSelected);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Each call starts a new Timer whose task clears clickLocked after 500 ms on the timer's own
     * thread.
     */
    protected void scheduleClickUnlock() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 500L);
    }
}
