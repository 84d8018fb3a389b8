/*
 * Connects EditUserInfoActivity's annotated fields to views found under a layout root and wires
 * the clickable ones to the activity's onClick. The constructor looks up each view by id, casts it
 * to the field's type and, for the eight views in the activity's @OnClick list, installs a
 * debouncing listener that forwards to target.onClick. unbind reverses all of this. It keeps its
 * own references to the clickable views so their listeners can be removed after the activity's
 * fields are cleared.
 */
package com.zalrivo.mobvdt200.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrivo.mobvdt200.R;

public class EditUserInfoActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the bindings as already released.
   */
  private EditUserInfoActivity target;

  private View btnSubmitView;

  private View ivRemoveView;

  private View etOldView;

  private View etNewView;

  private View ivNewDeleteView;

  private View ivOldShowView;

  private View ivNewShowView;

  private View ivOldDeleteView;

  @UiThread
  public EditUserInfoActivity_ViewBinding(final EditUserInfoActivity target, View source) {
    this.target = target;

    View view;
    // editText gets no listener here; the activity attaches its own in info mode.
    target.et = Utils.findRequiredViewAsType(source, R.id.editText, "field 'et'", EditText.class);
    // findRequiredView throws with this description if the layout lacks the id, so every id must
    // exist in the layout, including those in the section the current mode hides.
    view = Utils.findRequiredView(source, R.id.iv_remove, "field 'ivRemove' and method 'onClick'");
    target.ivRemove = Utils.castView(view, R.id.iv_remove, "field 'ivRemove'", ImageView.class);
    ivRemoveView = view;
    // DebouncingOnClickListener ignores a click that follows another before the main thread
    // re-enables clicks, so quick repeated taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_old_password, "field 'etOld' and method 'onClick'");
    target.etOld = Utils.castView(view, R.id.et_old_password, "field 'etOld'", EditText.class);
    etOldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_new_password, "field 'etNew' and method 'onClick'");
    target.etNew = Utils.castView(view, R.id.et_new_password, "field 'etNew'", EditText.class);
    etNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account_content, "field 'tvAccount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_new_show, "field 'ivNewShow' and method 'onClick'");
    target.ivNewShow = Utils.castView(view, R.id.iv_new_show, "field 'ivNewShow'", ImageView.class);
    ivNewShowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_old_show, "field 'ivOldShow' and method 'onClick'");
    target.ivOldShow = Utils.castView(view, R.id.iv_old_show, "field 'ivOldShow'", ImageView.class);
    ivOldShowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_new_delete, "field 'ivNewDelete' and method 'onClick'");
    target.ivNewDelete = Utils.castView(view, R.id.iv_new_delete, "field 'ivNewDelete'", ImageView.class);
    ivNewDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_old_delete, "field 'ivOldDelete' and method 'onClick'");
    target.ivOldDelete = Utils.castView(view, R.id.iv_old_delete, "field 'ivOldDelete'", ImageView.class);
    ivOldDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.lLPsd = Utils.findRequiredViewAsType(source, R.id.lL_psd, "field 'lLPsd'", LinearLayout.class);
    target.rLInfo = Utils.findRequiredViewAsType(source, R.id.rL_info, "field 'rLInfo'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    btnSubmitView = view;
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
    EditUserInfoActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views; activity code that uses
    // them afterwards sees null.
    target.et = null;
    target.ivRemove = null;
    target.etOld = null;
    target.etNew = null;
    target.tvAccount = null;
    target.ivNewShow = null;
    target.ivOldShow = null;
    target.ivNewDelete = null;
    target.ivOldDelete = null;
    target.lLPsd = null;
    target.rLInfo = null;
    target.btnSubmit = null;

    // Listeners are removed from the retained views because each anonymous listener holds a
    // reference to the activity.
    ivRemoveView.setOnClickListener(null);
    ivRemoveView = null;
    etOldView.setOnClickListener(null);
    etOldView = null;
    etNewView.setOnClickListener(null);
    etNewView = null;
    ivNewShowView.setOnClickListener(null);
    ivNewShowView = null;
    ivOldShowView.setOnClickListener(null);
    ivOldShowView = null;
    ivNewDeleteView.setOnClickListener(null);
    ivNewDeleteView = null;
    ivOldDeleteView.setOnClickListener(null);
    ivOldDeleteView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
