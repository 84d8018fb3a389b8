/*
 * Shows unpaid orders on top of OrderFragment. It turns each page of orders into a flat list of
 * rows for OrderAdapter: a header, one content row per item, and the order object itself as a
 * final row. Orders whose items cannot all be mapped to a sale unit are dropped. Clicking an
 * order's button either opens PaymentActivity or, after a confirm dialog, asks the server to
 * update the order's status and removes the order from the adapter.
 */
package com.zalrivo.mobvdt200.orderManager.fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.activity.Payment.view.PaymentActivity;
import com.zalrivo.mobvdt200.bean.MinOrderEntity;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.OrderItem;
import com.zalrivo.mobvdt200.bean.OrderMinSaleUnitDetailBean;
import com.zalrivo.mobvdt200.bean.QueryOrderListResultItem;
import com.zalrivo.mobvdt200.orderManager.adapter.OrderAdapter;
import com.zalrivo.mobvdt200.orderManager.bean.OrderContentBean;
import com.zalrivo.mobvdt200.orderManager.bean.OrderHeadBean;
import com.zalrivo.mobvdt200.orderManager.bean.OrderManagerInteract;
import com.zalrivo.mobvdt200.remote.api.Api;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpCallback;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.utils.account.AccountManager;

import java.util.ArrayList;

/**
 * description:未支付界面
 */

public class NotPaymentFragment extends OrderFragment implements OrderAdapter.ItemClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come after super.onCreate, which creates the presenter that this line configures.
        super.onCreate(savedInstanceState);
        presenter.setOrderType(OrderManagerInteract.OrderTypeNotPaid);
    }

    @Override
    OrderAdapter createAdapter() {
        // Starts with no items. Rows arrive later through setItems, prependItems or appendItems.
        // The fragment registers itself for item clicks.
        OrderAdapter orderAdapter = new OrderAdapter(null);
        orderAdapter.setListener(this);
        return orderAdapter;
    }

    @Override
    public ArrayList<Object> buildDisplayList(ArrayList<QueryOrderListResultItem> listResultItems) {
        if (listResultItems == null || listResultItems.isEmpty()) {
            return null;
        }

        ArrayList<Object> dataList = new ArrayList<>();
        for (QueryOrderListResultItem orderListResultItem : listResultItems) {
            // An order with no items produces no rows at all.
            if (null == orderListResultItem.getOrderItem() || orderListResultItem.getOrderItem().isEmpty()) {
                continue;
            }

            ArrayList<MinOrderEntity> minOrderEntities = new ArrayList<>();
            // If any item has no code, or has no first sale-unit detail that converts, the whole
            // order is dropped and none of its rows are added.
            boolean allItemsMapped = true;

            for (OrderItem orderItem : orderListResultItem.getOrderItem()) {
                if (orderItem.getCode() == null) {
                    allItemsMapped = false;
                    break;
                }

                ArrayList<OrderMinSaleUnitDetailBean> orderMinSaleUnitDetail = orderItem.getOrderMinSaleUnitDetail();

                MinSaleUnitEntity minSaleUnitEntity = null;
                if (orderMinSaleUnitDetail != null && !orderMinSaleUnitDetail.isEmpty()) {
                    // Only the first sale-unit detail of an item is used. Any others are ignored.
                    minSaleUnitEntity = orderMinSaleUnitDetail.get(0).converseToMainSaleUnitEntity();
                }

                if (minSaleUnitEntity != null) {
                    minOrderEntities.add(new MinOrderEntity(minSaleUnitEntity, orderItem.getYear()));
                } else {
                    allItemsMapped = false;
                    break;
                }
            }


            if (allItemsMapped) {
                // The entity list is stored on the order so the loop below can read it by index.
                // It has exactly one entry per item, in item order, because any gap sets
                // allItemsMapped to false.
                orderListResultItem.setMinSaleUnitEntityArrayList(minOrderEntities);

                dataList.add(new OrderHeadBean(orderListResultItem.getCode(), orderListResultItem));

                boolean isLast = false;

                // Example: an order with 2 items adds 4 entries: the OrderHeadBean, a content row
                // with isLast false, a content row with isLast true, and the order itself.
                for (int i = 0; i < orderListResultItem.getOrderItem().size(); i++) {
                    OrderContentBean orderContentBean = new OrderContentBean(orderListResultItem.getOrderItem().get(i),
                            orderListResultItem.getMinSaleUnitEntityArrayList().get(i), orderListResultItem);

                    if (i == orderListResultItem.getOrderItem().size() - 1)
                        isLast = true;
                    orderContentBean.setLast(isLast);
                    dataList.add(orderContentBean);
                }

                // The order object is added after its content rows as the last entry for that
                // order, and clicks on that row pass the order as data.
                dataList.add(orderListResultItem);
            }
        }
        return dataList;
    }

    @Override
    public void onItemClick(View v, int position, final Object data) {
        if (v instanceof Button) { //支付 ,删除
            // Any Button click assumes the clicked row's data is a QueryOrderListResultItem.
            final QueryOrderListResultItem orderListResultItem = (QueryOrderListResultItem) data;
            // The button is identified by its label. The payment label opens payment, and any
            // other label goes through the delete confirmation.
            if (((Button) v).getText().equals(getString(R.string.payment))) {
                Intent intent = new Intent(getActivity(), PaymentActivity.class);
                // The order is passed to PaymentActivity under this extra key, so that activity
                // must read the same key.
                intent.putExtra("ORDER_LIST_RESULT_ITEM", orderListResultItem);
                startActivity(intent);
            } else {
                DialogFactory.newTwoButtonBuilder(getActivity(), "",
                        getString(R.string.ensure_delete),
                        getString(R.string.delete), getString(R.string.cancel), false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends status "1" for this order's code.
                                Api.updateOrderStatus(AccountManager.getAppKey(), AccountManager.getSecretKey(), orderListResultItem.getCode(),
                                        "1", new CommonHttpCallback() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                // The raw response is cast to String and parsed by
                                                // Gson into ServerCallbackModel<String>.
                                                handleUpdateResult(new Gson().fromJson((String) o, new TypeToken<ServerCallbackModel<String>>() {}.getType()));
                                            }

                                            public void handleUpdateResult(ServerCallbackModel<String> serverCallbackModel) {
                                                if (serverCallbackModel != null && serverCallbackModel.isSuccess()) {

                                                }
                                            }

                                            @Override
                                            public void onFail(String s) {

                                            }
                                        });
                                // The order is removed from the adapter right after the request is
                                // sent, without waiting for its result.
                                OrderAdapter orderAdapter = (OrderAdapter) recyclerView.getAdapter();
                                orderAdapter.removeOrder(orderListResultItem);
                            }
                        }, null).show();
            }
        } else if (v instanceof RelativeLayout) {

        }
    }
}
