/*
 * Declares what the software list presenter and its view offer each other. The presenter takes
 * clicks, install requests, refresh and observer release; the view shows rows, errors, upgrade
 * choices and per-unit dialogs.
 */
package com.zalrivo.mobvdt200.fragment.presenter;

import com.zalrivo.common.mvp.Presenter;
import com.zalrivo.common.mvp.View2;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftwareListItemBean;

import java.util.ArrayList;
import java.util.List;

public interface SoftwareListContract {
    interface SoftwareListPresenter extends Presenter {
        void onPause();

        void releaseObservers();

        /**
         * key selects the action (in SoftwareListPresenterImpl, 0 opens the unit and 1 installs or
         * updates it), and position indexes the shown list.
         */
        public void onItemClick(int key, int position);

        /**
         * 软件列表item后面的更新按钮被点击
         */
        public void onInstallClick(MinSaleUnitEntity entity);

        public void startUpdate(MinSaleUnitEntity entity);

        public void refresh();

    }

    interface SoftwareListView extends View2<SoftwareListPresenter> {

        /**
         * linkedNames holds the space-separated names of the other installed units in the same group.
         */
        void showUpgradeChoices(MinSaleUnitEntity entity, List<MinSaleUnitEntity> list, String linkedNames);

        void showLoadingError();

        /**
         * SoftwareListPresenterImpl calls this from refresh and showFilteredList from onLoaded,
         * both with its full row list.
         */
        void showSoftwareList(ArrayList<SoftwareListItemBean> softwareList);

        void showFilteredList(ArrayList<SoftwareListItemBean> softwareList);

        public void stopRefreshing();

        void refreshView();

        void showUninstallDialog(MinSaleUnitEntity entity);

        void showDeleteDialog(MinSaleUnitEntity entity);

        void showPauseDialog(MinSaleUnitEntity entity);

        void showDownloadDialog(MinSaleUnitEntity entity);

        void showDetail(MinSaleUnitEntity entity);

        void showUpdateTask(MinSaleUnitEntity entity);
    }
}
