/*
 * Shows a searchable list of sale units taken from MinSaleUnitManager, narrows it as the user
 * types, and sends each tapped item either into diagnosis through DiagnoseLauncher or into the
 * update flow. allItems holds a row for every entity in the manager's display list, and
 * filteredItems holds the rows that match the current keyword. The adapter is pointed at one of
 * these lists, and click positions index filteredItems. An update runs through handleUpdate, then
 * an optional linked-update or app-upgrade prompt, then startUpdate, which checks storage
 * permission and free space before starting or pausing the download task. The activity observes
 * each listed entity's task from load until onDestroy and redraws the list on progress and status
 * changes.
 */
package com.zalrivo.mobvdt200.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.KeyboardUtils;
import com.zalrivo.common.util.FileUtils;
import com.zalrivo.common.util.VersionUtil;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.adapter.SoftwareListAdapter;
import com.zalrivo.mobvdt200.base.BaseActivityImmersive;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftInfoEntity;
import com.zalrivo.mobvdt200.bean.SoftLanguageInfoEntity;
import com.zalrivo.mobvdt200.bean.SoftwareListItemBean;
import com.zalrivo.mobvdt200.bean.ToDiagnoseParameterBean;
import com.zalrivo.mobvdt200.diagservice.ServiceTool;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.remote.download.MsuDownloadTask;
import com.zalrivo.mobvdt200.remote.download.UpdateTaskManager;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.NameSplitUtil;
import com.zalrivo.mobvdt200.utils.ToastManager;
import com.zalrivo.mobvdt200.utils.UpdateManager;
import com.zalrivo.mobvdt200.widgets.textWacher;

import java.util.ArrayList;
import java.util.List;

