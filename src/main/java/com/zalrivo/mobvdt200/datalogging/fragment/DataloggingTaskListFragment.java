/*
 * Shows stored datalogging records as a list with two tabs, sent (sendState 1) and unsent (0),
 * read from DataloggingDao and sorted newest first. Each load or search builds a new
 * DataloggingTaskAdapter from dataloggingList, or a filtered copy of it, together with the shared
 * checkedList. While no chat query has completed, onResume starts one on an executor thread: it
 * connects, sends each sent record's server id and latest chat time, then asks for the server
 * time. Results come back through callbacks that post what=3 to messageHandler, which marks the
 * matching records in checkedList and raises their create times. A header bar, a search bar and a
 * delete bar with a popup take turns in the header, driven by viewMode and editMode.
 */
package com.zalrivo.mobvdt200.datalogging.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.activity.DataLoggingActivity;
import com.zalrivo.mobvdt200.adapter.DataloggingTaskAdapter;
import com.zalrivo.mobvdt200.bean.DataloggingBean;
import com.zalrivo.mobvdt200.bean.DataloggingChatBean;
import com.zalrivo.mobvdt200.bean.QuestDataBean;
import com.zalrivo.mobvdt200.database.DataloggingDao;
import com.zalrivo.mobvdt200.datalogging.callback.ChatQueryCallback;
import com.zalrivo.mobvdt200.datalogging.callback.ChatReplyCallback;
import com.zalrivo.mobvdt200.datalogging.callback.DataLogConnection;
import com.zalrivo.mobvdt200.datalogging.callback.DataLoggingServer;
import com.zalrivo.mobvdt200.datalogging.callback.DataloggingChatServer;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingDialogHelper;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingTimeHelper;
import com.zalrivo.mobvdt200.utils.ExecutorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The activity's Callback drives the header: onSearch opens the search bar and onMore opens the
 * delete bar in edit mode.
 */
public class DataloggingTaskListFragment extends Fragment implements AbsListView.OnScrollListener, DataLoggingActivity.Callback {

	/**
	 * Static, so the last header mode outlives a fragment instance; restoreSearchState reuses it
	 * only when restoreMode is set.
	 */
	private static int viewMode = 0; // 0 header, 1 search, 3 delete

	/**
	 * Set in onCreate and used as the context for every adapter, popup and DAO lookup in this
	 * class.
	 */
	private Context activity;

	private ListView taskListView;
	private final int spanCount = 3;
	private DataloggingTaskAdapter taskAdapter;

	private RadioGroup radioGroup;
	private ImageButton deleteButton, editButton;

	private TextView searchCancelText;
	private TextView deleteCancelText;

	private PopupWindow deletePopup;
	private RelativeLayout headerLayout;
	private RelativeLayout searchLayout;
	private LinearLayout noDataLayout;
	private RelativeLayout deleteLayout;
	private EditText searchEdit;

	/**
	 * Records of the current tab, replaced on each load; sortByCreateTime sorts it in place, so
	 * after a load its order is the adapter's order and checkedList is indexed by it.
	 */
	private List<DataloggingBean> dataloggingList = new ArrayList<>();
	/**
	 * Starts at 1 to match loadAlreadySent, which loads the sent tab when the view is created.
	 */
	private int sendState = 1;

	/**
	 * Beans from the last successful chat query, each tagged with its local datalogging id; read
	 * by handler case 3 and loadDataloggings, and handed to the chat fragment.
	 */
	private List<DataloggingChatBean> chatBeans;
	private boolean editMode = false; // enter edit mode or not

	/**
	 * Set only by handler case 3, so a failed query leaves it false and the next onResume queries
	 * again.
	 */
	private boolean chatQueried = false;

	// checked state data
	private List<Boolean> checkedList = new ArrayList<>();

