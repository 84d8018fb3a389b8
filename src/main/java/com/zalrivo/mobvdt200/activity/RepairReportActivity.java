/*
 * Lists the repair reports found in one folder, newest first; each report is a PDF paired with an
 * XML file of the same base name. The user can open a report or delete a selection. The activity
 * keeps a mode (empty, normal, edit, all selected) that drives the toolbar's right button and the
 * delete bar. The adapter holds edit mode and the selection, and refreshState brings the mode back
 * in line with it. The adapter reports back through the callback interface. Selection events go
 * through a main-thread handler that either shows the loading dialog or hides it and refreshes the
 * list.
 */
package com.zalrivo.mobvdt200.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.adapter.PreviewAdapter;
import com.zalrivo.mobvdt200.base.AbBaseActivity;
import com.zalrivo.pdfpreview.model.PdfOptions;
import com.zalrivo.pdfpreview.util.FileUtils;
import com.zalrivo.pdfpreview.util.XmlParser;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RepairReportActivity extends AbBaseActivity implements PreviewAdapter.PreviewCallback {
    /**
     * Only PDFs in this folder with a readable XML file of the same base name become list entries.
     */
    public static final String PDF_DIR = MobVdtApplication.dataPath + "/DiagApScan/Data/PDF/";
    @BindView(R.id.list_view_record)
    ListView mRecordListView;
    @BindView(R.id.bt_delete)
    LinearLayout deleteBt;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.tv_no_data_tip)
    TextView tvNoData;

    public List<PdfOptions> reports;
    private String[] pdfNames;
    private XmlParser reportManager;
    private PreviewAdapter adapter;
    private MessageDialog loadingDialog;
    /**
     * Starts as empty; updateMode sets the real value once reports are loaded.
     */
    private int mode = PreviewAdapter.MODE_EMPTY;

    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg !=null){
                switch (msg.what) {
                    case 0x1001:

                        // Uses the dialog created in initViewAndEvents, so this message needs that
                        // setup to have run.
                        loadingDialog.show();
                        break;
                    case 0x1002:
                        loadingDialog.cancel();
                        // Redraws the rows, then syncs mode and the delete bar with the adapter,
                        // then shows the empty tip if no rows remain.
                        adapter.notifyDataSetChanged();
                        refreshState();
                        showEmptyTip();
                        break;
                }
            }
        }
    };

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_repair_report;
    }

    @Override
    protected void initViewAndEvents() {
        setToolTitleTvText(getResources().getString(R.string.maintenance_report));
        setToolLeftImageResource(R.mipmap.tool_return);
        setToolRightImageResource(R.mipmap.edit_normal);
        loadingDialog = DialogFactory.createMessageDialog(this, "", "", false);
        loadingDialog.setCanceledOnTouchOutside(false);
        File dir = new File(PDF_DIR);
        reportManager = new XmlParser();
        reports = new ArrayList<PdfOptions>();
        // list returns null when the folder is missing or unreadable, and loadReports then adds
        // nothing.
        pdfNames = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.endsWith(".pdf");
            }
        });
        loadReports();
        // With no reports no adapter is created, so adapter stays null and the no-data tip
        // replaces the list.
        if (reports == null || reports.isEmpty()) {
            tvNoData.setVisibility(View.VISIBLE);
            mRecordListView.setVisibility(View.INVISIBLE);
        } else {
            adapter = new PreviewAdapter(this);
            adapter.setCallback(this);
            adapter.setItems(reports);
            mRecordListView.setAdapter(adapter);
        }
        // Must follow loadReports, since the mode depends on whether any report was found.
        updateMode();
    }

    private void loadReports() {
        if (pdfNames != null) {
            for (int i = 0; i < pdfNames.length; i++) {
                // Drops the four-character .pdf suffix; for example, a.pdf gives base a and pairs
                // with a.xml in the same folder.
                String baseName = pdfNames[i].substring(0, pdfNames[i].length() - 4);
                String pdfFileName = PDF_DIR + pdfNames[i];
                String reportFileName = PDF_DIR + baseName + ".xml";
                // PDFs without a readable XML file are skipped.
                if (FileUtils.canReadFile(reportFileName)) {
                    reportManager.parse(reportFileName);
                    // The record read back after each parse gets the PDF path as its file path and
                    // the XML path as its file name.
                    PdfOptions record = reportManager.getRecord();
                    record.setFilePath(pdfFileName);
                    record.setFileName(reportFileName);
                    reports.add(reportManager.getRecord());
                }
            }
            // Sorts by timestamp, descending; equal timestamps compare as 0. For example, 200
            // against 100 returns -1, so the report with 200 is listed first.
            Collections.sort(reports, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareReportTime((PdfOptions) o1, (PdfOptions) o2);
                }

                public int compareReportTime(PdfOptions record0, PdfOptions record1) {
                    return record0.getTimestamp() < record1.getTimestamp() ? 1
                            : (record0.getTimestamp() > record1.getTimestamp() ? -1 : 0);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit or all-selected mode; only in normal or empty mode does it close
        // the screen.
        if (!exitSelectModeIfActive()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        handleLeftClick();
    }

    @Override
    protected void clickToolRightBt() {
        super.clickToolRightBt();
        switchMode();
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, PdfPreViewActivity.class);
        // The tapped report's PDF path goes to the preview screen, which finishes itself if the
        // file no longer exists.
        intent.putExtra("filepath",reports.get(position).getFilePath());
        startActivity(intent);
    }

    @Override
    public void onDataChanged() {
        refreshState();
    }

    @Override
    public void onSelectionChanged(boolean selected) {
        // Unselected sends 0x1001, which shows the loading dialog; selected sends 0x1002, which
        // hides it and refreshes the view.
        if (!selected) {
            handler.sendEmptyMessage(0x1001);
        } else {
            handler.sendEmptyMessage(0x1002);
        }
    }

    public void handleLeftClick() {
        if (!exitSelectModeIfActive()) {
            activity.finish();
        }
    }


    /**
     * Each tap moves normal to edit, edit to all selected, and all selected back to edit; edit
     * mode is left through back or the left button.
     */
    public void switchMode() {
        if (mode == PreviewAdapter.MODE_NORMAL) {
            mode = PreviewAdapter.MODE_EDIT;
            updateRightButton(mode);
            setDeleteVisibility(View.VISIBLE);
            setAdapterSelectMode(true);
        } else if (mode == PreviewAdapter.MODE_EDIT) {
            mode = PreviewAdapter.MODE_ALL_SELECTED;
            setAllSelected(true);
        } else if (mode == PreviewAdapter.MODE_ALL_SELECTED) {
            mode = PreviewAdapter.MODE_EDIT;
            setAllSelected(false);
        }
        // refreshState then reads the adapter, so the mode and button text follow what the adapter
        // actually reports.
        refreshState();
    }

    public void updateMode() {
        if (reports != null && reports.size() > 0) {
            mode = PreviewAdapter.MODE_NORMAL;
            updateRightButton(mode);
        } else {
            mode = PreviewAdapter.MODE_EMPTY;
            updateRightButton(mode);
        }
    }

    /**
     * 显示空提示
     */
    private void showEmptyTip() {
        // Called from the 0x1002 message; once the adapter has no rows, it hides the list, the
        // right button and the delete bar.
        if (adapter != null && adapter.getCount() == 0 && tvNoData != null) {
            tvNoData.setVisibility(View.VISIBLE);
            setToolRightVisible(View.INVISIBLE);
            mRecordListView.setVisibility(View.INVISIBLE);
            setDeleteVisibility(View.INVISIBLE);
        }
    }

    public void refreshState() {
        // Outside edit mode nothing changes. In edit mode the mode follows whether everything is
        // selected, and the delete button ends up enabled exactly when at least one report is
        // selected.
        if (adapter.isEditMode()) {
            if (adapter.isAllSelected()) {
                mode = PreviewAdapter.MODE_ALL_SELECTED;
                updateRightButton(mode);
                setDeleteEnabled(true);
            } else {
                mode = PreviewAdapter.MODE_EDIT;
                updateRightButton(mode);
            }
            setDeleteEnabled(false);
            if (adapter.hasSelection()) {
                setDeleteEnabled(true);
            }
        }
    }

    public boolean exitSelectModeIfActive() {
        // With an adapter left empty, the mode is not reset and false is returned, so back closes
        // the screen.
        if (adapter == null || adapter.getCount() != 0) {
            if (mode != PreviewAdapter.MODE_NORMAL && mode != PreviewAdapter.MODE_EMPTY) {
                resetMode();
                return true;
            }
        }
        return false;
    }

    private void setAllSelected(boolean selected) {
        adapter.selectAll(selected);
    }

    public void setAdapterSelectMode(boolean isSelectMode) {
        adapter.setEditMode(isSelectMode);
        // Every visible row is redrawn in the new mode.
        adapter.notifyDataSetChanged();
    }

    public void updateRightButton(int mode) {
        if (mode == PreviewAdapter.MODE_NORMAL) {
            setToolRightImageResource(R.mipmap.edit_normal);
        } else if (mode == PreviewAdapter.MODE_EDIT) {
            setToolRightTextResource(R.string.select_all);
        } else if (mode == PreviewAdapter.MODE_ALL_SELECTED) {
            setToolRightTextResource(R.string.cancel_all);
        } else if (mode == PreviewAdapter.MODE_EMPTY) {
            // Empty mode only hides the button; the other modes show an icon or a text label.
            setToolRightVisible(View.INVISIBLE);
        }
    }

    public void setDeleteVisibility(int visibility) {
        if (deleteBt != null) {
            deleteBt.setVisibility(visibility);
        }
    }

    /**
     * Back to browsing: edit icon shown, delete bar removed, selection dropped, rows no longer
     * selectable.
     */
    private void resetMode() {
        mode = PreviewAdapter.MODE_NORMAL;
        updateRightButton(mode);
        setDeleteVisibility(View.GONE);
        // The selection is cleared before edit mode is switched off, so the next edit session
        // starts with nothing selected.
        adapter.setAllSelected(false);
        setAdapterSelectMode(false);
    }

    public void setDeleteEnabled(boolean enabled) {
        if (deleteBt != null) {
            deleteBt.setEnabled(enabled);
            if (enabled) {
                // Red text marks delete as active; the disabled state uses the muted explain
                // colour.
                tvDelete.setTextColor(Color.RED);
            } else {
                tvDelete.setTextColor(getResources().getColor(R.color.text_black_color_explain1));
            }
        }
    }
    @OnClick(R.id.bt_delete)
    public void deleData(){
        // Only asks the adapter to delete its selected items; any screen refresh comes through the
        // callback methods above.
        adapter.deleteSelected();
    }


}
