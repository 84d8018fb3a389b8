/*
 * Connects a HomeFragment to its inflated layout. The constructor looks up each required view by
 * id and stores it straight into the fragment's fields, then gives four views debounced click
 * listeners that all forward to the fragment's onClick. unbind reverses this by nulling those
 * fields and detaching the listeners. It can run once only: the fragment reference is cleared
 * first, so a second call throws.
 */
package com.zalrivo.mobvdt200.fragment.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrivo.basewidget.swipetoloadlayout.SwipeToLoadLayout;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.widgets.RefreshHeaderView;
import com.zalrivo.mobvdt200.widgets.VciConnectStateImageView;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private HomeFragment home;

  /**
   * The four click views are kept only so unbind can still reach them to remove their listeners.
   */
  private View obdButton;
  private View serviceButton;
  private View historyButton;
  private View homeTopLayout;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment home, View source) {
    this.home = home;

   /*  Finds the views by id and assigns them to the fields annotated by @BindView */
      home.ivVciStatus = Utils.findRequiredViewAsType(source, R.id.iv_vci_status, "field 'ivVciStatus'", VciConnectStateImageView.class);
      // findRequiredViewAsType fails if the id is absent or the view is not of the given class,
      // and the quoted text names the field in that error.
      home.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
      home.mMainListView = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'mMainListView'", ListView.class);
      home.swipeToLoadLayout = Utils.findRequiredViewAsType(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'", SwipeToLoadLayout.class);
      home.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", ConstraintLayout.class);
      home.refreshHeaderView = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_header, "field 'refreshHeaderView'", RefreshHeaderView.class);
      home.lLStick = Utils.findRequiredViewAsType(source, R.id.ll_items1, "field 'lLStick'", LinearLayout.class);
      home.tv_diagnose_count1 = Utils.findRequiredViewAsType(source, R.id.tv_diagnose_count1, "field 'tv_diagnose_count1'", TextView.class);
      home.tv_notice_nosoftware1 = Utils.findRequiredViewAsType(source, R.id.tv_notice_nosoftware1, "field 'tv_notice_nosoftware1'", TextView.class);
      home.searchBtn1 = Utils.findRequiredViewAsType(source, R.id.ib_home_search1, "field 'searchBtn1'", ImageButton.class);
    View view;
    // Click targets are looked up without a type check; the quoted text only labels the error if
    // the id is missing.
    view = Utils.findRequiredView(source, R.id.ib_item_obd1, "method 'onClick'");
    obdButton = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a quick double
    // tap reaches home.onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        home.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_item_service1, "method 'onClick'");
    serviceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        home.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_item_history1, "method 'onClick'");
    historyButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        home.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lL_top, "method 'onClick'");
    homeTopLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        home.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment homeFragment = this.home;
    // Fails fast on a second unbind instead of silently repeating the reset.
    if (homeFragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.home = null;

    // Dropping the fragment's view references lets the old view hierarchy be released while the
    // fragment object itself stays alive.
    homeFragment.ivVciStatus = null;
    homeFragment.ivLogo = null;
    homeFragment.mMainListView = null;
    homeFragment.swipeToLoadLayout = null;
    homeFragment.titleLayout = null;
    homeFragment.refreshHeaderView = null;
    homeFragment.lLStick = null;
    homeFragment.tv_diagnose_count1 = null;
    homeFragment.tv_notice_nosoftware1 = null;
    homeFragment.searchBtn1 = null;

    // Listeners are removed before the references are dropped because each anonymous listener
    // captures home, which would keep the fragment reachable from these views.
    obdButton.setOnClickListener(null);
    obdButton = null;
    serviceButton.setOnClickListener(null);
    serviceButton = null;
    historyButton.setOnClickListener(null);
    historyButton = null;
    homeTopLayout.setOnClickListener(null);
    homeTopLayout = null;
  }
}
