/*
 * Shopping cart for sale units, stored per device id. Items load from ShopCartDao into orderList
 * and are shown through ShopCartAdapter. Each check or quantity change recomputes the selection
 * and the totals, and all checked items are kept to one currency. Submitting sends the checked
 * items to the order API; when a result comes back, the payment screen opens with those items and
 * they leave the cart. Other changes reach the database on pause through saveCart, while deletions
 * are removed from it at once.
 */
package com.zalrivo.mobvdt200.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.database.ShopCartDao;
import com.zalrivo.mobvdt200.activity.Payment.view.PaymentActivity;
import com.zalrivo.mobvdt200.adapter.ShopCartAdapter;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.bean.MinOrderEntity;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.QueryOrderListResultItem;
import com.zalrivo.mobvdt200.remote.api.Api;
import com.zalrivo.mobvdt200.remote.api.ApiErrorHandler;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpRequestCallback;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.utils.account.AccountManager;
import com.zalrivo.mobvdt200.utils.PriceFormatter;
import com.zalrivo.mobvdt200.utils.ToastManager;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.widgets.LoadingView;

import java.util.ArrayList;

public class ShopCartActivity extends BaseActivity implements View.OnClickListener, ShopCartAdapter.CartChangeListener {

    @BindView(R.id.listView)
    ListView listView;//布局
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;
    @BindView(R.id.btn_settlement)
    Button btn_buy;
    @BindView(R.id.btn_select_all)
    Button btnSelect;
    @BindView(R.id.tv_discount_price)
    TextView tvDiscountPrice;
    @BindView(R.id.lL_shop_form)
    LinearLayout lLShopCart;
    @BindView(R.id.viewstub)
    ViewStub viewStub;
    @BindView(R.id.btn_switch)
    Switch switchBtn;
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;

