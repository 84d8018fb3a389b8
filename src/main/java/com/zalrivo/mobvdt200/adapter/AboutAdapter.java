/*
 * Shows a list of About entries as ItemView rows, each a title and a content text. Rows are built
 * in code rather than inflated, with full width and a fixed height from a dimension resource, and
 * a row the list passes back is reused. Entries flagged isField get a selectable background and an
 * arrow.
 */
package com.zalrivo.mobvdt200.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.About;
import com.zalrivo.mobvdt200.widgets.ItemView;

import java.util.List;

public class AboutAdapter extends BaseAdapter {
	
	private List<About> items = null;
	private LayoutInflater inflater = null;
	
	
	public AboutAdapter(List<About> items, Context context) {
		inflater = LayoutInflater.from(context);
		this.items  = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			ItemView item = new ItemView(parent.getContext());
			// The height is R.dimen.item_view_height in pixels; only new rows set it, and recycled
			// rows keep theirs.
			item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					parent.getContext().getResources().getDimensionPixelSize(R.dimen.item_view_height)));
			convertView = item;
		}
		
		ItemView item = (ItemView) convertView;
		
		if(items != null){
			About about = items.get(position);
			if(about != null){
				// A null name or value is shown as empty text, so a recycled row does not keep what
				// it last showed.
				item.setTitleText(about.getName() != null ? about.getName() : "");
				item.setContentText(about.getValue() != null ? about.getValue() : "");
				// Resource id 0 removes the background, so a recycled row that last showed a field
				// loses its selector.
				item.setBackgroundResource(about.isField() ? R.drawable.basewidget_item_bg_color_selector : 0);
				item.setArrowShow(about.isField());
			}
		}
		
		return convertView;
	}

}
