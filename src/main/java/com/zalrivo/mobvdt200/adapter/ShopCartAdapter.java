/*
 * Lists cart lines in a ListView, each with an on/off switch and a count adjuster. getView
 * inflates list_item_shop_cart1 only when no recycled row is offered, keeps a Holder in the row's
 * tag and rebinds it to the order and index at that position. Tapping the row flips the switch and
 * the order's checked flag together, and adjuster changes are written to the order. Both kinds of
 * change report the row index to the CartChangeListener.
 */
package com.zalrivo.mobvdt200.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.MinOrderEntity;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftInfoEntity;
import com.zalrivo.mobvdt200.bean.SoftLanguageInfoEntity;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.PriceFormatter;
import com.zalrivo.mobvdt200.widgets.NumAdjustBtn;

import java.util.ArrayList;

public class ShopCartAdapter extends BaseAdapter {

    /**
     * Read by index in getView; may be null, which getCount treats as empty.
     */
    private ArrayList<MinOrderEntity> items = null;
    private CartChangeListener listener = null;

    public ShopCartAdapter(ArrayList<MinOrderEntity> list) {
        items = list;
    }

    /**
     * Replaces the list and asks the ListView to redraw every row.
     */
    public void setItems(ArrayList<MinOrderEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(CartChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the row index last bound to the Holder that raised it.
     */
    public interface CartChangeListener {
        void onCheckedChanged(int pos, boolean isChecked);

        void onNumChanged(int pos, int num);

        void onOutOfBoundary(int pos, int direction);
    }

    @Override
    public int getCount() {
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_shop_cart1, parent, false);
            holder = new Holder(parent.getContext(), convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The index is bound too, so callbacks from a recycled row report its current position.
        holder.bind(items.get(position), position);

        return convertView;
    }

    class Holder {
        Context context;
        @BindView(R.id.imageView)

        ImageView imageView;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_version)
        TextView tvVersion;
        @BindView(R.id.tv_price)
        TextView tvPrice;
        @BindView(R.id.tv_software_valid_date)
        TextView tvValidDate;
        @BindView(R.id.btn_switch1)
        Switch aSwitch;
        @BindView(R.id.num_adjust_btn)
        NumAdjustBtn numAdjustBtn;
        @BindView(R.id.lL_name)
        LinearLayout lLName;

        private MinOrderEntity entity;
        /**
         * Row index from the last bind, passed to every listener call.
         */
        private int position = 0;

        Holder(Context context, View view) {
            this.context = context;
            ButterKnife.bind(this, view);

            // The switch ignores direct taps, so it changes only through bind or the row click
            // below, which keeps it equal to the order's flag.
            aSwitch.setClickable(false);

            numAdjustBtn.setNumChangedListener(new NumAdjustBtn.NumChangedListener() {
                @Override
                public void onNumChanged(int num) {
                    // The order's count is updated before the listener hears of the change.
                    if (entity != null)
                        entity.setNum(num);
                    if (listener != null) {
                        listener.onNumChanged(position, num);
                    }
                }

                @Override
                public void onOutOfBoundary(int direction) {
                    if (listener != null) {
                        listener.onOutOfBoundary(position, direction);
                    }
                }
            });

            tvName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Limits the name to the container width less 72dp, as the payment list does.
                    int width = lLName.getWidth();
                    // only on a change: setMaxWidth asks for another layout, which calls this again
                    if (tvName.getMaxWidth() != width - AppUtils.dpToPxRounded(72))
                        tvName.setMaxWidth(width - AppUtils.dpToPxRounded(72));
                }
            });

        }

        @OnClick(R.id.rl)
        void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl:
                    // The order takes the inverse of the switch's current state, and then the
                    // switch flips, so both agree: a switch that was on leaves the order unchecked
                    // and the switch off, and the listener gets (position, false).
                    entity.setChecked(!aSwitch.isChecked());
                    aSwitch.setChecked(aSwitch.isChecked() ? false : true);
                    if (listener != null)
                        listener.onCheckedChanged(position, aSwitch.isChecked());
                    break;
            }
        }

        void bind(MinOrderEntity entity, int position) {
            this.entity = entity;
            this.position = position;
            // Restores the switch from the order, since a recycled row may still show another
            // order's state.
            aSwitch.setChecked(entity.isChecked());

            // The remaining fields are cleared first and set only when the nested entities exist.
            imageView.setImageDrawable(null);
            tvName.setText("");
            tvVersion.setText("");
            tvValidDate.setText("");
            tvPrice.setText("");
            // Set outside the null checks, so the adjuster shows the order's count even when the
            // sale unit is missing.
            numAdjustBtn.setCurNum(entity.getNum());
            if (entity.getMinSaleUnitEntity() != null) {
                MinSaleUnitEntity saleUnit = entity.getMinSaleUnitEntity();
                if (saleUnit != null) {
                    SoftInfoEntity softEntity = saleUnit.getSoftEntity();
                    if (softEntity != null) {
                        SoftLanguageInfoEntity languageInfo = softEntity.getSoftLgInfo();
                        if (languageInfo != null) {
                            // No placeholder here; the image was cleared above, so the view stays
                            // empty until the logo loads.
                            Glide.with(context).load(languageInfo.getLogoAddr()).into(imageView);

                            tvName.setText(languageInfo.getName());
                            tvVersion.setText(softEntity.getVersion());
                        }
                    }

                    tvValidDate.setText(saleUnit.getValidDate());
                    tvPrice.setText(PriceFormatter.formatPrice(saleUnit.getCurrency(), saleUnit.getPrice()));
                }
            }

        }
    }
}
