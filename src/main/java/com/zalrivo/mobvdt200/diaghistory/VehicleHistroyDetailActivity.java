/*
 * Shows a single history record: its vehicle fields in paired text and edit views, and a list of
 * its active DTCs. It can also launch diagnosis from the record's vehicle path. run() loads the
 * record by id on a worker thread and posts MESSAGE_GET_INFO_SUCCESSFUL. The handler then fills
 * the fields and starts loadDtcList, which splits the record's DTC strings, keeps the active rows,
 * sorts them by system and publishes them to the adapter on the main thread. DAO updates for the
 * same id replace the record and are applied at once while visible, or on the next onResume.
 */
package com.zalrivo.mobvdt200.diaghistory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.adapter.DtcAdapter;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.bean.DtcInfo;
import com.zalrivo.mobvdt200.bean.ToDiagnoseByPathParameterBean;
import com.zalrivo.mobvdt200.bean.VehicleHistoryRecord;
import com.zalrivo.mobvdt200.database.VehicleHistoryDao;
import com.zalrivo.mobvdt200.diagservice.ServiceTool;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 
 * @ClassName: VehicleHistroyDetailActivity
 * <p>Function: 历史记录详情界面</p>
 */
public class VehicleHistroyDetailActivity extends BaseActivity implements Handler.Callback,View.OnClickListener,Runnable,Observer{

    //Handler消息，获取数据成功，显示界面
	protected final int MESSAGE_GET_INFO_SUCCESSFUL = 1;
	//Handler消息，数据更新
	protected final int MESSAGE_ON_UPDATE = 2;
	//当前界面状态为显示状态
	private boolean visible =false;
	//需要更新界面标志
	private boolean pendingUpdate = false;
	//界面销毁标志
	private boolean destroyed =false;
	//故障码列表
	private ListView dtcListView;
	private DtcAdapter dtcAdapter;
	//进入诊断
	private ImageButton testButton;
	private Handler handler;
	/**
	 * The launch extras, saved under "bundle" so initFromBundle can read diagType from them when
	 * the activity is recreated.
	 */
	private Bundle extra;

	private TextView  titleText, 
	  vinText, yearText, makeText, modelText, subModText, engineText;
    private EditText 
    titleEdit, vinEdit,  yearEdit,  makeEdit, modelEdit, subModEdit, engineEdit;

	private ScrollView svLayout;

	//历史记录数据接口
	private VehicleHistoryDao historyStore;

	private DtcSorter dtcSorter;

	/**
	 * Record key, read from the "id" extra (getLong gives 0 when it is absent); only -1 skips
	 * loading.
	 */
	private long id;		
	private VehicleHistoryRecord info;

