/*
 * Copies the views of one payment-list row into the row holder's fields and clears them again. The
 * constructor looks up each view by id inside the row's root view, so the row layout must contain
 * every listed id. Unbind nulls the same fields and may run only once.
 */
package com.zalrivo.mobvdt200.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrivo.mobvdt200.R;

public class PayResultActivity$MyAdapter$Holder_ViewBinding implements Unbinder {
  private PayResultActivity.MyAdapter.Holder target;

  @UiThread
  public PayResultActivity$MyAdapter$Holder_ViewBinding(PayResultActivity.MyAdapter.Holder target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field in its message, when the id is missing or the view has
    // a different type.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.tvValidDate = Utils.findRequiredViewAsType(source, R.id.tv_software_valid_date, "field 'tvValidDate'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PayResultActivity.MyAdapter.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any second unbind call fail at the check above.
    this.target = null;

    target.imageView = null;
    target.tvName = null;
    target.tvVersion = null;
    target.tvValidDate = null;
    target.tvPrice = null;
    target.tvNum = null;
    target.divider = null;
  }
}
