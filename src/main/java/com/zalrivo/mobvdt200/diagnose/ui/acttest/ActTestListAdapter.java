/*
 * Adapts a private copy of the ActTestItem list to rows showing name, value and unit. When column
 * weights are supplied, each recycled row's three text views get their LinearLayout weights from
 * them. Rows are coloured by comparing the position with ActTestActivity.currentSelected, a static
 * index, so the highlight follows that shared state.
 */
package com.zalrivo.mobvdt200.diagnose.ui.acttest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;
import java.util.Vector;

public class ActTestListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater = null;

	/**
	 * Adapter-owned vector of cloned items; stays null until setAdapterData receives a non-null
	 * list, and getCount reports 0 while null.
	 */
	private Vector<ActTestItem> listItems = null;

	/**
	 * The four colours are resolved once in the constructor, so getView does no resource lookups
	 * for them.
	 */
	private int textDefaultColor = 0;

	private int bgDefaultColor = 0;

	private int textHighlightColor = 0;

	private int bgHighlightColor = 0;

	/**
	 * Weights by column: index 0 name, 1 value, 2 unit; when non-empty it must hold at least three
	 * entries or getView throws.
	 */
	private ArrayList<Integer> mColWidths = null;

	private Context context;

	public ActTestListAdapter(ArrayList<Integer> colWidths,
			Vector<ActTestItem> listItems, Context context) {
		this.mColWidths = colWidths;
		layoutInflater = LayoutInflater.from(context);
		setAdapterData(listItems);

		this.context = context;
		textDefaultColor = context.getResources().getColor(
				R.color.diag_common_list_item_text_color);
		bgDefaultColor = context.getResources().getColor(
				R.color.diag_common_list_item_background_color);
		textHighlightColor = context.getResources().getColor(
				R.color.diag_common_list_item_text_highlight_color);
		bgHighlightColor = context.getResources()
				.getColor(R.color.diag_common_list_item_background_highlight_color);
	}

	@Override
	public int getCount() {
		return (listItems == null) ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemholder listItemholder = null;
		// A new row is inflated only when no recycled view is offered; the holder in the tag
		// caches the three findViewById results for reuse.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.acttest_list_item, null);
			listItemholder = new ListItemholder();
			listItemholder.nameTextView = convertView
					.findViewById(R.id.acttest_name);
			listItemholder.valueTextView = convertView
					.findViewById(R.id.acttest_value);
			listItemholder.unitTextView = convertView
					.findViewById(R.id.acttest_unit);
			convertView.setTag(listItemholder);
		} else {
			listItemholder = (ListItemholder) convertView.getTag();
		}

		if(mColWidths != null && mColWidths.size() > 0) {
			LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) listItemholder.nameTextView.getLayoutParams();
			// The Integer is unboxed and compared with the float weight, and setLayoutParams runs
			// only on change, so unchanged rows skip a layout request; e.g. weights [2,1,1] set
			// the name weight to 2.
			if(nameParams.weight != mColWidths.get(0)) {
				nameParams.weight = mColWidths.get(0);
				listItemholder.nameTextView.setLayoutParams(nameParams);
			}
			LinearLayout.LayoutParams valueParams = (LinearLayout.LayoutParams) listItemholder.valueTextView.getLayoutParams();
			if(valueParams.weight != mColWidths.get(1)) {
				valueParams.weight = mColWidths.get(1);
				listItemholder.valueTextView.setLayoutParams(valueParams);
			}

			LinearLayout.LayoutParams unitParams = (LinearLayout.LayoutParams) listItemholder.unitTextView.getLayoutParams();
			if(unitParams.weight != mColWidths.get(2)) {
				unitParams.weight = mColWidths.get(2);
				listItemholder.unitTextView.setLayoutParams(unitParams);
			}
		}
		listItemholder.nameTextView.setText(listItems.get(position).getName());
		listItemholder.valueTextView.setText(listItems.get(position).getValue());
		listItemholder.unitTextView.setText(listItems.get(position).getUnit());

		// Both branches set every colour because a recycled view may still carry the highlight
		// from its previous position.
		if (position == ActTestActivity.currentSelected) {
			convertView.setBackgroundColor(bgHighlightColor);
			listItemholder.nameTextView.setTextColor(textHighlightColor);
			listItemholder.valueTextView.setTextColor(textHighlightColor);
			listItemholder.unitTextView.setTextColor(textHighlightColor);
		} else {
			convertView.setBackgroundColor(bgDefaultColor);
			listItemholder.nameTextView.setTextColor(textDefaultColor);
			listItemholder.valueTextView.setTextColor(AppUtils.getColorById(R.color.diag_common_list_item_text_color));
			listItemholder.unitTextView.setTextColor(textDefaultColor);
		}
		return convertView;
	}

	/**
	 * A null argument leaves the current list unchanged. Otherwise the list is replaced by a new
	 * vector of each item's clone(), so later adds or removals in the caller's vector do not reach
	 * the adapter.
	 */
	public void setAdapterData(Vector<ActTestItem> listItems) {
		if (listItems == null || listItems.size() < 0) {
			return;
		} else {
			this.listItems = new Vector<ActTestItem>();
			for (int i = 0; i < listItems.size(); i++) {
				this.listItems.add(listItems.get(i).clone());
			}
		}
	}

	private class ListItemholder {
		public TextView nameTextView;

		public TextView valueTextView;

		public TextView unitTextView;

	}
}
