/*
 * Generated view binding for the software list row holder: the constructor looks up thirteen child
 * views of the row by id and stores them in the holder's package-private fields, and unbind sets
 * those fields back to null. ButterKnife.bind on a SoftwareListAdapter.ViewHolder finds this class
 * by its name, so the constructor runs once for each inflated row. A lookup throws if the layout
 * lacks the id or the view has a different type, and unbind may run only once per binding.
 */
package com.zalrivo.mobvdt200.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.widgets.CircleProgress;

public class SoftwareListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets this to null, which is how a second unbind call is detected.
   */
  private SoftwareListAdapter.ViewHolder target;

  @UiThread
  public SoftwareListAdapter$ViewHolder_ViewBinding(SoftwareListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted field description only appears in the exception message when the view is missing
    // or has the wrong type.
    target.ivSoftwareLogo = Utils.findRequiredViewAsType(source, R.id.iv_software_logo, "field 'ivSoftwareLogo'", ImageView.class);
    target.prgUpdateWaiting = Utils.findRequiredViewAsType(source, R.id.prg_update_waiting, "field 'prgUpdateWaiting'", ProgressBar.class);
    target.circleProgress = Utils.findRequiredViewAsType(source, R.id.circle_progress, "field 'circleProgress'", CircleProgress.class);
    // The action button is bound as an ImageView, matching the holder field's declared type.
    target.btnAction = Utils.findRequiredViewAsType(source, R.id.btn_action, "field 'btnAction'", ImageView.class);
    target.updateFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_update_layout, "field 'updateFrameLayout'", FrameLayout.class);
    target.btnStatus = Utils.findRequiredViewAsType(source, R.id.btn_status, "field 'btnStatus'", Button.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvSoftwareName = Utils.findRequiredViewAsType(source, R.id.tv_software_name, "field 'tvSoftwareName'", TextView.class);
    target.ibSoftwareVersion = Utils.findRequiredViewAsType(source, R.id.ib_software_version, "field 'ibSoftwareVersion'", TextView.class);
    target.tvSoftwareSize = Utils.findRequiredViewAsType(source, R.id.tv_software_size, "field 'tvSoftwareSize'", TextView.class);
    target.tvSoftwareValidData = Utils.findRequiredViewAsType(source, R.id.tv_software_valid_data, "field 'tvSoftwareValidData'", TextView.class);
    target.tvInvalid = Utils.findRequiredViewAsType(source, R.id.tv_invalid, "field 'tvInvalid'", TextView.class);
    target.rlUpdateOption = Utils.findRequiredViewAsType(source, R.id.rl_update_option, "field 'rlUpdateOption'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SoftwareListAdapter.ViewHolder target = this.target;
    // A second unbind throws here; the target reference is dropped before the fields are cleared,
    // so this binding no longer points at the holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSoftwareLogo = null;
    target.prgUpdateWaiting = null;
    target.circleProgress = null;
    target.btnAction = null;
    target.updateFrameLayout = null;
    target.btnStatus = null;
    target.tvStatus = null;
    target.tvSoftwareName = null;
    target.ibSoftwareVersion = null;
    target.tvSoftwareSize = null;
    target.tvSoftwareValidData = null;
    target.tvInvalid = null;
    target.rlUpdateOption = null;
  }
}
