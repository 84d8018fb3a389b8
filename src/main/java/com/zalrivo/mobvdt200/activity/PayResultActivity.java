/*
 * Shows the receipt of a paid order: a header with the order code and date, one row per purchased
 * item, and a footer with the total and a button. The order arrives as a parcelable intent extra.
 * When that extra is absent, the list keeps its header and footer but gets no adapter and no order
 * text. The toolbar back button, the footer button and the system back key all relaunch the main
 * activity instead of returning to the previous screen.
 */
package com.zalrivo.mobvdt200.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zalrivo.mobvdt200.MainActivity;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.bean.MinOrderEntity;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.QueryOrderListResultItem;
import com.zalrivo.mobvdt200.bean.SoftInfoEntity;
import com.zalrivo.mobvdt200.bean.SoftLanguageInfoEntity;
import com.zalrivo.mobvdt200.utils.PriceFormatter;

import java.util.List;
import java.util.Locale;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.listView)
    ListView listView;
    /**
     * These views live in the inflated header and footer, so they are looked up there by hand
     * rather than bound like listView.
     */
    TextView tvOrderCode;
    TextView tvOrderDate;
    TextView tvTotalPrice;

    private QueryOrderListResultItem orderItem;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_pay_result;
    }

    @Override
    protected void initViewAndEvents() {
        setToolLeftTextResource(R.string.back);
        setToolTitleTvText(getString(R.string.pay_success));
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves orderItem null, which skips all order-dependent setup below.
            orderItem = intent.getParcelableExtra("ORDER_LIST_RESULT_ITEM");
        }

        View head = LinearLayout.inflate(this, R.layout.list_item_order_manage_head, null);
        tvOrderCode = head.findViewById(R.id.tv_order);
        tvOrderDate = head.findViewById(R.id.tv_date);
        // INVISIBLE hides the header divider but keeps its space in the layout.
        head.findViewById(R.id.divider).setVisibility(View.INVISIBLE);

        View footer = LinearLayout.inflate(this, R.layout.list_item_pay_result_footer, null);
        tvTotalPrice = footer.findViewById(R.id.tv_total_price);
        Button btnMall = footer.findViewById(R.id.btn_return_mall);
        btnMall.setOnClickListener(this);

        // Header and footer are added before setAdapter, which older ListView versions require.
        listView.addHeaderView(head);
        listView.addFooterView(footer);
        listView.setDivider(null);
        if (orderItem != null) {
            listView.setAdapter(new MyAdapter(orderItem.getMinSaleUnitEntityArrayList()));
            tvOrderCode.setText(getString(R.string.order_code) + orderItem.getCode());
            tvOrderDate.setText(orderItem.getOrderDate());
            // The total uses the order's own currency and amount, while each row formats its sale
            // unit's currency and price separately.
            tvTotalPrice.setText(getString(R.string.total_price) + ":" + PriceFormatter.formatPrice(orderItem.getCurrency(), orderItem.getOrderMoney()));
        }
    }

    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        startMainActivity();
    }

    @Override
    public void onClick(View v) {
        startMainActivity();
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so back does not simply finish this screen; the main activity is
        // brought up instead.
        startMainActivity();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With CLEAR_TOP, if the main activity is already in the task, the activities above it,
        // this one included, are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Supplies one row per entry in the order's list; getItem and getItemId carry no data, so rows
     * depend only on their position.
     */
    class MyAdapter extends BaseAdapter {
        List<MinOrderEntity> orders;

        MyAdapter(List<MinOrderEntity> orders) {
            this.orders = orders;
        }

        @Override
        public int getCount() {
            // A null list yields an empty list instead of an exception.
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled: a new row gets a holder stored as its tag, and a reused row gets
            // its holder back from that tag.
            if (convertView == null) {
                convertView = LinearLayout.inflate(parent.getContext(), R.layout.list_item_payment, null);
                holder = new Holder(parent.getContext(), convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // bind first resets the image and every text, so a recycled row does not keep values
            // from the item it showed before.
            holder.bind(orders.get(position));
            // The last row hides its divider; with three items, position 2 gets GONE and positions
            // 0 and 1 get VISIBLE.
            holder.divider.setVisibility(position == orders.size() - 1 ? View.GONE : View.VISIBLE);

            return convertView;
        }

        /**
         * Holds one row's bound views and fills them from a single order entry.
         */
        class Holder {

            Holder(Context context, View view) {
                this.context = context;
                ButterKnife.bind(this, view);
            }

            @BindView(R.id.tv_num)
            TextView tvNum;
            @BindView(R.id.tv_name)
            TextView tvName;
            @BindView(R.id.tv_version)
            TextView tvVersion;
            @BindView(R.id.tv_price)
            TextView tvPrice;
            @BindView(R.id.tv_software_valid_date)
            TextView tvValidDate;
            @BindView(R.id.imageView)
            ImageView imageView;
            @BindView(R.id.divider)
            View divider;

            /**
             * Used both for Glide loads and for reading the valid-date label.
             */
            private Context context;

            private MinOrderEntity minOrder;


            /**
             * Each level of the order may be null. Missing software info leaves logo, name and
             * version empty; a missing sale unit leaves the row empty.
             */
            void bind(MinOrderEntity minOrderEntity) {
                // Loading null clears any logo left from a recycled row before a new one is
                // requested.
                Glide.with(context).load((String) null).into(imageView);
                tvName.setText("");
                tvVersion.setText("");
                tvPrice.setText("");
                tvNum.setText("");
                tvValidDate.setText("");
                if (minOrderEntity != null) {
                    this.minOrder = minOrderEntity;
                    MinSaleUnitEntity minSaleUnitEntity = minOrderEntity.getMinSaleUnitEntity();
                    if (minSaleUnitEntity != null) {
                        SoftInfoEntity softInfoEntity = minSaleUnitEntity.getSoftEntity();
                        if (softInfoEntity != null) {
                            SoftLanguageInfoEntity softLanguageInfoEntity = softInfoEntity.getSoftLgInfo();
                            if (softLanguageInfoEntity != null) {
                                Glide.with(context).load(softLanguageInfoEntity.getLogoAddr()).into(imageView);
                                tvName.setText(softLanguageInfoEntity.getName());
                                tvVersion.setText(softInfoEntity.getVersion());
                            }
                        }

                        // Price, count and valid date need only the sale unit, so they appear even
                        // when the software info is missing.
                        tvPrice.setText(PriceFormatter.formatPrice(minSaleUnitEntity.getCurrency(), minSaleUnitEntity.getPrice()));
                        // The count gets a × prefix, so a count of 3 shows as ×3.
                        tvNum.setText(String.format(Locale.getDefault(), "×%s", minOrderEntity.getNum()));
                        tvValidDate.setText(context.getString(R.string.valid_date)
                                + ": " + minSaleUnitEntity.getValidDate());
                    }
                }
            }
        }
    }
}
