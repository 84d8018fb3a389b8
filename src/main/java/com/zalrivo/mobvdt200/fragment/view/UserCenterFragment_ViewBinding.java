/*
 * Binds the views of an inflated user-center layout to fields of a UserCenterFragment and sends
 * clicks from thirteen of those views to the fragment's one handler, onViewClicked(View). The
 * constructor does every lookup, cast and listener registration at once on the UI thread. The
 * binding keeps its own reference to each clicked view, so unbind() can later null the fragment's
 * fields and detach the listeners. The required call order is: construct once, then call unbind()
 * once.
 */
package com.zalrivo.mobvdt200.fragment.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrivo.mobvdt200.R;

/**
 * Holds the bound fragment and a separate reference to each view that got a listener, so unbind()
 * still reaches those views after the fragment's own fields have been nulled.
 */
public class UserCenterFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); unbind() uses null here as its "already cleared"
   * marker.
   */
  private UserCenterFragment target;

  /**
   * This field and the twelve like it below each hold the raw view that received a click listener;
   * unbind() uses them to remove that listener.
   */
  private View ivHeaderView;

  private View userNicknameView;

  private View btSignInView;

  private View btRegisterView;

  private View rlytMainteanceReportView;

  private View rlytVciConnectView;

  private View rlytAppUninstallView;

  private View rlytOrderManagerView;

  private View rlytVciBoxManagerView;

  private View rlytCustomerFeedbackView;

  private View rlytUserManualView;

  private View rlytDatalolgingView;

  private View rlytUserLanguageView;

  /**
   * Every lookup in source is a required one, so a layout that lacks any of these ids fails here,
   * at bind time, instead of leaving a null field to fail later.
   */
  @UiThread
  public UserCenterFragment_ViewBinding(final UserCenterFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: it holds the found view while the view is cast, stored and
    // given its listener.
    View view;
    // rlytSetUp, layoutHeadName and layoutBtns are bound as fields only; they get no click
    // listener and no private view reference.
    target.rlytSetUp = Utils.findRequiredViewAsType(source, R.id.rlyt_set_up, "field 'rlytSetUp'", RelativeLayout.class);
    // The description string names both the field and the method, so a failure message points at
    // everything that depends on this id.
    view = Utils.findRequiredView(source, R.id.iv_header, "field 'ivHeader' and method 'onViewClicked'");
    // Checks that the found view really is an ImageView; if the layout used another widget type
    // under iv_header, the cast would fail with a message naming 'ivHeader'.
    target.ivHeader = Utils.castView(view, R.id.iv_header, "field 'ivHeader'", ImageView.class);
    ivHeaderView = view;
    // Every listener forwards the clicked view itself, so onViewClicked must tell sources apart by
    // v's id; the debouncing base class collapses rapid repeat clicks into one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_nickname, "field 'userNickname' and method 'onViewClicked'");
    target.userNickname = Utils.castView(view, R.id.user_nickname, "field 'userNickname'", TextView.class);
    userNicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.layoutHeadName = Utils.findRequiredViewAsType(source, R.id.layout_head_name, "field 'layoutHeadName'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_sign_in, "field 'btSignIn' and method 'onViewClicked'");
    target.btSignIn = Utils.castView(view, R.id.bt_sign_in, "field 'btSignIn'", Button.class);
    btSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_register, "field 'btRegister' and method 'onViewClicked'");
    target.btRegister = Utils.castView(view, R.id.bt_register, "field 'btRegister'", Button.class);
    btRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.layoutBtns = Utils.findRequiredViewAsType(source, R.id.layout_btns, "field 'layoutBtns'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rlyt_mainteance_report, "field 'rlytMainteanceReport' and method 'onViewClicked'");
    target.rlytMainteanceReport = Utils.castView(view, R.id.rlyt_mainteance_report, "field 'rlytMainteanceReport'", RelativeLayout.class);
    rlytMainteanceReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlyt_vci_connect, "field 'rlytVciConnect' and method 'onViewClicked'");
    target.rlytVciConnect = Utils.castView(view, R.id.rlyt_vci_connect, "field 'rlytVciConnect'", RelativeLayout.class);
    rlytVciConnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The fragment's field is spelled rlytApp_uninstall, unlike the binding's own
    // rlytAppUninstallView; the assignment and the description string both use the fragment's
    // spelling.
    view = Utils.findRequiredView(source, R.id.rlyt_app_uninstall, "field 'rlytApp_uninstall' and method 'onViewClicked'");
    target.rlytApp_uninstall = Utils.castView(view, R.id.rlyt_app_uninstall, "field 'rlytApp_uninstall'", RelativeLayout.class);
    rlytAppUninstallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlyt_order_manager, "field 'rlytOrderManager' and method 'onViewClicked'");
    target.rlytOrderManager = Utils.castView(view, R.id.rlyt_order_manager, "field 'rlytOrderManager'", RelativeLayout.class);
    rlytOrderManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlyt_vci_box_manager, "field 'rlytVciBoxManager' and method 'onViewClicked'");
    target.rlytVciBoxManager = Utils.castView(view, R.id.rlyt_vci_box_manager, "field 'rlytVciBoxManager'", RelativeLayout.class);
    rlytVciBoxManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlyt_customer_feedback, "field 'rlytCustomerFeedback' and method 'onViewClicked'");
    target.rlytCustomerFeedback = Utils.castView(view, R.id.rlyt_customer_feedback, "field 'rlytCustomerFeedback'", RelativeLayout.class);
    rlytCustomerFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlyt_user_manual, "field 'rlytUserManual' and method 'onViewClicked'");
    target.rlytUserManual = Utils.castView(view, R.id.rlyt_user_manual, "field 'rlytUserManual'", RelativeLayout.class);
    rlytUserManualView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Same find, cast, store and listen sequence as above; the id, field and description all use
    // the spelling rlyt_datalolging / rlytDatalolging, which must stay in step with the layout and
    // the fragment.
    view = Utils.findRequiredView(source, R.id.rlyt_datalolging, "field 'rlytDatalolging' and method 'onViewClicked'");
    target.rlytDatalolging = Utils.castView(view, R.id.rlyt_datalolging, "field 'rlytDatalolging'", RelativeLayout.class);
    rlytDatalolgingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlyt_user_language, "field 'rlytUserLanguage' and method 'onViewClicked'");
    target.rlytUserLanguage = Utils.castView(view, R.id.rlyt_user_language, "field 'rlytUserLanguage'", RelativeLayout.class);
    rlytUserLanguageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Subclasses that override this must call super. Calling it a second time throws, because the
   * first call has already cleared target.
   */
  @Override
  @CallSuper
  public void unbind() {
    UserCenterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the other work, so a repeated call hits the guard above instead of touching
    // views that are already detached.
    this.target = null;

    // All sixteen fragment fields bound in the constructor are nulled, including the three that
    // never had a listener, so the fragment keeps no reference to views from the old layout.
    target.rlytSetUp = null;
    target.ivHeader = null;
    target.userNickname = null;
    target.layoutHeadName = null;
    target.btSignIn = null;
    target.btRegister = null;
    target.layoutBtns = null;
    target.rlytMainteanceReport = null;
    target.rlytVciConnect = null;
    target.rlytApp_uninstall = null;
    target.rlytOrderManager = null;
    target.rlytVciBoxManager = null;
    target.rlytCustomerFeedback = null;
    target.rlytUserManual = null;
    target.rlytDatalolging = null;
    target.rlytUserLanguage = null;

    // Each anonymous listener refers to the fragment through the captured target, so removing it
    // stops these views from keeping the fragment reachable.
    ivHeaderView.setOnClickListener(null);
    ivHeaderView = null;
    userNicknameView.setOnClickListener(null);
    userNicknameView = null;
    btSignInView.setOnClickListener(null);
    btSignInView = null;
    btRegisterView.setOnClickListener(null);
    btRegisterView = null;
    rlytMainteanceReportView.setOnClickListener(null);
    rlytMainteanceReportView = null;
    rlytVciConnectView.setOnClickListener(null);
    rlytVciConnectView = null;
    rlytAppUninstallView.setOnClickListener(null);
    rlytAppUninstallView = null;
    rlytOrderManagerView.setOnClickListener(null);
    rlytOrderManagerView = null;
    rlytVciBoxManagerView.setOnClickListener(null);
    rlytVciBoxManagerView = null;
    rlytCustomerFeedbackView.setOnClickListener(null);
    rlytCustomerFeedbackView = null;
    rlytUserManualView.setOnClickListener(null);
    rlytUserManualView = null;
    rlytDatalolgingView.setOnClickListener(null);
    rlytDatalolgingView = null;
    rlytUserLanguageView.setOnClickListener(null);
    rlytUserLanguageView = null;
  }
}
