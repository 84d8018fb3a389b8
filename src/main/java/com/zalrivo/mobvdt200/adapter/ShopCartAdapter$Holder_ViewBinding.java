/*
 * Wires a ShopCartAdapter.Holder to its row. The constructor finds each required child view by id,
 * casts it and assigns it to the holder, and routes clicks on the row container to the holder's
 * onClick. unbind nulls the fields and removes that click listener.
 */
package com.zalrivo.mobvdt200.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.widgets.NumAdjustBtn;

public class ShopCartAdapter$Holder_ViewBinding implements Unbinder {
  private ShopCartAdapter.Holder target;

  /**
   * Kept so unbind can detach the click listener set on it.
   */
  private View rowView;

  @UiThread
  public ShopCartAdapter$Holder_ViewBinding(final ShopCartAdapter.Holder target, View source) {
    this.target = target;

    // A missing id or a wrong view type makes findRequiredViewAsType throw, naming the quoted
    // field.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.aSwitch = Utils.findRequiredViewAsType(source, R.id.btn_switch1, "field 'aSwitch'", Switch.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvValidDate = Utils.findRequiredViewAsType(source, R.id.tv_software_valid_date, "field 'tvValidDate'", TextView.class);
    target.numAdjustBtn = Utils.findRequiredViewAsType(source, R.id.num_adjust_btn, "field 'numAdjustBtn'", NumAdjustBtn.class);
    target.lLName = Utils.findRequiredViewAsType(source, R.id.lL_name, "field 'lLName'", LinearLayout.class);
    rowView = Utils.findRequiredView(source, R.id.rl, "method 'onClick'");
    // DebouncingOnClickListener drops clicks that arrive before its posted re-enable runs, so a
    // quick double tap toggles once.
    rowView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopCartAdapter.Holder target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.aSwitch = null;
    target.tvName = null;
    target.tvVersion = null;
    target.tvPrice = null;
    target.tvValidDate = null;
    target.numAdjustBtn = null;
    target.lLName = null;

    // Removing the listener drops the view's reference to the holder.
    rowView.setOnClickListener(null);
    rowView = null;
  }
}
