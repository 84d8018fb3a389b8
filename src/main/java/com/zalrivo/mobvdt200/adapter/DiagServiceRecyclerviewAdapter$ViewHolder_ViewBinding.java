/*
 * Binds the four annotated views of DiagServiceRecyclerviewAdapter.ViewHolder. The constructor
 * finds each by id in the item view and assigns it to the holder's field, with the description
 * typed as CollapseTextView. unbind clears all four fields and throws if called a second time.
 */
package com.zalrivo.mobvdt200.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.widgets.CollapseTextView;

public class DiagServiceRecyclerviewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DiagServiceRecyclerviewAdapter.ViewHolder target;

  @UiThread
  public DiagServiceRecyclerviewAdapter$ViewHolder_ViewBinding(DiagServiceRecyclerviewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if the id is missing or its view
    // has another type, so the holder cannot be created from a layout lacking one of them.
    target.serviceSupportItemImg = Utils.findRequiredViewAsType(source, R.id.service_support_item_img, "field 'serviceSupportItemImg'", ImageView.class);
    target.serviceSupportItemName = Utils.findRequiredViewAsType(source, R.id.service_support_item_name, "field 'serviceSupportItemName'", TextView.class);
    target.serviceSupportItemDesc = Utils.findRequiredViewAsType(source, R.id.service_support_item_desc, "field 'serviceSupportItemDesc'", CollapseTextView.class);
    target.tv_collapse = Utils.findRequiredViewAsType(source, R.id.tv_collapse, "field 'tv_collapse'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiagServiceRecyclerviewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated call sees null and throws.
    this.target = null;

    target.serviceSupportItemImg = null;
    target.serviceSupportItemName = null;
    target.serviceSupportItemDesc = null;
    target.tv_collapse = null;
  }
}