	/**
	 * Set when an unsent record is opened, so the next onResume rebuilds the list from the current
	 * search text.
	 */
	private boolean needsRefresh = false;
	/**
	 * Set from outside before the view is created; restoreSearchState reads it once and then
	 * clears it.
	 */
	public boolean restoreMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.datalogging_tasklist, container, false);

		// Both DAO updates run before the first load, whichever tab is shown; a tab switch later
		// repeats only the matching one.
		DataloggingDao.getInstance().updateUnsent();
		DataloggingDao.getInstance().updateSent();

		bindViews(contentView);

		loadAlreadySent();

		// Must come after bindViews, since switchHeaderMode changes the header, search and delete
		// layouts bound there.
		restoreSearchState();
		return  contentView;
	}

	/**
	 * For example restoreMode true with viewMode 1 keeps the search bar open; with restoreMode
	 * false the header bar comes back and viewMode is reset to 0.
	 */
	private void restoreSearchState() {
		if(restoreMode) {
			switchHeaderMode(viewMode);
		} else {
			viewMode = 0;
			switchHeaderMode(viewMode);
		}
		restoreMode = false;
	}

	private void loadAlreadySent() {
		loadDataloggings(1);

	}

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the adapter's own beans, which after a search are the filtered list
			// rather than dataloggingList.
			int dataloggingID = taskAdapter.getBeans().get(position).getId();
			// In edit mode a tap toggles selection instead of opening the form or the chat.
			if(editMode) {
				boolean checked = taskAdapter.getBeans().get(position).isChecked();
				taskAdapter.getBeans().get(position).setChecked(!checked);
				taskAdapter.notifyDataSetChanged();
			} else {
				// An unsent record opens in the dialog helper; needsRefresh makes onResume rebuild
				// the list once the user returns.
				if(sendState == 0) {
					needsRefresh = true;
					DataloggingDialogHelper.getInstance(getActivity()).openDatalogging(dataloggingID);
				} else {
					// A sent record opens its chat, with the replies that the last query fetched.
					((DataLoggingActivity) getActivity()).setChatList(chatBeans);
					((DataLoggingActivity) getActivity()).showChatFragment(dataloggingID);
				}
			}
		}
	};

	/**
	 * One clickListener serves every button and tells them apart by view id; the popup's
	 * delete_select and delete_all buttons are wired in showDeletePopup instead, since they exist
	 * only once the popup is inflated.
	 */
	private void bindViews(View contentView) {

		taskListView = (ListView)contentView.findViewById(R.id.listview_tasklist);
		taskListView.setOnItemClickListener(itemClickListener);
		radioGroup = (RadioGroup) contentView.findViewById(R.id.radiogroup);

		deleteButton = (ImageButton)contentView.findViewById(R.id.delete_imagebutton);
		editButton = (ImageButton)contentView.findViewById(R.id.edit_imagebutton);
		deleteButton.setOnClickListener(clickListener);
		editButton.setOnClickListener(clickListener);

		radioGroup.setOnCheckedChangeListener(checkedChangeListener);

		searchCancelText = (TextView)contentView.findViewById(R.id.search_cancel_textview);
		searchCancelText.setOnClickListener(clickListener);
		deleteCancelText = (TextView)contentView.findViewById(R.id.delete_cancel_textview);
		deleteCancelText.setOnClickListener(clickListener);

		headerLayout = (RelativeLayout)contentView.findViewById(R.id.rl_header);
		searchLayout = (RelativeLayout)contentView.findViewById(R.id.rl_search);
		deleteLayout = (RelativeLayout)contentView.findViewById(R.id.rl_delete);
		searchEdit = (EditText) contentView.findViewById(R.id.search_edit);

		noDataLayout = (LinearLayout)contentView.findViewById(R.id.no_data_layout);

		searchEdit.addTextChangedListener(searchWatcher);
	}

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.radio_already_send) {
				// sendState must change before loadDataloggings, because the new adapter is built
				// with its current value.
				sendState = 1;

				DataloggingDao.getInstance().updateSent();

				loadDataloggings(sendState);

				if(taskAdapter != null) {
					taskAdapter.setMode(sendState);
				}
			} else if (checkedId == R.id.radio_no_send) {
				sendState = 0;
				DataloggingDao.getInstance().updateUnsent();

				loadDataloggings(sendState);

				if(taskAdapter != null) {
					taskAdapter.setMode(sendState);
				}
			}
		}
	};

	/**
	 * Rebuilds the adapter after every edit of the search field, including the clear done by the
	 * search cancel button.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			String searchText = editable.toString();
			// Text made only of spaces counts as empty and shows the whole tab; other text is
			// matched untrimmed, so " ab" requires the leading space.
			if(searchText.trim().equals(""))  {
				taskAdapter = new DataloggingTaskAdapter(activity, sortByCreateTime(dataloggingList), checkedList, sendState, editMode);
				taskListView.setAdapter(taskAdapter);
				taskAdapter.notifyDataSetChanged();
			} else {
				List<DataloggingBean> searchList = filterDataloggings(searchText);
				taskAdapter = new DataloggingTaskAdapter(activity, sortByCreateTime(searchList), checkedList, sendState, editMode);
				taskListView.setAdapter(taskAdapter);
				taskAdapter.notifyDataSetChanged();
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if(viewId == R.id.delete_imagebutton) {
				// Message 1 toggles the popup: a second tap on the delete button while it shows
				// closes it.
				messageHandler.sendEmptyMessage(1);
			} else
			if(viewId == R.id.edit_imagebutton) {

			} else
			if(viewId == R.id.delete_select) {
				// The delete runs at once; message 2 closes the popup later, on the handler, and
				// the reload then reflects the removed records.
				deleteByIds(collectCheckedIds());
				messageHandler.sendEmptyMessage(2);
				loadDataloggings(sendState);
			} else
			if(viewId == R.id.delete_all) {
				deleteByIds(collectAllIds());
				messageHandler.sendEmptyMessage(2);
				loadDataloggings(sendState);
			} else
			if(viewId == R.id.search_cancel_textview) {
				// Clearing the text fires searchWatcher, which restores the full list before the
				// bar is hidden.
				searchEdit.setText("");
				viewMode = 0;
				switchHeaderMode(viewMode);
				hideKeyboard();
			} else
			if(viewId == R.id.delete_cancel_textview) {
				viewMode = 0;
				switchHeaderMode(viewMode);
				editMode = false;
				if(taskAdapter != null) {
					taskAdapter.setEditable(editMode);
					taskAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Reads each bean's own checked flag, which edit-mode taps toggle, not checkedList.
	 */
	private List<Integer> collectCheckedIds() {
		List<Integer> checkedIds = new ArrayList<>();
		List<DataloggingBean> beans = taskAdapter.getBeans();
		for(int i = 0; i < beans.size(); i++) {
			boolean checked = beans.get(i).isChecked();
			if(checked) {
				checkedIds.add(taskAdapter.getBeans().get(i).getId());
			}
		}
		return checkedIds;
	}

	/**
	 * Stops at the first checked bean; showDeletePopup uses the answer to disable "delete
	 * selected".
	 */
	private boolean hasCheckedItems() {
		boolean hasChecked = false;
		List<DataloggingBean> beans = taskAdapter.getBeans();
		for(int i = 0; i < beans.size(); i++) {
			boolean checked = beans.get(i).isChecked();
			if(checked) {
				hasChecked = true;
				break;
			}
		}
		return hasChecked;
	}

	/**
	 * Takes the ids from the adapter's beans, so after a search "delete all" removes only the
	 * records that matched.
	 */
	private List<Integer> collectAllIds() {
		List<Integer> allIds = new ArrayList<>();
		List<DataloggingBean> beans = taskAdapter.getBeans();
		for(int i = 0; i < beans.size(); i++) {
			int id = beans.get(i).getId();
			allIds.add(id);
		}
		return allIds;
	}

	/**
	 * Always filters the full dataloggingList with case-sensitive contains on title, VIN, model
	 * and year; empty text matches every record.
	 */
	private List<DataloggingBean> filterDataloggings(String searchText) {
		List<DataloggingBean> results = new ArrayList<>();
		List<DataloggingBean> beans = dataloggingList;
		for(int i = 0; i < beans.size(); i++) {
			if(beans.get(i).getTitle().contains(searchText)
					|| beans.get(i).getVin().contains(searchText)
					|| beans.get(i).getModel().contains(searchText)
					|| beans.get(i).getYear().contains(searchText) ) {
					results.add(beans.get(i));
			}
		}
		return results;
	}


	/**
	 * For the sent tab (type 1), checkedList is reset to one false per record and each record
	 * takes its latest chat's create time when that is non-zero. For example, a record stored at
	 * 1000 whose latest chat is at 5000 sorts as 5000. Any other type loads the unsent list and
	 * leaves checkedList as it was.
	 */
	private void loadDataloggings(int type) {
		if(type == 1) {
			dataloggingList = getSentDataloggings();

			if(dataloggingList != null) {
				// Only the sent list resets checkedList.
				initCheckedList(dataloggingList.size());

				for(int i = 0; i < dataloggingList.size(); i++) {
					// getLatestChat never returns null; a non-zero chat create time replaces
					// the record's own.
					DataloggingChatBean bean = DataloggingDao.getInstance().getLatestChat(dataloggingList.get(i).getId());
					if(bean.getCreateTime() != 0)
						dataloggingList.get(i).setCreateTime(bean.getCreateTime());
				}
			}

		} else {
			dataloggingList = getUnsentDataloggings();
		}

		// An empty or null result keeps the previous adapter and shows the empty view with the
		// delete button disabled.
		if(dataloggingList != null && dataloggingList.size() > 0) {
			showListView();
			taskAdapter = new DataloggingTaskAdapter(activity, sortByCreateTime(dataloggingList), checkedList, sendState, editMode);
			taskListView.setAdapter(taskAdapter);
			// The reset flags are set again, by id, for the replies of the last chat query.
			if(type == 1 && chatBeans != null && chatBeans.size() > 0 && chatBeans.get(0).getError() == null) {
				for(int i = 0; i < chatBeans.size(); i++) {
					setCheckedAt(chatBeans.get(i).getDataloggingId(), true);
				}
			}
		} else {
			showEmptyView();
		}
	}

	/**
	 * Sizing checkedList to the list keeps the index that setCheckedAt writes within range.
	 */
	private void initCheckedList(int size) {
		checkedList.clear();
		for(int i = 0; i < size; i++) {
			checkedList.add(false);
		}
	}

	/**
	 * Get all sent data record.
	 *
	 * @return
	 */
	private List<DataloggingBean> getSentDataloggings() {
		return DataloggingDao.getInstance().listSent();
	}

	/**
	 * Get all unsent data record.
	 * @return
	 */
	private List<DataloggingBean> getUnsentDataloggings() {
		return DataloggingDao.getInstance().listUnsent();
	}

	private void deleteByIds(List<Integer> ids) {
		DataloggingDao.deleteDataloggingList(ids);
	}

	private void showEmptyView() {
		noDataLayout.setVisibility(View.VISIBLE);
		taskListView.setVisibility(View.GONE);
		deleteButton.setImageResource(R.mipmap.delete_unable_pic);
		deleteButton.setClickable(false);
	}

	private void showListView() {
		taskListView.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		deleteButton.setImageResource(R.mipmap.delete_logging);
		deleteButton.setClickable(true);
	}

	/**
	 * Runs on an executor thread from onResume. Each sent record adds one quest: its server id
	 * plus its latest chat time divided by 1000, so 5123 becomes 5. An empty but non-null list
	 * still sends a query with no quests; a null list sends nothing.
	 */
	public void requestChatStatus() {

		List<QuestDataBean> quests = new ArrayList<>();
		List<DataloggingBean> beans = getSentDataloggings();

		if(beans != null) {
			if (beans.size() > 0) {
				for (int i = 0; i < beans.size(); i++) {
					QuestDataBean questDataBean = new QuestDataBean();

					long createTime = DataloggingDao.getInstance().getLatestChat(beans.get(i).getId()).getCreateTime();
					questDataBean.setCreate_time(createTime / 1000);
					questDataBean.setId(beans.get(i).getServerId());

					quests.add(questDataBean);
				}
			}

			// request first
			connectAndQuery(quests);
		}
	}

	/**
	 * Connects only when needed and queries only if that worked; the disconnect runs as soon as
	 * queryChatRecords returns, whether or not a query was sent.
	 */
	private void connectAndQuery(List<QuestDataBean> quests) {
		Logger.log("DataloggingTaskListFragment", "connectToSvr questDataBeans.size=" + quests.size());

		if(!DataLogConnection.getInstance().isConnected()) {
			Logger.log("DataloggingTaskListFragment", "DataLoggingConnection connectToSvr");
			DataLogConnection.getInstance().connect();

		}

		Logger.log("DataloggingTaskListFragment", "connectToSvr isConnected check");
		if (DataLogConnection.getInstance().isConnected()) {
			Logger.log("DataloggingTaskListFragment", "connectToSvr isConnected=true");
			queryChatRecords(quests);
		}

		Logger.log("DataloggingTaskListFragment", "questDataBeans disconnect");
		DataLogConnection.getInstance().disconnect();
	}

	/**
	 * Synchronized on the fragment, like the two helpers below. On success, the beans are tagged
	 * with local ids, the server time is requested and message 3 is posted; failure is only
	 * logged.
	 */
	private synchronized void queryChatRecords(List<QuestDataBean> questDataBeans) {
		DataloggingChatServer.getInstance(DataLogConnection.getInstance()).sendQuestData(questDataBeans, new ChatQueryCallback() {
			@Override
			public void onQueryChatResponseSuccess(List<DataloggingChatBean> beans) {
				Logger.log("Datalog", "onQueryChatResponseSuccess");

				chatBeans = attachDataloggingIds(beans);

				requestChatReplies();

				messageHandler.sendEmptyMessage(3);

			}

			@Override
			public void onQueryChatResponseFailed() {
				Logger.log("Datalog", "onQueryChatResponseFailed");
			}
		});
	}

	/**
	 * Sets the local id on each incoming bean and returns them, in the same order, in a new list.
	 */
	private synchronized List<DataloggingChatBean> attachDataloggingIds(List<DataloggingChatBean> beans) {
		List<DataloggingChatBean> results = new ArrayList<>();
		for(DataloggingChatBean bean : beans) {
			int serverId = bean.getServerID();
			int dataloggingId = findDataloggingId(activity, serverId);
			bean.setDataloggingId(dataloggingId);
			results.add(bean);
		}
		return results;
	}

	/**
	 * Returns the first local record with the given server id, or -1 when none has it.
	 */
	private synchronized int findDataloggingId(Context context, int serverId) {
		List<DataloggingBean> beans = DataloggingDao.getInstance().listByServerId(serverId);
		int id = -1;
		if(beans.size() > 0 && beans != null && beans.get(0) != null) {
			id = beans.get(0).getId();
		}
		return id;
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {  //若返回true，则表示输入法打开
			imm.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * Modes 0, 1 and 3 each leave exactly one bar visible; any other value changes nothing.
	 */
	private void switchHeaderMode(int mode) {
		switch (mode) {
			case 0: { // show header
				headerLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				deleteLayout.setVisibility(View.GONE);
			} break;

			case 1: { // show search bar
				headerLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				deleteLayout.setVisibility(View.GONE);
			} break;

			case 3: { // show delete bar
				headerLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				deleteLayout.setVisibility(View.VISIBLE);
			} break;
			default: break;
		}
	}

	/**
	 * Only moves a record's create time forward: a record at 4000 takes a chat time of 6000, but
	 * keeps 4000 against 3000. Beans whose id is not in the map are skipped.
	 */
	private void updateCreateTimes(List<DataloggingChatBean> chatBeans, HashMap<Integer, DataloggingBean> beanHashMap) {
		for(int i = 0; i <chatBeans.size(); i++) {
			DataloggingBean dataloggingBean = beanHashMap.get(chatBeans.get(i).getDataloggingId());
			long serverTime = chatBeans.get(i).getCreateTime();

			if(dataloggingBean != null) {
				long oldTime = dataloggingBean.getCreateTime();
				if(serverTime > oldTime) {
					dataloggingBean.setCreateTime(serverTime);
				}
			}
		}
	}

	/**
	 * A null list gives an empty map; when two records share an id, the later one wins.
	 */
	private HashMap<Integer, DataloggingBean> mapById(List<DataloggingBean> beans) {
		HashMap<Integer, DataloggingBean> beanHashMap = new HashMap<>();
		int len = beans != null ? beans.size() : 0;
		for(int i = 0; i < len; i++) {
			beanHashMap.put(beans.get(i).getId(), beans.get(i));
		}
		return beanHashMap;
	}

	/**
	 * Sorts the given list in place and returns that same list, newest first.
	 */
	private List<DataloggingBean> sortByCreateTime(List<DataloggingBean> beanList) {
		Collections.sort(beanList, new CreateTimeComparator());
		return beanList;
	}

	private class CreateTimeComparator implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {

			DataloggingBean d1 = (DataloggingBean)o1;
			DataloggingBean d2 = (DataloggingBean)o2;

			long t1 = d1.getCreateTime();
			long t2 = d2.getCreateTime();

			// Descending order: t1=5, t2=9 gives 1, so o2 comes first; equal times give 0 and keep
			// their previous order.
			return t2 > t1 ? 1 : (t2 < t1 ? -1 : 0);
		}
	}

	/**
	 * Message codes: 1 toggles the delete popup, 2 closes it, 3 applies the chat query result, 4
	 * refreshes the adapter. Case 3 is posted twice per query, after the query succeeds and again
	 * after the server time arrives, and each run re-marks the records.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					if(deletePopup != null && deletePopup.isShowing()) {
						deletePopup.dismiss();
					}else {
						showDeletePopup();
					}
				} break;

				case 2: {
					if(deletePopup != null && deletePopup.isShowing()) {
						deletePopup.dismiss();
					}
				} break;

				case 3: {
					chatQueried = true;
					if(chatBeans != null && chatBeans.size() > 0 && chatBeans.get(0).getError() == null) {
						// The map holds the same bean objects as dataloggingList, so
						// updateCreateTimes changes the listed records directly.
						HashMap<Integer, DataloggingBean> beanHashMap = mapById(dataloggingList);
						for(int i = 0; i < chatBeans.size(); i++) {
							setCheckedAt(chatBeans.get(i).getDataloggingId(), true);
						}

						updateCreateTimes(chatBeans, beanHashMap);
					}

					if(taskAdapter != null) {
						taskAdapter.notifyDataSetChanged();
					}
				} break;

				case 4: {
					taskAdapter.notifyDataSetChanged();
				} break;

				default: break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onResume() {
		// The query runs off the calling thread; the list load below does not wait for it, and its
		// result arrives later as message 3.
		if(!chatQueried) {
			ExecutorManager.getInstance().getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					requestChatStatus();
				}
			});
		}

		loadDataloggings(sendState);

		// Runs after the load, so the filtered list comes from fresh records; with empty search
		// text every record matches.
		if(needsRefresh) {
			List<DataloggingBean> searchList = filterDataloggings(searchEdit.getText().toString());
			taskAdapter = new DataloggingTaskAdapter(activity, sortByCreateTime(searchList), checkedList, sendState, editMode);
			taskListView.setAdapter(taskAdapter);
			taskAdapter.notifyDataSetChanged();
			needsRefresh = false;
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Builds a new popup on each call and swaps the delete button's icon while it shows; the
	 * dismiss listener puts the icon back.
	 */
	private void showDeletePopup() {

		deletePopup = new PopupWindow(activity);
		deleteButton.setImageResource(R.mipmap.delete_seleted_pic);
		View view = LayoutInflater.from(activity).inflate(R.layout.delete_popwindow, null);
		deletePopup.setContentView(view);
		deletePopup.setFocusable(true);
		deletePopup.setOutsideTouchable(false);
		deletePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		deletePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		deletePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		Rect frame = new Rect();
		deleteButton.getGlobalVisibleRect(frame);
		// Placed at the delete button's on-screen centre, 10 px lower, in the button's window.
		deletePopup.showAtLocation(deleteButton, Gravity.NO_GRAVITY, frame.centerX(), frame.centerY() + 10 );

		Button deleteSelectedBtn = (Button) view.findViewById(R.id.delete_select);
		Button deleteAllBtn = (Button) view.findViewById(R.id.delete_all);

		deleteSelectedBtn.setOnClickListener(clickListener);
		deleteAllBtn.setOnClickListener(clickListener);

		/** UI status depending on check status */
		if(!hasCheckedItems()) { // nothing checked, disable the delete selected button
			int colorDeleteNo  = getResources().getColor(R.color.delete_no_select_color);
			deleteSelectedBtn.setTextColor(colorDeleteNo);
			deleteSelectedBtn.setClickable(false);
		}

		deletePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				deleteButton.setImageResource(R.mipmap.delete_logging);
			}
		});

	}

	/**
	 * Asks for the server time only while the connection is still open; a failed reply is ignored.
	 */
	private void requestChatReplies() {
		Logger.log("DataloggingTaskListFragment", "chatReplyMsgDeal isConnected check");

		if(DataLogConnection.getInstance().isConnected()) {
			Logger.log("DataloggingTaskListFragment", "chatReplyMsgDeal isConnected=true");
			DataLoggingServer.getInstance(DataLogConnection.getInstance()).sendServerTimeRequest(new ChatReplyCallback() {
				@Override
				public void onChatReplyReceived(long createTime) {
					applyChatReplyTime(createTime, activity);

					messageHandler.sendEmptyMessage(3);
				}

				@Override
				public void onChatReplyFailed() {

				}
			});
		}
	}

	/**
	 * Multiplies by 1000, the reverse of the division in requestChatStatus, so 5 becomes 5000.
	 */
	private void applyChatReplyTime(long createTime, Context context) {
		DataloggingTimeHelper.getInstance().setServerTime(createTime * 1000, context);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Finds the first record in dataloggingList with the given local id and sets the flag at that
	 * index; an id that matches nothing, such as -1 from findDataloggingId, changes nothing.
	 */
	private void setCheckedAt(int dataloggingId, boolean checked) {
		List<DataloggingBean> beans = dataloggingList;
		if(beans != null) {
			for(int i = 0; i < beans.size(); i++) {
				int id = beans.get(i).getId();
				if(dataloggingId == id) {
					checkedList.set(i, checked);
					return;
				}
			}
		}
	}

	/**
	 * Opening search also leaves edit mode, so a tap opens a record again instead of toggling it.
	 */
	@Override
	public void onSearch() {
		Logger.log("DataloggingTaskListFragment", "onSearchButtonClick search_imagebutton");
		viewMode = 1; // search mode
		switchHeaderMode(viewMode);

		editMode = false;  // cancel edit mode
		if(taskAdapter != null) {
			taskAdapter.setEditable(editMode);
			taskAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Edit mode makes item taps toggle selection, which the delete popup's "delete selected" then
	 * uses.
	 */
	@Override
	public void onMore() {
		Logger.log("DataloggingTaskListFragment", "onEditButtonClick more_imagebutton");
		viewMode = 3; // list edit mode
		switchHeaderMode(viewMode);

		editMode = true; // enter list edit mode
		if(taskAdapter != null) {
			taskAdapter.setEditable(editMode);
			taskAdapter.notifyDataSetChanged();
		}
	}
}
