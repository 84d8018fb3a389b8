/*
 * Binds one data-stream item to a plain text row that shows its name and value. The settings icon
 * opens the settings for the bound position, and the help icon asks the hosting DataStreamActivity
 * for help on the item. bindViewData stores the item and position and then refreshes. The refresh
 * can be repeated later without rebinding.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.adapter.viewholder;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamActivity;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.Util;
import com.zalrivo.mobvdt200.utils.AppUtils;

public class TextViewHolder extends DataStreamViewHolder {
    public View ivHelpInfo;

    public TextViewHolder(Context context, View itemView) {
        super(context, itemView);
        tvDataStreamName = (TextView) itemView.findViewById(R.id.tv_datastream_name);
        tvDataStreamValue = (TextView) itemView.findViewById(R.id.tv_value);
        ivSetting = itemView.findViewById(R.id.iv_setting_layout);
        this.valueColor = itemView.getContext().getResources().getColor(R.color.text_blue_color);
        // A press plays the click sound, and a release opens settings for the bound position; a
        // cancel does nothing. All events are consumed, so no regular click fires.
        ivSetting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        AppUtils.playClickSound(v.getContext());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        toDataStreamSetting(v, position);
                        break;
                }
                return true;
            }
        });
        ivHelpInfo = itemView.findViewById(R.id.iv_help_layout);

        // A release asks the hosting DataStreamActivity to show help for the bound item's id. A
        // context of any other type does nothing. Every event is consumed.
        ivHelpInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        AppUtils.playClickSound(v.getContext());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mContext instanceof DataStreamActivity) {
                            ((DataStreamActivity) mContext).OnHelpClick(dataStreamItemInfo.getItemId());
                        }
                        break;
                }
                return true;
            }
        });
    }

    public TextView tvDataStreamName;
    public TextView tvDataStreamValue;
    public View ivSetting;
    /**
     * The position is kept so that a settings release refers to the row this holder currently
     * shows.
     */
    private int position;
    private int valueColor;

    @Override
    public void bindViewData(DataStreamItemInfo data, int position) {
        if (data == null || position < 0)
            return;
        this.dataStreamItemInfo = data;
        this.position = position;
        invalidateView();
    }

    @Override
    public DataStreamItemInfo getViewData() {
        return dataStreamItemInfo;
    }

    /**
     * Marks the item as shown in text form on every refresh, not only on bind. The value goes
     * through the shared setItemValue helper with the blue colour loaded in the constructor.
     */
    @Override
    public void invalidateView() {
        if (dataStreamItemInfo == null || position < 0)
            return;
        dataStreamItemInfo.setItemVisibleState(Util.ITEMSTATE_TEXT);
        tvDataStreamName.setText(dataStreamItemInfo.getName());
        setItemValue(tvDataStreamValue, dataStreamItemInfo, valueColor, true);
    }
}
