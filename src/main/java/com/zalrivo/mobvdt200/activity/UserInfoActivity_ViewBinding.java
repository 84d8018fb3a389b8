/*
 * Connects UserInfoActivity's layout to its view fields and its onClick handler. The constructor
 * finds each required view by id, casts it into the target's field, keeps the view, and installs a
 * debouncing listener that forwards to target.onClick. unbind undoes this: it clears the target
 * fields, detaches the listeners and drops the kept views. The constructor must run first, and
 * unbind may run only once.
 */
package com.zalrivo.mobvdt200.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.widgets.ItemView;

public class UserInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value here marks the bindings as already cleared.
   */
  private UserInfoActivity target;

  /**
   * Kept only so unbind can detach the click listeners later.
   */
  private View itemAccountView;
  private View itemLastNameView;
  private View itemFirstNameView;
  private View itemNickView;
  private View itemTelView;
  private View itemEditPsdView;
  private View userHeaderView;
  private View changeHeaderView;

  @UiThread
  public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the description names the field and method for
    // that error.
    view = Utils.findRequiredView(source, R.id.item_account, "field 'itemAccount' and method 'onClick'");
    target.itemAccount = Utils.castView(view, R.id.item_account, "field 'itemAccount'", ItemView.class);
    itemAccountView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled on the main thread, so a quick double tap does not start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_lastName, "field 'itemLastName' and method 'onClick'");
    target.itemLastName = Utils.castView(view, R.id.item_lastName, "field 'itemLastName'", ItemView.class);
    itemLastNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_firstName, "field 'itemFirstName' and method 'onClick'");
    target.itemFirstName = Utils.castView(view, R.id.item_firstName, "field 'itemFirstName'", ItemView.class);
    itemFirstNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_nick, "field 'itemNick' and method 'onClick'");
    target.itemNick = Utils.castView(view, R.id.item_nick, "field 'itemNick'", ItemView.class);
    itemNickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_tel, "field 'itemTel' and method 'onClick'");
    target.itemTel = Utils.castView(view, R.id.item_tel, "field 'itemTel'", ItemView.class);
    itemTelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_change_password, "field 'itemEditPsd' and method 'onClick'");
    target.itemEditPsd = Utils.castView(view, R.id.item_change_password, "field 'itemEditPsd'", ItemView.class);
    itemEditPsdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_header, "field 'user_header' and method 'onClick'");
    target.user_header = Utils.castView(view, R.id.user_header, "field 'user_header'", ImageView.class);
    userHeaderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This view has no field on the target, only the click handler, so unbind clears its listener
    // but no target field.
    view = Utils.findRequiredView(source, R.id.txt_change_header, "method 'onClick'");
    changeHeaderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields means the activity keeps no views after unbinding.
    target.itemAccount = null;
    target.itemLastName = null;
    target.itemFirstName = null;
    target.itemNick = null;
    target.itemTel = null;
    target.itemEditPsd = null;
    target.user_header = null;

    // The anonymous listeners capture the target, so they are removed along with the view
    // references.
    itemAccountView.setOnClickListener(null);
    itemAccountView = null;
    itemLastNameView.setOnClickListener(null);
    itemLastNameView = null;
    itemFirstNameView.setOnClickListener(null);
    itemFirstNameView = null;
    itemNickView.setOnClickListener(null);
    itemNickView = null;
    itemTelView.setOnClickListener(null);
    itemTelView = null;
    itemEditPsdView.setOnClickListener(null);
    itemEditPsdView = null;
    userHeaderView.setOnClickListener(null);
    userHeaderView = null;
    changeHeaderView.setOnClickListener(null);
    changeHeaderView = null;
  }
}
