/*
 * Supplies the rows of a software shop list, where every item uses one layout and each row's
 * ViewHolder paints a SoftwareListItemBean according to its MinSaleUnitEntity. bindData first
 * chooses a display mode from the entity's multi-language show type. For normal items it then
 * splits on whether the unit is usable (limited mode, purchased or licensed) and, if so, on
 * whether it is installed. Uninstalled usable units go to updateDownloadState, which maps the
 * download task's state code to status text, icon and progress views, while unusable units show a
 * formatted price. indexOfGroup finds the first row whose unit belongs to a given group.
 */
package com.zalrivo.mobvdt200.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftwareListItemBean;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.remote.download.MsuDownloadTask;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.PriceFormatter;
import com.zalrivo.mobvdt200.widgets.CircleProgress;

import java.util.List;

public class ShopRecyclerViewAdapter extends BaseRecyclerAdapter<SoftwareListItemBean> {

    /**
     * Read once from AppConfig.hasInitXml when the adapter is built, so a later change in that
     * config does not reach an existing adapter.
     */
    private final boolean isLimitedMode;

    public ShopRecyclerViewAdapter(List<SoftwareListItemBean> data) {
        super(data);
        isLimitedMode = AppConfig.hasInitXml();
    }

    /**
     * The same layout is returned for every position and bean, so there is a single row type.
     */
    @Override
    protected int getItemLayout(int position, SoftwareListItemBean bean) {
        return R.layout.layout_shop_recycler_view_item;
    }

    /**
     * viewType is ignored because every row uses the one layout above.
     */
    @Override
    protected BaseRecyclerAdapter.ViewHolder<SoftwareListItemBean> newViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    /**
     * Its view fields are filled by ShopRecyclerViewAdapter$ViewHolder_ViewBinding, so they must
     * keep the names and ids that class uses.
     */
    public class ViewHolder extends BaseRecyclerAdapter.ViewHolder {


        @BindView(R.id.iv_car_logo)
        ImageView ivCarLogo;
        @BindView(R.id.iv_car_download)
        ImageView ivCarDownload;
        @BindView(R.id.tv_car_name)
        TextView tvCarName;
        @BindView(R.id.tv_car_size)
        TextView tvCarSize;
        @BindView(R.id.tv_car_price)
        TextView tvCarPrice;
        @BindView(R.id.tv_car_date)
        TextView tvCarDate;
        @BindView(R.id.circle_progress)
        CircleProgress progressDownload;
        @BindView(R.id.prg_update_waiting)
        ProgressBar prgUpdateWaiting;
        @BindView(R.id.tv_status)
        TextView tvStatus;
        @BindView(R.id.btn_status)
        Button btnStatus;
        @BindView(R.id.fl_update_layout)
        FrameLayout updateFrameLayout;
        @BindView(R.id.ib_software_version)
        TextView ibSoftwareVersion;
        @BindView(R.id.main_divider)
        View mainDivider;
        @BindView(R.id.tv_renewAndInvalid)
        TextView tvRenewAndInvalid;

        /**
         * The cast throws ClassCastException if the adapter's data holds anything other than
         * SoftwareListItemBean.
         */
        @Override
        protected void bindData(Object data) {
            bindData((SoftwareListItemBean) data);
        }

        public ViewHolder(View view) {
            super(view);
        }

