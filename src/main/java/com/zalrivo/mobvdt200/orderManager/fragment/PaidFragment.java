/*
 * Shows the paid-order list. On creation it fixes the presenter's order type and registers an
 * app-wide receiver for the pay-success broadcast, which asks the presenter to refresh; on destroy
 * it unregisters that receiver. buildDisplayList flattens each server order into a head row, one
 * content row per item and a trailing row holding the order itself. The adapter built here also
 * fills each head row's date from the order's pay date. Orders with no items, or with any item
 * lacking a code or a usable sale-unit detail, are left out entirely.
 */
package com.zalrivo.mobvdt200.orderManager.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalrivo.mobvdt200.bean.MinOrderEntity;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.OrderItem;
import com.zalrivo.mobvdt200.bean.OrderMinSaleUnitDetailBean;
import com.zalrivo.mobvdt200.bean.QueryOrderListResultItem;
import com.zalrivo.mobvdt200.orderManager.adapter.OrderAdapter;
import com.zalrivo.mobvdt200.orderManager.adapter.OrderHolder;
import com.zalrivo.mobvdt200.orderManager.bean.OrderContentBean;
import com.zalrivo.mobvdt200.orderManager.bean.OrderHeadBean;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;

public class PaidFragment extends OrderFragment implements OrderAdapter.ItemClickListener {

    private PayReceiver payReceiver;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order type is set once per fragment, right after the base class has created its
        // state.
        presenter.setOrderType("1");
        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_action_order_pay_success");
        // The receiver is registered on the application context, so it outlives the fragment
        // unless onDestroy unregisters it. Being an inner class, it also keeps a reference to this
        // fragment.
        AppUtils.getAppContext().registerReceiver(payReceiver, filter);
    }

    @Override
    OrderAdapter createAdapter() {
        // Items start as null. onBindViewHolder is overridden to cast every holder to OrderHolder
        // and route it through bindHolder, so every view type this adapter creates must be an
        // OrderHolder.
        OrderAdapter orderAdapter = new OrderAdapter(null){
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder ,int position) {
                OrderHolder orderHolder = (OrderHolder) holder;
                bindHolder(orderHolder, position);
            }

            @Override
            public void bindHolder(OrderHolder holder, int position) {
                super.bindHolder(holder, position);
                // This assumes head holders are only bound at positions holding an OrderHeadBean,
                // which is how buildDisplayList places them.
                if (holder instanceof HeadHolder){
                    ((HeadHolder)holder).tv_date.setText(((OrderHeadBean)items.get(position)).getOrderList().getPayDate());
                }
            }
        };;
        orderAdapter.setListener(this);
        orderAdapter.setMode(1);
        return orderAdapter;
    }

    @Override
    public void onItemClick(View view, int position, Object obj) {

    }

    @Override
    public ArrayList<Object> buildDisplayList(ArrayList<QueryOrderListResultItem> queryOrderListResultItemList) {
        // Returns null, not an empty list, for null or empty input. It returns an empty list when
        // every order is skipped.
        ArrayList<Object> list = null;
        if (queryOrderListResultItemList != null && !queryOrderListResultItemList.isEmpty()) {
            list = new ArrayList<>();
            for (QueryOrderListResultItem orderListItem : queryOrderListResultItemList) {
                if (orderListItem.getOrderItem() == null || orderListItem.getOrderItem().isEmpty()) {
                    continue;
                }
                // Entities are collected first and attached only after every item passes, so a
                // rejected order never receives a partial list.
                ArrayList<MinOrderEntity> minOrderEntities = new ArrayList<>();
                // An order is only shown when every item maps to a sale unit
                boolean compatibleWithMin = true;
                for (OrderItem orderItem : orderListItem.getOrderItem()) {
                    if (orderItem.getCode() == null) {
                        compatibleWithMin = false;
                        break;
                    }
                    MinSaleUnitEntity saleUnitEntity = null;
                    ArrayList<OrderMinSaleUnitDetailBean> orderMinSaleUnitDetail = orderItem.getOrderMinSaleUnitDetail();
                    if (orderMinSaleUnitDetail != null && !orderMinSaleUnitDetail.isEmpty()) {
                        // Only the first sale-unit detail of each item is converted; any others
                        // are ignored.
                        saleUnitEntity = orderMinSaleUnitDetail.get(0).converseToMainSaleUnitEntity();
                    }
                    if (saleUnitEntity == null) {
                        compatibleWithMin = false;
                        break;
                    }
                    minOrderEntities.add(new MinOrderEntity(saleUnitEntity, orderItem.getYear()));
                }

                if (!compatibleWithMin) {
                    continue;
                }

                orderListItem.setMinSaleUnitEntityArrayList(minOrderEntities);
                // Example: an order with two valid items adds four entries: head, content
                // (last=false), content (last=true), then the order object itself.
                list.add(new OrderHeadBean(orderListItem.getCode(), orderListItem));
                for (int j = 0; j < orderListItem.getOrderItem().size(); ++j) {
                    OrderItem item = orderListItem.getOrderItem().get(j);
                    // Index j is valid in both lists because the entity list was built in item
                    // order, with one entry per item, and only when all items passed.
                    OrderContentBean contentBean = new OrderContentBean(item, orderListItem.getMinSaleUnitEntityArrayList().get(j), orderListItem);
                    contentBean.setLast(j == orderListItem.getOrderItem().size()-1);
                    list.add(contentBean);
                }
                list.add(orderListItem);
            }
        }
        return list;
    }

    public class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards against a broadcast arriving while the presenter is not set.
            if (presenter != null) {
                presenter.notifyDataChange();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.getAppContext().unregisterReceiver(payReceiver);
    }
}
