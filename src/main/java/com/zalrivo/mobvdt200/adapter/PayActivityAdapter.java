/*
 * Lists order lines on the payment screen in a ListView. getView inflates list_item_payment only
 * when no recycled row is offered, keeps a Holder in the row's tag and rebinds it to the order at
 * that position. Each Holder reads the adapter's mode when it is created. MODE_SUMMARY shows the
 * count as fixed text. Any other value shows a NumAdjustBtn whose changes are written to the bound
 * order and then forwarded to itemListener.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import java.util.Locale;

/**
 * 支付界面：软件罗列
 */

public class PayActivityAdapter extends BaseAdapter {

    /**
     * Compared against mode in the Holder constructor; only MODE_SUMMARY hides the count adjuster.
     */
    public static int MODE_SUMMARY = 1;
    public static int MODE_ADJUST = 2;
    private ArrayList<MinOrderEntity> orderList = null;
    private int mode = MODE_SUMMARY;

    /**
     * Optional; receives count changes and boundary hits from every row's adjuster, and may stay
     * null.
     */
    NumChangeListener itemListener;

    public void setItemListener(NumChangeListener itemListener) {
        this.itemListener = itemListener;
    }

    public PayActivityAdapter(ArrayList<MinOrderEntity> list, int mode) {
        this.orderList = list;
        this.mode = mode;
    }


    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
        return orderList == null || orderList.isEmpty() ? 0 : orderList.size();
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
        // A recycled row already carries its Holder in the tag; it is still rebound below because
        // the row may now show another position.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_payment, parent, false);
            holder = new Holder(parent.getContext(), convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.bind(orderList.get(position));
        return convertView;
    }

    /**
     * Callbacks for a changed count and for a boundary hit; direction is passed on exactly as
     * NumAdjustBtn reports it.
     */
    public interface NumChangeListener {
        void onNumChanged(int num);

        void onOutOfBoundary(int direction);
    }

    class Holder {
        Context context;

        @BindView(R.id.imageView)
        ImageView imageView;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_version)
        TextView tvVersion;
        @BindView(R.id.tv_software_valid_date)
        TextView tvValidDate;
        @BindView(R.id.tv_price)
        TextView tvPrice;
        @BindView(R.id.tv_num)
        TextView tvNum;
        @BindView(R.id.tv_renew)
        TextView tvRenew;
        @BindView(R.id.num_adjust_btn)
        NumAdjustBtn numAdjustBtn;
        @BindView(R.id.lL_name)
        LinearLayout lLName;

        /**
         * Order from the last bind; the adjuster callback writes to it, so after recycling a count
         * change lands on the order the row currently shows.
         */
        MinOrderEntity entity;


        Holder(Context context, final View view) {
            this.context = context;
            ButterKnife.bind(this, view);

            numAdjustBtn.setNumChangedListener(new NumAdjustBtn.NumChangedListener() {
                @Override
                public void onNumChanged(int num) {
                    // The new count is stored in the order before the listener is told, so a
                    // listener reading the list sees the updated value.
                    if (entity != null)
                        entity.setNum(num);
                    if (itemListener != null)
                        itemListener.onNumChanged(num);
                }

                @Override
                public void onOutOfBoundary(int direction) {
                    if (itemListener != null) {
                        itemListener.onOutOfBoundary(direction);
                    }
                }
            });
            // Fixed for the Holder's life, since mode is only set in the adapter constructor.
            if (mode == MODE_SUMMARY) {
                tvNum.setVisibility(View.VISIBLE);
                numAdjustBtn.setVisibility(View.GONE);
            } else {
                tvNum.setVisibility(View.GONE);
                numAdjustBtn.setVisibility(View.VISIBLE);
            }

            tvName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Caps the name at the container's width less 72dp; at a density of 2, for
                    // example, an 800px container gives 800 - 144 = 656px.
                    int width = lLName.getWidth();
                    // only on a change: setMaxWidth asks for another layout, which calls this again
                    if (tvName.getMaxWidth() != width - AppUtils.dpToPxRounded(72))
                        tvName.setMaxWidth(width - AppUtils.dpToPxRounded(72));
                }
            });
        }

        void bind(MinOrderEntity entity) {
            this.entity = entity;
            boolean isShowValidTime = false;

            // Each nested entity is checked in turn: logo, name and version need the whole chain
            // down to the language info, while date, price and count need only the sale unit.
            if (entity.getMinSaleUnitEntity() != null) {
                MinSaleUnitEntity saleUnit = entity.getMinSaleUnitEntity();
                if (saleUnit != null) {
                    SoftInfoEntity softEntity = saleUnit.getSoftEntity();
                    if (softEntity != null) {
                        SoftLanguageInfoEntity languageInfo = softEntity.getSoftLgInfo();
                        if (languageInfo != null) {
                            // The app logo icon is shown while the image loads.
                            Glide.with(context).load(languageInfo.getLogoAddr()).placeholder(R.mipmap.icon_applogo).into(imageView);
                            tvName.setText(languageInfo.getName());
                            tvVersion.setText(softEntity.getVersion());
                        }
                    }
                    tvValidDate.setText(saleUnit.getValidDate());
                    tvPrice.setText(PriceFormatter.formatPrice(saleUnit.getCurrency(), saleUnit.getPrice()));
                    // Shows the count after a multiplication sign, so 3 becomes ×3.
                    tvNum.setText(String.format(Locale.getDefault(), "×%s", entity.getNum()));
                    numAdjustBtn.setCurNum(entity.getNum());

                    // Only a non-null, non-empty valid date reveals the renew label; otherwise it
                    // is hidden.
                    if (saleUnit.getValidDate() != null && !saleUnit.getValidDate().equals("")) {
                        isShowValidTime = true;
                    }


                }
            }

            tvRenew.setVisibility(isShowValidTime ? View.VISIBLE : View.GONE);

        }
    }
}
