/*
 * Backs a RecyclerView of installed software for multi-select removal: each row shows logo, name,
 * installed version, size and license date, and tapping the row or its checkbox toggles the bean's
 * checked flag. The selection lives in two places that must agree: the flag on each bean, and the
 * selectedItems list, which is shared with the caller by reference and updated in place. After
 * each toggle the whole list is bound again, which refreshes the state captured by the click
 * handlers.
 */
package com.zalrivo.mobvdt200.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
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

public class UninstallRecyclerviewAdapter extends RecyclerView.Adapter{
    private static final String TAG = SoftwareListAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private ArrayList<SoftwareListItemBean> items = new ArrayList<>();
    private Context context;
    private ArrayList<SoftwareListItemBean> selectedItems;

    /**
     * Items are copied into the adapter's own list; selectedItems is kept as given and must be
     * non-null before any row is clicked.
     */
    public UninstallRecyclerviewAdapter(Context context, ArrayList<SoftwareListItemBean> items,ArrayList<SoftwareListItemBean> selectedItems) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items.clear();
        if (items!=null) {
            this.items.addAll(items);
        }
        this.selectedItems = selectedItems;
    }

    /**
     * A null list clears all rows; unlike SoftwareListAdapter.setData, this notifies the view
     * itself.
     */
    public void setData(ArrayList<SoftwareListItemBean> data){
        this.items.clear();
        if (data!=null) {
            this.items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.layout_uninstall_car_list_item, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final SoftwareListItemBean item = items.get(position);
        // The checked flag is captured at bind time and both click handlers use it. This works
        // because every click calls notifyDataSetChanged, which binds the row again with the new
        // value; without that, a second click would apply the same toggle again, for example
        // adding the item to selectedItems twice.
        final boolean checked = item.isChecked();
        viewHolder.cbSelect.setChecked(checked);
        viewHolder.cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.cbSelect.setChecked(!checked);
                item.setChecked(!checked);
                if (!checked) {
                    selectedItems.add(item);
                } else {
                    selectedItems.remove(item);
                }
                notifyDataSetChanged();
            }
        });
        Glide.with(context).load(item.getIconRemoteUrl()).into(viewHolder.ivSoftwareLogo);
        viewHolder.tvSoftwareName.setText(item.getName());
        viewHolder.ibSoftwareVersion.setText(item.getInstalledVersion() );
        viewHolder.tvSoftwareSize.setText(item.getSize());
        //判断是否有永久授权,如果有显示永久授权成功提示
        String softCode = item.getMinSaleUnitEntity().getSoftCode();
        if (AppConfig.isValidLicense(softCode)) {
            viewHolder.tvSoftwareValidData.setText(AppUtils.getStringById(R.string.valid_date) + ": " + AppUtils.formatBigText("∞"));
        } else {
            // Here the date comes from the item, whereas SoftwareListAdapter reads it from the
            // entity.
            viewHolder.tvSoftwareValidData.setText(AppUtils.getStringById(R.string.valid_date) + ": "+item.getValidDate() );
        }

        // A tap anywhere on the row does the same toggle as the checkbox.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.cbSelect.setChecked(!checked);
                item.setChecked(!checked);
                if (!checked) {
                    selectedItems.add(item);
                } else {
                    selectedItems.remove(item);
                }
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }
    static class ViewHolder extends RecyclerView.ViewHolder{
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
        @BindView(R.id.cb_select)
        AppCompatCheckBox cbSelect;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
