/*
 * Lists language choices from LanguageBean entries, each row holding an icon and a display name.
 * The default language gets the selected text colour and a visible icon. Other languages get black
 * text and an icon set INVISIBLE, which still takes its layout space. A disabled entry gets grey
 * text in either case. A selected position is stored for callers through a setter and getter.
 */
package com.zalrivo.mobvdt200.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.LanguageBean;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private List<LanguageBean> languages = null;
	private Context context  = null;
	
	/**
	 * -1 means no position has been set; setSelectedPosition stores any value without a range
	 * check.
	 */
	private int selectedPosition = -1;
	
	public LanguageAdapter(List<LanguageBean> languages, Context context) {
		inflater = LayoutInflater.from(context);
		this.languages = languages;
		this.context = context;
	}

	@Override
	public int getCount() {
		return languages == null ? 0 : languages.size();
	}

	@Override
	public Object getItem(int position) {
		return languages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LanguageViewHolder holder = null;
		if(convertView == null){
			// The row is inflated with a null parent, so the inflater does not apply the layout
			// parameters of the root view from the XML.
			convertView = inflater.inflate(R.layout.setup_language_item, null);
			holder = new LanguageViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.setup_language_item_img_id);
			holder.text = (TextView) convertView.findViewById(R.id.setup_language_item_text_id);
			convertView.setTag(holder);
		}else{
			holder = (LanguageViewHolder) convertView.getTag();
		}
		
		if(languages != null){
			LanguageBean item = languages.get(position);
			if(item != null){
				// Both branches set the same text; they differ only in the colour of enabled
				// entries and in icon visibility.
				if(item.isDefault()){
					if(item.getLanguageDisplay() != null){
						holder.text.setText(item.getLanguageDisplay());
						if(!item.isEnable()){
						    // 0xff666666 is an opaque grey in ARGB, and disabled entries get it
						    // whether or not they are the default.
						    holder.text.setTextColor(0xff666666);
						}else {
							holder.text.setTextColor(context.getResources().getColor(R.color.setup_selected_text));
						}
					}
					if(item.getIcon() != null){
						holder.icon.setImageBitmap(item.getIcon());
						holder.icon.setVisibility(View.VISIBLE);
					}
				}else{
					if(item.getLanguageDisplay() != null){
						holder.text.setText(item.getLanguageDisplay());
						if(!item.isEnable()){
						    holder.text.setTextColor(0xff666666);
						}else {
							holder.text.setTextColor(Color.rgb(0, 0, 0));
						}
					}
					if(item.getIcon() != null){
						holder.icon.setImageBitmap(item.getIcon());
						holder.icon.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
			
		return convertView;
	}
	
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	private class LanguageViewHolder {
		public ImageView icon = null;
		public TextView text = null;
	}

}
