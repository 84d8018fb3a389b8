/*
 * Lists payment methods for a selection dialog, each row a logo and a name read from resource ids
 * held by a Payment. getView inflates a row layout once and keeps a PaymentViewHolder in its tag.
 * On every bind it points the holder at the entry for that position.
 */
package com.zalrivo.mobvdt200.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.Payment;

import java.util.List;

public class PaymentAdapter extends BaseAdapter {

    List<Payment> payments;

    public PaymentAdapter(List<Payment> payments) {
        this.payments = payments;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as no rows.
        return payments != null && !payments.isEmpty() ? payments.size() : 0;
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
        PaymentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_dialog_pay_select, parent, false);
            holder = new PaymentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PaymentViewHolder) convertView.getTag();
        }
        holder.bind(payments.get(position));
        return convertView;
    }

    class PaymentViewHolder {
        ImageView logo;
        TextView name;

        PaymentViewHolder(View itemView) {
            logo = (ImageView) itemView.findViewById(R.id.imageView_pay);
            name = (TextView) itemView.findViewById(R.id.tv_pay);
        }

        void bind(Payment payment) {
            logo.setImageResource(payment.getPayLogoId());
            name.setText(payment.getPayNameId());
        }
    }
}
