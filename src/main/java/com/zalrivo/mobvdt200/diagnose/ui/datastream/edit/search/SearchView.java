/*
 * Implements the search view contract by forwarding each call to widgets looked up in a supplied
 * layout, plus a result ListView passed in separately. Each widget setter checks its target for
 * null first. A null layout, or an id that findViewById cannot find, therefore turns the matching
 * calls into no-ops instead of crashes.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.edit.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalrivo.common.mvp.Presenter;
import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.R;

public class SearchView implements ISearchContract.View {
	private static final String TAG = SearchView.class.getSimpleName();
	private RelativeLayout rlytSearch;
	private EditText etSearch;
	private ImageView ivSearchIcon;
	private ImageView ivSearchBgClr;
	private ListView disSearchResult;
	
	/**
	 * The result list is stored even when view is null, so the list methods still work without the
	 * search bar widgets.
	 */
	public SearchView(android.view.View view,ListView disSearchResult){
		this.disSearchResult = disSearchResult;
		if(view != null){
			this.rlytSearch = (RelativeLayout) view.findViewById(R.id.rlyt_search);
			this.etSearch = (EditText) view.findViewById(R.id.et_search);
			this.ivSearchIcon = (ImageView) view.findViewById(R.id.iv_search_icon);
			this.ivSearchBgClr = (ImageView) view.findViewById(R.id.iv_search_bg_color);
		}
	}
	
	
	/**
	 * The presenter is dropped; nothing in this class calls back into one.
	 */
	@Override
	public void setPresenter(Presenter presenter) {
		
	}

	@Override
	public void setSearchBackGroundDrawable(int bg) {
		if(rlytSearch!=null){
			rlytSearch.setBackgroundResource(bg);
		}
	}

	@Override
	public void setSearchBackGroundColor(int color) {
		if(rlytSearch!=null){
			rlytSearch.setBackgroundColor(color);
		}
	}

	@Override
	public void setSearchViewVisible(int visible) {
		if(rlytSearch!=null){
			rlytSearch.setVisibility(visible);
		}
	}
	

	@Override
	public void setSearchIconClickListen(View.OnClickListener clickListen) {
		if(ivSearchIcon != null){
			ivSearchIcon.setOnClickListener(clickListen);
		}
	}

	@Override
	public void setTextChangedListener(TextWatcher textWatcher) {
		if(etSearch != null){
			// addTextChangedListener adds rather than replaces, so each call registers one more
			// watcher on the same field, and all of them fire on every edit.
			etSearch.addTextChangedListener(textWatcher);
		}
	}

	@Override
	public void setSearchResultLVVisible(int visibility) {
		if(disSearchResult != null){
			disSearchResult.setVisibility(visibility);
			// Reads the visibility back after setting it, so the log shows the state actually
			// applied.
			Logger2.log(TAG,"--listview isVisible="+(disSearchResult.getVisibility()==android.view.View.VISIBLE));
		}
	}

	@Override
	public void setSearchResultLVAdapter(ListAdapter listAdapter) {
		if(disSearchResult != null){
			disSearchResult.setAdapter(listAdapter);
		}
	}

	@Override
	public void setSearchResultLVItemClickListen(AdapterView.OnItemClickListener listen) {
		if(disSearchResult != null){
			disSearchResult.setOnItemClickListener(listen);
		}
	}

	@Override
	public void setTextKeepState(Editable editable) {
		if(etSearch != null){
			etSearch.setTextKeepState(editable);
		}
	}

	/**
	 * The edit-background setters act on the separate ivSearchBgClr image, not on the EditText
	 * itself.
	 */
	@Override
	public void setSearchEditBgColor(int clr) {
		if(ivSearchBgClr != null){
			ivSearchBgClr.setBackgroundColor(clr);
		}
	}

	@Override
	public void setSearchEditBgVisible(int visible) {
		if(ivSearchBgClr != null){
			ivSearchBgClr.setVisibility(visible);
		}
	}

	/**
	 * A later color or drawable call replaces the earlier one, because both set the same view's
	 * background.
	 */
	@Override
	public void setSearchEditBgDrawable(int bg) {
		if(ivSearchBgClr != null){
			ivSearchBgClr.setBackgroundResource(bg);
		}
	}
}