        protected void bindData(SoftwareListItemBean bean) {
            // A null bean or entity returns before any view is touched, so the row keeps whatever
            // a previous bind left in it.
            if (bean == null)
                return;
            MinSaleUnitEntity msuEntity = bean.getMinSaleUnitEntity();
            if (msuEntity == null)
                return;
            // Only show type 0 falls through to the full binding below. Types 1 and 2 draw a
            // reduced row and return, and any other value returns with the views untouched.
            switch (msuEntity.getMultiLgShowType()) {
                default:
                    return;
                case 0:
                    break;
                // Types 1 and 2 show logo, name and version in red and hide the price, button,
                // size, date, renewal label and update frame.
                case 1:
                case 2:
                    Context context = ivCarLogo.getContext();
                    Glide.with(context).load(bean.getIconRemoteUrl()).into(ivCarLogo);
                    tvCarName.setText(bean.getName());
                    tvCarName.setTextColor(AppUtils.getColorById(R.color.redtext));
                    ibSoftwareVersion.setText(bean.getVersion());
                    ibSoftwareVersion.setTextColor(AppUtils.getColorById(R.color.redtext));
                    btnStatus.setVisibility(View.INVISIBLE);
                    tvCarSize.setVisibility(View.INVISIBLE);
                    tvCarDate.setVisibility(View.INVISIBLE);
                    tvRenewAndInvalid.setVisibility(View.INVISIBLE);
                    updateFrameLayout.setVisibility(View.INVISIBLE);
                    tvCarPrice.setVisibility(View.INVISIBLE);
                    return;
            }

            // Reached only for show type 0.
            Context context = ivCarLogo.getContext();
            Glide.with(context).load(bean.getIconRemoteUrl()).into(ivCarLogo);

            // These two ids are passed to addChildClickViewId on every bind of a type-0 row.
            addChildClickViewId(R.id.iv_car_download);
            addChildClickViewId(R.id.btn_status);
            tvCarName.setText(bean.getName());
            ibSoftwareVersion.setText(bean.getVersion());
            // Colours and the size and date visibility are set again here because a recycled
            // holder may come from the type 1 or 2 branch, which turned them red and invisible.
            tvCarName.setTextColor(AppUtils.getColorById(R.color.color_main_page_item_text));
            ibSoftwareVersion.setTextColor(AppUtils.getColorById(R.color.color_main_page_item_text_sub));
            tvCarSize.setVisibility(View.VISIBLE);
            tvCarDate.setVisibility(View.VISIBLE);
            tvCarSize.setText(bean.getSize());
            // Cleared first so the unpurchased branch, which never sets the date, shows no date
            // from an earlier item.
            tvCarDate.setText("");

            // True when AppConfig.isValidLicense accepts the unit's soft code. It makes the unit
            // usable even when it is neither purchased nor in limited mode.
            boolean isInValidLicense = AppConfig.isValidLicense(msuEntity.getSoftCode());
            if (isLimitedMode || msuEntity.isPurChased() || isInValidLicense) {
                // The checks run in order: license, then limited mode, then purchase. For example,
                // with limited mode on and a valid license, the date reads as infinite rather than
                // the entity's valid date.
                if (isInValidLicense) {
                    tvCarDate.setText(AppUtils.getStringById(R.string.valid_date) + ": " + AppUtils.formatBigText("∞"));
                    tvRenewAndInvalid.setVisibility(View.INVISIBLE);
                } else if (isLimitedMode){
                    tvCarDate.setText(AppUtils.getStringById(R.string.valid_date) + ": " + msuEntity.getValidDate());
                    tvRenewAndInvalid.setVisibility(View.INVISIBLE);
                } else {
                    tvCarDate.setText(AppUtils.getStringById(R.string.valid_date) + ": " + msuEntity.getValidDate());
                    // In the purchased-only case, the renewal label appears only while
                    // MinSaleUnitManager holds a non-empty current key.
                    if (TextUtils.isEmpty(MinSaleUnitManager.getInstance().getCurrentKey())) {
                        tvRenewAndInvalid.setVisibility(View.INVISIBLE);
                    } else {
                        tvRenewAndInvalid.setVisibility(View.VISIBLE);
                        // The label reads invalid_date when the bean reports itself invalid and
                        // renewal otherwise.
                        tvRenewAndInvalid.setText(bean.isInValid() ? R.string.invalid_date : R.string.renewal);
                    }
                }
                //更新状态
                if (bean.getInstalledState() == MinSaleUnitEntity.INSTALL_STATE_INSTALLED) {
                    // An installed unit swaps the progress area for the status button.
                    tvCarPrice.setVisibility(View.GONE);
                    btnStatus.setVisibility(View.VISIBLE);
                    updateFrameLayout.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.GONE);
                    // A newer version turns the button into an update button. Otherwise it shows
                    // install_complete on a transparent background, and both branches set
                    // background, text colour and text so a recycled button carries none of the
                    // other branch's look.
                    if (msuEntity.isHasNewerVersion()) {
                        btnStatus.setBackground(AppUtils.getDrawableById(R.drawable.shape_update_btn_back));
                        btnStatus.setTextColor(AppUtils.getColorById(R.color.colorPrimary));
                        btnStatus.setText(AppUtils.getStringById(R.string.update));
                    } else {
                        btnStatus.setBackgroundColor(AppUtils.getColorById(R.color.transparent));
                        btnStatus.setTextColor(AppUtils.getColorById(R.color.color_black));
                        btnStatus.setText(AppUtils.getStringById(R.string.install_complete));
                    }

                } else {
                    // A usable but uninstalled unit shows the progress frame, and
                    // updateDownloadState decides which of its parts are visible.
                    updateFrameLayout.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    btnStatus.setVisibility(View.GONE);
                    updateDownloadState(bean);
                }

            } else {
                // The unusable case shows the price from PriceFormatter using the entity's
                // currency and price. It hides every download control.
                updateFrameLayout.setVisibility(View.GONE);
                btnStatus.setVisibility(View.GONE);
                tvCarPrice.setVisibility(View.VISIBLE);
                tvCarPrice.setText(PriceFormatter.formatPrice(msuEntity.getCurrency(), msuEntity.getPrice()));
                // Resource id 0 clears the download icon instead of loading an image.
                ivCarDownload.setImageResource(0);
                tvStatus.setVisibility(View.GONE);
                prgUpdateWaiting.setVisibility(View.GONE);
                progressDownload.setVisibility(View.GONE);
                tvRenewAndInvalid.setVisibility(View.INVISIBLE);
            }


        }

