/*
 * Drives a software list screen from the minimum-sale-unit data held by MinSaleUnitManager.
 * start() resets the manager and registers this presenter as its callback. onLoaded, or refresh
 * (which reads the manager directly), turns the entity list into SoftwareListItemBean rows in
 * softwareList and hands them to the view. While rows are shown, the presenter observes each row's
 * entity, so download progress and state changes redraw the view; the old entities are detached
 * before every rebuild and on releaseObservers. A click either launches diagnosis through
 * DiagnoseLauncher or runs the install path, which may offer an app update or same-group upgrade
 * choices before startUpdate toggles the download task.
 */
package com.zalrivo.mobvdt200.fragment.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.task.Task;
import com.zalrivo.common.util.FileUtils;
import com.zalrivo.common.util.VersionUtil;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftInfoEntity;
import com.zalrivo.mobvdt200.bean.SoftLanguageInfoEntity;
import com.zalrivo.mobvdt200.bean.SoftwareListItemBean;
import com.zalrivo.mobvdt200.bean.ToDiagnoseParameterBean;
import com.zalrivo.mobvdt200.diagservice.ServiceTool;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.fragment.presenter.SoftwareListContract.SoftwareListPresenter;
import com.zalrivo.mobvdt200.fragment.presenter.SoftwareListContract.SoftwareListView;
import com.zalrivo.mobvdt200.remote.download.MsuDownloadTask;
import com.zalrivo.mobvdt200.remote.download.UpdateTaskManager;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.ToastManager;
import com.zalrivo.mobvdt200.utils.UpdateManager;

import java.util.ArrayList;
import java.util.List;

