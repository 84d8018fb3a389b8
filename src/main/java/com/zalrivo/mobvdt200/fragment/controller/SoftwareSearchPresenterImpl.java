/*
 * Backs a searchable software list built from the units MinSaleUnitManager reports as visible.
 * Each load refills softwareList sorted by group, collects the distinct group names, reapplies the
 * stored filter text and pushes the filtered rows and groups to the view; a load comes from
 * onLoaded, or from getSoftwareList, which reads the manager directly. The presenter observes each
 * visible entity's download task, so progress and state changes redraw the view. A click picks its
 * row from filteredList when a filter is active and goes through the app-update check and
 * same-group upgrade choices to startUpdate, which starts or stops the download task.
 */
package com.zalrivo.mobvdt200.fragment.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.task.Task;
import com.zalrivo.common.util.FileUtils;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftInfoEntity;
import com.zalrivo.mobvdt200.bean.SoftLanguageInfoEntity;
import com.zalrivo.mobvdt200.bean.SoftwareListItemBean;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.fragment.presenter.SoftwareSearchContract.SoftwareSearchPresenter;
import com.zalrivo.mobvdt200.fragment.presenter.SoftwareSearchContract.SoftwareSearchView;
import com.zalrivo.mobvdt200.remote.download.MsuDownloadTask;
import com.zalrivo.mobvdt200.remote.download.UpdateTaskManager;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.NameSplitUtil;
import com.zalrivo.mobvdt200.utils.StringComparator;
import com.zalrivo.mobvdt200.utils.ToastManager;
import com.zalrivo.mobvdt200.utils.UpdateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SoftwareSearchPresenterImpl implements MinSaleUnitManager.MsuCallback,
        SoftwareSearchPresenter, MsuDownloadTask.ProgressListener {

    private SoftwareSearchView view;
    private Activity activity;

    /**
     * Created once and refilled in place by updateSoftwareList, sorted by group on every refill;
     * filteredList is derived from it.
     */
    private List<SoftwareListItemBean> softwareList;
    /**
     * Rebuilt as a new list on every onFilterChanged and null until the first call; rows keep
     * softwareList order.
     */
    private List<SoftwareListItemBean> filteredList;
    /**
     * Distinct non-empty group names of the visible units, sorted with StringComparator; cleared
     * on every rebuild.
     */
    private List<String> groups;

    /**
     * Last filter text. It starts null, which matches every row, and each rebuild reapplies it.
     */
    private String filterText;

    /**
     * Wires view and presenter to each other and creates the lists that updateSoftwareList
     * refills.
     */
    public SoftwareSearchPresenterImpl(SoftwareSearchView view, Activity activity) {
        this.view = view;
        this.view.setPresenter(this);
        this.activity = activity;

        softwareList = new ArrayList<>();
        groups = new ArrayList<>();
    }

    @Override
    public void start() {
        subscribeAndLoad();
    }


    /**
     * reset runs before addListener so this callback receives the new load through onLoaded or
     * onError.
     */
    @Override
    public void subscribeAndLoad() {
        MinSaleUnitManager.getInstance().reset();
        MinSaleUnitManager.getInstance().addListener(this);
    }

    /**
     * Rebuilds at once from refreshList instead of waiting for onLoaded, then reapplies the filter
     * and shows groups; the rows reach the view through showFilteredList and showGroups.
     */
    @Override
    public List<SoftwareListItemBean> getSoftwareList() {
        ArrayList<SoftwareListItemBean> nextList = new ArrayList<>();
        this.updateSoftwareList(MinSaleUnitManager.getInstance().refreshList());
        onFilterChanged(filterText);
        view.showGroups(groups);
        return nextList;
    }

    @Override
    public void onItemClick(int position) {
        // The bound is checked against softwareList. filteredList is used only when a filter is
        // set and position is inside it: with filter "ab" and three matches, position 1 picks
        // filteredList.get(1), while position 5 falls back to softwareList.get(5).
        if (softwareList != null && !softwareList.isEmpty()
                && softwareList.size() > position) {
            SoftwareListItemBean item;
            if (TextUtils.isEmpty(filterText) || filteredList == null || filteredList.size() <= position) {
                item = softwareList.get(position);
            } else {
                item = filteredList.get(position);
            }
            MinSaleUnitEntity entity = item.getMinSaleUnitEntity();
            // Multi-language show types 1 and 2 are refused with a toast.
            if (entity != null && (entity.getMultiLgShowType() == 2
                    || entity.getMultiLgShowType() == 1)) {
                ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.current_lg_not_support));
            } else if (item.isInValid() && item.getInstalledState() != MinSaleUnitEntity.INSTALL_STATE_INSTALLED) {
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
                if (entity != null) {
                    // A recorded newer app version asks the user to update the app; the unit goes
                    // to promptUpgrade only when there is none.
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
                        promptUpgrade(entity);
                    }
                }
            }
        }
    }

    /**
     * Stores the filter so later loads reapply it, and pushes the result on every call, so an
     * empty filter shows every row.
     */
    @Override
    public void onFilterChanged(String filter) {
        filterText = filter;
        filteredList = new ArrayList<>();
        if (softwareList != null) {
            for (SoftwareListItemBean subItem : softwareList) {
                if (matchesFilter(subItem, filter)) {
                    filteredList.add(subItem);
                }
            }
        }
        view.showFilteredList(filteredList);
    }

    @Override
    public void releaseObservers() {
        removeTaskObservers(softwareList);
    }

    /**
     * Empty or null filters match everything. The filter is lowercased. In a Chinese locale, the
     * raw name is tried first, then the two parts from NameSplitUtil.splitName (used only when it
     * returns at least two), before the general check. Example: name "Engine Pro" and filter "PRO"
     * become "engine pro" and "pro", which match at the final check.
     */
    private boolean matchesFilter(SoftwareListItemBean item, String filter) {
        if (!TextUtils.isEmpty(filter)) {
            filter = filter.toLowerCase();
            if (LanguageManager.isChineseLocale()) {
                // The name is not lowercased here, so this tests the name as written against the
                // lowercased filter.
                if (item.getName().contains(filter)) {
                    return true;
                }
                String splitName1 = null;
                String splitName2 = null;
                String[] splits = NameSplitUtil.splitName(item.getName());
                if (splits != null && splits.length > 1) {
                    splitName1 = splits[0];
                    splitName2 = splits[1];
                }
                boolean result1 = (splitName1 != null && splitName1.toLowerCase().contains(filter));
                boolean result2 = (splitName2 != null && splitName2.toLowerCase().contains(filter));
                if (result1 || result2) {
                    return true;
                }
            }
            // Lowercases and trims the name, so this check ignores the name's case and outer
            // spaces.
            return (item.getName().toLowerCase().trim().contains(filter.toLowerCase()));
        }
        return true;
    }

    /**
     * Installed units without a newer version are ignored. An installed unit with a newer version
     * offers the other installed units of its group through showUpgradeChoices, or goes to
     * startUpdate when there are none; a unit that is not installed goes straight to startUpdate.
     * Unlike the list screen, no version comparison is made here, and the app-update check is left
     * to onItemClick.
     */
    public void promptUpgrade(MinSaleUnitEntity entity) {
        if (entity.isInstalled()) {
            if (!entity.isHasNewerVersion()) {
                return;
            }
            List<MinSaleUnitEntity> list = MinSaleUnitManager.getInstance().getSameGroup(entity);
            List<MinSaleUnitEntity> hasInstalledList = null;
            StringBuilder sb = new StringBuilder();
            if (list != null && !list.isEmpty()) {
                for (MinSaleUnitEntity saleUnitEntity : list) {
                    if (!saleUnitEntity.getCode().equals(entity.getCode())
                            && saleUnitEntity.isInstalled()) {
                        if (hasInstalledList == null) {
                            hasInstalledList = new ArrayList<>();
                        }
                        hasInstalledList.add(saleUnitEntity);
                        SoftInfoEntity soft = saleUnitEntity.getSoftEntity();
                        if (null != soft) {
                            SoftLanguageInfoEntity subSoft = soft.getSoftLgInfo();
                            if (null != subSoft) {
                                // Each name is followed by a space, e.g. "A B ".
                                sb.append(subSoft.getName()).append(" ");
                            }
                        }
                    }
                }
            }
            if (hasInstalledList != null && !hasInstalledList.isEmpty()) {
                view.showUpgradeChoices(hasInstalledList, sb.toString());
            } else {
                startUpdate(entity);
            }
        } else {
            startUpdate(entity);
        }

    }

    @Override
    public void startUpdate(MinSaleUnitEntity entity) {
        // Needs room for the download plus its unpacked content, e.g. sizes 40 and 120 require 160
        // free.
        boolean isSpaceEnough = FileUtils.hasEnoughSpace(entity.getDownFileSize() + entity
                .getUnZipFileSize());
        if (isSpaceEnough) {
            MsuDownloadTask msuDownloadTask = entity.getUpdateTask();
            if (msuDownloadTask == null) {
                Logger.log("UpdateTask", "OnItemUpdateBtnClick updateBean is null");
                UpdateTaskManager.getInstance().startUpdate(entity);
            } else {
                Logger.log("UpdateTask", "OnItemUpdateBtnClick updateBean.getState()="
                        + msuDownloadTask.getState());
                // idle, paused or failed states start the update, running states stop it
                switch (msuDownloadTask.getState()) {
                    case MsuDownloadTask.STATE_NONE:
                    // A task in DOWNLOAD_SUCCESS or PAUSING is also handed to startUpdate.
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
                    // Other states leave the task untouched.
                    default:
                        break;
                }
            }
        } else {
            // Too little space reports an error and touches no task.
            view.showLoadingError();
        }

    }

    @Override
    public void onLoaded(List<MinSaleUnitEntity> list) {
        // Rows and groups are rebuilt before the filter is reapplied and the groups are shown; the
        // app-update check comes last.
        this.updateSoftwareList(list);
        onFilterChanged(filterText);
        view.showGroups(groups);
        UpdateManager.getInstance().checkUpdate(activity);
    }

    /**
     * Rebuilds from filterVisible, collecting group names as it goes; when filterVisible returns
     * null, the list and groups end up empty.
     */
    private void updateSoftwareList(List<MinSaleUnitEntity> list) {
        ArrayList<SoftwareListItemBean> nextList = new ArrayList<>();
        List<MinSaleUnitEntity> visibleList = MinSaleUnitManager.getInstance().filterVisible(list);
        groups.clear();
        if (visibleList != null) {
            for (MinSaleUnitEntity subItem : visibleList) {
                nextList.add(new SoftwareListItemBean(subItem));
                String group = subItem.getGroup();
                if (!TextUtils.isEmpty(group)) {
                    // A linear contains check keeps each group name once.
                    if (!groups.contains(group)) {
                        groups.add(group);
                    }
                }
            }
            // Runs while softwareList still holds the old rows, since it is only cleared below, so
            // the old entities are detached before the visible ones are attached.
            removeTaskObservers(softwareList);
            addTaskObservers(visibleList);
        }
        Collections.sort(groups, new StringComparator());
        // Collections.sort is stable, so rows with the same group keep the order filterVisible
        // gave them.
        Collections.sort(nextList, new GroupComparator());
        // Refilled in place rather than replaced, so the same list object stays in use.
        softwareList.clear();
        softwareList.addAll(nextList);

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
                    // Registers per entity, so each visible unit's task progress reaches
                    // onProgress and onStatusChange.
                    entity.addTaskUpdateObserver(this);
                }
            }
        }
    }

    private void removeTaskObservers(List<SoftwareListItemBean> items) {
        if (items != null) {
            for (SoftwareListItemBean item : items) {
                if (item != null && item.getMinSaleUnitEntity() != null) {
                    item.getMinSaleUnitEntity().removeTaskUpdateObserver(this);
                }
            }
        }
    }

    @Override
    public void onProgress(int percent) {
        // The percent is not passed on; each tick redraws the whole view.
        view.refreshView();
    }

    @Override
    public void onStatusChange(int newState, int oldState) {
        view.refreshView();
    }

    /**
     * Orders rows by group name with String.compareTo, which is case-sensitive. At each level
     * (row, entity, group), a null sorts after a non-null and two nulls are equal, so groups
     * "Europe", null and "Asia" sort as "Asia", "Europe", null. Raw objects are cast to
     * SoftwareListItemBean, so only such rows may be sorted with it.
     */
    class GroupComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByGroup((SoftwareListItemBean) o1, (SoftwareListItemBean) o2);
        }

        public int compareByGroup(SoftwareListItemBean item1, SoftwareListItemBean item2) {
            int result = 0;
            if (item1 == null) {
                if (item2 != null) {
                    result = 1;
                }
                return result;
            }
            if (item2 == null) {
                result = -1;
                return result;
            }
            MinSaleUnitEntity entity2 = item2.getMinSaleUnitEntity();
            MinSaleUnitEntity entity1 = item1.getMinSaleUnitEntity();
            if (entity1 == null) {
                if (entity2 != null) {
                    result = 1;
                }
                return result;
            }
            if (entity2 == null) {
                result = -1;
                return result;
            }
            String group1 = entity1.getGroup();
            String group2 = entity2.getGroup();
            if (group1 == null) {
                if (group2 != null) {
                    result = 1;
                }
                return result;
            }
            if (group2 == null) {
                result = -1;
                return result;
            }
            result = group1.compareTo(group2);
            return result;
        }
    }
}
