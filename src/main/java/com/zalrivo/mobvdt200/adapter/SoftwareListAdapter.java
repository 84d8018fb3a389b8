/*
 * Backs an AdapterView list of software items: setData copies beans into the adapter's own list,
 * and getView binds each row through a cached ViewHolder whose views ButterKnife fills. Each row
 * first branches on the sale unit's language display type, then on whether the software is
 * installed, and for items that are not installed, on the download or extract state handled by
 * updateStatusViews. Clicks on the status button or the action button go to the single
 * OnItemActionListener, read at click time, together with the row position. Because rows are
 * recycled, each branch sets the visibility of its views explicitly rather than relying on layout
 * defaults.
 */
package com.zalrivo.mobvdt200.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftwareListItemBean;
import com.zalrivo.mobvdt200.remote.download.MsuDownloadTask;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.widgets.CircleProgress;

import java.util.ArrayList;

public class SoftwareListAdapter extends BaseAdapter {
    /**
     * Log tag, used when setData rejects a null list.
     */
    private static final String TAG = SoftwareListAdapter.class.getSimpleName();
    /**
     * Receives row actions; both buttons in getView always pass 1 as iconId, together with the row
     * position.
     */
    public interface OnItemActionListener {
        void onItemAction(int iconId,int position);
    }
    public SoftwareListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The adapter's own copy of the row beans; setData replaces its contents in place, so the
     * reference itself is never reassigned.
     */
    private ArrayList<SoftwareListItemBean> items = new ArrayList<>();
    private Context context;
    private OnItemActionListener listener;

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns null for a position at or beyond the end; a negative position reaches ArrayList.get
     * and throws IndexOutOfBoundsException.
     */
    public SoftwareListItemBean getItemAt(int position) {
        if (items == null || position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across setData calls that
        // reorder or replace items.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse: inflate the layout, bind a new holder
        // and store it as the view's tag; otherwise the holder comes back from the tag, which
        // avoids looking up views again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_software_list_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Unlike getItemAt, this indexes the list directly and relies on the AdapterView
        // requesting only positions below getCount.
        SoftwareListItemBean item = items.get(position);
        // For a null item or entity the view is returned as-is, so a recycled view still shows the
        // row it last displayed.
        if (item==null){
            return convertView;
        }
        //条件判断工具状态
        MinSaleUnitEntity entity = item.getMinSaleUnitEntity();
        if (entity==null){
            return convertView;
        }
        // A value of 0 draws the normal row, 1 and 2 draw the language-unsupported row, and any
        // other value leaves the view exactly as it was.
        int lgShowType = entity.getMultiLgShowType();

        if (lgShowType == 0) {//正常
            Glide.with(context).load(item.getIconRemoteUrl()).into(viewHolder.ivSoftwareLogo);
            viewHolder.tvSoftwareName.setText(item.getName());
            viewHolder.ibSoftwareVersion.setText(item.getVersion() );
            viewHolder.tvSoftwareSize.setText(item.getSize());
            //显示正常部分内容
            viewHolder.rlUpdateOption.setVisibility(View.VISIBLE);
            viewHolder.tvSoftwareValidData.setVisibility(View.VISIBLE);
            viewHolder.tvSoftwareSize.setVisibility(View.VISIBLE);
            viewHolder.tvSoftwareName.setTextColor(AppUtils.getColorById(R.color.color_main_page_item_text));//title相关
            viewHolder.ibSoftwareVersion.setTextColor(AppUtils.getColorById(R.color.color_main_page_item_text_sub));
            //判断是否有永久授权,如果有显示永久授权成功提示
            String softCode = item.getMinSaleUnitEntity().getSoftCode();
            // With a valid license the date is replaced by the formatted infinity sign, and the
            // invalid label is hidden whatever isInValid returns.
            if (AppConfig.isValidLicense(softCode)) {
                viewHolder.tvSoftwareValidData.setText(AppUtils.getStringById(R.string.valid_date) + ": " + AppUtils.formatBigText("∞"));
                viewHolder.tvInvalid.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.tvSoftwareValidData.setText(AppUtils.getStringById(R.string.valid_date) + ": "+item.getMinSaleUnitEntity().getValidDate() );
                //显示授权无效的Lable
                if (item.isInValid()) {
                    viewHolder.tvInvalid.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.tvInvalid.setVisibility(View.INVISIBLE);
                }
            }

            // Listeners are attached again on every bind so the captured position matches the row
            // now shown; the listener field is read at click time, so setListener may be called
            // after rows are bound.
            viewHolder.btnStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        listener.onItemAction(1,position);
                    }
                }
            });
            // Sends the same action id as the status button.
            viewHolder.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        listener.onItemAction(1,position);
                    }
                }
            });
            //显示状态
            int installedState = item.getInstalledState();
            // Installed rows show the text status button and hide the progress frame and status
            // text; every other state shows the frame and leaves the details to updateStatusViews.
            if (installedState == MinSaleUnitEntity.INSTALL_STATE_INSTALLED) {//已安装
                viewHolder.ibSoftwareVersion.setText(item.getVersion());

                viewHolder.btnStatus.setVisibility(View.VISIBLE);
                viewHolder.updateFrameLayout.setVisibility(View.GONE);
                viewHolder.tvStatus.setVisibility(View.GONE);

                //是否有新版本
                if (entity.isHasNewerVersion()) {//可更新，显示更新按钮
                    viewHolder.btnStatus.setBackground(AppUtils.getDrawableById(R.drawable.shape_update_btn_back));
                    viewHolder.btnStatus.setTextColor(AppUtils.getColorById(R.color.colorPrimary));
                    viewHolder.btnStatus.setText(AppUtils.getStringById(R.string.update));//update
                } else {
                    viewHolder.btnStatus.setBackgroundColor(AppUtils.getColorById(R.color.transparent));
                    viewHolder.btnStatus.setTextColor(AppUtils.getColorById(R.color.color_black));
                    viewHolder.btnStatus.setText(AppUtils.getStringById(R.string.install_complete));
                }

            } else {//未安装
                // Visibility is set before calling updateStatusViews, which may hide tvStatus
                // again, as in STATE_NONE; reversing the order would leave the status text
                // visible.
                viewHolder.updateFrameLayout.setVisibility(View.VISIBLE);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.btnStatus.setVisibility(View.GONE);
                updateStatusViews(item, viewHolder);
            }
        }else if (lgShowType==2||lgShowType==1){//不支持当前语言
            Glide.with(context).load(item.getIconRemoteUrl()).into(viewHolder.ivSoftwareLogo);
            viewHolder.tvSoftwareName.setText(item.getName());
            viewHolder.tvSoftwareName.setTextColor(AppUtils.getColorById(R.color.redtext));
            viewHolder.ibSoftwareVersion.setText(AppUtils.getStringById(R.string.current_lg_not_support));
            viewHolder.ibSoftwareVersion.setTextColor(AppUtils.getColorById(R.color.redtext));
            //隐藏其它view
            viewHolder.rlUpdateOption.setVisibility(View.INVISIBLE);
            viewHolder.tvSoftwareValidData.setVisibility(View.INVISIBLE);
            viewHolder.tvSoftwareSize.setVisibility(View.INVISIBLE);
            viewHolder.tvInvalid.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }

    /**
     * A null list is logged and ignored, and the old rows are kept. Elements are copied into the
     * adapter's own list, but no observers are notified, so callers must call notifyDataSetChanged
     * afterwards for the list to redraw.
     */
    public void setData(ArrayList<SoftwareListItemBean> data) {
        if (data == null) {
            Logger.e(TAG, "data list is null");
            return;
        }
        items.clear();
        items.addAll(data);
    }

    /**
     * Row view cache; ButterKnife fills these package-private fields through the generated binding
     * class.
     */
    static class ViewHolder {
        @BindView(R.id.iv_software_logo)
        ImageView ivSoftwareLogo;
        @BindView(R.id.prg_update_waiting)
        ProgressBar prgUpdateWaiting;
        @BindView(R.id.circle_progress)
        CircleProgress circleProgress;
        @BindView(R.id.btn_action)
        ImageView btnAction;
        @BindView(R.id.fl_update_layout)
        FrameLayout updateFrameLayout;
        @BindView(R.id.btn_status)
        Button btnStatus;
        @BindView(R.id.tv_status)
        TextView tvStatus;
        @BindView(R.id.tv_software_name)
        TextView tvSoftwareName;
        @BindView(R.id.ib_software_version)
        TextView ibSoftwareVersion;
        @BindView(R.id.tv_software_size)
        TextView tvSoftwareSize;
        @BindView(R.id.tv_software_valid_data)
        TextView tvSoftwareValidData;
        @BindView(R.id.tv_invalid)
        TextView tvInvalid;
        @BindView(R.id.rl_update_option)
        RelativeLayout rlUpdateOption;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * 更新UI状态
     */
    private void updateStatusViews(SoftwareListItemBean item, ViewHolder viewHolder) {
        // The state is read from the sale unit entity, while the progress shown comes from the
        // item itself. Each case sets the action icon and the visibility of the status text,
        // waiting spinner and circle progress, so a recycled row keeps none of the previous row's
        // status; an unknown state falls to default and changes nothing.
        int state = item.getMinSaleUnitEntity().getUpdateState();
        switch (state) {
            // Idle: only the download icon shows, and the progress is reset to 0 so a reused row
            // starts empty.
            case MsuDownloadTask.STATE_NONE://不可见，默认状态，按钮为安装
                viewHolder.btnAction.setImageResource(R.mipmap.icon_download);
                viewHolder.tvStatus.setVisibility(View.GONE);
                viewHolder.prgUpdateWaiting.setVisibility(View.GONE);
                viewHolder.circleProgress.setVisibility(View.GONE);
                viewHolder.circleProgress.setProgress(0);
                break;
            // This case, DOWNLOAD_STARTING and EXTRACT_STARTING all show the same wait text with
            // the indeterminate spinner.
            case MsuDownloadTask.STATE_START_GETTING_SIZE_WAIT://等待中
                viewHolder.tvStatus.setText(AppUtils.getStringById(R.string.update_wait));
                // Resource id 0 clears the image, so the action button stays blank while work is
                // under way.
                viewHolder.btnAction.setImageResource(0);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.prgUpdateWaiting.setVisibility(View.VISIBLE);
                viewHolder.circleProgress.setVisibility(View.GONE);
                break;
            case MsuDownloadTask.STATE_START_GETTING_SIZE://数据大小解析中
                viewHolder.tvStatus.setText(AppUtils.getStringById(R.string.getting_size));//数据大小解析中
                viewHolder.btnAction.setImageResource(0);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.prgUpdateWaiting.setVisibility(View.VISIBLE);
                viewHolder.circleProgress.setVisibility(View.GONE);
                break;
            case MsuDownloadTask.STATE_DOWNLOAD_STARTING://等待下载
                viewHolder.tvStatus.setText(AppUtils.getStringById(R.string.update_wait));//下载等待中
                viewHolder.btnAction.setImageResource(0);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.prgUpdateWaiting.setVisibility(View.VISIBLE);
                viewHolder.circleProgress.setVisibility(View.GONE);
                break;
            // Active download: the circle shows item.getProgress() in place of the spinner.
            case MsuDownloadTask.STATE_DOWNLOAD_STARTED://加载中
                viewHolder.tvStatus.setText(AppUtils.getStringById(R.string.update_loading));//下载中
                viewHolder.circleProgress.setVisibility(View.VISIBLE);
                viewHolder.circleProgress.setProgress(item.getProgress());
                viewHolder.btnAction.setImageResource(0);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.prgUpdateWaiting.setVisibility(View.GONE);
                break;
            // While pausing, the spinner replaces the circle, but the circle's value is still
            // updated.
            case MsuDownloadTask.STATE_DOWNLOAD_PAUSING://停止下载中
                viewHolder.tvStatus.setText(AppUtils.getStringById(R.string.update_pausing));//正在停止中
                viewHolder.prgUpdateWaiting.setVisibility(View.VISIBLE);
                viewHolder.circleProgress.setVisibility(View.GONE);
                viewHolder.circleProgress.setProgress(item.getProgress());
                viewHolder.btnAction.setImageResource(0);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                break;
            case MsuDownloadTask.STATE_DOWNLOAD_PAUSED://暂停中
                viewHolder.tvStatus.setText(AppUtils.getStringById(R.string.update_pause));//已暂停
                viewHolder.circleProgress.setVisibility(View.VISIBLE);
                viewHolder.circleProgress.setProgress(item.getProgress());
                viewHolder.btnAction.setImageResource(0);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.prgUpdateWaiting.setVisibility(View.GONE);
                break;
            // A failed download shows the download icon again, as in STATE_NONE, and hides both
            // progress views.
            case MsuDownloadTask.STATE_DOWNLOAD_FAILED://下载失败
                viewHolder.tvStatus.setText(AppUtils.getStringById(R.string.Download_Fail));//下载失败
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.btnAction.setImageResource(R.mipmap.icon_download);//load fail, redownload
                viewHolder.circleProgress.setVisibility(View.GONE);
                viewHolder.prgUpdateWaiting.setVisibility(View.GONE);
                break;
            case MsuDownloadTask.STATE_EXTRACT_STARTING://等待中
                viewHolder.tvStatus.setText(AppUtils.getStringById(R.string.update_wait));
                viewHolder.btnAction.setImageResource(0);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.prgUpdateWaiting.setVisibility(View.VISIBLE);
                viewHolder.circleProgress.setVisibility(View.GONE);
                break;
            case MsuDownloadTask.STATE_EXTRACT_STARTED://安装包解压缩中
                viewHolder.tvStatus.setText(AppUtils.getStringById(R.string.update_decompressing));//安装包解压缩中
                viewHolder.circleProgress.setVisibility(View.VISIBLE);
                viewHolder.circleProgress.setProgress(item.getProgress());
                viewHolder.btnAction.setImageResource(0);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.prgUpdateWaiting.setVisibility(View.GONE);
                break;
            case MsuDownloadTask.STATE_EXTRACT_PAUSING://安装包解压缩暂停中
                viewHolder.tvStatus.setText(AppUtils.getStringById(R.string.update_decompressing_stopping));//正在暂停中...
                viewHolder.prgUpdateWaiting.setVisibility(View.VISIBLE);
                viewHolder.circleProgress.setVisibility(View.GONE);
                viewHolder.circleProgress.setProgress(item.getProgress());
                viewHolder.btnAction.setImageResource(0);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                break;
            case MsuDownloadTask.STATE_EXTRACT_PAUSED://安装包解压缩暂停停止
                viewHolder.tvStatus.setText(AppUtils.getStringById(R.string.update_decompressing_stopped));//已暂停
                viewHolder.circleProgress.setVisibility(View.VISIBLE);
                viewHolder.circleProgress.setProgress(item.getProgress());
                viewHolder.btnAction.setImageResource(0);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.prgUpdateWaiting.setVisibility(View.GONE);
                break;
            // A failed extraction keeps the circle at the last progress value and shows no action
            // icon, unlike a failed download.
            case MsuDownloadTask.STATE_EXTRACT_FAILED://安装失败
                viewHolder.tvStatus.setText(AppUtils.getStringById(R.string.Install_Fail));//安装失败
                viewHolder.circleProgress.setVisibility(View.VISIBLE);
                viewHolder.circleProgress.setProgress(item.getProgress());

                viewHolder.btnAction.setImageResource(0);
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.prgUpdateWaiting.setVisibility(View.GONE);
                break;
            // Finished: every status view is hidden and the circle is reset to 0.
            case MsuDownloadTask.STATE_INSTALL_FINISH://安装完成
                viewHolder.tvStatus.setText(AppUtils.getStringById(R.string.install_complete));//已安装
                viewHolder.circleProgress.setVisibility(View.GONE);
                viewHolder.circleProgress.setProgress(0);
                viewHolder.btnAction.setImageResource(0);
                viewHolder.tvStatus.setVisibility(View.GONE);
                viewHolder.prgUpdateWaiting.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Null is allowed; clicks are then ignored by the null checks in getView.
     */
    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }
}
