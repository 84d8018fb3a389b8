/*
 * Binds a list of DataloggingBean tasks to list rows, one inflated row per task, with its child
 * views cached in a DataloggingViewHolder stored as the row's tag. Each getView call reads the
 * bean at that position and sets the title, the open or not-open file icon and status text,
 * creation time, make, VIN, model and year. It also chooses icon visibility from two flags:
 * editable (arrow versus delete-select mark) and mode (whether the status icon follows the shared
 * checkedStates list). Both lists are held by reference, and setEditable and setMode only store
 * values, so the caller must call notifyDataSetChanged for changes to show.
 */
package com.zalrivo.mobvdt200.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.DataloggingBean;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingMedia;

import java.util.List;

public class DataloggingTaskAdapter extends BaseAdapter {

    private List<DataloggingBean> beans;
    private Context context;
    private boolean editable = false;//是否为编辑模式
    /**
     * Only the value 1 lets checkedStates drive the status icon; any other value hides it.
     */
    private int mode = 1;
    /**
     * Indexed by row position in parallel with beans; held by reference, so the caller's updates
     * appear on the next redraw.
     */
    private List<Boolean> checkedStates;


    /**
     * Stores both lists by plain assignment, so later changes the caller makes to them are seen by
     * the adapter once it is refreshed.
     */
    public DataloggingTaskAdapter(Context context, List<DataloggingBean> beans, List<Boolean> checkedStates, int mode, boolean editable) {
        this.beans = beans;
        this.context = context;
        this.mode = mode;
        this.editable = editable;
        this.checkedStates = checkedStates;
    }

    /**
     * Returns the very list being rendered, so edits made through it change the rows after the
     * next refresh.
     */
    public List<DataloggingBean> getBeans() {
        return beans;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // A null bean list shows as an empty list.
        return beans != null ? beans.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Inflates and looks up child views only for a new row and reuses the cached holder for a
     * recycled one. Every visibility and text is then set again, because a recycled row still
     * shows the previous task's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataloggingViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.datalogging_tasklist_item, null);
            holder = new DataloggingViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.task_title_textview);
            holder.statusText = (TextView) convertView.findViewById(R.id.task_status_textview);
            holder.updateTimeText = (TextView) convertView.findViewById(R.id.task_last_updatetime);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.task_status_imageview);
            holder.fileIcon = (ImageView) convertView.findViewById(R.id.file_imageview);
            holder.carNameText = (TextView) convertView.findViewById(R.id.task_car_name);
            holder.vinText = (TextView) convertView.findViewById(R.id.task_vin_code);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow_imageview);
            holder.deleteSelectIcon = (ImageView) convertView.findViewById(R.id.task_delete_select_imageview);
            holder.modelYearText = (TextView) convertView.findViewById(R.id.text_model_year);
            convertView.setTag(holder);
        } else {
            holder = (DataloggingViewHolder) convertView.getTag();
        }
        DataloggingBean bean = beans.get(position);
        // In edit mode the arrow is hidden and the delete-select mark is shown only for beans
        // flagged checked; outside edit mode the mark is hidden and the arrow shown.
        if (editable) {
            holder.arrowIcon.setVisibility(View.GONE);
            if (bean.isChecked()) {
                setVisibilityIfChanged(holder.deleteSelectIcon, View.VISIBLE);
            } else {
                setVisibilityIfChanged(holder.deleteSelectIcon, View.GONE);
            }
        } else {
            setVisibilityIfChanged(holder.deleteSelectIcon, View.GONE);
            setVisibilityIfChanged(holder.arrowIcon, View.VISIBLE);
        }

        if (bean != null) {
            holder.titleText.setText(bean.getTitle());
        }
        // A status of 1 selects the open file icon; any other status selects the not-open icon.
        if (bean.getStatus() == 1) {
            holder.fileIcon.setImageResource(R.drawable.datalogging_open);
        } else {
            holder.fileIcon.setImageResource(R.drawable.datalogging_not_open);
        }
        // An open/close flag equal to "0" shows the open status text; any other value shows the
        // closed text.
        if (bean.getOpenCloseSataus().equals("0")) {
            holder.statusText.setText(R.string.datalogging_status_open);
        } else {
            holder.statusText.setText(R.string.datalogging_status_close);
        }
        // In mode 1 the status icon is visible when checkedStates holds true at this position and
        // INVISIBLE (keeping its space) when false. If the list is shorter than the position, the
        // icon keeps whatever visibility the recycled row had.
        if (mode == 1) {
            if (checkedStates != null && checkedStates.size() > position) {
                if (checkedStates.get(position)) {
                    setVisibilityIfChanged(holder.statusIcon, View.VISIBLE);

                } else {
                    setVisibilityIfChanged(holder.statusIcon, View.INVISIBLE);

                }
            }
        } else {
            setVisibilityIfChanged(holder.statusIcon, View.INVISIBLE);

        }

        holder.updateTimeText.setText(DataloggingMedia.formatCreateTime(bean.getCreateTime()));
        holder.carNameText.setText(bean.getMake());
        // An empty VIN is shown as "--" so the field does not appear blank.
        holder.vinText.setText(bean.getVin().equals("") ? "--" : bean.getVin());
        //车型和年款
        holder.modelYearText.setText(bean.getModel() + "  " + bean.getYear());

        return convertView;
    }

    /**
     * Calls setVisibility only when the value would actually change, which saves a call each time
     * a row is rebound while scrolling.
     */
    private void setVisibilityIfChanged(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Holds one row's child views so that rebinding a recycled row needs no findViewById lookups.
     */
    class DataloggingViewHolder {
        TextView titleText;
        TextView statusText;
        TextView updateTimeText;
        ImageView statusIcon;
        ImageView fileIcon;
        TextView carNameText;
        TextView vinText;
        ImageView arrowIcon;
        ImageView deleteSelectIcon;
        TextView modelYearText;
    }
}
