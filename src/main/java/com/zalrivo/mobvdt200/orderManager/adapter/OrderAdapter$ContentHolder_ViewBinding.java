/*
 * Finds each view a content row holder uses inside the inflated row and stores it in the holder's
 * fields, then sets those fields back to null on unbind. The constructor does every lookup at
 * once. unbind works only once, because it drops the holder reference and a second call throws. If
 * an id is absent, or its view has another class, the lookup throws with a message naming the
 * field.
 */
package com.zalrivo.mobvdt200.orderManager.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrivo.mobvdt200.R;

public class OrderAdapter$ContentHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled here. It is null once unbind has run, which is how a repeated
   * unbind is detected.
   */
  private OrderAdapter.ContentHolder target;

  @UiThread
  public OrderAdapter$ContentHolder_ViewBinding(OrderAdapter.ContentHolder target, View source) {
    this.target = target;

    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.rL_content, "field 'relativeLayout'", RelativeLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvVer = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVer'", TextView.class);
    target.tvValidDate = Utils.findRequiredViewAsType(source, R.id.tv_software_valid_date, "field 'tvValidDate'", TextView.class);
    target.tvRenew = Utils.findRequiredViewAsType(source, R.id.tv_renew, "field 'tvRenew'", TextView.class);
    // Looked up as a plain View, so a view of any class with this id fits.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.tvValidDateTitle = Utils.findRequiredViewAsType(source, R.id.tv_valid_date_title, "field 'tvValidDateTitle'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.tvSoftPrice = Utils.findRequiredViewAsType(source, R.id.tv_soft_price, "field 'tvSoftPrice'", TextView.class);
    target.lLName = Utils.findRequiredViewAsType(source, R.id.lL_name, "field 'lLName'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderAdapter.ContentHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding keeps no reference to the holder.
    this.target = null;

    target.relativeLayout = null;
    target.imageView = null;
    target.tvName = null;
    target.tvVer = null;
    target.tvValidDate = null;
    target.tvRenew = null;
    target.divider = null;
    target.tvValidDateTitle = null;
    target.tvNum = null;
    target.tvSoftPrice = null;
    target.lLName = null;
  }
}
