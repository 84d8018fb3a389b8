/*
 * Shows the device's diagnosis history as an expandable grouped list, with one tab for diagnostic
 * records and one for service records (entryType 4). Each load runs LoadTask on a worker thread,
 * which asks VehicleHistoryDao for a tree and posts UPDATE_LIST to the main-thread Handler.
 * updateList then creates or refreshes the adapter and posts SHOW_LIST or HIDE_LIST. Edit mode
 * shows the select-all and delete buttons; a confirmed delete runs DeleteTask, which rebuilds the
 * tree and posts DELETE_FINISH to clear selections and leave edit mode. The activity also observes
 * the DAO: a change only sets pendingRefresh, and the reload waits until the window regains focus.
 */
package com.zalrivo.mobvdt200.diaghistory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.adapter.HistoryTreeAdapter;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.bean.HistoryTreeNode;
import com.zalrivo.mobvdt200.bean.VehicleHistoryRecord;
import com.zalrivo.mobvdt200.database.VehicleHistoryDao;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 
* <p>ClassName:HistoryRecordActivity<p>
* <p>Function: 历史记录<br>支持动态诊断历史记录数据展示和Service History数据展示<p>
 */
public class HistoryRecordActivity extends BaseActivity implements Handler.Callback, View.OnClickListener,
		HistoryTreeAdapter.OnItemClickListener, Observer{
	/**
	 * Codes read by handleMessage: UPDATE_LIST and DELETE_FINISH are posted from worker threads,
	 * while SHOW_LIST and HIDE_LIST are posted by updateList itself.
	 */
	private static final int UPDATE_LIST = 0;   //更新list table的消息
	private static final int HIDE_LIST = 1;     //编辑table时，隐藏table
	private static final int SHOW_LIST = 2;     //完成编辑table操作，显示table
	private static final int DELETE_FINISH = 3; //完成删除table操作
	
	public final int entryTypeDiag = 0;
	public final int entryTypeRead = 1;
	public final int entryTypeWrite = 2;
	public final int entryTypeOther = 3;
	/**
	 * -1 means not yet set; initState reads the saved or intent value only while it is still -1.
	 * The tab methods later set it to 0 for diagnosis or 4 for service.
	 */
	private int entryType = -1;

	// 0：浏览模式，1：选择（编辑）模式
	private int editMode = 0;
	/**
	 * Set only once the popup is actually shown, so later UPDATE_LIST messages in this instance
	 * stop registering the layout listener.
	 */
	private boolean tipShown = false;         //是否显示历史记录功能引导页
	/**
	 * Set by update() when the DAO reports a change and consumed in onWindowFocusChanged, so a
	 * change made on another screen reloads the list on return.
	 */
	private boolean pendingRefresh =false;    //需要刷新表
	private Handler messageHandler;

	private VehicleHistoryDao historyStore;
	private MessageDialog loadingDialog;
	private MessageDialog confirmDialog;

	private View chooseLayout;

	// 两个切换按钮，一个诊断数据，一个服务历史
	private TextView diagButton;
	private TextView serviceButton;

	// 标题/返回/编辑按钮
	private TextView titleText;
	private ImageView backButton;
	private TextView editButton;

	//记录表
	private ExpandableListView historyListView;
	//table适配器
	private HistoryTreeAdapter historyAdapter;

	// 表的选择模式下配置的按钮
	private View bottomLayout;
	private Button selectAllButton;
	private Button deleteButton;

	/**
	 * Maps a group index (position in historyNodes) to the selected record ids, stored as strings;
	 * the same map instance is handed to the adapter, DeleteTask reads it, and clearSelections
	 * empties it.
	 */
	private Map<Integer, List<String>> selectedIds;

	//维护字符串
	String vehicleKey;
	String dataKey;

	private List<HistoryTreeNode> historyNodes;

	private List<Integer> selectedGroups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Must run first, because it creates historyStore and messageHandler and resolves
		// entryType, all of which reloadHistory uses.
		initState(savedInstanceState);
		vehicleKey = getVehicleKey();
		dataKey = getDataKey();
		reloadHistory();
	}

	private String getVehicleKey() {
	   return AppConfig.getDeviceId();
	}
	
	private String getDataKey() {
		return AppConfig.getDeviceModel();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the DAO singleton so change notifications no longer reach a destroyed
		// activity.
		dismissLoadingDialog();
		if (historyStore != null)
			historyStore.deleteObserver(this);
		super.onDestroy();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.cancel();
		}		
	}
	
	private void showLoadingDialog(){
		// Cancels any dialog already showing before displaying it again, so back-to-back reloads
		// do not stack dialogs.
		dismissLoadingDialog();
		if (loadingDialog != null)
			loadingDialog.displayDialog(this);
	}

	/**
	 * Init the activity state
	 * @param savedInstanceState A mapping from String values to various Parcelable types.
	 */
	private void initState(Bundle savedInstanceState) {	
		selectedIds = new HashMap<>();
		selectedGroups = new ArrayList<>();
		historyStore = VehicleHistoryDao.getInstance();   //初始化数据库接口实例
		historyStore.addObserver(this);           //添加关注，后续数据库有变化时后回到update()
		
		messageHandler = new Handler(this);
		historyNodes = new ArrayList<HistoryTreeNode>();
		
		// A recreated activity keeps its saved tab; a fresh start takes the intent extra, which
		// defaults to 0 (diagnosis).
		if (savedInstanceState != null) {
			//加载值
			if (entryType == -1)
				entryType = savedInstanceState.getInt("entryType");
		} else {
			Intent intent = getIntent();
			//直接读取
			if (entryType == -1)
				entryType = intent.getIntExtra("entryType", 0);
		}
	}

	private void reloadHistory() {
		showLoadingDialog();
		// The keys and entryType are copied into the task when it starts, so switching tabs during
		// a load does not change what this task queries.
		LoadTask loadTask = new LoadTask(dataKey, vehicleKey, entryType);
		new Thread(loadTask).start();
	}

	class LoadTask implements Runnable {
		private String dataKey;
		private String vehicleKey;
		private int entryType;

		public LoadTask(String dataKey, String vehicleKey, int entryType ){
		   this.dataKey = dataKey;
		   this.vehicleKey = vehicleKey;
		   this.entryType = entryType;
		}

		@Override
		public void run() {
			// Replaces the shared tree reference off the main thread; the message that follows
			// hands control to updateList on the main thread.
			historyNodes = historyStore.buildHistoryTree(dataKey, vehicleKey, entryType);
			messageHandler.sendEmptyMessage(UPDATE_LIST);
		}
	}

	@Override
	protected int getContentViewLayoutID() {		
		return R.layout.activity_history_record;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("entryType", entryType);			
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initViewAndEvents() {		
		// The base toolbar is hidden because this layout has its own title, back and edit views.
		setToolBarVisible(View.GONE);

		loadingDialog = DialogFactory.createMessageDialog(this, AppUtils.getStringById(R.string.message),
				AppUtils.getStringById(R.string.loading), false);

		chooseLayout = findViewById(R.id.chooseLayout);

		// 标题
		titleText = (TextView) findViewById(R.id.tv_title_history);
		titleText.setText(R.string.item_name_history);

		// Diag/Serv
		diagButton = (TextView) findViewById(R.id.tv_diag);
		serviceButton = (TextView) findViewById(R.id.tv_serv);
		diagButton.setOnClickListener(this);
		serviceButton.setOnClickListener(this);
		diagButton.setSelected(true);  //初始默认选中dtc信息
		serviceButton.setSelected(false);

		//返回
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(HistoryRecordActivity.this);
		//Edit
		editButton = (TextView) findViewById(R.id.tv_edit);
		editButton.setOnClickListener(HistoryRecordActivity.this);
		//table
		historyListView = (ExpandableListView) findViewById(R.id.expandableListView_diag);
		//bottom按钮
		bottomLayout = findViewById(R.id.bottom_layout);
		selectAllButton = (Button)findViewById(R.id.btnSelect);
		selectAllButton.setOnClickListener(this);
		deleteButton = (Button)findViewById(R.id.btnDel);
		deleteButton.setOnClickListener(this);
	}

	/**
	 * 按钮点击的处理
	 */
	@Override
	public void onClick(View view){

		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_edit:
				toggleEditMode();
				break;
			case R.id.tv_diag:
				switchToDiag();
				break;
			case R.id.tv_serv:
				switchToService();
				break;
			case R.id.btnSelect:
				toggleSelectAll();
				break;
			case R.id.btnDel:
				confirmDelete();
				break;
			default:
				break;
		}
	}

	private void switchToDiag() {
		diagButton.setSelected(true);
		serviceButton.setSelected(false);

		// The highlight colour marks the active tab; switchToService swaps the two colours.
		diagButton.setTextColor(getResources().getColor(R.color.datastream_status_bar_color));
		serviceButton.setTextColor(getResources().getColor(R.color.baselibrary_dark_white_color));
		entryType = entryTypeDiag;
		reloadHistory();
	}

	private void switchToService() {
		diagButton.setSelected(false);
		serviceButton.setSelected(true);

		diagButton.setTextColor(getResources().getColor(R.color.baselibrary_dark_white_color));
		serviceButton.setTextColor(getResources().getColor(R.color.datastream_status_bar_color));
		
		// 4 marks service history; updateList uses it to select the service tab, and onItemClick
		// passes it to the detail screen as diagType.
		entryType = 4;
		reloadHistory();
	}

	private void toggleEditMode() {
		// 0 is browse mode; any other value is treated as edit mode and exits it.
		if (editMode == 0) {
			enterEditMode();
		} else {
			exitEditMode();
		}
	}

	private void enterEditMode(){
		showBottomLayout();
		// While editing, the title replaces the tab row so the category cannot be switched
		// mid-selection; exitEditMode reverses this.
		titleText.setVisibility(View.VISIBLE);
		chooseLayout.setVisibility(View.GONE);
		editButton.setText(R.string.cancel);
		editMode = 1;

		if (historyAdapter != null) {
			historyAdapter.setMode(editMode);
		}
	}

	private void exitEditMode(){
		hideBottomLayout();
		titleText.setVisibility(View.GONE);
		chooseLayout.setVisibility(View.VISIBLE);
		editButton.setText(R.string.Edit);
		// Clears any selection and resets the button label, so the next edit session starts with
		// nothing selected and the label reading "select all".
		if (historyAdapter != null)
			historyAdapter.selectAll(false);
		selectAllButton.setText(R.string.select_all);
		editMode = 0;

		if (historyAdapter != null) {
			historyAdapter.setMode(editMode);
		}
	}

	private void showBottomLayout() {
		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.VISIBLE);
		}		
	}

	private void hideBottomLayout() {
		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.GONE);
		}
	}

	private void toggleSelectAll() {
		// The select-all state lives only in the button's label. While it reads select_all, a
		// press changes it to cancel_all and selects everything; the next press reverses both.
		if (selectAllButton.getText().toString().equals(AppUtils.getStringById(R.string.select_all))) {
			selectAllButton.setText(R.string.cancel_all);
			if (historyAdapter != null)
				historyAdapter.selectAll(true);
		} else {
			selectAllButton.setText(R.string.select_all);
			if (historyAdapter != null)
				historyAdapter.selectAll(false);
		}
	}

	private void confirmDelete(){
		// The same label decides the prompt. For example, after Select All the label reads
		// cancel_all, so the dialog asks delete_all followed by "?".
		boolean deleteAll = selectAllButton.getText().toString().equals(AppUtils.getStringById(R.string.cancel_all));
		String dialogMessage = getString(deleteAll ? R.string.delete_all : R.string.delete_select);
		dialogMessage += "?";

		// An earlier confirm dialog is cancelled before the field is replaced, because both button
		// listeners act on whatever the field holds.
		if (confirmDialog != null) {
			confirmDialog.cancel();			
		}
		
		confirmDialog = DialogFactory.createButtonDialog(this, AppUtils.getStringById(R.string.alert),
				dialogMessage, false, AppUtils.getStringById(R.string.cancel), AppUtils.getStringById(R.string.ok),
				new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						confirmDialog.cancel();
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteSelected();
						confirmDialog.cancel();
					}
				});
		
		confirmDialog.displayDialog(HistoryRecordActivity.this);
	}

	private void deleteSelected() {
		showLoadingDialog();
		DeleteTask deleteTask = new DeleteTask();
		new Thread(deleteTask).start();
	}

	class DeleteTask implements Runnable{

		@Override
		public void run() {
			//删除所有选中项
			if (selectAllButton.getText().toString().equals(AppUtils.getStringById(R.string.cancel_all))) {
				historyStore.deleteByLanguageAndDiagType(dataKey, vehicleKey, entryType);
			} else {
				if (!selectedIds.isEmpty()) {
					//遍历每组中被选中的数据并进行删除
					for (Integer groupID : selectedIds.keySet()) {
						List<String> selectedList = selectedIds.get(groupID);
						if (selectedList != null && !selectedList.isEmpty()) {
							List<VehicleHistoryRecord> histories = new ArrayList<>(historyNodes.get(groupID).getHistoryInfos());
							for (int i = 0; i < selectedList.size(); i++) {
								int id = Integer.valueOf(selectedList.get(i));
								// Each delete has its own try, so a failing id is logged and the
								// remaining ids are still processed.
								try { //删除数据库
									historyStore.deleteById(id);
								} catch (Exception e) {
									e.printStackTrace();
								}
								VehicleHistoryRecord temp = new VehicleHistoryRecord();
								temp.setId(id);
								if (histories.contains(temp)) {
									histories.remove(temp);  //删除当前table list中的数据
								}
							}
						}
					}
				}
			}

			// The tree is rebuilt from the store after deleting, so the list shows what the DAO
			// now holds.
			historyNodes = historyStore.buildHistoryTree(dataKey, vehicleKey, entryType);
			messageHandler.sendEmptyMessage(DELETE_FINISH);
		}		
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case UPDATE_LIST:          //更新列表
			updateList();
			// The guide is scheduled only if it has not been shown in this instance, the user has
			// not already acknowledged it (stored preference), and there is at least one group to
			// point at.
			if (tipShown == false && !AppPreferences.getPromptDiagnoseHistory()
					&& historyNodes != null && !historyNodes.isEmpty()) {	
				//加入历史记录操作提示层
				ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener(){
					@Override
					public void onGlobalLayout() {
						showEditTip();
	
					}					
				};				
				
				// The listener is kept in the list view's tag so an earlier one can be removed
				// before a new one is added, and so showEditTip can find and remove it.
				ViewTreeObserver.OnGlobalLayoutListener prelistener =
						(ViewTreeObserver.OnGlobalLayoutListener) historyListView.getTag();
				if (prelistener != null) {
					historyListView.getViewTreeObserver().removeOnGlobalLayoutListener(prelistener);
				}
				historyListView.setTag(listener);
				historyListView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
			}
			
			dismissLoadingDialog();
			break;
		case HIDE_LIST:          //隐藏列表
			historyListView.setVisibility(View.GONE);
			editButton.setEnabled(false);  //取消编辑按钮
			break;
		case SHOW_LIST:          //显示列表
			historyListView.setVisibility(View.VISIBLE);
			editButton.setEnabled(true);  //恢复按钮
			break;
		case DELETE_FINISH:      //删除完成
			// Selections are cleared before the list is refreshed and edit mode is left, so no ids
			// from deleted records stay in the shared map.
			clearSelections();
			updateList();
			exitEditMode();
			dismissLoadingDialog();
			break;
		default:
			break;
		}
		// Returning true marks every message as handled by this callback.
		return true;
	}

	private void updateList() {
		// The adapter is built once with the shared selection map and list; later loads only pass
		// the new tree through setGroups.
		if (historyAdapter == null) {
			//init adapter 初始化
			historyAdapter = new HistoryTreeAdapter(this, historyNodes, selectedIds,
					selectedGroups);
			//所有item选中
			historyAdapter.setSelectAllButton(selectAllButton);
			//list item click
			historyAdapter.setItemClickListener(this);
			//给table设置适配数据
			historyListView.setAdapter(historyAdapter);			
		} else
		    //树已经存在，在适配器中设置新树
			historyAdapter.setGroups(historyNodes);
		//设置诊断服务标志
		historyAdapter.setServiceFunction(entryType);
		// Tab selection is derived from entryType: 4 selects the service tab, and any other value
		// selects diagnosis.
		diagButton.setSelected(entryType != 4);
		serviceButton.setSelected(entryType == 4);

		//expand the first group.
		if (historyNodes != null && historyNodes.size() > 0) {
			// A non-empty tree opens its first group and shows the list; an empty tree hides the
			// list and disables the edit button.
			historyListView.expandGroup(0);
			messageHandler.sendEmptyMessage(SHOW_LIST);
		} else {			
			messageHandler.sendEmptyMessage(HIDE_LIST);
		}
	}

	/**
	 * 表中item点击，进入item详情
	 */
	@Override
	public void onItemClick(int groupPosition, int childPosition, VehicleHistoryRecord records) {
		Intent intent = new Intent(this, VehicleHistroyDetailActivity.class);
		Bundle bundle = new Bundle();
		// The detail screen reads "id" and "diagType" from these extras.
		bundle.putLong("id", records.getId());
		bundle.putInt("groupId", groupPosition);
		bundle.putInt("childId", childPosition);
		bundle.putInt("diagType", entryType);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	/**
	 * 重写Observer方法
	 * 数据库数据改变时调用
	 */
	@Override
	public void update(Observable observable, Object data) {
		//添加或更新数据
		if (data instanceof VehicleHistoryRecord) {
			// Both an added or updated record and a Long (a deleted id) only mark the list as
			// stale; any other payload is ignored.
			pendingRefresh = true;
			//删除指定数据
		} else if (data instanceof Long) {
			pendingRefresh = true;
		}
	}

	/**
	 * 重新获得焦点且数据有变化时重新加载列表
	 **/
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flag is cleared before reloading, so a single focus gain triggers exactly one
		// reload.
		if (hasFocus && pendingRefresh) {
			pendingRefresh = false;
			reloadHistory();
		}
	}

	private void clearSelections() {
		selectedIds.clear();
	}

	private void showEditTip() {
		// 只显示一次，移除布局监听
		ViewTreeObserver.OnGlobalLayoutListener listener =
				(ViewTreeObserver.OnGlobalLayoutListener) historyListView.getTag();
		// Global layout fires repeatedly, so the stored listener is removed at once to build the
		// tip only once per registration.
		historyListView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);

		// init tip windows
		View tipLayout = RelativeLayout.inflate(this, R.layout.tip_diag_history, null);
		View button_prompt_done = tipLayout.findViewById(R.id.button_prompt_done);
		View tv_edit_tip = tipLayout.findViewById(R.id.tv_edit_tip);
		View rl_item = tipLayout.findViewById(R.id.rl_item);

		int[] editLocation = new int[2];
		editButton.getLocationInWindow(editLocation);
		int[] childLocation = new int[2];
		historyListView.getChildCount();
		//Find a child item position on the List
		View view = null;
		// Checks list children at index 2 and then 1 for a child row (id rl_child); index 0 is
		// never checked. Since group 0 was expanded, a child row is expected among them.
		for (int i = 2; i > 0; i--) {
			if (historyListView.getChildAt(i) != null && 
					historyListView.getChildAt(i).getId() == R.id.rl_child) {
				view = historyListView.getChildAt(i);
				break;
			}
		}

		// If no child row was found, nothing is shown and tipShown stays false, so the next
		// UPDATE_LIST registers the listener again.
		if (view != null) {
			view.getLocationInWindow(childLocation);
			// 提示文字与编辑按钮对齐
			RelativeLayout.LayoutParams tipLayoutParams = (RelativeLayout.LayoutParams) tv_edit_tip.getLayoutParams();
			// The tip text's top margin equals the edit button's window y, so the text lines up
			// with the button.
			tipLayoutParams.setMargins(0, editLocation[1], 0, 0);
			// 提示项与列表项对齐
			RelativeLayout.LayoutParams itemLayoutParams = (RelativeLayout.LayoutParams) rl_item.getLayoutParams();
			// The highlight box sits at the child row's window y plus 3dp, with 10dp side margins.
			itemLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dimen_10dp), childLocation[1]
					+ getResources().getDimensionPixelSize(R.dimen.dimen_3dp), getResources().getDimensionPixelSize(R.dimen.dimen_10dp),
					0);
			rl_item.setLayoutParams(itemLayoutParams);					
			final PopupWindow popupWindow = new PopupWindow(tipLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			// Disabling clipping lets the full-size popup extend past the screen bounds, so the
			// window coordinates measured above line up with the views underneath.
			popupWindow.setClippingEnabled(false);
			tipShown = true;
			popupWindow.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.NO_GRAVITY, 0, 0);
			//点击知道按钮
			button_prompt_done.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					// The preference is stored only when the done button is pressed; closing the
					// popup any other way lets the guide appear again on a later visit.
					AppPreferences.setPromptDiagnoseHistory(true);
					popupWindow.dismiss();
				}
			});	
		}
	}
}
