/*
 * Connects the repair report screen's views to its fields and routes clicks on the delete bar to
 * deleData. The delete bar is looked up once and serves both as the LinearLayout field and as the
 * click target. It is kept in deleteView so unbind can remove the listener. A missing or wrongly
 * typed view makes the constructor throw, and unbind may run only once.
 */
package com.zalrivo.mobvdt200.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrivo.mobvdt200.R;

public class RepairReportActivity_ViewBinding implements Unbinder {
  private RepairReportActivity target;

  private View deleteView;

  @UiThread
  public RepairReportActivity_ViewBinding(final RepairReportActivity target, View source) {
    this.target = target;

    target.mRecordListView = Utils.findRequiredViewAsType(source, R.id.list_view_record, "field 'mRecordListView'", ListView.class);
    View view = Utils.findRequiredView(source, R.id.bt_delete, "field 'deleteBt' and method 'deleData'");
    target.deleteBt = Utils.castView(view, R.id.bt_delete, "field 'deleteBt'", LinearLayout.class);
    deleteView = view;
    // The debouncing listener ignores a click that arrives right after another, so a fast double
    // tap does not call deleData twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleData();
      }
    });
    target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data_tip, "field 'tvNoData'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RepairReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecordListView = null;
    target.deleteBt = null;
    target.tvDelete = null;
    target.tvNoData = null;

    // The listener is removed here because it holds the target; nulling the field alone would
    // leave it attached.
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
