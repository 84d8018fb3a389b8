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
  private EditUserInfoActivity target;

  private View view2131755190;

  private View view2131755196;

  private View view2131755197;

  private View view2131755200;

  private View view2131755199;

  private View view2131755201;

  private View view2131755202;

  private View view2131755195;

  @UiThread
  public EditUserInfoActivity_ViewBinding(final EditUserInfoActivity target, View source) {
    this.target = target;

    View view;
    target.et = Utils.findRequiredViewAsType(source, R.id.editText, "field 'et'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_remove, "field 'ivRemove' and method 'onClick'");
    target.ivRemove = Utils.castView(view, R.id.iv_remove, "field 'ivRemove'", ImageView.class);
    view2131755196 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_old_password, "field 'etOld' and method 'onClick'");
    target.etOld = Utils.castView(view, R.id.et_old_password, "field 'etOld'", EditText.class);
    view2131755197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_new_password, "field 'etNew' and method 'onClick'");
    target.etNew = Utils.castView(view, R.id.et_new_password, "field 'etNew'", EditText.class);
    view2131755200 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account_content, "field 'tvAccount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_new_show, "field 'ivNewShow' and method 'onClick'");
    target.ivNewShow = Utils.castView(view, R.id.iv_new_show, "field 'ivNewShow'", ImageView.class);
    view2131755202 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_old_show, "field 'ivOldShow' and method 'onClick'");
    target.ivOldShow = Utils.castView(view, R.id.iv_old_show, "field 'ivOldShow'", ImageView.class);
    view2131755201 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_new_delete, "field 'ivNewDelete' and method 'onClick'");
    target.ivNewDelete = Utils.castView(view, R.id.iv_new_delete, "field 'ivNewDelete'", ImageView.class);
    view2131755199 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_old_delete, "field 'ivOldDelete' and method 'onClick'");
    target.ivOldDelete = Utils.castView(view, R.id.iv_old_delete, "field 'ivOldDelete'", ImageView.class);
    view2131755195 = view;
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
    view2131755190 = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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

    view2131755196.setOnClickListener(null);
    view2131755196 = null;
    view2131755197.setOnClickListener(null);
    view2131755197 = null;
    view2131755200.setOnClickListener(null);
    view2131755200 = null;
    view2131755202.setOnClickListener(null);
    view2131755202 = null;
    view2131755201.setOnClickListener(null);
    view2131755201 = null;
    view2131755199.setOnClickListener(null);
    view2131755199 = null;
    view2131755195.setOnClickListener(null);
    view2131755195 = null;
    view2131755190.setOnClickListener(null);
    view2131755190 = null;
  }
}
