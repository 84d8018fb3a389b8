/*
 * Lists ServiceSupportItem entries with an image, name, expandable description and a toggle label.
 * The collapse state is stored on each item, not on the view, so a recycled holder restores it in
 * bindItem. While the item is in Init state, the description's CollapseStateListener reports the
 * measured state and records it on the item. After that, clicks on the label switch the item, the
 * label and the description between Collapse and More. Row clicks go to the
 * ServiceItemClickListener set through setListener, with the position captured at bind time.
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

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.ServiceSupportItem;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.widgets.CollapseTextView;

import java.util.List;

public class DiagServiceRecyclerviewAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied; a null list makes getItemCount throw.
     */
    private List<ServiceSupportItem> items;
    private ServiceItemClickListener listener;
    public DiagServiceRecyclerviewAdapter(Context context, List<ServiceSupportItem> items) {
        inflater=LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.service_item_layout,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        ServiceSupportItem item = items.get(position);
        viewHolder.bindItem(item);

        // Logs each bind's position and stored text state.
        Logger.log("TAG","position = "+position+" state="+item.getTextState());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onItemClick(holder.itemView,position);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // Same as items.size(), which is never negative.
        return items.size()>0?items.size():0;
    }

    public void setListener(ServiceItemClickListener listener){
        this.listener = listener;
    }
    public interface ServiceItemClickListener{
        void onItemClick(View view,int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.service_support_item_img)
        ImageView serviceSupportItemImg;
        @BindView(R.id.service_support_item_name)
        TextView serviceSupportItemName;
        @BindView(R.id.service_support_item_desc)
        CollapseTextView serviceSupportItemDesc;
        @BindView(R.id.tv_collapse)
        TextView tv_collapse;

        /**
         * Replaced on each bind; the label's click handler, built once in the constructor, acts on
         * whichever item is bound at click time.
         */
        private ServiceSupportItem item;
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            tv_collapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only Collapse and More are toggled; a click in Init, Less or any other state
                    // does nothing.
                    if(item!=null) {
                        if (item.getTextState() == CollapseTextView.TextCollapseState.Collapse) {
                            // The item's state is written first so a later rebind shows the same
                            // state.
                            item.setTextState(CollapseTextView.TextCollapseState.More);
                            tv_collapse.setVisibility(View.VISIBLE);
                            tv_collapse.setText(R.string.more);
                            serviceSupportItemDesc.setTextCollapseState(CollapseTextView.TextCollapseState.More);
                        }else if (item.getTextState() == CollapseTextView.TextCollapseState.More) {
                            item.setTextState(CollapseTextView.TextCollapseState.Collapse);
                            tv_collapse.setVisibility(View.VISIBLE);
                            tv_collapse.setText(R.string.collapse);
                            serviceSupportItemDesc.setTextCollapseState(CollapseTextView.TextCollapseState.Collapse);
                        }
                    }
                }
            });

        }

        //文本状态：0 初始，1 无需折叠，2 已折叠，3 已展开
        public void bindItem(ServiceSupportItem item){
            this.item = item;

            // getImgid is used as a drawable resource id.
            serviceSupportItemImg.setImageResource(item.getImgid());
            serviceSupportItemName.setText(item.getShowName());
            serviceSupportItemDesc.setText(item.getShowDescription());
            // The stored state is applied before branching, so the description matches the item
            // whichever branch runs.
            serviceSupportItemDesc.setTextCollapseState(item.getTextState());

            if(item.getTextState() == CollapseTextView.TextCollapseState.Init) {
                // Registered only while the item is Init; the listener stays on the view after the
                // holder is rebound and writes to ViewHolder.this.item, the item bound when the
                // callback fires.
                serviceSupportItemDesc.setCollapseStateListener(new CollapseTextView.CollapseStateListener() {
                    @Override
                    public void onStateChange(int stateNow) {
                        ViewHolder.this.item.setTextState(stateNow);
                        // Less hides the label; every other reported state shows it with the more
                        // text.
                        if (stateNow == CollapseTextView.TextCollapseState.Less) {
                            tv_collapse.setVisibility(View.GONE);
                        } else {
                            tv_collapse.setVisibility(View.VISIBLE);
                            tv_collapse.setText(R.string.more);
                        }
                    }
                });
            }else if(item.getTextState()==CollapseTextView.TextCollapseState.Less ){
                tv_collapse.setVisibility(View.GONE);
            }else if(item.getTextState()==CollapseTextView.TextCollapseState.More){
                tv_collapse.setVisibility(View.VISIBLE);
                tv_collapse.setText(R.string.more);
            }else {
                tv_collapse.setVisibility(View.VISIBLE);
                tv_collapse.setText(R.string.collapse);
            }

            //根据当前项目是否被选中，修改字体颜色
            if(item.isSelected()){
                // Both branches set a color, so a recycled view never keeps the previous item's
                // name color.
                serviceSupportItemName.setTextColor(AppUtils.getColorById(R.color.menu_readover_text_color));
            }else {
                serviceSupportItemName.setTextColor(AppUtils.getColorById(R.color.black_color));
            }
        }
    }
}
