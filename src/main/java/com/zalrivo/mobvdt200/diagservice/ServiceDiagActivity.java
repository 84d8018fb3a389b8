package com.zalrivo.mobvdt200.diagservice;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.adapter.DiagCarListRecyclerviewAdapter;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftwareListItemBean;
import com.zalrivo.mobvdt200.bean.ToDiagnoseParameterBean;
import com.zalrivo.mobvdt200.diagcache.DiagCacheManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed vehicle software that supports one service function and starts diagnosis for
 * the vehicle tapped. The function name comes from the launching intent only when that intent says
 * it came from the service screen; otherwise the shared ServiceTool id is reset to 101. Matching
 * sale units are kept in matchedUnits in the same order as the adapter's items, so click positions
 * index straight into that list.
 */
public class ServiceDiagActivity extends DiagBaseActivity implements DiagCarListRecyclerviewAdapter.CarItemClickListener {
    private RecyclerView recyclerView;
    private DiagCarListRecyclerviewAdapter adapter;
    private String from = "";
    private String function = "";
    private DiagCacheManager supportManager;
    private int mode;
    private List<MinSaleUnitEntity> saleUnits = null;
    /**
     * Filled once by loadMatchingUnits; it is the source both for the adapter items and for click
     * lookups.
     */
    private List<MinSaleUnitEntity> matchedUnits = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_diagnose;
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
        Intent intent = getIntent();
        // With no intent, the screen sets up no list, adapter or listener.
        if (intent != null) {
            mode = intent.getIntExtra("mode", 0);
            from = intent.getStringExtra("from");
            if (from == null) {
                from = "";
            }
            // Only the service screen passes "function"; any other caller leaves it empty and sets
            // the function id to 101.
            if ("service".equals(from)) {
                function = intent.getStringExtra("function");
            } else {
                ServiceTool.setFunctionId(101);
            }
            String functionShowName = intent.getStringExtra("functionShowName");
            // The title is whatever "functionShowName" holds, which may be null when the extra is
            // absent.
            setToolTitleTvText(functionShowName);
            recyclerView = (RecyclerView) findViewById(R.id.rv_service);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            supportManager = DiagCacheManager.getInstance();
            // This must run before the adapter is built, because the adapter is given items
            // converted from matchedUnits.
            loadMatchingUnits();
            adapter = new DiagCarListRecyclerviewAdapter(this, toSoftwareItems(matchedUnits));
            recyclerView.setAdapter(adapter);
            adapter.setListener(this);
        }
    }

    private void loadMatchingUnits() {
        saleUnits = MinSaleUnitManager.getInstance().getFilteredList();
        DiagSwInfo info = null;
        String functions = null;
        // With no sale units, matchedUnits stays empty and the screen shows an empty list.
        if (saleUnits == null || saleUnits.isEmpty())
            return;
        for (MinSaleUnitEntity unit : saleUnits) {
            if (unit != null) {
                if (unit.getInstallState() == 0)
                    continue;
                info = unit.getServiceDiagSwInfo();
                if (info != null) {
                    functions = info.getFunctions();
                    //功能列表包含当前功能的车系加入到集合中
                    if (functions != null && functions.contains(function.toLowerCase())) {
                        matchedUnits.add(unit);
                    }
                }
            }
        }
    }

    /**
     * Wraps each unit in one list bean and keeps the order; null or empty input gives an empty
     * list.
     */
    private ArrayList<SoftwareListItemBean> toSoftwareItems(List<MinSaleUnitEntity> minSaleUnitEntityList) {
        ArrayList<SoftwareListItemBean> items = new ArrayList<>();
        if (minSaleUnitEntityList == null || minSaleUnitEntityList.isEmpty())
            return items;
        SoftwareListItemBean item;
        for (MinSaleUnitEntity unitEntity : minSaleUnitEntityList) {
            item = new SoftwareListItemBean(unitEntity);
            items.add(item);
        }
        return items;
    }

    @Override
    public void onItemClick(View v, int position) {
        if (matchedUnits == null || matchedUnits.isEmpty())
            return;
        // The position maps directly to matchedUnits because the adapter items were built from it
        // in the same order.
        MinSaleUnitEntity unitEntity = matchedUnits.get(position);
        String lgType = LanguageManager.getCurrentLanguage();
        if (unitEntity != null) {
            // Units with a language show type of 1 or 2 are refused with a toast and do not start
            // diagnosis.
            if (unitEntity.getMultiLgShowType() == 2
                    || unitEntity.getMultiLgShowType() == 1) {
                ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.current_lg_not_support));
                return;
            } else if (unitEntity.getMultiLgShowType() == 1) {
                lgType = LanguageManager.getCurrentLanguage();
            }
        }
        if (unitEntity != null) {
            // Diagnosis starts with the current language, an empty string and mode 4.
            DiagnoseLauncher.getInstance().enter(new ToDiagnoseParameterBean(this, unitEntity,
                    "", 4, lgType, null));
        }
    }
}
