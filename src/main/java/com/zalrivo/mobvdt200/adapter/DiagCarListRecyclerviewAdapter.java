/*
 * Lists SoftwareListItemBean entries as rows of layout_car_list_item, each showing a Glide-loaded
 * icon, name, installed version, size and validity date. The constructor copies the given items
 * into the adapter's own list, and setListener supplies the callback that each row click reports
 * with its position.
 */
package com.zalrivo.mobvdt200.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.SoftwareListItemBean;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;

public class DiagCarListRecyclerviewAdapter extends RecyclerView.Adapter{
    private static final String TAG = SoftwareListAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Owned list; the constructor only adds to it, so the caller's list can change without
     * affecting what is shown.
     */
    private ArrayList<SoftwareListItemBean> items =new ArrayList<>();
    private CarItemClickListener listener;
    public interface CarItemClickListener{
        void onItemClick(View view,int position);
    }
    public DiagCarListRecyclerviewAdapter(Context context, ArrayList<SoftwareListItemBean> newItems) {
        this.context = context;
        this.inflater =LayoutInflater.from(this.context);

        items.clear();
        if(newItems!=null){
            items.addAll(newItems);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_car_list_item,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder)holder;

        // A new listener is attached on every bind and reports the position captured at bind time;
        // the listener field is read at click time, so setListener may be called after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onItemClick(holder.itemView,position);
                }
            }
        });
        SoftwareListItemBean item = items.get(position);
        //载入软件图标
        Glide.with(context)
                .load(item.getIconRemoteUrl())
                .into(viewHolder.ivSoftwareLogo);

        viewHolder.tvSoftwareName.setText(item.getName());
        //载入安装的版本号
        viewHolder.ibSoftwareVersion.setText(item.getInstalledVersion());
        //载入大小
        viewHolder.tvSoftwareSize.setText(item.getSize());

        //当为终身授权的时候，时间为无穷大
        if(AppConfig.isValidLicense(item.getMinSaleUnitEntity().getSoftCode())) {
            viewHolder.tvSoftwareValidData.setText(AppUtils.getStringById(R.string.valid_date) + ": " + AppUtils.formatBigText("\u221E"));
        }else {
            //载入到期的时间
            viewHolder.tvSoftwareValidData.setText(AppUtils.getStringById(R.string.valid_date) + ": " + item.getValidDate());
        }

    }

    @Override
    public int getItemCount() {
        // items is created at construction and never reassigned, so this is its size.
        return items==null?0:items.size();
    }

    public void setListener(CarItemClickListener listener){
        this.listener = listener;
    }
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_software_logo)
        ImageView ivSoftwareLogo;
        @BindView(R.id.tv_software_name)
        TextView tvSoftwareName;
        @BindView(R.id.ib_software_version)
        TextView ibSoftwareVersion;
        @BindView(R.id.tv_software_size)
        TextView tvSoftwareSize;
        @BindView(R.id.tv_software_valid_data)
        TextView tvSoftwareValidData;

        ViewHolder(View view) {
            super(view);
            // Fills the five annotated fields from view through the generated binding class.
            ButterKnife.bind(this, view);
        }
    }
}
