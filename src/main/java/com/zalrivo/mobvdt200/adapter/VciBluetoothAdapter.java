/*
 * Lists scanned Bluetooth VCI devices, one row per VCIBluetoothBean, showing an RSSI-based signal
 * icon, the device name, a paired or not-paired label and a pairing-in-progress tip. The adapter
 * is also the touch listener of every row it inflates: it turns the text white while pressed and
 * restores the status color when the touch moves out, ends or is cancelled. On release it passes
 * the row's bean, stored under tag1 by getView, to the OnVciSelectListener. setDevices only swaps
 * the list, so the caller must refresh the view afterwards.
 */
package com.zalrivo.mobvdt200.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.VCIBluetoothBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Vci适配器
 */

public class VciBluetoothAdapter extends BaseAdapter implements OnTouchListener {

    /**
     * Replaced wholesale by setDevices; may become null, which getCount treats as empty.
     */
    private List<VCIBluetoothBean> devices = new ArrayList<>();
    /**
     * Receives the bean of a row on each touch release.
     */
    private OnVciSelectListener listener;
    private LayoutInflater inflater = null;
    private Context context;

    public VciBluetoothAdapter(Context context, OnVciSelectListener listener) {
        this.listener = listener;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list by reference and does not call notifyDataSetChanged.
     */
    public void setDevices(List<VCIBluetoothBean> devices) {
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    /**
     * Has no bounds check; i must be a valid position in devices.
     */
    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Registers the touch listener only when a row is inflated; recycled rows keep it. Only the
     * holder and tag1 change with each bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vci_bluetooth_list_item, null);
            viewHolder = new ItemViewHolder();
            viewHolder.rssiIcon = (ImageView) convertView.findViewById(R.id.rssi_img);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.setup_item_name_id);
            viewHolder.pairingTipText = (TextView) convertView.findViewById(R.id.pairing_tip_id);
            viewHolder.pairedText = (TextView) convertView.findViewById(R.id.setup_item_whether_paired_id);
            convertView.setTag(viewHolder);
            convertView.setOnTouchListener(this);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }
        if (devices != null && position < devices.size()) {
            VCIBluetoothBean device = devices.get(position);
            if (device != null) {
                // Bands: -60 and above is strong, -80 to -61 middle, -100 to -81 weak, and down to
                // -35000 still weak; only values below -35000 show no signal. For example, -70
                // gives middle and -150 gives weak.
                if (device.getRssi() >= -60) {
                    viewHolder.rssiIcon.setImageResource(R.mipmap.bt_rssi_strong);
                } else if (device.getRssi() >= -80) {
                    viewHolder.rssiIcon.setImageResource(R.mipmap.bt_rssi_middle);
                } else if (device.getRssi() >= -100) {
                    viewHolder.rssiIcon.setImageResource(R.mipmap.bt_rssi_weak);
                } else if (device.getRssi() >= -35000) {
                    viewHolder.rssiIcon.setImageResource(R.mipmap.bt_rssi_weak);
                } else {
                    viewHolder.rssiIcon.setImageResource(R.mipmap.bt_rssi_none);
                }

                viewHolder.nameText.setText(device.getName());

                // Paired devices get green text, and their icon is overridden to middle at -60 or
                // below, so a paired device at -90 shows middle instead of weak and one at exactly
                // -60 shows middle instead of strong.
                if (device.getStatus() == 2) {//已经配对
                    viewHolder.pairedText.setVisibility(View.VISIBLE);
                    viewHolder.pairedText.setText(R.string.setup_pair_state_paired);
                    setItemTextColor(viewHolder, R.color.greentext);
                    if (device.getRssi() <= -60) {
                        viewHolder.rssiIcon.setImageResource(R.mipmap.bt_rssi_middle);
                    }
                } else {//未配对
                    viewHolder.pairedText.setVisibility(View.VISIBLE);
                    viewHolder.pairedText.setText(R.string.setup_pair_state_not_paired);
                    setItemTextColor(viewHolder, R.color.text_black_color_explain1);
                }

                if (device.isPairing()) {//正在配对中
                    viewHolder.pairingTipText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.pairingTipText.setVisibility(View.GONE);
                }
                // onTouch reads this bean back to restore colors and to notify the listener.
                convertView.setTag(R.id.tag1, device);
            }
        }
        return convertView;
    }

    /**
     * Returning true consumes every event, so the row's press state, colors and selection are
     * driven only by this method.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        VCIBluetoothBean data = (VCIBluetoothBean) view.getTag(R.id.tag1);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setItemTextColor(holder, R.color.color_white);
                view.setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the row's bounds during a drag only restores colors; the pressed state
                // stays set until release.
                if (!isInside(view, event)) {
                    resetItemState(holder, data, view);
                }
                break;
            // Release notifies the listener even when the finger has moved outside the row.
            case MotionEvent.ACTION_UP:
                view.setPressed(false);
                resetItemState(holder, data, view);
                if (listener != null) {
                    listener.onVciSelected(data);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetItemState(holder, data, view);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Event coordinates are relative to the row, so inside means within 0 to width and 0 to
     * height.
     */
    private boolean isInside(View view, MotionEvent event) {
        return event.getX() >= 0 && event.getY() >= 0 && event.getX() <= view.getWidth() && event.getY() <= view.getHeight();
    }

    /**
     * Resets the background and restores text color from the pairing status: green for status 2,
     * the explanation color otherwise.
     */
    private void resetItemState(ItemViewHolder holder, VCIBluetoothBean data, View v) {
        v.setBackgroundResource(R.drawable.vci_list_item_background);
        if (data.getStatus() == 2) {
            setItemTextColor(holder, R.color.greentext);
        } else {
            setItemTextColor(holder, R.color.text_black_color_explain1);
        }
    }

    /**
     * Colors the name and paired label only; the pairing tip keeps its own color.
     */
    private void setItemTextColor(ItemViewHolder holder, int colorId) {
        int color = context.getResources().getColor(colorId);
        holder.nameText.setTextColor(color);
        holder.pairedText.setTextColor(color);
    }

    public interface OnVciSelectListener {
        void onVciSelected(VCIBluetoothBean data);
    }

    /**
     * Holds one row's child views so rebinding avoids repeated lookups.
     */
    private class ItemViewHolder {
        public ImageView rssiIcon;
        public TextView nameText;
        public TextView pairedText;
        public TextView pairingTipText;
    }

}