    /**
     * Cart rows. removeCheckedItems replaces this list object, so the adapter receives the new one
     * only through refreshCart's setItems.
     */
    private ArrayList<MinOrderEntity> orderList = new ArrayList<>();
    private ShopCartAdapter adapter;
    // 是否有选中的商品
    private boolean hasChecked = false;
    /**
     * Set by any selection or total update; it makes onPause write the cart back.
     */
    private boolean needsSave = false;
    /**
     * Currency of the checked items, null or empty when none is checked; checking an item in
     * another currency is refused.
     */
    String currency = null;
    LoadingView loadingView;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_shop_cart;
    }

    @Override
    protected void initViewAndEvents() {
        ButterKnife.bind(this);
        setToolLeftImageResource(R.mipmap.tool_return);
        setToolRightImageResource(R.mipmap.purchase_delete);
        loadingView = new LoadingView(this);
        loadingView.bindAnchor(frameLayout);
        setToolTitleTvText(getString(R.string.shopping_cart));
        btnSelect.bringToFront();
        // A 100-pixel spacer in the background colour is added as the list footer.
        View view = new View(this);
        view.setBackgroundColor(getResources().getColor(R.color.common_background_color));
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        listView.addFooterView(view);
        // The cart is loaded before the adapter is built, so the adapter starts with the rows.
        loadCart();
        adapter = new ShopCartAdapter(orderList);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including a return from the payment screen, reapplies the list and
        // recomputes the state.
        refreshCart();// 刷新
    }

    @Override
    @OnClick({R.id.btn_select_all, R.id.btn_settlement})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_select_all:
                // The switch is checked only when all items are, so clicking checks every item if
                // not all are checked and otherwise unchecks them all. Checking all first requires
                // one currency across the cart: with USD, USD, EUR the loop stops at EUR, shows a
                // toast and changes nothing.
                if (!switchBtn.isChecked()) {
                    String currency = null;
                    for (MinOrderEntity element : orderList) {
                        if (currency != null && !TextUtils.equals(element.getMinSaleUnitEntity().getCurrency(), currency)) {
                            showCurrencyMismatch();
                            return;
                        } else {
                            currency = element.getMinSaleUnitEntity().getCurrency();
                        }
                    }
                }
                for (MinOrderEntity element : orderList) {
                    element.setChecked(!switchBtn.isChecked());
                }
                updateSelection();
                updateTotals();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            case R.id.btn_settlement:
                // hasChecked comes from the last updateSelection pass.
                if (hasChecked) {// 提交订单
                    submitOrder();
                } else//没选择
                {
                    ToastManager.getInstance().showShortToast(getString(R.string.no_chosen_goods));
                }

                break;
        }
    }

    /**
     * Sends the checked items to Api.submitOrder with the stored username and password, showing
     * the loading view until a reply arrives.
     */
    private void submitOrder() {
        String accountUsername = AccountManager.getUsername();
        String accountToken = AccountManager.getToken();
        showLoading();
        CommonHttpRequestCallback<ServerCallbackModel<QueryOrderListResultItem>, QueryOrderListResultItem> callback = new CommonHttpRequestCallback<ServerCallbackModel<QueryOrderListResultItem>, QueryOrderListResultItem>() {

            @Override
            public void onSuccess(ServerCallbackModel<QueryOrderListResultItem> serverCallbackModel) {
                handleResult(serverCallbackModel);
            }

            @Override
            public void onFail(String message) {
                hideLoading();
                ApiErrorHandler.handleErrorCode(message);
            }

            // A reply without a result counts as a failure and goes through onFail with
            // "error_data", which hides the loading view.
            protected void handleResult(ServerCallbackModel<QueryOrderListResultItem> model) {
                if (model.getResult() != null) {
                    hideLoading();
                    Intent intent = new Intent(ShopCartActivity.this, PaymentActivity.class);
                    // The checked items are attached and passed on before removeCheckedItems drops
                    // them from the cart and the database.
                    model.getResult().setMinSaleUnitEntityArrayList(getCheckedItems());
                    intent.putExtra("ORDER_LIST_RESULT_ITEM", model.getResult());
                    startActivity(intent);
                    removeCheckedItems();
                } else {
                    onFail("error_data");
                }
            }

        };

        callback.activeExposeAnnotation();
        Api.submitOrder(accountUsername, AccountManager.getPassword(), getCheckedItems(), callback);
    }

    // 获取清单中的商品信息
    private void loadCart() {
        // Rows are stored per device id; a null or empty result leaves the cart empty.
        ArrayList<MinOrderEntity> savedItems = ShopCartDao.getInstance().queryEntitiesByUserId(AppConfig.getDeviceId());
        if (savedItems != null && !savedItems.isEmpty())
            orderList.addAll(savedItems);
    }

    /**
     * 刷新清单中的商品信息
     */
    private void refreshCart() {
        // An empty cart switches to the empty view. Otherwise checkSingleCurrency runs first,
        // because it may uncheck everything, and the selection and totals are then recomputed from
        // its result.
        if (orderList.isEmpty()) {
            showEmptyCart();//  购物车空了
        } else {
            if (adapter != null)
                adapter.setItems(orderList);
            checkSingleCurrency();
            updateSelection();
            updateTotals();
        }
    }


    /**
     * The total is the sum of quantity × parsed price over the checked items, and an unparsable
     * price counts as 0. Example: 2 × "12.50" and 1 × "3" give 28.0 with a count of 2. A checked
     * item without a sale unit adds nothing to the total but still counts.
     */
    private void updateTotals() {

        needsSave = true;
        double total = 0;
        int count = 0;
        for (MinOrderEntity item : orderList) {
            if (item.isChecked()) {
                if (item.getMinSaleUnitEntity() != null) {
                    float price = PriceFormatter.parseFloatOrZero(item.getMinSaleUnitEntity().getPrice());

                    total += item.getNum() * price;
                }
                count++;
            }
        }

        tvTotalPrice.setText(PriceFormatter.formatPrice(currency, String.valueOf(total)));
        btn_buy.setText(getString(R.string.submit_order) + " (" + count + ")");
    }

    /**
     * One pass sets the switch when every item is checked (also for an empty list), sets
     * hasChecked when any item is, and fills currency from the first checked item while it is
     * still empty. With nothing checked, currency is cleared.
     */
    private void updateSelection() {
        needsSave = true;
        boolean all = true;
        boolean found = false;
        for (MinOrderEntity element : orderList) {
            all = all && element.isChecked();
            found = found || element.isChecked();
            if (found && TextUtils.isEmpty(currency))
                currency = element.getMinSaleUnitEntity().getCurrency();

        }
        switchBtn.setChecked(all);
        hasChecked = found;
        if (!hasChecked)
            currency = null;
    }

    /**
     * 删除选中的商品
     */
    @Override
    protected void clickToolRightBt() {
        super.clickToolRightBt();
        // Deleting removes the checked rows from the database right away, then the refresh shows
        // the rest, or the empty view if nothing remains.
        removeCheckedItems();   // 调用删除方法
        refreshCart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cart is written back only when needsSave has been set.
        if (needsSave)
            saveCart();
    }

    /**
     * 保存清单中商品
     */
    private void saveCart() {
        ShopCartDao.getInstance().saveEntities(orderList);
    }

    /**
     * Hides the cart form and shows the empty-cart layout; the stub is inflated only while it
     * still has a parent.
     */
    private void showEmptyCart() {
        setToolRightEnable(false);
        lLShopCart.setVisibility(View.GONE);
        // a ViewStub can only be inflated once
        if (viewStub.getParent() != null) {
            viewStub.inflate();
        }
        // The listener is set on each call and simply closes the cart.
        Button button = (Button) findViewById(R.id.btn_return_mall);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopCartActivity.this.finish();
            }
        });
    }


    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        finish();
    }

    /**
     * Returns the checked items, in list order, in a new list.
     */
    private ArrayList<MinOrderEntity> getCheckedItems() {
        ArrayList<MinOrderEntity> checkedItems = new ArrayList<>();
        for (MinOrderEntity item : orderList) {
            if (item.isChecked())
                checkedItems.add(item);
        }
        return checkedItems;
    }

    private void removeCheckedItems() {
        ShopCartDao.getInstance().deleteEntities(getCheckedItems());
        ArrayList<MinOrderEntity> uncheckedItems = new ArrayList<>();
        for (MinOrderEntity element : orderList) {
            if (!element.isChecked())
                uncheckedItems.add(element);
        }
        orderList = uncheckedItems;
    }

    @Override
    public void onCheckedChanged(int position, boolean isChecked) {
        if (isChecked && !TextUtils.isEmpty(currency) && !TextUtils.equals(currency,
                orderList.get(position).getMinSaleUnitEntity().getCurrency())) {
            orderList.get(position).setChecked(false);
            if (adapter != null)
                adapter.notifyDataSetChanged();
            showCurrencyMismatch();
        } else {
            updateSelection();
            updateTotals();
        }
    }

    /**
     * Skips unchecked items and items without a sale unit. As soon as a second currency appears
     * among the checked items, every item is unchecked: checked USD and then EUR clears all
     * checks.
     */
    private void checkSingleCurrency() {
        if (orderList != null) {
            // This local variable shadows the field, so the field is left untouched here.
            String currency = null;
            for (MinOrderEntity item : orderList) {
                MinSaleUnitEntity entity = item.getMinSaleUnitEntity();
                if (entity == null || !item.isChecked())
                    continue;

                if (currency != null && !TextUtils.equals(entity.getCurrency(), currency)) {
                    for (MinOrderEntity itemTmp : orderList) {
                        itemTmp.setChecked(false);
                    }
                    break;
                }
                if (TextUtils.isEmpty(currency))
                    currency = item.getMinSaleUnitEntity().getCurrency();
            }

        }
    }

    private void showCurrencyMismatch(){
        ToastManager.getInstance().showShortToast("Currency unit are inconsistent");
    }

    private void showLoading(){
        if(loadingView != null){
            loadingView.showLoading();
        }
    }
    private void hideLoading(){
        if(loadingView != null){
            loadingView.dismissLoading();
        }
    }

    @Override
    public void onNumChanged(int position, int value) {
        updateTotals();
    }

    @Override
    public void onOutOfBoundary(int position, int direction) {

    }
}
