/*
 * Shows the service functions that the installed vehicle software supports and opens a vehicle
 * list for the one tapped. During setup it builds one item for each entry of four parallel
 * resource arrays. It then keeps only the items whose names appear in the function strings of
 * installed sale units. The tapped item's index is stored in ServiceTool before
 * ServiceDiagActivity starts, so later screens can read the chosen function id.
 */
package com.zalrivo.mobvdt200.diagservice;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.adapter.DiagServiceRecyclerviewAdapter;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.ServiceSupportItem;
import com.zalrivo.mobvdt200.diagcache.DiagCacheManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.jnilibs.vin.VinForJni;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务功能入口界面
 */

public class ServiceActivity extends DiagBaseActivity implements DiagServiceRecyclerviewAdapter.ServiceItemClickListener {
    private RecyclerView recyclerView;
    private String[] functionNames;
    private int[] imgIds;
    private String[] showNames;
    private String[] showDescriptions;
    /**
     * The subset of allItems, in resource order, that the adapter shows; click positions index
     * into this list.
     */
    private ArrayList<ServiceSupportItem> supportedItems;
    private DiagCacheManager supportManager;

    /**
     * Every service function from the resources; an item's index here is also its function id.
     */
    private ArrayList<ServiceSupportItem> allItems = new ArrayList<>();
    private DiagServiceRecyclerviewAdapter adapter;
    private List<MinSaleUnitEntity> saleUnits;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_service;
    }

    @Override
    public void sendMessage(Message msg) {

    }

    @Override
    protected void OnEscClick() {
        this.finish();
    }

    @Override
    protected void OnBack() {
        this.finish();
    }

    @Override
    protected boolean isAddUiManager() {
        return false;
    }

    @Override
    protected void initViewAndEvents() {
        setToolLeft2Visible(View.GONE);
        setToolRight2Visible(View.GONE);
        setToolTitleTvText(AppUtils.getStringById(R.string.Service));
        recyclerView = (RecyclerView) findViewById(R.id.rv_service);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        supportManager = DiagCacheManager.getInstance();
        // The order matters: filterSupportedItems reads allItems, which loadResources fills
        // through buildItems.
        loadResources();
        filterSupportedItems();
        // When nothing is supported, the list is hidden and no adapter or click listener is
        // attached, so onItemClick is never reached.
        if (supportedItems == null || supportedItems.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        adapter = new DiagServiceRecyclerviewAdapter(this, supportedItems);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    private void loadResources() {
        functionNames = getResources().getStringArray(R.array.service_support_function_name);
        showNames = getResources().getStringArray(R.array.service_function_show_name);
        showDescriptions = getResources().getStringArray(R.array.service_function_show_desc);
        // Image resource ids are copied out before the TypedArray is recycled; an entry that is
        // not a resource becomes 0.
        TypedArray ta = getResources().obtainTypedArray(R.array.service_support_img);
        imgIds = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            imgIds[i] = ta.getResourceId(i, 0);
        }
        buildItems();
        ta.recycle();
    }

    private void buildItems() {
        allItems = new ArrayList<>();
        ServiceSupportItem item;
        // The four arrays are paired by index, so functionNames must not be longer than the image,
        // name and description arrays, or indexing throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < functionNames.length; i++) {
            item = new ServiceSupportItem();
            item.setName(functionNames[i]);
            item.setImgid(imgIds[i]);
            item.setShowName(showNames[i]);
            item.setShowDescription(showDescriptions[i]);
            // The function id is simply the item's position in the resource arrays.
            item.setFunctionid(i);
            allItems.add(item);
        }
    }

    /**
     * Collects function names from each non-null sale unit whose install state is not 0 and that
     * has service software info. The info's functions string is split on '|', and each name is
     * lower-cased and trimmed. Items then match on the same normalisation: for example, functions
     * "Oil Reset|EPB" lets an item named "oil reset" through.
     */
    private void filterSupportedItems() {
        saleUnits = MinSaleUnitManager.getInstance().getFilteredList();
        DiagSwInfo info = null;
        String functions = null;
        List<String> functionLists = new ArrayList<>();
        if (saleUnits != null && !saleUnits.isEmpty()) {
            for (MinSaleUnitEntity unit : saleUnits) {
                if (unit != null) {
                    if (unit.getInstallState() == 0)
                        continue;
                    info = unit.getServiceDiagSwInfo();
                    if (info != null) {
                        functions = info.getFunctions();
                        if (!TextUtils.isEmpty(functions)) {
                            //得到单个字符串集合 防止重复
                            String[] parts = functions.split("\\|");
                            //将全部功能加入到集合中
                            for (int i = 0; i < parts.length; i++) {
                                if (!functionLists.contains(parts[i]))
                                    functionLists.add(parts[i].toLowerCase().trim());
                            }
                        }
                    }
                }
            }
        }
        //显示全部功能中的符合要求的功能
        if (supportedItems == null) {
            supportedItems = new ArrayList<>();
        } else {
            supportedItems.clear();
        }
        if (allItems != null && !allItems.isEmpty()) {
            for (int i = 0; i < allItems.size(); i++) {
                // Case and surrounding spaces are ignored on both sides of the comparison.
                if (functionLists.contains(allItems.get(i).getName().toLowerCase().trim())) {
                    supportedItems.add(allItems.get(i));
                }
            }
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // Positions past the end of the list are ignored.
        if (supportedItems == null || position >= supportedItems.size()) {
            return;
        }
        // The item is marked selected after the launch, and only its own row is redrawn.
        startDiagActivity(supportedItems.get(position));
        supportedItems.get(position).setSelected(true);
        adapter.notifyItemChanged(position);
    }

    protected void startDiagActivity(ServiceSupportItem targetServiceSupportItem) {
        // Sets the VIN module's diagnose type to 0 before the service flow begins.
        VinForJni.JniVinSetDiagnoseType(0);

        ServiceTool.setFunctionId(targetServiceSupportItem.getFunctionid());
        Intent intent = new Intent();
        intent.setClass(this, ServiceDiagActivity.class);
        // With CLEAR_TOP, any ServiceDiagActivity already in the task has the activities above it
        // cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("mode", 4);
        // The "service" value makes ServiceDiagActivity read "function" from this intent instead
        // of resetting the shared function id to 101.
        intent.putExtra("from", "service");
        intent.putExtra("function", targetServiceSupportItem.getName());
        intent.putExtra("functionShowName", targetServiceSupportItem.getShowName());
        intent.putExtra("functionId", targetServiceSupportItem.getFunctionid());
        this.startActivity(intent);
    }

}
