package com.zalrivo.mobvdt200.bean;

import com.zalrivo.mobvdt200.orderManager.bean.ListBean;

//查询订单列表
public class QueryOrderListResult extends ListBean<QueryOrderListResultItem> {

}
