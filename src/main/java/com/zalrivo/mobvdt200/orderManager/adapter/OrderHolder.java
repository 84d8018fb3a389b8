/*
 * Base row holder that keeps the context for subclasses and stores the last bound item. Subclasses
 * call super.bind before filling their own views.
 */
package com.zalrivo.mobvdt200.orderManager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class OrderHolder<T> extends RecyclerView.ViewHolder {
    protected Context context;
    protected T item;
    public OrderHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }
    public void bind(T item, int position){
        this.item = item;
    }
}
