/*
 * Wires a PayActivityAdapter.Holder to its row: the constructor finds each required child view by
 * id, casts it to the field's type and assigns it, and unbind nulls those fields again.
 */
package com.zalrivo.mobvdt200.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.widgets.NumAdjustBtn;

public class PayActivityAdapter$Holder_ViewBinding implements Unbinder {
  private PayActivityAdapter.Holder target;

  /**
   * Touches views, so it is marked to run on the UI thread.
   */
  @UiThread
  public PayActivityAdapter$Holder_ViewBinding(PayActivityAdapter.Holder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the quoted field when the id is absent
    // from the row or the view has another type.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.tvValidDate = Utils.findRequiredViewAsType(source, R.id.tv_software_valid_date, "field 'tvValidDate'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.tvRenew = Utils.findRequiredViewAsType(source, R.id.tv_renew, "field 'tvRenew'", TextView.class);
    target.numAdjustBtn = Utils.findRequiredViewAsType(source, R.id.num_adjust_btn, "field 'numAdjustBtn'", NumAdjustBtn.class);
    target.lLName = Utils.findRequiredViewAsType(source, R.id.lL_name, "field 'lLName'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayActivityAdapter.Holder target = this.target;
    // Unbinding works once; target is nulled before the fields, so a second call always throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.tvName = null;
    target.tvVersion = null;
    target.tvValidDate = null;
    target.tvPrice = null;
    target.tvNum = null;
    target.tvRenew = null;
    target.numAdjustBtn = null;
    target.lLName = null;
  }
}