public class SoftwareListPresenterImpl implements DiagnoseLauncher.PrepareEnterListener,
        MinSaleUnitManager.MsuCallback, SoftwareListPresenter, MsuDownloadTask.ProgressListener {
    /**
     * Set once in the constructor, which also calls setPresenter(this), so the view and this
     * presenter refer to each other from construction on.
     */
    private SoftwareListView view;

    private Activity activity;

    /**
     * Rows currently shown. Each rebuild replaces this with a new list, and the position passed to
     * onItemClick is an index into it, so it must match what the view displays.
     */
    private ArrayList<SoftwareListItemBean> softwareList = new ArrayList<>();

    public SoftwareListPresenterImpl(SoftwareListView view, Activity activity) {
        this.view = view;
        this.view.setPresenter(this);
        this.activity = activity;
    }

    @Override
    public void start() {
        subscribeAndLoad();
    }

    @Override
    public void refresh() {
        // Unlike start, which waits for onLoaded, this rebuilds at once from the list returned by
        // refreshList and pushes it with showSoftwareList.
        updateSoftwareList(MinSaleUnitManager.getInstance().refreshList());
        view.showSoftwareList(softwareList);
    }

    /**
     * reset runs before addListener so the callback registered here receives the fresh load
     * through onLoaded or onError; the rows arrive through that callback, and the value returned
     * here is null.
     */
    public ArrayList<SoftwareListItemBean> subscribeAndLoad() {
        MinSaleUnitManager.getInstance().reset();
        MinSaleUnitManager.getInstance().addListener(this);
        return null;
    }

    @Override
    public void onPause() {
    }

    /**
     * Call when the view stops showing the list; afterwards task progress and state changes of
     * those entities no longer reach refreshView.
     */
    @Override
    public void releaseObservers() {
        removeTaskObservers(softwareList);
    }

    @Override
    public void onItemClick(int type, int position) {
        //当前语言
        String language = LanguageManager.getCurrentLanguage();
        // position must be a valid index into softwareList, or get throws
        // IndexOutOfBoundsException.
        SoftwareListItemBean item = softwareList.get(position);
        MinSaleUnitEntity msuEntity = item.getMinSaleUnitEntity();
        if (msuEntity != null) {
            // Units whose multi-language show type is 1 or 2 are refused with a toast and neither
            // open nor install.
            if (msuEntity.getMultiLgShowType() == 2 ||
                    msuEntity.getMultiLgShowType() == 1) {
                ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.current_lg_not_support));
                return;
            } else if (msuEntity.getMultiLgShowType() == 1) {
                language = LanguageManager.getCurrentLanguage();
            }
        }
        // An invalid unit that is not installed only gets the buy tip dialog; an installed unit
        // passes on even when invalid.
        if (item.isInValid() && item.getInstalledState() != MinSaleUnitEntity.INSTALL_STATE_INSTALLED) {
            DialogFactory.newTwoButtonBuilder(activity,
                    AppUtils.getStringById(R.string.message),
                    AppUtils.getStringById(R.string.valid_date_buy_tip),
                    AppUtils.getStringById(R.string.ok_button), AppUtils.getStringById(R.string.cancel),
                    false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, null).show();
        } else {
            // type 0: the item itself was clicked, type 1: its update button was clicked
            if (type == 0) {
                if (softwareList != null && !softwareList.isEmpty() && softwareList.size() > position && msuEntity != null) {
                    ServiceTool.setFunctionId(101);
                    // Launches diagnosis for the unit with the current language and this presenter
                    // as the prepare-enter listener; the service function id is set just before.
                    DiagnoseLauncher.getInstance().enter((new ToDiagnoseParameterBean(activity
                            , msuEntity, "", 0, language, this)));
                }
            } else if (type == 1) {
                if (softwareList != null && !softwareList.isEmpty()
                        && softwareList.size() > position && msuEntity != null) {
                    // Type 1 reuses the same install, upgrade and download toggle flow as the
                    // update button path.
                    onInstallClick(msuEntity);
                }
            }
        }
    }

    /**
     * Installed units without a newer version are ignored. For an installed unit with a newer
     * version, other installed units of the same group are collected and, if any, offered through
     * showUpgradeChoices. Otherwise, and for units not yet installed, a recorded newer app version
     * makes the user update the app first; startUpdate runs only when there is none.
     */
    @Override
    public void onInstallClick(MinSaleUnitEntity entity) {
        if (entity.isInstalled()) {
            if (!entity.isHasNewerVersion()) {
                return;
            }
            List<MinSaleUnitEntity> list = MinSaleUnitManager.getInstance().getSameGroup(entity);
            List<MinSaleUnitEntity> hasInstalledList = null;
            String installVersion = entity.getInstalledVersion();
            StringBuilder sb = new StringBuilder();
            // When this unit's installed version is empty, no same-group units are collected and
            // the flow goes straight to the app-update check.
            if (list != null && !list.isEmpty() && !TextUtils.isEmpty(installVersion)) {
                for (MinSaleUnitEntity saleUnitEntity : list) {
                    // The clicked unit itself is excluded by code, and only installed units count.
                    if (!saleUnitEntity.getCode().equals(entity.getCode())
                            && saleUnitEntity.isInstalled()) {
                        String softwareInstalledVersion = saleUnitEntity.getInstalledVersion();
                        if (TextUtils.isEmpty(softwareInstalledVersion)) {
                            continue;
                        }
                        int compareResult = VersionUtil.compareVersions(softwareInstalledVersion
                                , installVersion);
                        // Units for which compareVersions(their installed version, this unit's
                        // installed version) is positive are skipped; those with zero or negative
                        // results are kept as linked units.
                        if (compareResult > 0) {
                            continue;
                        }
                        if (hasInstalledList == null) {
                            hasInstalledList = new ArrayList<>();
                        }
                        hasInstalledList.add(saleUnitEntity);
                        SoftInfoEntity soft = saleUnitEntity.getSoftEntity();
                        if (null != soft) {
                            SoftLanguageInfoEntity subSoft = soft.getSoftLgInfo();
                            if (null != subSoft) {
                                // Each name is followed by a space, e.g. two linked units named A
                                // and B give "A B ".
                                sb.append(subSoft.getName()).append(" ");
                            }
                        }
                    }
                }
            }
            if (hasInstalledList != null && !hasInstalledList.isEmpty()) {
                // On this branch no app-update check runs; the view decides what to upgrade.
                view.showUpgradeChoices(entity, hasInstalledList, sb.toString());
            } else {
                // A non-empty new app version makes the user update the app instead. The dialog's
                // cancel button has no listener, so cancelling starts no unit update either.
                if (!TextUtils.isEmpty(AppPreferences.getNewAppVersion())) {
                    DialogInterface.OnClickListener updateClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UpdateManager.getInstance().startUpdate(activity);
                        }
                    };
                    DialogFactory.newTwoButtonBuilder(activity, "",
                            AppUtils.getStringById(R.string.install_upgrade_tip),
                            AppUtils.getStringById(R.string.update),
                            AppUtils.getStringById(R.string.cancel), false,
                            updateClickListener, null).show();
                } else {
                    startUpdate(entity);
                }
            }
        } else {
            if (!TextUtils.isEmpty(AppPreferences.getNewAppVersion())) {
                DialogInterface.OnClickListener updateClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateManager.getInstance().startUpdate(activity);
                    }
                };
                DialogFactory.newTwoButtonBuilder(activity, "",
                        AppUtils.getStringById(R.string.install_upgrade_tip),
                        AppUtils.getStringById(R.string.update),
                        AppUtils.getStringById(R.string.cancel), false,
                        updateClickListener, null).show();
            } else {
                startUpdate(entity);
            }
        }
    }

    @Override
    public void startUpdate(MinSaleUnitEntity entity) {
        // Requires room for both the download and its unpacked content, e.g. a download size of 40
        // with an unzip size of 120 asks hasEnoughSpace for 160.
        boolean isSpaceEnough = FileUtils.hasEnoughSpace(entity.getDownFileSize() + entity
                .getUnZipFileSize());
        if (isSpaceEnough) {
            MsuDownloadTask msuDownloadTask = entity.getUpdateTask();
            // With no task yet, a new update is started for the entity.
            if (msuDownloadTask == null) {
                Logger.log("UpdateTask", "OnItemUpdateBtnClick updateBean is null");
                UpdateTaskManager.getInstance().startUpdate(entity);
            } else {
                Logger.log("UpdateTask", "OnItemUpdateBtnClick updateBean.getState()="
                        + msuDownloadTask.getState());
                // idle, paused or failed states start the update, running states stop it
                switch (msuDownloadTask.getState()) {
                    case MsuDownloadTask.STATE_NONE:
                    // Pausing is grouped with the stopped states, so a click while pausing hands
                    // the task to startUpdate again.
                    case MsuDownloadTask.STATE_DOWNLOAD_PAUSING:
                    case MsuDownloadTask.STATE_DOWNLOAD_PAUSED:
                    case MsuDownloadTask.STATE_DOWNLOAD_FAILED:
                    case MsuDownloadTask.STATE_DOWNLOAD_SUCCESS:
                    case MsuDownloadTask.STATE_EXTRACT_PAUSED:
                    case MsuDownloadTask.STATE_EXTRACT_FAILED:
                        UpdateTaskManager.getInstance().startUpdate(entity);
                        break;
                    case MsuDownloadTask.STATE_START_GETTING_SIZE:
                    case MsuDownloadTask.STATE_DOWNLOAD_STARTING:
                    case MsuDownloadTask.STATE_DOWNLOAD_STARTED:
                    case MsuDownloadTask.STATE_EXTRACT_STARTING:
                    case MsuDownloadTask.STATE_EXTRACT_STARTED:
                        UpdateTaskManager.getInstance().stopUpdate(entity);
                        break;
                    // Any other state leaves the task as it is.
                    default:
                        break;
                }
            }
        } else {
            // Too little space only reports an error through the view; no task is started or
            // stopped.
            view.showLoadingError();
        }
    }

    /**
     * Maps a check result type to a view action: 1 detail, 2 update task, 3 uninstall, 4 pause, 5
     * delete, 6 download dialog. A null entity or any other type does nothing.
     */
    @Override
    public void onCheckResult(MinSaleUnitEntity entity, int type, int position) {
        switch (type) {
            case 1:
                if (entity != null) {
                    view.showDetail(entity);
                }
                break;
            case 2:
                if (entity != null) {
                    view.showUpdateTask(entity);
                }
                break;
            case 3:
                if (entity != null) {
                    view.showUninstallDialog(entity);
                }
                break;
            case 4:
                if (entity != null) {
                    view.showPauseDialog(entity);
                }
                break;
            case 5:
                if (entity != null) {
                    view.showDeleteDialog(entity);
                }
                break;
            case 6:
                if (entity != null) {
                    view.showDownloadDialog(entity);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaded(List<MinSaleUnitEntity> list) {
        Logger.debug("TAG", "onQuerySuccess");
        // Rebuilds rows from the loaded list, shows them via showFilteredList, then asks
        // UpdateManager to check for an app update.
        this.updateSoftwareList(list);
        view.showFilteredList(softwareList);
        UpdateManager.getInstance().checkUpdate(activity);
    }

    /**
     * Detaches from the old rows' entities first, then builds rows only from the entities
     * filterForDisplay returns and attaches to those same entities. A null input or a null filter
     * result leaves an empty list.
     */
    private void updateSoftwareList(List<MinSaleUnitEntity> list) {
        ArrayList<SoftwareListItemBean> nextList = new ArrayList<>();
        removeTaskObservers(softwareList);
        if (list != null) {
            List<MinSaleUnitEntity> displayList = MinSaleUnitManager.getInstance().filterForDisplay(list);
            if (displayList != null) {
                for (MinSaleUnitEntity displayEntity : displayList) {
                    nextList.add(new SoftwareListItemBean(displayEntity));
                }
                addTaskObservers(displayList);
            }
        }
        // Swapped in only after the observers moved, so the list and the observed entities stay in
        // step.
        softwareList = nextList;
    }


    @Override
    public void onError(Task.Failure failure) {
        // A load failure only stops the view's refresh indicator.
        view.stopRefreshing();
    }


    private void addTaskObservers(List<MinSaleUnitEntity> displayList) {
        if (displayList != null) {
            for (MinSaleUnitEntity entity : displayList) {
                if (entity != null) {
                    // Registered per entity, so a row's progress or state change calls onProgress
                    // or onStatusChange here.
                    entity.addTaskUpdateObserver(this);
                }
            }
        }
    }

    private void removeTaskObservers(ArrayList<SoftwareListItemBean> items) {
        if (items != null) {
            for (SoftwareListItemBean item : items) {
                if (item != null && item.getMinSaleUnitEntity() != null) {
                    // Null rows and rows without an entity are skipped.
                    item.getMinSaleUnitEntity().removeTaskUpdateObserver(this);
                }
            }
        }
    }

    @Override
    public void onProgress(int percent) {
        // The percent is not passed on; the whole view is redrawn for each progress tick.
        view.refreshView();
    }

    @Override
    public void onStatusChange(int newState, int oldState) {
        // Any state change likewise redraws the whole view.
        view.refreshView();
    }


}
