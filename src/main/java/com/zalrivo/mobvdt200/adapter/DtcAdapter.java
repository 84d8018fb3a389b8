/*
 * Fills a list with trouble-code rows from DtcInfo entries, each showing the code plus a system,
 * status and description line. Each of those three lines is an HTML string, a grey label from
 * string resources followed by the value, turned into styled text by Html.fromHtml. setDtcList
 * swaps the backing list and refreshes the list view. A view holder kept in each row's tag avoids
 * repeated view lookups when a row is reused.
 */
package com.zalrivo.mobvdt200.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.DtcInfo;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.List;

public class DtcAdapter extends BaseAdapter {

	private List<DtcInfo> dtcList;
	private Context context;
	/**
	 * These wrap each label, so label L and value V give fontOpen + L + ":" + fontClose + V. Only
	 * the label and colon turn grey, and the trailing space in fontClose separates them from the
	 * value.
	 */
	private String fontOpen = "<font color=\"#a0a0a0\" size='20'>";
	private String fontClose = "</font> ";

	public DtcAdapter(List<DtcInfo> list, Context context) {
		this.dtcList = list;
		this.context = context;
	}

	public void setDtcList(List<DtcInfo> list) {
		this.dtcList = list;
		// The list is kept as given, not copied, and notifyDataSetChanged makes the visible rows
		// rebind from it.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dtcList == null ? 0 : dtcList.size();
	}

	@Override
	public Object getItem(int position) {
		return getDtcInfo(position);
	}

	public DtcInfo getDtcInfo(int position) {
		return dtcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DtcViewHolder holder = null;
		if (convertView == null) {
			holder = new DtcViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shopmanager_dtc_item, null);

			holder.codeText = (TextView) convertView.findViewById(R.id.codes);
			holder.systemText = (TextView) convertView
					.findViewById(R.id.system);
			holder.descriptionText = (TextView) convertView
					.findViewById(R.id.description);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (DtcViewHolder) convertView.getTag();
		}
		DtcInfo info = dtcList.get(position);
		if (info != null){
			holder.codeText.setText(info.getDtcCode());
			holder.systemText.setText(Html.fromHtml(fontOpen + AppUtils.getStringById(R.string.system) + ":"
					+ fontClose + info.getDtcSys()));
			holder.statusText.setText(Html.fromHtml(fontOpen + AppUtils.getStringById(R.string.Status) + ":" + fontClose
					+ info.getDtcStatus()));
			holder.descriptionText.setText(Html.fromHtml(fontOpen + AppUtils.getStringById(R.string.Description) + ":"
					+ fontClose + info.getDtcDescription()));
		}else {
			holder.codeText.setText("");
			holder.systemText.setText(Html.fromHtml(fontOpen + AppUtils.getStringById(R.string.system) + ":"
					+ fontClose ));
			holder.statusText.setText(Html.fromHtml(fontOpen + AppUtils.getStringById(R.string.Status) + ":" + fontClose ));
			holder.descriptionText.setText(Html.fromHtml(fontOpen + AppUtils.getStringById(R.string.Description) + ":"
					+ fontClose ));
		}
			return convertView;
	}

	class DtcViewHolder {
		private TextView systemText;
		private TextView codeText;
		private TextView descriptionText;
		private TextView statusText;
	}

}
