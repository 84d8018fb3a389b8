/*
 * Shows a flat list of order rows in a RecyclerView, laid out per order as a head row, one content
 * row per ordered item and a foot row with a price and two buttons. getItemViewType picks a row
 * type from each item's class, createHolder inflates the matching layout and wires clicks to the
 * adapter, and bindHolder hands the item to the holder's bind. Each bind stores the row's position
 * as a view tag. onClick reads that tag back to report the view, position and item to the
 * listener. The items list is the shared state, and the set, prepend, append and remove methods
 * change it and notify the view.
 */
package com.zalrivo.mobvdt200.orderManager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.QueryOrderListResultItem;
import com.zalrivo.mobvdt200.bean.SoftInfoEntity;
import com.zalrivo.mobvdt200.bean.SoftLanguageInfoEntity;
import com.zalrivo.mobvdt200.orderManager.bean.OrderContentBean;
import com.zalrivo.mobvdt200.orderManager.bean.OrderHeadBean;
import com.zalrivo.mobvdt200.utils.PriceFormatter;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter
        implements View.OnClickListener{
    /**
     * Row types returned by getItemViewType. Any other value, such as the -1 given for an item of
     * unknown class, reaches the foot branch of createHolder.
     */
    protected final int TYPE_HEAD = 0;
    protected final int TYPE_CONTENT = 1;
    protected final int TYPE_FOOT = 2;
    /**
     * Read only when a foot holder is built, so setMode must be called before the foot rows are
     * created. Holders that already exist keep their button visibility.
     */
    private int mode = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((OrderHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class HeadHolder extends OrderHolder<OrderHeadBean> {
        @BindView(R.id.lL_head)
        LinearLayout linearLayout;
        @BindView(R.id.tv_order)
        TextView tvOrder;
        @BindView(R.id.tv_date)
        public TextView tv_date;

        HeadHolder(Context context, View view) {
            super(context, view);
            ButterKnife.bind(this, view);
        }
        @Override
        public void bind(OrderHeadBean orderHeadBean, int position){
            super.bind(orderHeadBean,position);
            // The click handler reads this tag back as the row's position.
            linearLayout.setTag(position);
            tvOrder.setText(AppUtils.getStringById(R.string.order_code) + orderHeadBean.getOrderCode());
            tv_date.setText(orderHeadBean.getOrderList().getOrderDate());
        }
    }
    class ContentHolder extends OrderHolder<OrderContentBean>{
        @BindView(R.id.rL_content)
        RelativeLayout relativeLayout;
        @BindView(R.id.imageView)
        ImageView imageView;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_version)
        TextView tvVer;
        @BindView(R.id.tv_software_valid_date)
        TextView tvValidDate;
        @BindView(R.id.tv_renew)
        TextView tvRenew;
        @BindView(R.id.divider)
        View divider;
        @BindView(R.id.tv_valid_date_title)
        TextView tvValidDateTitle;
        @BindView(R.id.tv_num)
        TextView tvNum;
        @BindView(R.id.tv_soft_price)
        TextView tvSoftPrice;
        @BindView(R.id.lL_name)
        LinearLayout lLName;

        ContentHolder(Context context, View view) {
            super(context, view);
            ButterKnife.bind(this, view);
            // The title does not depend on the item, so it is set once per holder rather than in
            // each bind.
            tvValidDateTitle.setText(context.getString(R.string.valid_date) + ":");
            // Runs after every layout pass of the tree and caps the name width at the name row's
            // width less 72 dp. For example, a 600 px row with 72 dp rounding to 216 px gives a
            // limit of 384 px.
            tvName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int maxWidth = lLName.getWidth();
                    // only on a change: setMaxWidth asks for another layout, which calls this again
                    if (tvName.getMaxWidth() != maxWidth - AppUtils.dpToPxRounded(72))
                        tvName.setMaxWidth(maxWidth - AppUtils.dpToPxRounded(72));
                }
            });
        }
        @Override
        public void bind(OrderContentBean orderContentBean, int position){
            super.bind(orderContentBean, position);
            relativeLayout.setTag(position);

            // getMinOrderEntity must not return null. The checks below guard only the deeper
            // parts. When the language info is null, the logo, name and version are not set, but
            // count, price and valid date are still filled.
            MinSaleUnitEntity minSaleUnitEntity = orderContentBean.getMinOrderEntity().getMinSaleUnitEntity();
            if (minSaleUnitEntity != null) {
                SoftInfoEntity softEntity = minSaleUnitEntity.getSoftEntity();
                if (softEntity != null) {
                    SoftLanguageInfoEntity softLgInfo = softEntity.getSoftLgInfo();
                    if (softLgInfo != null) {
                        Glide.with(context).load(softLgInfo.getLogoAddr()).into(imageView);
                        tvName.setText(softLgInfo.getName());
                        tvVer.setText(softEntity.getVersion());
                    }
                }
                tvNum.setText(String.valueOf(orderContentBean.getMinOrderEntity().getNum()));
                tvSoftPrice.setText(PriceFormatter.formatPrice(minSaleUnitEntity.getCurrency(), minSaleUnitEntity.getPrice()));
                tvValidDate.setText(minSaleUnitEntity.getValidDate());
            }

            // INVISIBLE hides the divider on the last row but keeps its space in the layout.
            divider.setVisibility(orderContentBean.isLast() ? View.INVISIBLE : View.VISIBLE);
        }
    }
    class FoodHolder extends OrderHolder<QueryOrderListResultItem>{
        @BindView(R.id.btn_buy)
        Button btnBuy;
        @BindView(R.id.btn_cancel)
        Button btnCancel;
        @BindView(R.id.tv_price)
        TextView tv_price;

        FoodHolder(Context context, View view) {
            super(context, view);
            ButterKnife.bind(this, view);
            // Any mode other than 0 hides both buttons, but INVISIBLE keeps their space in the
            // layout.
            if (mode != 0) {
                btnBuy.setVisibility(View.INVISIBLE);
                btnCancel.setVisibility(View.INVISIBLE);
            }
        }
        @Override
        public void bind(QueryOrderListResultItem queryOrderListResultItem, int position){
            super.bind(queryOrderListResultItem, position);
            // Both buttons carry the position so onClick can fetch the order's foot item. The view
            // passed to the listener tells which button was pressed.
            btnBuy.setTag(position);
            btnCancel.setTag(position);

            tv_price.setText(PriceFormatter.formatPrice(queryOrderListResultItem.getCurrency(), queryOrderListResultItem.getOrderMoney()));
        }
    }
    /**
     * Mixed list of head, content and foot items in which each element's class decides its row
     * type. removeOrder relies on each order's rows being contiguous, with the foot last.
     */
    protected ArrayList<Object> items = new ArrayList<>();
    private OrderAdapter.ItemClickListener listener;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(OrderAdapter.ItemClickListener listener) {
        this.listener = listener;
    }

    public OrderAdapter(ArrayList<Object> items){
        this.setItems(items);
    }

    public OrderHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Context context = parent.getContext();
        OrderHolder holder;
        // Click listeners are attached once per holder here, not in bind, because recycled holders
        // keep them. The position comes from the tag set in bind.
        if (viewType == TYPE_HEAD) {
            holder =  new HeadHolder(context, inflater.inflate(R.layout.list_item_order_manage_head, parent, false));
            ((HeadHolder) holder).linearLayout.setOnClickListener(this);
        } else if (viewType == TYPE_CONTENT) {
            holder =  new ContentHolder(context, inflater.inflate(R.layout.list_item_order_manage_content, parent, false));
            ((ContentHolder) holder).relativeLayout.setOnClickListener(this);
        } else {
            holder =  new FoodHolder(context, inflater.inflate(R.layout.list_item_order_manage_foot, parent, false));
            ((FoodHolder) holder).btnBuy.setOnClickListener(this);
            ((FoodHolder) holder).btnCancel.setOnClickListener(this);
        }
        return holder;
    }

    public void bindHolder(OrderHolder holder, int position) {
        // The item goes to bind unchecked. If it does not match the holder's type parameter, the
        // cast in the subclass's bind throws ClassCastException.
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof OrderHeadBean) {
            return TYPE_HEAD;
        }
        else if(item instanceof OrderContentBean) {
            return TYPE_CONTENT;
        } else if (item instanceof QueryOrderListResultItem) {
            return TYPE_FOOT;
        } else {
            return -1;
        }
    }

    @Override
    public void onClick(View v) {
        if(listener != null) {
            // The tag holds the position from the row's last bind, and the same position is used
            // to fetch the item.
            listener.onItemClick(v, (int)v.getTag(), items.get((int)v.getTag()));
        }
    }

    public void setItems(ArrayList<Object> items) {
        if (items != null) {
            // The caller's list is kept by reference, so changes the caller makes to it later are
            // seen without a notification. A null argument is ignored and the old list stays.
            this.items = items;
            this.notifyDataSetChanged();
        }
    }

    public void prependItems(ArrayList<Object> items) {
        if (items != null) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.addAll(0, items);
            // Inserting at 0 shifts every existing row down by the new count, which the range
            // notification reports.
            this.notifyItemRangeInserted(0, items.size());
        }
    }
    public void appendItems(ArrayList<Object> items) {
        if (items != null) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            // Saved before addAll changes the size. It is the index of the first new row.
            int start = this.items.size();
            this.items.addAll(this.items.size(), items);
            this.notifyItemRangeInserted(start, items.size());
        }
    }

    public void removeOrder(QueryOrderListResultItem order) {
        if (items != null && order != null && order.getOrderItem() != null) {
            int i = items.indexOf(order);
            int itemCount = order.getOrderItem().size() + 1 + 1; // 1 head + n * content + 1 bottom
            // The foot is the group's last row, so the head sits itemCount - 1 rows above it. For
            // a foot at index 7 with 2 items, itemCount is 4 and start is 4. An order with no
            // items still spans 2 rows. The order must be in the list, or indexOf gives -1 and
            // start goes negative.
            int start = i - itemCount + 1;
            for (int j = 0; j < itemCount; j++) {
                // Removing at the same index works because later rows shift down after each
                // removal, so in the example indices 4 to 7 go.
                items.remove(start);
            }
            // A full refresh rebinds every row, which renews the position tags of the rows after
            // the removed ones.
            notifyDataSetChanged();
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, Object object);
    }
}
