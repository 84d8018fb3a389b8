/*
 * Lists saved report PDFs described by PdfOptions. In normal mode, tapping a row reports its
 * position; in edit mode, tapping toggles a checkbox selection. The selection is held in
 * selectedItems plus an allSelected flag, changed by row clicks, selectAll and deleteSelected.
 * Deleting removes the selected files on a background thread, then updates the list and selection
 * on the main thread, with callback calls marking the start and the end.
 */
package com.zalrivo.mobvdt200.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.pdfpreview.model.PdfOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewAdapter extends BaseAdapter {

    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;
    public static int MODE_THREE = 3;
    public static int MODE_FOUR = 4;
    public static int MODE_FIVE = 5;
    public static int MODE_SIX = 6;
    // The screen modes RepairReportActivity switches between.
    public static int MODE_NORMAL = MODE_ONE;
    public static int MODE_EDIT = MODE_TWO;
    public static int MODE_ALL_SELECTED = MODE_THREE;
    public static int MODE_EMPTY = MODE_FOUR;

    private LayoutInflater inflater = null;
    private List<PdfOptions> items;
    /**
     * Holds references to entries of items; its remove and contains calls rely on PdfOptions
     * equality.
     */
    private List<PdfOptions> selectedItems;
    /**
     * Set by a toggle that completes the selection or by setAllSelected, and cleared by any untick
     * and after a deletion.
     */
    private boolean allSelected = false;
    private PreviewCallback callback;
    private Context context;

    private boolean editMode = false;

    public PreviewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        selectedItems = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PreviewViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.preview_adapter_item, null);
            holder = new PreviewViewHolder();
            holder.carType = (TextView) convertView.findViewById(R.id.middle_car_type);
            holder.actionType = (TextView) convertView.findViewById(R.id.middle_action_type);
            holder.time = (TextView) convertView.findViewById(R.id.middle_time);
            holder.row = convertView.findViewById(R.id.rlyt_preview_item);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.tv_checkbox);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iv_right_arrow);
            holder.pdfPath = (TextView) convertView.findViewById(R.id.txt_pdf_path);
            convertView.setTag(holder);
        } else {
            holder = (PreviewViewHolder) convertView.getTag();
        }
        // The mode is applied on every bind, so a recycled row shows the arrow or the checkbox to
        // match the current editMode.
        if (editMode) {
            holder.arrow.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setFocusable(false);
        }
        final PreviewViewHolder holderRef = holder;
        // A new listener replaces the old one on each bind, so a recycled row acts on the position
        // captured here.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdfOptions item = items.get(position);
                if (editMode) {
                    if (holderRef.checkBox.isChecked()) {
                        holderRef.checkBox.setChecked(false);
                        selectedItems.remove(item);
                        allSelected = false;
                    } else {
                        holderRef.checkBox.setChecked(true);
                        selectedItems.add(item);
                        // When the selected count reaches the item count, e.g. 3 of 3, the flag
                        // turns on; unticking any row turns it off again.
                        if (selectedItems.size() == items.size()) {
                            allSelected = true;
                        }
                    }
                } else {
                    if (callback != null) callback.onItemClick(position);
                }
                // This runs after both a toggle and a normal-mode click. Unlike onItemClick it has
                // no null check, so a callback must be set before any row can be clicked.
                callback.onDataChanged();
            }
        });
        // The checkbox state on bind comes from allSelected or membership in selectedItems.
        if (allSelected || (position < items.size() && selectedItems.contains(items.get(position)))) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        bindItem(holder.carType, holder.actionType, holder.time, holder.pdfPath,
                position, holder.row);
        return convertView;
    }


    private void bindItem(TextView carType, TextView actionType, TextView time, TextView pdfPath,
                          int position, View row) {
        PdfOptions item = null;
        // A position past the end of items leaves item null and hides the row with INVISIBLE,
        // which keeps its height.
        if (position < items.size()) {
            item = items.get(position);
        }
        if (item != null) {
            if (row.getVisibility() != View.VISIBLE) {
                row.setVisibility(View.VISIBLE);
            }
            carType.setText(item.getUserPassword());
            actionType.setText(item.getOwnerPassword());
            time.setText(item.getWatermark());
            String filepath = item.getFilePath();
            // Keeps the text from the last slash on, slash included: /sdcard/reports/a.pdf shows
            // as /a.pdf.
            pdfPath.setText(filepath.substring(filepath.lastIndexOf("/")));
        } else {
            if (row.getVisibility() != View.INVISIBLE) {
                row.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class PreviewViewHolder {
        public TextView carType = null;
        public TextView actionType = null;
        public TextView time = null;
        public TextView pdfPath = null;
        public CheckBox checkBox = null;
        public ImageView arrow = null;
        public View row;
    }

    public void setItems(List<PdfOptions> list) {
        // The internal list is created once and then refilled, so later changes to the caller's
        // list do not reach the adapter. Nothing is refreshed here.
        if (this.items == null) {
            this.items = new ArrayList<PdfOptions>();
        }
        this.items.clear();
        this.items.addAll(list);
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        // selectAll rebuilds the selection and refreshes only when items exist; the extra
        // notifyDataSetChanged still refreshes when items is null.
        selectAll(this.allSelected);
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // Nothing is refreshed here, so the caller must call notifyDataSetChanged before visible
        // rows switch between the arrow and the checkbox.
        this.editMode = editMode;
    }

    public void selectAll(boolean selectAll) {
        if (items != null) {
            selectedItems.clear();
            for (PdfOptions item : items) {
                // Every entry's compressed flag is set to match the selection state, for both true
                // and false.
                item.setCompressed(selectAll);
                if (selectAll) {
                    selectedItems.add(item);
                }
            }
            notifyDataSetChanged();
        }
    }

    public boolean hasSelection() {
        return selectedItems != null && selectedItems.size() > 0;
    }

    public void deleteSelected() {
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        // false is sent before the work starts and true after the list is updated, marking the
        // span of the deletion for the caller.
        callback.onSelectionChanged(false);
        // This is a copy, so the worker thread iterates a fixed list while the main thread may
        // still change selectedItems.
        final List<PdfOptions> toDelete = new ArrayList<>(selectedItems);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The file deletion runs on this worker thread. The list changes and the final callback
        // are posted to the main thread.
        Thread deleteThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Wait 2000 ms before deleting
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException ex) {
                    // An interrupted sleep is only logged, and the deletion still goes on.
                    ex.printStackTrace();
                }
                for (PdfOptions item : toDelete) {
                    File file = new File(item.getFilePath());
                    // A second file, named by getFileName, is removed along with the one at
                    // getFilePath.
                    File reportFile = new File(item.getFileName());
                    if (file.exists()) {
                        file.delete();
                    }
                    if (reportFile.delete()) {
                        reportFile.delete();
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Items are removed on the main thread, where the list view reads them.
                        // The selection state is then reset so no removed entry stays selected.
                        for (PdfOptions item : toDelete) {
                            items.remove(item);
                        }
                        selectedItems.clear();
                        allSelected = false;
                        notifyDataSetChanged();
                        callback.onSelectionChanged(true);
                    }
                });
            }
        });
        deleteThread.start();
    }

    public void setCallback(PreviewCallback callback) {
        this.callback = callback;
    }

    public interface PreviewCallback {
        void onDataChanged();

        void onItemClick(int position);

        void onSelectionChanged(boolean enabled);
    }

}
