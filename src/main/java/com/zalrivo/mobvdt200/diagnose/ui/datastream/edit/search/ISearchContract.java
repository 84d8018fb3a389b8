/*
 * Declares what a search view must offer a caller: styling and showing the search bar, wiring the
 * icon click and text-change listeners, restoring the edit text, and binding the result list's
 * adapter and item clicks.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.edit.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.zalrivo.common.mvp.Presenter;
import com.zalrivo.common.mvp.View2;

public interface ISearchContract {
	/**
	 * The view is typed to the plain Presenter, so implementations receive no search-specific
	 * presenter.
	 */
	public interface View extends View2<Presenter>{
		//一、searchView视图控制
		//设置背景色
		void setSearchBackGroundDrawable(int bg);
		void setSearchBackGroundColor(int color);
		//设置显隐
		void setSearchViewVisible(int visible);
		
		//二、搜索图标
		void setSearchIconClickListen(android.view.View.OnClickListener clickListen);
		
		//三、搜索EditText相关
		//设置搜索内容改变Listen
		void setTextChangedListener(TextWatcher textWatcher);
		/**
		 * Replaces the edit field's content while keeping the current cursor and selection, as
		 * EditText.setTextKeepState does.
		 */
		void setTextKeepState(Editable editable);
		//--------------------------
		//设置搜索框背景
		void setSearchEditBgDrawable(int bg);
		void setSearchEditBgColor(int clr);
		//设置显隐
		void setSearchEditBgVisible(int visible);
		
		
		//四、搜索结果Listview
		//结果LV显隐
		void setSearchResultLVVisible(int visibility);
		//结果LV适配
		void setSearchResultLVAdapter(ListAdapter listAdapter);
		//结果LV监听
		void setSearchResultLVItemClickListen(AdapterView.OnItemClickListener listen);
	}
}
