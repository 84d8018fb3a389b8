/*
 * Wires ShoppingFragment's view fields to views in a source hierarchy by resource id, and later
 * releases them, using ButterKnife's required-view lookups. The constructor fills the target's
 * fields and sends debounced clicks on the toolbar-right image to target.OnClick. unbind must then
 * run once to null those fields and detach that listener.
 */
package com.zalrivo.mobvdt200.fragment.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrivo.basewidget.swipetoloadlayout.SwipeToLoadLayout;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.widgets.WaveSideBarView;

public class ShoppingFragment_ViewBinding implements Unbinder {
  private ShoppingFragment target;

  /**
   * Kept only so unbind can remove the click listener set in the constructor; the other views need
   * no such handle.
   */
  private View purchaseCarView;

  @UiThread
  public ShoppingFragment_ViewBinding(final ShoppingFragment target, View source) {
    this.target = target;

    // Each required lookup throws an exception naming the field if the id is absent from source,
    // so a layout missing any of these views cannot be bound.
    target.toolbarView = Utils.findRequiredView(source, R.id.fake_status_bar, "field 'toolbarView'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    target.mShopRecylerView = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'mShopRecylerView'", RecyclerView.class);
    target.waveSideBarView = Utils.findRequiredViewAsType(source, R.id.side_view, "field 'waveSideBarView'", WaveSideBarView.class);
    target.swipeToLoadLayout = Utils.findRequiredViewAsType(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'", SwipeToLoadLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_toolbar_right, "field 'ivPurChaseCar' and method 'OnClick'");
    // The same view is looked up once and then cast, since it serves both as a field and as the
    // click source.
    target.ivPurChaseCar = Utils.castView(view, R.id.iv_toolbar_right, "field 'ivPurChaseCar'", ImageView.class);
    purchaseCarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClick(clickedView);
      }
    });
    target.toolRightLayout = Utils.findRequiredViewAsType(source, R.id.flyt_toolbar_right, "field 'toolRightLayout'", FrameLayout.class);
    target.toolLayout = Utils.findRequiredViewAsType(source, R.id.rlyt_toolbar, "field 'toolLayout'", RelativeLayout.class);
    target.vciRemindLayout = Utils.findRequiredViewAsType(source, R.id.layout_vci_remind, "field 'vciRemindLayout'", RelativeLayout.class);
    target.mSearchEdit = Utils.findRequiredViewAsType(source, R.id.searchInput, "field 'mSearchEdit'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShoppingFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarView = null;
    target.mTitle = null;
    target.mShopRecylerView = null;
    target.waveSideBarView = null;
    target.swipeToLoadLayout = null;
    target.ivPurChaseCar = null;
    target.toolRightLayout = null;
    target.toolLayout = null;
    target.vciRemindLayout = null;
    target.mSearchEdit = null;

    purchaseCarView.setOnClickListener(null);
    purchaseCarView = null;
  }
}
