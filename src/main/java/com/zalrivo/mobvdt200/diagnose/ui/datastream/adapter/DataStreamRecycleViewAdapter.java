/*
 * Supplies data-stream rows to a RecyclerView and gives each row one of three layouts.
 * getItemViewType yields the item's list-item state for digit items and Util.TEXT for all others.
 * onCreateViewHolder maps GRAPH to a graph holder, DIAL to a dial holder and any other type to a
 * text holder. onBindViewHolder passes the item and its position to the holder's bindViewData.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.adapter.viewholder.DataStreamViewHolder;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.adapter.viewholder.DialViewHolder;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.adapter.viewholder.NewGraphHolder;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.adapter.viewholder.TextViewHolder;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.DataStreamInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.Util;

import java.util.ArrayList;
import java.util.List;

public class DataStreamRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this list, and so can updateData, possibly with null, which
     * getItemCount treats as empty.
     */
    private List<DataStreamItemInfo> dataList = new ArrayList<>();
    private DataStreamInfo dataStreamInfo;

    /**构造函数
     * @param context 上下文
     * @param dataList 数据流列表
     */
    public DataStreamRecycleViewAdapter(Context context, List<DataStreamItemInfo> dataList) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.dataList = dataList;
        dataStreamInfo = DataStreamInfo.getInstance();
    }

    /**
     * Only swaps the reference and calls no notify method, so rows already bound keep their old
     * content until the adapter is notified.
     */
    public void updateData(List<DataStreamItemInfo> list){
        this.dataList=list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1: 图形, 2: 仪表盘, 其他: 文本
        if (viewType == Util.GRAPH) {
            return new NewGraphHolder(mContext, inflater.inflate(R.layout.datastream_newgraph_item,null));
        } else if (viewType == Util.DIAL) {
            return new DialViewHolder(mContext, inflater.inflate(R.layout.datastream_dial_item, null));
        } else {
            return new TextViewHolder(mContext, inflater.inflate(R.layout.datastream_text_item, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DataStreamViewHolder) holder).bindViewData(dataList.get(position), position);
        Logger2.log("DataStreamRecycleViewAdapter", "---onBindViewHolder="+position);
    }

    @Override
    public int getItemCount() {
        return null != dataList ? dataList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A non-digit item is always a text row whatever its state, and a digit item whose state
        // is neither GRAPH nor DIAL also gets a text holder.
        return dataList.get(position).isDigit() ? dataList.get(position).getListItemState() : Util.TEXT;
    }
}
