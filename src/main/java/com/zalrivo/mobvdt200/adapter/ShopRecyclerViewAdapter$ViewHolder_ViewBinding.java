/*
 * Fills the view fields of ShopRecyclerViewAdapter.ViewHolder from a row's root view and releases
 * them again, in the Butter Knife binding pattern. The constructor looks up each view by id in
 * source and assigns it to the matching holder field. unbind nulls those same fields and this
 * object's reference to the holder. A second unbind throws.
 */
package com.zalrivo.mobvdt200.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.widgets.CircleProgress;

public class ShopRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being filled. It is set in the constructor and cleared by unbind, so null here means
     * the bindings were already released.
     */
    private ShopRecyclerViewAdapter.ViewHolder target;

    @UiThread
    public ShopRecyclerViewAdapter$ViewHolder_ViewBinding(ShopRecyclerViewAdapter.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from source or the view has another
        // type, naming the quoted field. A layout change that drops or retypes one of these views
        // therefore fails when the row is bound.
        target.ivCarLogo = Utils.findRequiredViewAsType(source, R.id.iv_car_logo, "field 'ivCarLogo'", ImageView.class);
        target.ivCarDownload = Utils.findRequiredViewAsType(source, R.id.iv_car_download, "field 'ivCarDownload'", ImageView.class);
        target.tvCarName = Utils.findRequiredViewAsType(source, R.id.tv_car_name, "field 'tvCarName'", TextView.class);
        target.tvCarSize = Utils.findRequiredViewAsType(source, R.id.tv_car_size, "field 'tvCarSize'", TextView.class);
        target.tvCarPrice = Utils.findRequiredViewAsType(source, R.id.tv_car_price, "field 'tvCarPrice'", TextView.class);
        target.tvCarDate = Utils.findRequiredViewAsType(source, R.id.tv_car_date, "field 'tvCarDate'", TextView.class);
        target.progressDownload = Utils.findRequiredViewAsType(source, R.id.circle_progress, "field 'progressDownload'", CircleProgress.class);
        target.prgUpdateWaiting = Utils.findRequiredViewAsType(source, R.id.prg_update_waiting, "field 'prgUpdateWaiting'", ProgressBar.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
        target.btnStatus = Utils.findRequiredViewAsType(source, R.id.btn_status, "field 'btnStatus'", Button.class);
        target.updateFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_update_layout, "field 'updateFrameLayout'", FrameLayout.class);
        target.ibSoftwareVersion = Utils.findRequiredViewAsType(source, R.id.ib_software_version, "field 'ibSoftwareVersion'", TextView.class);
        // Looked up as a plain View, so any view type with this id is accepted.
        target.mainDivider = Utils.findRequiredView(source, R.id.main_divider, "field 'mainDivider'");
        target.tvRenewAndInvalid = Utils.findRequiredViewAsType(source, R.id.tv_renewAndInvalid, "field 'tvRenewAndInvalid'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShopRecyclerViewAdapter.ViewHolder target = this.target;
        // A repeated unbind call ends here with an exception instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            // Every field assigned in the constructor is nulled here, so a view added to one list
            // must be added to the other.
            target.ivCarLogo = null;
            target.ivCarDownload = null;
            target.tvCarName = null;
            target.tvCarSize = null;
            target.tvCarPrice = null;
            target.tvCarDate = null;
            target.progressDownload = null;
            target.prgUpdateWaiting = null;
            target.tvStatus = null;
            target.btnStatus = null;
            target.updateFrameLayout = null;
            target.ibSoftwareVersion = null;
            target.mainDivider = null;
            target.tvRenewAndInvalid = null;
        }
    }
}