	/**
	 * Its identity marks the current DTC load; loadDtcList publishes only if its list is still
	 * this instance.
	 */
	private List<DtcInfo> dtcList;
	//诊断类型
	private int diagType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initFromBundle, because the worker started there posts to this handler.
		handler = new Handler(this);
		//初始化界面信息参数
		initFromBundle(savedInstanceState);
		setListeners();
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_vehicle_histroy_detail;
	}

	@Override
	protected void initViewAndEvents() {			

		setToolLeftVisible(View.VISIBLE);
		setToolLeftImageResource(R.drawable.diag_selector_back);
		setToolLeftImagePadding(AppUtils.dpToPxRounded(0), AppUtils.dpToPxRounded(10),
				AppUtils.dpToPxRounded(10), AppUtils.dpToPxRounded(10));
		setToolTitleTvText(AppUtils.getStringById(R.string.item_name_history));

		// 布局初始化
		dtcListView = (ListView) this.findViewById(R.id.dtclist);
		testButton = (ImageButton) this.findViewById(R.id.tv_gotest);
		titleText  = (TextView) this.findViewById(R.id.titletext);
		vinText    = (TextView) this.findViewById(R.id.vintext);
		yearText   = (TextView) this.findViewById(R.id.yeartext);
		makeText   = (TextView) this.findViewById(R.id.maketext);
		modelText  = (TextView) this.findViewById(R.id.modeltext);
		subModText = (TextView) this.findViewById(R.id.submodtext);
		engineText = (TextView) this.findViewById(R.id.enginetext);

		titleEdit  = (EditText) this.findViewById(R.id.titleedit);
		vinEdit    = (EditText) this.findViewById(R.id.vinedit);
		yearEdit   = (EditText) this.findViewById(R.id.yearedit);
		makeEdit   = (EditText) this.findViewById(R.id.makeedit); 
		modelEdit  = (EditText) this.findViewById(R.id.modeledit);
		subModEdit = (EditText) this.findViewById(R.id.submodedit);
		engineEdit = (EditText) this.findViewById(R.id.engineedit);

		svLayout = (ScrollView) this.findViewById(R.id.scrollview);

		//VIN标签去掉末尾的冒号
		TextView  vinLabelView  = (TextView) this.findViewById(R.id.vintext);
		String vinLabel = this.getString(R.string.Vin);
		// Removes one trailing colon from the VIN label; for example, "VIN:" becomes "VIN".
		if ((':' == vinLabel.charAt(vinLabel.length() - 1))) {
			vinLabel = vinLabel.substring(0,vinLabel.length() - 1);
		}
		vinLabelView.setText(vinLabel);
	}

	/**
	 * init variable from bundle
	 * @param bundle { @code Bundle }
	 */
	private void initFromBundle(Bundle bundle) {
		//添加关注VehicleHistoryDao数据库变化
		VehicleHistoryDao.getInstance().addObserver(this);		
		dtcSorter = new DtcSorter();
		//历史记录service
		historyStore = VehicleHistoryDao.getInstance();
		//表的list更新
		dtcList = new ArrayList<>();

		// A recreated activity restores id and the nested extras, and takes diagType from those
		// extras when the key is present.
		if (bundle != null) {
			id = bundle.getLong("id");
			extra = bundle.getBundle("bundle");
			if (extra.containsKey("diagType")) {
				diagType = extra.getInt("diagType");
			}
		} else {
			Intent intent = getIntent();

			if (intent != null) {
				extra = intent.getExtras();
				if (extra != null) {
					id = extra.getLong("id");
					if (extra.containsKey("diagType")) {
						diagType = extra.getInt("diagType");
					}
				}
			}
		}

		//加载历史记录功能
		if (id != -1) {
			// run() queries the record off the main thread.
			new Thread(this).start();
		}
	}

	private void setListeners() {
		testButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The visible flag lets MESSAGE_ON_UPDATE choose between redrawing now and deferring until
		// resume.
		visible = true;
		// A deferred update is applied once, when the screen comes back to the foreground.
		if (pendingUpdate) {
			pendingUpdate = false;
			showRecord(info);
			loadDtcList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		visible = false;
	}

	@Override
    protected void clickToolLeftBt() {
	    finish();	    
    }	        

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * <p>Function: 根据Msg.what 区分数据加载、获取、更新。响应后刷新界面</p>
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_GET_INFO_SUCCESSFUL:
			showRecord(info);
			loadDtcList();
			break;
			//当数据库操作有改变，及时更新显示界面数据
		case MESSAGE_ON_UPDATE:
			Object object = msg.obj;

			if (object != null) {
				VehicleHistoryRecord record = (VehicleHistoryRecord) object;
				// Only updates for the record on screen are applied; updates for other ids are
				// ignored.
				if (record.getId() == id) {
					info = null;
					// A new list instance makes any DTC load still running for the old record fail
					// the identity check, so it does not publish.
					dtcList = new ArrayList<>();
					info = record;

					if (visible) {
						showRecord(info);
						loadDtcList();
					} else {
						pendingUpdate = true;
					}
				}
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	private void showRecord(VehicleHistoryRecord record) {
		// The check is on the field info, not on the parameter; every caller passes info.
		if (info != null) {
            titleText .setText(record.getTitle());
            titleEdit .setText(record.getTitle());			
			String vin = record.getVin();
			vinText.setText(vin);
			vinEdit.setText(vin);
			
            yearText.setText(record.getYear());
            yearEdit.setText(record.getYear());
            
            makeText.setText(record.getMake());
            makeEdit.setText(record.getMake());		
            
            modelText.setText(record.getModel());
            modelEdit.setText(record.getModel());		
			
            subModText.setText(record.getSubMod());			
			subModEdit.setText(record.getSubMod());
			
			engineText.setText(record.getEngine());
			engineEdit.setText(record.getEngine());			
		}
	}

	private void loadDtcList() {	
		// Copies the fields into finals, so the worker sees one record and one list even if the
		// handler replaces them meanwhile.
		final VehicleHistoryRecord record = info;
		final List<DtcInfo> list = dtcList;
		if (record == null) {
			return;
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {					
				String codesStr = record.getDtcCodes();
				String statusStr = record.getDtcStatus();
				String descsStr = record.getDtcDescription();
				String systems = record.getDtcSys();
				String sep = record.getSep();
				String active = record.getActive();

				// The five strings are parallel lists split on the record's own separator; index i
				// in each array describes the same DTC.
				String[] codes = DateStringUtils.splitString(codesStr, sep);
				String[] status = DateStringUtils.splitString(statusStr, sep);
				String[] descs = DateStringUtils.splitString(descsStr, sep);
				String[] sys = DateStringUtils.splitString(systems, sep);
				String[] actives = DateStringUtils.splitString(active, sep);

				// Uses the shortest of the four arrays; for example 5 codes, 4 statuses, 5 descs
				// and 5 sys give 4 rows. actives is not counted; rows past its end are skipped.
				int rows = countDtcRows(codes, status, descs, sys);

				list.clear();
				for (int i = 0; i < rows; i++) {
					// Keeps a row only when its active value parses to exactly 1.0; for example
					// "1" is kept, while "0" or a missing entry is dropped.
					if (actives != null && i < actives.length && null != actives[i] &&
							1.0 == NumberUtils.parseNumber(actives[i])) {
						DtcInfo dtcInfo = new DtcInfo(codes[i], descs[i], sys[i], status[i], actives[i]);
						list.add(dtcInfo);
					}
				}

				//对dtc列表信息按系统排序
				DtcSorter.DtcComparator comparator = dtcSorter.new DtcComparator("sys");
				Collections.sort(list, comparator);

				AppUtils.runOnMainThread(new Runnable() {					
					@Override
					public void run() {
						// Publishes only if the activity still exists and this load's list is
						// still the current one.
						if (destroyed  != true && list == dtcList) {
							if (dtcAdapter == null) {
								dtcAdapter = new DtcAdapter(list, getApplicationContext());
								dtcListView.setAdapter(dtcAdapter);
							} else {
								dtcAdapter.setDtcList(list);
							}
						}
					}
				});
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Returns the smallest length among the four arrays, or 0 when any of them is null.
	 */
	private int countDtcRows(String[] codes, String[] status, String[] descs, String[] sys) {
		if (codes != null && status != null && descs != null && sys != null) {
			int codesRows = codes.length;
			int statusRows = status.length;
			int descRows = descs.length;
			int sysRows = sys.length;

			int rows1 = Math.min(codesRows, statusRows);
			int rows2 = Math.min(descRows, sysRows);
			return Math.min(rows1, rows2);
		}
		return 0;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_gotest:
			// Diagnosis can start only from a loaded record that has a vehicle path.
			if (info != null && info.getVehiclePath() != null) {
				//设置诊断功能id，服务类型使用记录中的功能id
				if (4 != diagType && 8 != diagType) {
					ServiceTool.setFunctionId(101);
				}else{
					ServiceTool.setFunctionId(Integer.valueOf(info.getServiceFunctionId()));		
				}
				// Passes the record's stored vehicle and DTC fields, its id and VIN, and diagType
				// to the launcher.
				DiagnoseLauncher.getInstance().enterByPath(
						new ToDiagnoseByPathParameterBean(this, info.getVehiclePath(),
								info.getYear(), info.getMake(), info.getModel(),
								info.getSubMod(), info.getEngine(), info.getReUseValues(),
								info.getSep(), info.getDtcCodes(), info.getDtcStatus(),
								info.getDtcDescription(), info.getDtcSys(), info.getActive(),
								info.getSep(), info.getId(),
								info.getVin(), info.getMinSaleUnitCode(), diagType));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 按单据加载信息
	 */
	@Override
	public void run() {
		// Runs on the thread started by initFromBundle; the empty message hands display over to
		// the main thread.
		info = historyStore.queryById2(id);
		handler.sendEmptyMessage(MESSAGE_GET_INFO_SUCCESSFUL);		
	}
	
	/**
	 * 重写Observer 方法
	 * 作用：进行数据更新处理
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Only record payloads are forwarded; deletions reported as Long are ignored, and the
		// handler filters by id.
		if (data instanceof VehicleHistoryRecord) {
			Message msg = Message.obtain();
			msg.obj = data;
			msg.what = MESSAGE_ON_UPDATE;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * [将当前界面监听从VehicleHistoryDao对象中移除，不再数据库记录更新时调用界面更新] <br/>
	 */
	@Override
	protected void onDestroy() {
		// The flag stops DTC loads still in flight from touching the adapter, and removing the
		// observer stops further update messages.
		destroyed = true;
		VehicleHistoryDao.getInstance().deleteObserver(this);		
		super.onDestroy();
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {               
        outState.putLong("id", id);     //记录id
        outState.putBundle("bundle", extra);		
        outState.putInt("diagType", diagType);
        super.onSaveInstanceState(outState);
    }

}
