/*
 * Binds the five annotated views of DiagCarListRecyclerviewAdapter.ViewHolder. The constructor
 * looks up each one by id in the item view and assigns it to the holder's field, requiring the
 * view to exist and match its declared type. unbind clears all five fields once and throws if
 * called again.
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

public class DiagCarListRecyclerviewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DiagCarListRecyclerviewAdapter.ViewHolder target;

  @UiThread
  public DiagCarListRecyclerviewAdapter$ViewHolder_ViewBinding(DiagCarListRecyclerviewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field when an id is absent or
    // its view has another type, so a layout missing any of these ids fails at holder creation.
    target.ivSoftwareLogo = Utils.findRequiredViewAsType(source, R.id.iv_software_logo, "field 'ivSoftwareLogo'", ImageView.class);
    target.tvSoftwareName = Utils.findRequiredViewAsType(source, R.id.tv_software_name, "field 'tvSoftwareName'", TextView.class);
    target.ibSoftwareVersion = Utils.findRequiredViewAsType(source, R.id.ib_software_version, "field 'ibSoftwareVersion'", TextView.class);
    target.tvSoftwareSize = Utils.findRequiredViewAsType(source, R.id.tv_software_size, "field 'tvSoftwareSize'", TextView.class);
    target.tvSoftwareValidData = Utils.findRequiredViewAsType(source, R.id.tv_software_valid_data, "field 'tvSoftwareValidData'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiagCarListRecyclerviewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated call sees null and throws.
    this.target = null;

    target.ivSoftwareLogo = null;
    target.tvSoftwareName = null;
    target.ibSoftwareVersion = null;
    target.tvSoftwareSize = null;
    target.tvSoftwareValidData = null;
  }
}
