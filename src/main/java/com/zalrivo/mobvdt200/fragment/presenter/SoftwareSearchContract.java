/*
 * Declares the search screen's contract: the presenter loads rows, filters them by text and starts
 * updates, and the view shows filtered rows, group names, refresh and error states and upgrade
 * choices.
 */
package com.zalrivo.mobvdt200.fragment.presenter;

import com.zalrivo.common.mvp.Presenter;
import com.zalrivo.common.mvp.View2;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftwareListItemBean;

import java.util.List;

public interface SoftwareSearchContract {

    interface SoftwareSearchPresenter extends Presenter {

        public void subscribeAndLoad();

        public void releaseObservers();

        /**
         * 当用户选择列表的某一项
         *
         * @param position
         */
        public void onItemClick(int position);

        /**
         * In SoftwareSearchPresenterImpl, a null or empty filter text selects every row.
         */
        public void onFilterChanged(String filterText);

        List<SoftwareListItemBean> getSoftwareList();

        public void startUpdate(MinSaleUnitEntity entity);
    }

    interface SoftwareSearchView extends View2<SoftwareSearchPresenter> {

        void showFilteredList(List<SoftwareListItemBean> filteredList);

        void showGroups(List<String> groups);

        void refreshView();

        void stopRefreshing();

        void showLoadingError();

        /**
         * linkedNames joins the names of the listed units, each followed by a space.
         */
        void showUpgradeChoices(List<MinSaleUnitEntity> list, String linkedNames);
    }
}