        /**
         * The entity is read without a null check, so callers must pass a bean whose
         * MinSaleUnitEntity is non-null, as bindData ensures. The price is hidden in every listed
         * state.
         */
        public void updateDownloadState(SoftwareListItemBean bean) {
            // shows the status text and progress for the unit's update state code
            switch (bean.getMinSaleUnitEntity().getUpdateState()) {
                // The idle state shows the download icon and resets the circle to 0, so a later
                // start does not flash an old percentage.
                case MsuDownloadTask.STATE_NONE:
                    tvCarPrice.setVisibility(View.GONE);
                    ivCarDownload.setImageResource(R.mipmap.icon_download);
                    tvStatus.setVisibility(View.GONE);
                    prgUpdateWaiting.setVisibility(View.GONE);
                    progressDownload.setVisibility(View.GONE);
                    progressDownload.setProgress(0);
                    break;
                // The waiting states (getting-size wait, getting size, download starting, extract
                // starting) show the ProgressBar spinner and hide the circle, since no percentage
                // is known yet.
                case MsuDownloadTask.STATE_START_GETTING_SIZE_WAIT:
                    tvCarPrice.setVisibility(View.GONE);
                    tvStatus.setText(AppUtils.getStringById(R.string.update_wait));
                    ivCarDownload.setImageResource(0);
                    tvStatus.setVisibility(View.VISIBLE);
                    prgUpdateWaiting.setVisibility(View.VISIBLE);
                    progressDownload.setVisibility(View.GONE);
                    break;
                case MsuDownloadTask.STATE_START_GETTING_SIZE:
                    tvCarPrice.setVisibility(View.GONE);
                    tvStatus.setText(AppUtils.getStringById(R.string.getting_size));
                    ivCarDownload.setImageResource(0);
                    tvStatus.setVisibility(View.VISIBLE);
                    prgUpdateWaiting.setVisibility(View.VISIBLE);
                    progressDownload.setVisibility(View.GONE);
                    break;
                case MsuDownloadTask.STATE_DOWNLOAD_STARTING:
                    tvCarPrice.setVisibility(View.GONE);
                    tvStatus.setText(AppUtils.getStringById(R.string.update_wait));
                    ivCarDownload.setImageResource(0);
                    tvStatus.setVisibility(View.VISIBLE);
                    prgUpdateWaiting.setVisibility(View.VISIBLE);
                    progressDownload.setVisibility(View.GONE);
                    break;
                // The running and paused states show the circle with bean.getProgress().
                case MsuDownloadTask.STATE_DOWNLOAD_STARTED:
                    tvCarPrice.setVisibility(View.GONE);
                    tvStatus.setText(AppUtils.getStringById(R.string.update_loading));
                    progressDownload.setVisibility(View.VISIBLE);
                    progressDownload.setProgress(bean.getProgress());
                    ivCarDownload.setImageResource(0);
                    tvStatus.setVisibility(View.VISIBLE);
                    prgUpdateWaiting.setVisibility(View.GONE);
                    break;
                // While pausing, the spinner replaces the circle, but the progress is still
                // written so the circle shows the current value when it reappears.
                case MsuDownloadTask.STATE_DOWNLOAD_PAUSING:
                    tvCarPrice.setVisibility(View.GONE);
                    tvStatus.setText(AppUtils.getStringById(R.string.update_pausing));
                    prgUpdateWaiting.setVisibility(View.VISIBLE);
                    progressDownload.setVisibility(View.GONE);
                    progressDownload.setProgress(bean.getProgress());
                    ivCarDownload.setImageResource(0);
                    tvStatus.setVisibility(View.VISIBLE);
                    break;
                case MsuDownloadTask.STATE_DOWNLOAD_PAUSED:
                    tvCarPrice.setVisibility(View.GONE);
                    tvStatus.setText(AppUtils.getStringById(R.string.update_pause));
                    progressDownload.setVisibility(View.VISIBLE);
                    progressDownload.setProgress(bean.getProgress());
                    ivCarDownload.setImageResource(0);
                    tvStatus.setVisibility(View.VISIBLE);
                    prgUpdateWaiting.setVisibility(View.GONE);
                    break;
                case MsuDownloadTask.STATE_EXTRACT_STARTING:
                    tvCarPrice.setVisibility(View.GONE);
                    tvStatus.setText(AppUtils.getStringById(R.string.update_wait));
                    ivCarDownload.setImageResource(0);
                    tvStatus.setVisibility(View.VISIBLE);
                    prgUpdateWaiting.setVisibility(View.VISIBLE);
                    progressDownload.setVisibility(View.GONE);
                    break;
                case MsuDownloadTask.STATE_EXTRACT_STARTED:
                    tvCarPrice.setVisibility(View.GONE);
                    tvStatus.setText(AppUtils.getStringById(R.string.update_decompressing));
                    progressDownload.setVisibility(View.VISIBLE);
                    progressDownload.setProgress(bean.getProgress());
                    ivCarDownload.setImageResource(0);
                    tvStatus.setVisibility(View.VISIBLE);
                    prgUpdateWaiting.setVisibility(View.GONE);
                    break;
                case MsuDownloadTask.STATE_EXTRACT_PAUSING:
                    tvCarPrice.setVisibility(View.GONE);
                    tvStatus.setText(AppUtils.getStringById(R.string.update_decompressing_stopping));
                    prgUpdateWaiting.setVisibility(View.VISIBLE);
                    progressDownload.setVisibility(View.GONE);
                    progressDownload.setProgress(bean.getProgress());
                    ivCarDownload.setImageResource(0);
                    tvStatus.setVisibility(View.VISIBLE);
                    break;
                case MsuDownloadTask.STATE_EXTRACT_PAUSED:
                    tvCarPrice.setVisibility(View.GONE);
                    tvStatus.setText(AppUtils.getStringById(R.string.update_decompressing_stopped));
                    progressDownload.setVisibility(View.VISIBLE);
                    progressDownload.setProgress(bean.getProgress());
                    ivCarDownload.setImageResource(0);
                    tvStatus.setVisibility(View.VISIBLE);
                    prgUpdateWaiting.setVisibility(View.GONE);
                    break;
                // A failed download restores the download icon next to the failure text. The
                // circle is hidden without resetting its progress value.
                case MsuDownloadTask.STATE_DOWNLOAD_FAILED:
                    tvCarPrice.setVisibility(View.GONE);
                    tvStatus.setText(AppUtils.getStringById(R.string.Download_Fail));
                    tvStatus.setVisibility(View.VISIBLE);
                    ivCarDownload.setImageResource(R.mipmap.icon_download);
                    progressDownload.setVisibility(View.GONE);
                    prgUpdateWaiting.setVisibility(View.GONE);
                    break;
                // A failed extraction keeps the circle visible at its last progress under the
                // install-failure text.
                case MsuDownloadTask.STATE_EXTRACT_FAILED:
                    tvCarPrice.setVisibility(View.GONE);
                    tvStatus.setText(AppUtils.getStringById(R.string.Install_Fail));
                    progressDownload.setVisibility(View.VISIBLE);
                    progressDownload.setProgress(bean.getProgress());
                    ivCarDownload.setImageResource(0);
                    tvStatus.setVisibility(View.VISIBLE);
                    prgUpdateWaiting.setVisibility(View.GONE);
                    break;
                // A finished install sets the completion text but hides it along with both
                // progress views, and resets the circle to 0.
                case MsuDownloadTask.STATE_INSTALL_FINISH:
                    tvCarPrice.setVisibility(View.GONE);
                    tvStatus.setText(AppUtils.getStringById(R.string.install_complete));
                    progressDownload.setVisibility(View.GONE);
                    progressDownload.setProgress(0);
                    ivCarDownload.setImageResource(0);
                    tvStatus.setVisibility(View.GONE);
                    prgUpdateWaiting.setVisibility(View.GONE);
                    break;
                // An unknown state code changes nothing, so the views keep the state from the
                // previous bind.
                default:
                    break;
            }
        }
    }

    /**
     * @param group
     * @return >=0 不存在返回-1
     */
    public int indexOfGroup(String group) {
        // A linear scan returns the index of the first item whose group equals the argument. For
        // example, with groups A, B, B, asking for B returns 1.
        for (int i = 0; i < getData().size(); i++) {
            // Every item must have a non-null entity and group or this throws
            // NullPointerException. A null argument simply never matches.
            if (getData().get(i).getMinSaleUnitEntity().getGroup().equals(group)) {
                return i;
            }
        }
        // Returned when no item matches, including when the list is empty.
        return -1;
    }
}
