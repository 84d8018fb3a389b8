/*
 * Binds the shop cart screen's views to fields of ShopCartActivity and sends clicks on the
 * select-all and settlement buttons to the activity's onClick. The constructor looks up each
 * required view in the given source view and assigns it to the activity. unbind later clears every
 * field the constructor set and detaches both click listeners. The two button views are also kept
 * here so that unbind can reach them, and unbind may run only once per binding.
 */
package com.zalrivo.mobvdt200.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrivo.mobvdt200.R;

public class ShopCartActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the binding as already cleared.
   */
  private ShopCartActivity activity;

  private View selectAllView;

  private View settlementView;

  @UiThread
  public ShopCartActivity_ViewBinding(ShopCartActivity activity, View source) {
    this.activity = activity;

    View view;
    activity.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
    activity.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    activity.switchBtn = Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'switchBtn'", Switch.class);
    // Looked up as a plain View first so the same reference can be cast into the field, stored for
    // unbind and given the click listener.
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'btnSelect' and method 'onClick'");
    activity.btnSelect = Utils.castView(view, R.id.btn_select_all, "field 'btnSelect'", Button.class);
    selectAllView = view;
    // ButterKnife's debouncing listener drops rapid repeated clicks before forwarding to the
    // activity. Both buttons share the activity's single onClick, which tells them apart by the
    // view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_settlement, "field 'btn_buy' and method 'onClick'");
    activity.btn_buy = Utils.castView(view, R.id.btn_settlement, "field 'btn_buy'", Button.class);
    settlementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    activity.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
    activity.tvDiscountPrice = Utils.findRequiredViewAsType(source, R.id.tv_discount_price, "field 'tvDiscountPrice'", TextView.class);
    activity.lLShopCart = Utils.findRequiredViewAsType(source, R.id.lL_shop_form, "field 'lLShopCart'", LinearLayout.class);
    activity.viewStub = Utils.findRequiredViewAsType(source, R.id.viewstub, "field 'viewStub'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopCartActivity activity = this.activity;
    // A second call fails here because the activity reference has already been dropped.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.frameLayout = null;
    activity.listView = null;
    activity.switchBtn = null;
    activity.btnSelect = null;
    activity.btn_buy = null;
    activity.tvTotalPrice = null;
    activity.tvDiscountPrice = null;
    activity.lLShopCart = null;
    activity.viewStub = null;

    // Removing the listeners stops the views from keeping the anonymous listener objects, which
    // hold the bound activity.
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    settlementView.setOnClickListener(null);
    settlementView = null;
  }
}