public class MinSaleSearchActivity extends BaseActivityImmersive
		implements View.OnClickListener, AdapterView.OnItemClickListener,
		SoftwareListAdapter.OnItemActionListener, DiagnoseLauncher.PrepareEnterListener, MsuDownloadTask.ProgressListener {
	private ArrayList<SoftwareListItemBean> allItems;//用于存放所有的数据
	private ArrayList<SoftwareListItemBean> filteredItems;//经过筛选后的列表
	private ListView listView;
	private SoftwareListAdapter adapter;
	private ImageView deleteButton;
	private EditText searchInput;
	private MessageDialog tipDialog;
	private Dialog alertDialog;
	/**
	 * Request code passed to ActivityCompat.requestPermissions in startUpdate and matched again in
	 * onRequestPermissionsResult.
	 */
	private final int permissionRequestCode = 1001;
	/**
	 * Entity whose update is waiting for the storage permission result. startUpdate sets it and
	 * onRequestPermissionsResult consumes it; a second request made before the result arrives
	 * overwrites it, so only the last entity resumes.
	 */
	private MinSaleUnitEntity pendingEntity;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_min_sale_unit;
	}

	@Override
	protected void initViewAndEvents() {
		deleteButton = findViewById(R.id.iv_delete);
		searchInput = findViewById(R.id.searchInput);
		listView = findViewById(R.id.listView);
		// Returning false hides the keyboard but still lets the ListView handle the same touch for
		// scrolling and item clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyboardUtils.hideKeyboardFromView(MinSaleSearchActivity.this, searchInput);
				return false;
			}
		});
		LinearLayout toolbar = findViewById(R.id.lL_head);
		// statusBarHeight comes from the immersive base class; padding the header by it keeps the
		// toolbar below the status bar.
		toolbar.setPadding(0, statusBarHeight, 0, 0);
		findViewById(R.id.fl_toolbar_left).setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		searchInput.addTextChangedListener(new textWacher() {
			@Override
			public void afterTextChanged(Editable editable) {
				super.afterTextChanged(editable);
				updateClearButtonVisibility();
				// The keyword is trimmed, so input of only spaces becomes empty, and
				// matchesKeyword then accepts every row.
				filterSoftwareList(MinSaleSearchActivity.this.searchInput.getText().toString().trim());
			}
		});
		// The adapter is created once and reused; its listener routes row action buttons to
		// onItemAction, while plain row taps arrive through onItemClick.
		if(adapter == null){
			adapter = new SoftwareListAdapter(this);
			adapter.setListener(this);
		}
		listView.setDivider(null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Sets the initial clear-button state, since no text change has fired yet.
		updateClearButtonVisibility();
		// Must run after the adapter is attached, because loadSoftwareList writes its rows
		// straight into the adapter.
		loadSoftwareList();
		focusSearchInput(searchInput);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the entities wrapped in allItems, which are the same entities
		// registered in loadSoftwareList; if the list never loaded, allItems is null and nothing
		// is removed.
		removeUpdateObservers(allItems);
	}

	private void loadSoftwareList() {
		// If refreshList or filterForDisplay returns null, allItems and filteredItems stay null,
		// the list stays empty and filterSoftwareList does nothing.
		List<MinSaleUnitEntity> softEntityList = MinSaleUnitManager.getInstance().refreshList();

		if (softEntityList != null) {
			List<MinSaleUnitEntity> entityList = MinSaleUnitManager.getInstance().filterForDisplay(softEntityList);
			if (entityList != null) {

				allItems = new ArrayList<>();
				filteredItems = new ArrayList<>();
				for (MinSaleUnitEntity entry : entityList) {
					SoftwareListItemBean item = new SoftwareListItemBean(entry);
					allItems.add(item);
				}
				// Observers go on the same entities that the rows wrap, so removeUpdateObservers
				// can later reach them through allItems.
				addUpdateObservers(entityList);
				filteredItems.addAll(allItems);
				// The adapter starts on allItems; the first keyword change switches it to
				// filteredItems.
				adapter.setData(allItems);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.fl_toolbar_left:
				finish();
				break;
			case R.id.iv_delete:
				// Clearing the text fires afterTextChanged, which hides this button and restores
				// the full list.
				searchInput.setText("");
				break;
		}
	}

	private void filterSoftwareList(String keyword) {
		// allItems and filteredItems are created together, so this guard also keeps filteredItems
		// from being null.
		if (allItems != null) {
			// filteredItems is cleared and refilled in place, so click positions always index the
			// list the adapter currently shows.
			filteredItems.clear();
			for (SoftwareListItemBean item : allItems) {
				if (matchesKeyword(item, keyword)) {
					filteredItems.add(item);
				}
			}
			adapter.setData(filteredItems);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns true for an empty keyword. Otherwise it returns false for a null item, and it
	 * lowercases the keyword. In a Chinese locale it first tests the raw name, then each of the
	 * first two parts from NameSplitUtil.splitName in lowercase. If those fail, or in any other
	 * locale, it tests the lowercased, trimmed full name. Example: keyword "ABS" becomes "abs" and
	 * matches a name such as "Abs Module" through the final check.
	 */
	private boolean matchesKeyword(SoftwareListItemBean item, String keyword) {
		// 对输入内容进行过滤查找，输入内容为空时全部匹配
		if (!TextUtils.isEmpty(keyword)) {
			if (item == null) {
				return false;
			} else {
				keyword = keyword.toLowerCase();
				if (LanguageManager.isChineseLocale()) {
					// 匹配搜索内容
					if (item.getName().contains(keyword)) {
						return true;
					}
					String[] splitNameArray = NameSplitUtil.splitName(item.getName());
					String headName = null, endName = null;
					// The split parts are used only when at least two come back; any further
					// elements are ignored.
					if (splitNameArray != null && splitNameArray.length > 1) {
						headName = splitNameArray[0];
						endName = splitNameArray[1];
					}
					if ((headName != null && headName.toLowerCase().contains(keyword))
							|| (endName != null && endName.toLowerCase().contains(keyword))) {
						return true;
					}
				}
				// This check runs in every locale; in a Chinese locale it is the fallback after
				// the raw and split-name checks have failed.
				if (!item.getName().toLowerCase().trim().contains(keyword.toLowerCase())) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * INVISIBLE keeps the button's space in the layout, so the input's width does not change as
	 * the button toggles.
	 */
	private void updateClearButtonVisibility() {
		//isEmpty 输入框为空时，应该隐藏x按钮，否则显示x按钮
		this.deleteButton.setVisibility(TextUtils.isEmpty(this.searchInput.getText()) ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * 获取输入焦点;软键盘显示
	 */
	private void focusSearchInput(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		//软键盘显示
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}


	/**
	 * Handles row taps (actionId 0 through onItemClick) and adapter button actions: 0 enters
	 * diagnosis and 1 starts the update flow. Nothing happens while MinSaleUnitManager reports
	 * that it is loading, and position indexes filteredItems, the list on screen.
	 */
	@Override
	public void onItemAction(int actionId, int position) {
		if (MinSaleUnitManager.getInstance().isLoading()) return;
		String curLanguageCode = LanguageManager.getCurrentLanguage();
		SoftwareListItemBean itemBean = filteredItems.get(position);
		MinSaleUnitEntity entity = itemBean.getMinSaleUnitEntity();
		if (entity != null) {
			// Entities with multi-language show type 1 or 2 only get the not-supported toast and
			// go no further.
			if (entity.getMultiLgShowType() == 2 || entity.getMultiLgShowType() == 1) {
				ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.current_lg_not_support));
				return;
			}
			if (entity.getMultiLgShowType() == 1) {
				curLanguageCode = LanguageManager.getCurrentLanguage();
			}
		}
		// An invalid item that is not installed only gets an informational dialog; its OK listener
		// is empty and the cancel listener is null, so neither button starts any action.
		if (itemBean.isInValid() && itemBean.getInstalledState() != MinSaleUnitEntity.INSTALL_STATE_INSTALLED) {
			DialogFactory.newTwoButtonBuilder(this,
					AppUtils.getStringById(R.string.message),
					AppUtils.getStringById(R.string.valid_date_buy_tip),
					AppUtils.getStringById(R.string.ok_button),
					AppUtils.getStringById(R.string.cancel),
					false,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					}, null).show();
		} else {
			if (actionId == 0) {
				if (filteredItems == null || filteredItems.isEmpty() || filteredItems.size() <= position || entity == null)
					return;
				// Function id 101 is set on ServiceTool before entering. This activity is passed
				// as the PrepareEnterListener, so precheck outcomes come back through
				// onCheckResult.
				ServiceTool.setFunctionId(101);
				DiagnoseLauncher.getInstance().enter(new ToDiagnoseParameterBean(this, entity, "", 0 ,curLanguageCode, this));
			} else if (actionId == 1) {
				if (filteredItems == null || filteredItems.isEmpty() || filteredItems.size() <= position || entity == null)
					return;

				handleUpdate(entity);
			}
		}
	}

	/**
	 * An installed unit with no newer version returns at once. An installed unit with a newer
	 * version gathers the other installed units in its group whose installed version compares at
	 * or below its own; if any are found, it asks to update them together and stops. For any other
	 * case: if AppPreferences holds a new app version, it offers the app upgrade instead, and
	 * otherwise it calls startUpdate. A unit that is not installed skips the group check.
	 */
	public void handleUpdate(MinSaleUnitEntity msuEntity) {
		// 在某些条件下，应该提示该软件连带的软件一起升级
		StringBuilder linkedNames = new StringBuilder();
		if (msuEntity.isInstalled()) {
			if (!msuEntity.isHasNewerVersion()) {
				return;
			}
			List<MinSaleUnitEntity> sameGroupList = MinSaleUnitManager.getInstance().getSameGroup(msuEntity);
			List<MinSaleUnitEntity> meetList = null;
			//条件1：空判断
			String msuVersion = msuEntity.getInstalledVersion();
			// The group scan is skipped when this unit's installed version is empty, since there
			// is nothing to compare against.
			if (sameGroupList != null && !sameGroupList.isEmpty() && !TextUtils.isEmpty(msuVersion)) {
				for (MinSaleUnitEntity entity : sameGroupList) {
					// Units are matched by code, so the unit being updated is left out of its own
					// linked list.
					if (entity.getCode().equals(msuEntity.getCode())) {
						continue;
					}
					if (!entity.isInstalled()) {
						continue;
					}
					//空判断
					String entityVersion = entity.getInstalledVersion();
					// A member is linked when VersionUtil.compareVersion(member, this unit)
					// returns zero or less; members with an empty installed version are skipped.
					if (!TextUtils.isEmpty(entityVersion) && VersionUtil.compareVersion(entityVersion, msuVersion) <= 0) {
						if (meetList == null) {
							meetList = new ArrayList<>();
						}
						meetList.add(entity);
						//把名称加进去
						SoftInfoEntity sw = entity.getSoftEntity();
						if (sw != null) {
							SoftLanguageInfoEntity lgInfo = sw.getSoftLgInfo();
							if (lgInfo != null) {
								// Names are joined with a trailing space. A linked unit with no
								// soft info or no language info still joins meetList but adds no
								// name to the message.
								linkedNames.append(lgInfo.getName()).append(" ");
							}
						}
					}
				}
			}
			if (meetList != null && !meetList.isEmpty()) {
				//提示
				showLinkedUpdateDialog(msuEntity, meetList, linkedNames.toString());
				// Neither the app-version check nor a direct update runs here; the dialog's yes
				// button starts all the updates.
				return;
			}
		}

		// While an app version is stored, this path never starts the unit's own update; confirming
		// the dialog only hands off to UpdateManager.
		if (!TextUtils.isEmpty(AppPreferences.getNewAppVersion())) {
			//最新的App版本号获取成功
			DialogFactory.newTwoButtonBuilder(this, "", getString(R.string.install_upgrade_tip),
					getString(R.string.update), getString(R.string.cancel), false,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//立即更新
							UpdateManager.getInstance().startUpdate(MinSaleSearchActivity.this);
						}
					}, null).show();
		} else {
			//正常更新
			startUpdate(msuEntity);
		}
	}

	/**
	 * 开始更新
	 *
	 * @param updateBean
	 */
	public void startUpdate(@NonNull MinSaleUnitEntity updateBean) {
		// Permission is checked first, then free space for the download size plus the unzipped
		// size. With no task yet, the update is started. With an existing task, the call acts as a
		// toggle: idle, paused, failed or finished states restart it and active states stop it.
		// Any state not listed does nothing.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			if (FileUtils.hasEnoughSpace(updateBean.getDownFileSize() + updateBean.getUnZipFileSize())) {
				final MsuDownloadTask task = updateBean.getUpdateTask();
				if (task == null) {
					Logger.i("UpdateTask", "OnItemUpdateBtnClick updateBean is null");
					UpdateTaskManager.getInstance().startUpdate(updateBean);
				} else {
					Logger.i("UpdateTask", "OnItemUpdateBtnClick updateBean.getState()=" + task.getState());
					// 根据下载包状态操作
					switch (task.getState()) {
						case MsuDownloadTask.STATE_NONE:
						case MsuDownloadTask.STATE_DOWNLOAD_PAUSING:
						case MsuDownloadTask.STATE_DOWNLOAD_PAUSED:
						case MsuDownloadTask.STATE_DOWNLOAD_FAILED:
						case MsuDownloadTask.STATE_DOWNLOAD_SUCCESS:
						case MsuDownloadTask.STATE_EXTRACT_PAUSED:
						case MsuDownloadTask.STATE_EXTRACT_FAILED:
							// 开始更新
							UpdateTaskManager.getInstance().startUpdate(updateBean);
							break;
						case MsuDownloadTask.STATE_START_GETTING_SIZE:
						case MsuDownloadTask.STATE_DOWNLOAD_STARTING:
						case MsuDownloadTask.STATE_DOWNLOAD_STARTED:
						case MsuDownloadTask.STATE_EXTRACT_STARTING:
						case MsuDownloadTask.STATE_EXTRACT_STARTED:
							// 暂停更新
							UpdateTaskManager.getInstance().stopUpdate(updateBean);
							break;
					}
				}
			} else {
				showNoSpaceDialog();
			}
		} else {
			// The entity is parked here and picked up again in onRequestPermissionsResult once the
			// permission is granted.
			pendingEntity = updateBean;
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
		}
	}

	/**
	 * 展示连带软件提示框
	 *
	 * @param msuEntity 当前软件
	 * @param list      连带软件列表
	 */
	public void showLinkedUpdateDialog(@NonNull final MinSaleUnitEntity msuEntity, final List<MinSaleUnitEntity> list, String linkedNames) {
		// tipDialog is shared by this dialog, showNotInstalledDialog and
		// showInstallingLinkedDialog; an open one is cancelled first, so at most one of these
		// shows at a time.
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.cancel();
		}
		tipDialog = DialogFactory.createButtonDialog(this, AppUtils.getStringById(R.string.message),
				linkedNames + " " + AppUtils.getStringById(R.string.remind_soft_linked_soft_update_together),
				false, AppUtils.getStringById(R.string.no), AppUtils.getStringById(R.string.yes),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						tipDialog.dismiss();
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Each unit goes through startUpdate on its own, so permission, space and
						// the start/stop toggle apply to each one separately.
						startUpdate(msuEntity);
						if (list != null && !list.isEmpty()) {
							for (MinSaleUnitEntity subEntity : list) {
								startUpdate(subEntity);
							}
						}
						tipDialog.dismiss();
					}
				});
		tipDialog.show();
	}

	/**
	 * 展示更新空间不足提示框
	 */
	public void showNoSpaceDialog() {
		// Same one-at-a-time pattern as tipDialog, using alertDialog. The dialog is not
		// cancelable, so only OK closes it.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.cancel();
		}
		// 弹出对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.message);
		builder.setMessage(R.string.no_sdcard_space);
		builder.setPositiveButton(R.string.ok, null);
		builder.setCancelable(false);
		alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only this activity's own request code is handled. On a grant it resumes through
		// handleUpdate rather than startUpdate, so the linked-group and app-version checks run
		// again for pendingEntity.
		if (requestCode == permissionRequestCode && permissions.length > 0 && grantResults.length > 0) {
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					// 权限申请完成，开始更新
					handleUpdate(pendingEntity);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// A plain row tap is treated the same as action 0, which is entering diagnosis.
		onItemAction(0, i);
	}

	@Override
	public void onCheckResult(MinSaleUnitEntity entity, int action, int result) {
		switch (action) {
			case 1:
				if (entity != null) {
					showNotInstalledDialog(entity);
				}
				break;
			case 2:
				if (entity != null) {
					showUpdateUnfinishedTip(entity);
				}
				break;
			case 3:
				if (entity != null) {
					showDownloadingTip(entity);
				}
				break;
			case 4:
				if (entity != null) {
					showUpdatingTip(entity);
				}
				break;
			case 5:
				if (entity != null) {
					showInstallingLinkedDialog(entity);
				}
				break;
			case 6:
				// 记录到log日志中
				if (entity != null) {
					logLocalInfoError(entity);
				}
				break;
		}
	}

	public void showNotInstalledDialog(@NonNull final MinSaleUnitEntity msuEntity) {
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.cancel();
		}
		tipDialog = DialogFactory.createButtonDialog(this, getString(R.string.message),
				getString(R.string.remind_soft_not_installed), false,
				getString(R.string.no), getString(R.string.yes),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						tipDialog.dismiss();
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// For a unit that is not installed, handleUpdate skips the linked-group
						// check and goes to the app-version check or startUpdate.
						handleUpdate(msuEntity);
						tipDialog.dismiss();
					}
				});
		tipDialog.show();
	}

	public void showUpdateUnfinishedTip(@NonNull MinSaleUnitEntity msuEntity) {
		ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.soft_updateUnfinishedCanntRun));
	}

	public void showDownloadingTip(@NonNull MinSaleUnitEntity msuEntity) {
		ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.remind_is_downloading));
	}

	public void showInstallingLinkedDialog(@NonNull MinSaleUnitEntity msuEntity) {
		// Gathers the names of the other same-group units whose isInstalling is true, matched by
		// code as in handleUpdate. If none are found, the message gets an empty string as its
		// argument.
		List<MinSaleUnitEntity> sameGroupList = MinSaleUnitManager.getInstance().getSameGroup(msuEntity);
		StringBuilder linkedNames = new StringBuilder();
		if (sameGroupList != null && !sameGroupList.isEmpty()) {
			for (MinSaleUnitEntity entity : sameGroupList) {
				if (entity.getCode().equals(msuEntity.getCode())) {
					continue;
				}
				if (entity.isInstalling()) {
					//把名称加进去
					SoftInfoEntity sw = entity.getSoftEntity();
					if (sw != null) {
						SoftLanguageInfoEntity lgInfo = sw.getSoftLgInfo();
						if (lgInfo != null) {
							linkedNames.append(lgInfo.getName()).append(" ");
						}
					}

				}
			}
		}

		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.cancel();
		}
		// Unlike the other tips, this dialog is cancelable and has only a confirm button, which
		// just dismisses it.
		tipDialog = DialogFactory.createButtonDialog(this,
				AppUtils.getStringById(R.string.message),
				AppUtils.getStringWithArgs(R.string.soft_updateLinkedInstallingCanntRun, linkedNames.toString()),
				true,
				null, AppUtils.getStringById(R.string.ok), null,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						tipDialog.dismiss();
					}
				});
		tipDialog.show();
	}


	/**
	 * Only logs the unit's name; the user sees nothing for this outcome.
	 */
	public void logLocalInfoError(@NonNull MinSaleUnitEntity msuEntity) {
		Logger.e("BaseActivity", "msu=" + msuEntity.getName() + "  本地信息错误，安装包可能有问题");
	}

	public void showUpdatingTip(@NonNull MinSaleUnitEntity msuEntity) {
		ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.soft_updatingCanntRun));
	}

	/**
	 * MsuDownloadTask 状态改变监听
	 *
	 * @param items
	 */
	private void addUpdateObservers(List<MinSaleUnitEntity> items) {
		// Null entities are skipped. Every registration here is undone through
		// removeUpdateObservers in onDestroy.
		if (items != null) {
			for (MinSaleUnitEntity entity : items) {
				if (entity != null) {
					entity.addTaskUpdateObserver(this);
				}
			}
		}
	}

	private void removeUpdateObservers(ArrayList<SoftwareListItemBean> items) {
		if (items != null) {
			for (SoftwareListItemBean item : items) {
				if (item != null && item.getMinSaleUnitEntity() != null) {
					item.getMinSaleUnitEntity().removeTaskUpdateObserver(this);
				}
			}
		}
	}

	@Override
	public void onProgress(int progress) {
		// Redraws the whole list on every progress tick; no single row is updated on its own.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onStatusChange(int status, int oldStatus) {
		// Posts the refresh to the main thread, and the adapter is null-checked there before use.
		AppUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
