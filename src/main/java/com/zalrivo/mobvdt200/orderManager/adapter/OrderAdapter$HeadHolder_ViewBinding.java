/*
 * Finds the head row's container, order code text and date text and stores them in the holder's
 * fields, then nulls them on unbind. Lookups throw when an id is missing or its view has another
 * class. unbind throws if it is called after the bindings were cleared.
 */
package com.zalrivo.mobvdt200.orderManager.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrivo.mobvdt200.R;

public class OrderAdapter$HeadHolder_ViewBinding implements Unbinder {
  private OrderAdapter.HeadHolder target;

  @UiThread
  public OrderAdapter$HeadHolder_ViewBinding(OrderAdapter.HeadHolder target, View source) {
    this.target = target;

    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.lL_head, "field 'linearLayout'", LinearLayout.class);
    target.tvOrder = Utils.findRequiredViewAsType(source, R.id.tv_order, "field 'tvOrder'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderAdapter.HeadHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this first makes any later unbind call fail at the null check above.
    this.target = null;

    target.linearLayout = null;
    target.tvOrder = null;
    target.tv_date = null;
  }
}
