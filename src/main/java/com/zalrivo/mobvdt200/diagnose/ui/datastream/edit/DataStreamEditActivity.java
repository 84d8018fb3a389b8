/*
 * Lets the user pick which data stream items are active, working on copies until the screen is
 * left. initData copies each item from DataStreamInfo's user item list into a DataStreamTmple, and
 * both adapters work on those same copy objects, so a check toggled in either list is seen by
 * both. Typing in the search box swaps the full list for the search list, and the tabs switch both
 * adapters between checked items and all items. Esc or back refuses to leave while nothing is
 * checked; otherwise each copy's check state is written back to its original item before
 * finishing.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.edit;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.DataStreamInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.edit.search.ISearchContract;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.edit.search.SearchView;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DataStreamEditActivity extends DiagBaseActivity implements View.OnClickListener {

    private static final String TAG = DataStreamEditActivity.class.getSimpleName();

    /**
     * Passed to setResult when the screen closes, so the caller receives result code 0.
     */
    public final static int REQUEST_CODE_DATA_STREAM_EDIT = 0;

    private ListView lvDataStream, lvSearchData;
    private TextView tv_right;
    private TextView tvTabActive, tvTabAll;
    private Button btSelectAll;
    /**
     * The original items; they are changed only in OnEscClick, where they are looked up by item
     * id.
     */
    private List<DataStreamItemInfo> dataStreamList;
    /**
     * Editable copies of dataStreamList in the same order; every check toggle on screen changes
     * these, never the originals.
     */
    private List<DataStreamTmple> dataStreamTmpList;
    /**
     * Drives lvDataStream. searchAdapter, built with isSearch true, drives lvSearchData and shows
     * only filter results.
     */
    private DataStreamEditAdapter editAdapter;
    private DataStreamEditAdapter searchAdapter;
    private ISearchContract.View searchView;

    /**
     * True when every copy is checked, which makes the right button clear all instead of checking
     * all; setSelectBtText keeps it in step.
     */
    private boolean isSelectAll = true;
    /**
     * Last non-empty search text, reapplied when the tab changes while the search list is showing.
     */
    private String searchText = "";

    private int curSelectType = DataStreamEditAdapter.DIS_TYPE_ACTIVE;

    @Override
    protected int getSystemBarColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected boolean isAddUiManager() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.diag_layout_datastream_edit_activity;
    }

    @Override
    protected int getTitleBarLayoutId() {
        return R.layout.diag_tool_bar_datastream_edit;
    }

    @Override
    protected void initViewAndEvents() {
        initView();
        initData();
        initListen();
    }

    /**
     * Must run after initView, because it attaches adapters to the list views that initView looks
     * up.
     */
    private void initData(){

        List<DataStreamItemInfo> infos = DataStreamInfo.getInstance().getUserItemsInfo();
        dataStreamList = infos;
        dataStreamTmpList = new ArrayList<>();
        boolean hasActiveItem = false;
        for(DataStreamItemInfo tempInfo : infos){
            DataStreamTmple dataStreamTmple = new DataStreamTmple();
            dataStreamTmple.setItemId(tempInfo.getItemId());
            dataStreamTmple.setName(tempInfo.getName());
            dataStreamTmple.setChecked(tempInfo.isChecked());
            dataStreamTmpList.add(dataStreamTmple);
            if(dataStreamTmple.isChecked()){
                hasActiveItem = true;
            }
        }
        // With no item checked the button starts in the select-all state; setSelectBtText below
        // recomputes this for any non-empty list.
        if(!hasActiveItem)
            isSelectAll = false;

        editAdapter = new DataStreamEditAdapter(DataStreamEditAdapter.DIS_TYPE_ACTIVE, DataStreamEditActivity.this, false);
        searchAdapter = new DataStreamEditAdapter(DataStreamEditAdapter.DIS_TYPE_ACTIVE, DataStreamEditActivity.this, true);

        curSelectType = DataStreamEditAdapter.DIS_TYPE_ACTIVE;

        editAdapter.setListDatas(dataStreamTmpList);
        searchAdapter.setListDatas(dataStreamTmpList);
        lvDataStream.setAdapter(editAdapter);
        lvSearchData.setAdapter(searchAdapter);
        searchView = new SearchView(rootView, lvSearchData);

        setSelectBtText();

    }

    /**
     * Public because the adapter calls it after each row toggle. The button reads cancel all only
     * when every copy is checked: 3 of 3 checked gives cancel all, 2 of 3 gives select all. An
     * empty list hides the button.
     */
    public void setSelectBtText(){
        if(dataStreamList != null && dataStreamList.size() > 0){
            if(tv_right != null)
                tv_right.setVisibility(View.VISIBLE);
            boolean flag = true;
            for(DataStreamTmple temp : dataStreamTmpList) {
                if (!temp.isChecked()) {
                    flag = false;
                    break;
                }
            }
            if(flag){
                if(tv_right != null)
                tv_right.setText(R.string.cancel_all);
                isSelectAll = true;
            }else {
                if(tv_right != null)
                tv_right.setText(R.string.select_all);
                isSelectAll = false;
            }
        }else {
            if(tv_right != null)
                tv_right.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void sendMessage(Message msg) {

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_active:
                onTabActiveClick();
                break;
            case R.id.tv_all:
                onTabAllClick();
                break;
            case R.id.tv_right:
                onClickRightBtn();
                break;
            default:
                break;
        }
    }

    /**
     * Flips every copy at once. editAdapter also rebuilds its active list to match, because in the
     * active tab its rows come from that list rather than from the flags; searchAdapter is only
     * redrawn.
     */
    private void onClickRightBtn(){

        if(isSelectAll){
            isSelectAll = false;
            for (DataStreamTmple tmpEntity : dataStreamTmpList) {
                tmpEntity.setChecked(false);
            }
            editAdapter.setSelectAll(false);
        }else{
            isSelectAll = true;
            for (DataStreamTmple tmpEntity : dataStreamTmpList) {
                tmpEntity.setChecked(true);
            }
            editAdapter.setSelectAll(true);
        }

        setSelectBtText();
        editAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
    }

    private void onTabActiveClick() {
        tvTabActive.setSelected(true);
        tvTabAll.setSelected(false);
        tvTabActive.setTextColor(getResources().getColor(R.color.datastream_status_bar_color));
        tvTabAll.setTextColor(getResources().getColor(R.color.baselibrary_dark_white_color));
        // Both adapters switch so that the search list follows the same tab as the main list.
        editAdapter.setDisType(DataStreamEditAdapter.DIS_TYPE_ACTIVE);
        searchAdapter.setDisType(DataStreamEditAdapter.DIS_TYPE_ACTIVE);
        curSelectType = DataStreamEditAdapter.DIS_TYPE_ACTIVE;
        searchText();
    }

    /**
     * Re-filters only while the search list is visible, so the kept text is applied to the new
     * tab's source list; an empty searchText leaves the results as they are.
     */
    private void searchText(){
        if (lvSearchData.getVisibility() == View.VISIBLE) {
            if(!TextUtils.isEmpty(searchText))
                searchAdapter.setSearchStr(searchText);
        }
    }

    private void onTabAllClick() {
        tvTabActive.setSelected(false);
        tvTabAll.setSelected(true);
        tvTabActive.setTextColor(getResources().getColor(R.color.baselibrary_dark_white_color));
        tvTabAll.setTextColor(getResources().getColor(R.color.datastream_status_bar_color));
        editAdapter.setDisType(DataStreamEditAdapter.DIS_TYPE_ALL);
        searchAdapter.setDisType(DataStreamEditAdapter.DIS_TYPE_ALL);
        curSelectType = DataStreamEditAdapter.DIS_TYPE_ALL;
        searchText();
    }


    private void initListen() {

        tvTabActive.setOnClickListener(this);
        tvTabAll.setOnClickListener(this);
        searchView.setTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (s != null) {
                    // Takes the last typed character, or null for empty text, to catch an Enter
                    // key that added a newline.
                    char[] key = text.length() > 0 ? text.substring(text.length() - 1, text.length()).toCharArray() : null;
                    if (key != null && key.length > 0 && key[0] == '\n') {
                        // Strips the newline so it never becomes part of the search text.
                        s.delete(text.length() - 1, text.length());
                        searchView.setTextKeepState(s);
                    } else {
                        // When the search is cleared, the full list is shown again and both
                        // adapters are rebuilt from the copies. Toggles made in the search list
                        // changed only searchAdapter's active list, so editAdapter's active list
                        // must be recomputed from the flags.
                        if (s == null || "".equals(s.toString())) {
                            lvDataStream.setVisibility(View.VISIBLE);
                            lvSearchData.setVisibility(View.GONE);
                            searchAdapter.setListDatas(dataStreamTmpList);
                            editAdapter.setListDatas(dataStreamTmpList);
                            searchAdapter.notifyDataSetChanged();
                            editAdapter.notifyDataSetChanged();
                            return;
                        }
                        lvDataStream.setVisibility(View.GONE);
                        lvSearchData.setVisibility(View.VISIBLE);
                        searchAdapter.notifyDataSetChanged();
                        // Kept so that a later tab change can rerun the same filter.
                        searchText = s.toString();
                        searchAdapter.setSearchStr(s);
                    }
                }
            }
        });
    }

    private void initView() {
        tvTabActive = (TextView) findViewById(R.id.tv_active);
        tvTabAll = (TextView) findViewById(R.id.tv_all);
        lvDataStream = (ListView) findViewById(R.id.lv_content);
        lvSearchData = (ListView) findViewById(R.id.lv_search_content);
        btSelectAll = (Button) findViewById(R.id.tv_select_all);
        btSelectAll.setAllCaps(false);
        tvTabActive.setSelected(true);
        tvTabAll.setSelected(false);
        titleTv.setText(R.string.add_datastream_item);

        tv_right = (TextView) findViewById(R.id.tv_right);
        if(tv_right != null)
        tv_right.setOnClickListener(this);
    }

    /**
     * With no copy checked, including an empty list, a dialog asks for at least one item and the
     * screen stays open. Any dialog already showing is cancelled first, so only one is visible.
     */
    @Override
    protected void OnEscClick() {
        if (dataStreamTmpList != null && isNoneActiveItem(dataStreamTmpList)) {
            if(messageDialog != null && messageDialog.isShowing()){
                messageDialog.cancel();
            }
            messageDialog = DialogFactory.createButtonDialog(DataStreamEditActivity.this, AppUtils.getStringById(R.string.message), AppUtils.getStringById(R.string.at_least_choose_one), false,
                    AppUtils.getStringById(R.string.ok), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.cancel();
                }
            }, null);
            messageDialog.displayDialog(DataStreamEditActivity.this);
        } else {
            for (DataStreamTmple tmpItem : dataStreamTmpList) {
                // The item id is used as an index into dataStreamList, so ids must equal list
                // positions; for example, the item with id 4 must sit at index 4.
                dataStreamList.get(tmpItem.getItemId()).setChecked(tmpItem.isChecked());
            }
            setResult(DataStreamEditActivity.REQUEST_CODE_DATA_STREAM_EDIT);
            finish();
            // Zero for both animations makes the screen close without a transition.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Returns true for an empty list as well as when every copy is unchecked.
     */
    private  boolean isNoneActiveItem(List<DataStreamTmple> dataStreamTmpList){
        boolean isNone = true;
        for(DataStreamTmple temple : dataStreamTmpList){
            if(temple.isChecked()){
                isNone = false;
                break;
            }
        }
        return isNone;
    }

    MessageDialog messageDialog;

    @Override
    protected void OnBack() {
        OnEscClick();
    }
}
