/*
 * Lists the installed sale units so the user can select and uninstall them. An AppLoader thread
 * collects installed units from MinSaleUnitManager and passes them to the handler. The handler
 * replaces the shared lists, then refreshes the RecyclerView, the data area and the free storage
 * text. Deleting runs on a separate thread: each selected unit is uninstalled unless another unit
 * of its group is still installing, and then a notice is shown instead. A final message closes the
 * wait dialog, reloads the list and broadcasts a dataset change.
 */
package com.zalrivo.mobvdt200.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.common.util.DeviceInfo;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.adapter.UninstallRecyclerviewAdapter;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftInfoEntity;
import com.zalrivo.mobvdt200.bean.SoftLanguageInfoEntity;
import com.zalrivo.mobvdt200.bean.SoftwareListItemBean;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UninstallActivity extends BaseActivity {

    private TextView sdCardSpaceText;
    private RecyclerView recyclerView;
    private UninstallRecyclerviewAdapter adapter;
    /**
     * Message codes the handler understands: refresh after a load, end of a delete pass, and a
     * linked-installation notice whose obj is a LinkedList of units.
     */
    public final int msgRefresh = 1;
    public final int msgDeleteDone = 2;
    public final int msgLinkedNotice = 3;

    /**
     * Newest load thread; AppLoader checks it before sending the refresh message.
     */
    private Thread loadThread = null;

    private MessageDialog waitDialog;
    private MessageDialog deleteDialog;
    private MessageDialog linkedNoticeDialog;
    private View dataLayout;

    /**
     * The same list instances are handed to the adapter when it is created, so loads clear and
     * refill them in place instead of reassigning them.
     */
    private ArrayList<SoftwareListItemBean> installedList = new ArrayList<>();
    private ArrayList<SoftwareListItemBean> selectedList = new ArrayList<>();

    /**
     * Built with the default constructor, so it runs on the looper of the thread that creates the
     * activity. The worker threads reach the UI only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgRefresh:
                    refreshList();
                    break;
                // End of a delete pass: close the wait dialog, reload the installed units and
                // broadcast that the data changed.
                case msgDeleteDone:
                    dismissWaitDialog();
                    startLoadThread();
                    notifyDatasetChanged();
                    break;
                case msgLinkedNotice:
                    // Unchecked cast; startDelete puts only a LinkedList of MinSaleUnitEntity into
                    // obj for this code.
                    @SuppressWarnings("unchecked")
                    LinkedList<MinSaleUnitEntity> linkedList = (LinkedList<MinSaleUnitEntity>)
                            msg.obj;
                    showLinkedNotice(linkedList);
                    break;
                default:
                    break;
            }
        }
    };

    private void notifyDatasetChanged() {
        AppUtils.sendBroadcast(new Intent("action_notify_dataset_changed"));
    }

    private void refreshList() {
        // When nothing is installed, the data area is hidden and the toolbar delete button is
        // disabled; both change together.
        if ((installedList != null) && (!installedList.isEmpty())) {
            dataLayout.setVisibility(View.VISIBLE);
            setToolRightEnable(true);
        } else {
            dataLayout.setVisibility(View.GONE);
            setToolRightEnable(false);
        }

        // The adapter is created once with the shared lists; later refreshes hand it installedList
        // again through setData.
        if (adapter == null) {
            adapter = new UninstallRecyclerviewAdapter(this, installedList, selectedList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(installedList);
        }

        updateSdCardSpace();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.layout_uninstall_activity;
    }

    @Override
    protected void initViewAndEvents() {

        // The right toolbar button acts as the delete action; refreshList enables or disables it
        // depending on whether anything is installed.
        setToolRightVisible(View.VISIBLE);

        setToolLeftImageResource(R.mipmap.tool_return);
        setToolRightImageResource(R.mipmap.purchase_delete);
        setToolTitleTvText(AppUtils.getStringById(R.string.appManager));

        sdCardSpaceText = (TextView) this.findViewById(R.id.tv_left_sd_card_space);

        recyclerView = (RecyclerView) this.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Built once here and reused by every delete pass.
        waitDialog = DialogFactory.createMessageDialog(this,
                getString(R.string.message), getString(R.string.apps_delete_now), false);

        dataLayout = findViewById(R.id.ll_data);

        startLoadThread();
    }

    private void startLoadThread() {
        // Each call starts a new thread and overwrites loadThread; the lock inside AppLoader runs
        // overlapping loads one after another.
        loadThread = new Thread(new AppLoader(), "delete apps load");
        loadThread.start();
    }

    @Override
    protected void clickToolLeftBt() {
        finish();
    }

    @Override
    protected void clickToolRightBt() {
        // With an empty selection nothing happens, so the confirm dialog always counts at least
        // one unit.
        if (selectedList == null || selectedList.isEmpty()) {
            return;
        }

        showDeleteConfirm();
    }

    private void showWaitDialog() {
        if ((waitDialog != null) && (!waitDialog.isShowing())) {
            waitDialog.show();
        }
    }

    public void dismissWaitDialog() {
        if ((waitDialog != null) && (waitDialog.isShowing())) {
            waitDialog.cancel();
        }
    }

    private void showDeleteConfirm() {
        // Any confirm dialog still showing is cancelled before a new one replaces the field. The
        // message takes the selection size as its argument, for example 3 when three rows are
        // ticked.
        dismissDeleteDialog();

        deleteDialog = DialogFactory
                .createButtonDialog(this, AppUtils.getStringById(R.string.alert),
                        this.getResources().getString(R.string.delete_message_apps, selectedList.size()),
                        true, AppUtils.getStringById(R.string.cancel), AppUtils.getStringById(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDelete();
                                deleteDialog.dismiss();
                            }
                        });

        deleteDialog.displayDialog(this);
    }

    private void startDelete() {
        // The wait dialog stays up until msgDeleteDone reaches the handler.
        showWaitDialog();

        new Thread("del car") {
            @Override
            public void run() {
                if ((selectedList != null) && (!selectedList.isEmpty())) {
                    for (SoftwareListItemBean itemBean : selectedList) {
                        MinSaleUnitEntity minSaleUnitEntity = itemBean.getMinSaleUnitEntity();
                        // A unit whose group has another unit installing stays installed. The
                        // group list goes to the handler with this unit first so the notice can
                        // name it apart from the others. Example: deleting A while B and C of its
                        // group install sends [A, B, C].
                        LinkedList<MinSaleUnitEntity> linkList = collectLinkedInstalling(minSaleUnitEntity);
                        if (linkList != null && !linkList.isEmpty()) {
                            // entities of the same group are still installing: notify instead of deleting
                            linkList.addFirst(minSaleUnitEntity);
                            Message msg = new Message();
                            msg.what = msgLinkedNotice;
                            msg.obj = linkList;
                            handler.sendMessage(msg);
                        } else {
                            // No other unit in the group is installing, so this unit is passed to
                            // uninstall.
                            MinSaleUnitManager.getInstance().uninstall(minSaleUnitEntity);
                        }
                    }

                    // Sent once after every selected unit has been handled, whether it was
                    // uninstalled or only reported.
                    Message msg = new Message();
                    msg.what = msgDeleteDone;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    private void showLinkedNotice(LinkedList<MinSaleUnitEntity> entityList) {
        // A pending delete confirm dialog is cancelled before the notice appears.
        dismissDeleteDialog();

        // Needs the deleted unit plus at least one installing unit; the first entry is the unit
        // the user tried to delete.
        if ((entityList != null) && (entityList.size() > 1)) {
            MinSaleUnitEntity first = entityList.getFirst();
            String firstName = first.getSoftEntity().getSoftLgInfo().getName();

            StringBuilder others = new StringBuilder();

            if ((entityList != null) && (!entityList.isEmpty())) {
                for (MinSaleUnitEntity entity : entityList) {
                    // Every entry whose code differs from the first is named, each followed by a
                    // space, giving "B C " for [A, B, C]. Entries without software or language
                    // info are left out.
                    if (!entity.getCode().equals(first.getCode())) {
                        SoftInfoEntity softInfoEntity = entity.getSoftEntity();
                        if (softInfoEntity != null) {
                            SoftLanguageInfoEntity languageInfoEntity = softInfoEntity.getSoftLgInfo();
                            if (languageInfoEntity != null) {
                                others.append(languageInfoEntity.getName()).append(" ");
                            }
                        }
                    }
                }
            }

            // One notice dialog is reused. When several units hit this case in one pass, later
            // messages replace its text, and it is shown again only if it was closed.
            if (linkedNoticeDialog == null) {
                linkedNoticeDialog = DialogFactory
                        .createButtonDialog(this, AppUtils.getStringById(R.string.alert),
                                UninstallActivity.this.getResources().getString(R.string.linked_soft_is_upating, firstName, others.toString()),
                                true, null, AppUtils.getStringById(R.string.ok), null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        linkedNoticeDialog.dismiss();
                                    }
                                });

                linkedNoticeDialog.displayDialog(this);
            } else {
                linkedNoticeDialog.setMessage(this.getResources().getString(R.string.linked_soft_is_upating,
                        firstName, others.toString()));

                if(!linkedNoticeDialog.isShowing()) {
                    linkedNoticeDialog.displayDialog(this);
                }
            }
        }
    }

    /**
     * Returns null rather than an empty list when no other unit of the item's group is installing.
     * Units are compared by code, so the item itself is always skipped.
     */
    private LinkedList<MinSaleUnitEntity> collectLinkedInstalling(MinSaleUnitEntity item) {
        List<MinSaleUnitEntity> list = MinSaleUnitManager.getInstance().getSameGroup(item);
        LinkedList<MinSaleUnitEntity> linkList = null;
        if ((list != null) && (!list.isEmpty())) {
            for (MinSaleUnitEntity entity :
                    list) {
                if (!entity.getCode().equals(item.getCode())) {
                    if (entity.isInstalling()) {
                        if (linkList == null) {
                            linkList = new LinkedList<MinSaleUnitEntity>();
                        }
                        linkList.addLast(entity);
                    }
                }
            }
        }
        return linkList;
    }

    private class AppLoader implements Runnable {
        @Override
        public void run() {
            // Locks on the activity so that two loads cannot interleave. The shared lists are
            // replaced on the handler's thread.
            synchronized (UninstallActivity.this) {
                // Units are gathered into a local list off the UI thread, so the shared lists stay
                // untouched until the handler swaps them in.
                final ArrayList<SoftwareListItemBean> loadedList = new ArrayList<>();

                List<MinSaleUnitEntity> appList = MinSaleUnitManager.getInstance().getFilteredList();
                if ((appList != null) && (!appList.isEmpty())) {
                    for (MinSaleUnitEntity entity :
                            appList) {
                        // Only units reported as installed are listed; the filtered list from the
                        // manager may hold others.
                        if (entity.isInstalled()) {
                            SoftwareListItemBean itemBean = new SoftwareListItemBean(entity);
                            loadedList.add(itemBean);
                        }
                    }
                }

                // The swap is posted before msgRefresh is sent, and the handler's queue runs them
                // in that order, so refreshList sees the new lists. Each reload also clears the
                // selection.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        installedList.clear();
                        selectedList.clear();
                        installedList.addAll(loadedList);
                    }
                });

                // Checks the thread stored in loadThread, which is the newest load and not
                // necessarily the one running this code; the refresh is skipped if that thread was
                // interrupted.
                if ((loadThread != null) && (!loadThread.isInterrupted()) && (handler != null)) {
                    handler.sendEmptyMessage(msgRefresh);
                }
            }
        }
    }

    public void dismissDeleteDialog() {
        if ((deleteDialog != null) && (deleteDialog.isShowing())) {
            deleteDialog.cancel();
        }
    }

    private void updateSdCardSpace() {
        // Free storage from DeviceInfo.getAvailableStorage is turned into a human-readable size by
        // Android's Formatter and appended after the label text.
        String space = Formatter.formatFileSize(this, DeviceInfo.getAvailableStorage());
        sdCardSpaceText.setText(AppUtils.getStringById(R.string.left_space_sd_card) + space);
    }
}
