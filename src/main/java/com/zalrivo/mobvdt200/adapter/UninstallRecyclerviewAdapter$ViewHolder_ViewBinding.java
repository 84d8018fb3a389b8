/*
 * Generated view binding for the uninstall list row holder: the constructor finds six child views
 * by id, casts each one to the type of its holder field and assigns it, and unbind sets the fields
 * back to null. ButterKnife.bind on UninstallRecyclerviewAdapter.ViewHolder finds this class by
 * name, so it runs once for each created holder. A missing or wrongly typed view throws, and a
 * second unbind throws IllegalStateException because the target reference is cleared first.
 */
package com.zalrivo.mobvdt200.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrivo.mobvdt200.R;

public class UninstallRecyclerviewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UninstallRecyclerviewAdapter.ViewHolder target;

  @UiThread
  public UninstallRecyclerviewAdapter$ViewHolder_ViewBinding(
      UninstallRecyclerviewAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivSoftwareLogo = Utils.findRequiredViewAsType(source, R.id.iv_software_logo, "field 'ivSoftwareLogo'", ImageView.class);
    target.tvSoftwareName = Utils.findRequiredViewAsType(source, R.id.tv_software_name, "field 'tvSoftwareName'", TextView.class);
    target.ibSoftwareVersion = Utils.findRequiredViewAsType(source, R.id.ib_software_version, "field 'ibSoftwareVersion'", TextView.class);
    target.tvSoftwareSize = Utils.findRequiredViewAsType(source, R.id.tv_software_size, "field 'tvSoftwareSize'", TextView.class);
    target.tvSoftwareValidData = Utils.findRequiredViewAsType(source, R.id.tv_software_valid_data, "field 'tvSoftwareValidData'", TextView.class);
    // The checkbox is bound as AppCompatCheckBox, so the layout's cb_select view must be of that
    // type.
    target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'cbSelect'", AppCompatCheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UninstallRecyclerviewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSoftwareLogo = null;
    target.tvSoftwareName = null;
    target.ibSoftwareVersion = null;
    target.tvSoftwareSize = null;
    target.tvSoftwareValidData = null;
    target.cbSelect = null;
  }
}
