/*
 * Finds the buy and cancel buttons and the price text in an inflated foot row and stores them in
 * the holder, then nulls them again on unbind. A missing or wrongly typed view makes the lookup
 * throw. A second unbind throws because the holder reference is already gone.
 */
package com.zalrivo.mobvdt200.orderManager.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrivo.mobvdt200.R;

public class OrderAdapter$FoodHolder_ViewBinding implements Unbinder {
  private OrderAdapter.FoodHolder target;

  @UiThread
  public OrderAdapter$FoodHolder_ViewBinding(OrderAdapter.FoodHolder target, View source) {
    this.target = target;

    target.btnBuy = Utils.findRequiredViewAsType(source, R.id.btn_buy, "field 'btnBuy'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderAdapter.FoodHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped first so the binding no longer holds the holder and any later unbind fails at the
    // check above.
    this.target = null;

    target.btnBuy = null;
    target.btnCancel = null;
    target.tv_price = null;
  }
}
