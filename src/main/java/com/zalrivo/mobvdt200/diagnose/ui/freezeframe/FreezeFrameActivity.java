/*
 * Shows freeze-frame data as a three-column name, value and unit list that is filled from the
 * native side. onCreate pulls the column weights and every item through FreezeFrameJniInterface
 * into the static s_arrItems list. init() then sets the title, builds the list adapter and builds
 * the bottom button bar. Later native updates arrive through sendMessage, run on myHandler and
 * edit the static list or the title; MSG_SHOW rebuilds the screen, while the sending thread calls
 * LockAndWait. Esc or back reports to the native side and calls LockAndSingal.
 */
package com.zalrivo.mobvdt200.diagnose.ui.freezeframe;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.bean.DiagTypeValue;
import com.zalrivo.mobvdt200.diagnose.ui.widget.DynamicButtonBarWidget;
import com.zalrivo.mobvdt200.diagnose.utils.PdfUtil;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FreezeFrameActivity extends DiagBaseActivity implements FreezeFrameJavaInterface,
		DynamicButtonBarWidget.OnButtonClickListener {

	public static final String TAG = FreezeFrameActivity.class.getSimpleName();

	private boolean isNeedUpdateStaticList;
	private boolean isNeedUpdateFreeList;
	private Vector<BaseButtonInfo> currentFreeBtnList = new Vector<>();
	private ListView mListView;
	/**
	 * Column weights for the name, value and unit TextViews. They are static so that Init, reached
	 * from native messages, affects the adapter; Uninit restores 50/25/25.
	 */
	private static int namelength = 50;
	private static int valueLength = 25;
	private static int unitlength = 25;
	private int screenWidth;
	private DiagTypeValue<String> mTitle = new DiagTypeValue<>("");
	private LinearLayout layoutBottomButtonContainer;
	private DynamicButtonBarWidget buttonBarWidget;
	/**
	 * Row index drawn highlighted by getView; a row click updates it.
	 */
	private int currentSelected = 0;
	/**
	 * List scroll offset saved when scrolling stops and reapplied by getView.
	 */
	private int scrollX = 0;
	private int scrollY = 0;

	/**
	 * Uninit runs first, so the items are cleared on every call. Only an array of exactly three
	 * values replaces the weights, e.g. {40,30,30}; null or any other length keeps the defaults.
	 */
	public static void Init(int[] width) {
		Uninit();
		if (width != null && width.length == 3) {
			namelength = width[0];
			valueLength = width[1];
			unitlength = width[2];
		}
	}

	public static void Uninit() {
		if (s_arrItems != null)
			s_arrItems.clear();
		namelength = 50;
		valueLength = 25;
		unitlength = 25;
	}

	/**
	 * With bWait false nothing happens; only true calls LockAndWait.
	 */
	public static void Show(boolean bWait) {
		if (bWait) {
			LockAndWait();
		}
	}
	
	/**
	 * Items are appended in arrival order, so the n-th AddItem call gives the index that SetValue
	 * later uses.
	 */
	public static void AddItem(String strName, String strValue, String strUnit) {
		ItemInfo itemInfo = new ItemInfo();

		itemInfo.strName = strName;
		itemInfo.strUnit = strUnit;
		itemInfo.strValue = strValue;

		if (s_arrItems == null)
			s_arrItems = new ArrayList<ItemInfo>();
		s_arrItems.add(itemInfo);
	}

	/**
	 * nIndex must be inside the static list, or get throws. The adapter holds copies, so the
	 * change shows only once MSG_SHOW rebuilds the adapter.
	 */
	public static void SetValue(int nIndex, String strValue) {
		ItemInfo itemInfo = s_arrItems.get(nIndex);
		itemInfo.strValue = strValue;
		s_arrItems.set(nIndex, itemInfo);
	}

	private static ArrayList<ItemInfo> s_arrItems;

	/**
	 * A null argument means the title is fetched from native. The update flag is set only when no
	 * title exists yet or the text differs, so setTitle skips redrawing an unchanged title.
	 */
	private void getTitleJniData(String strJniTitle) {
		if (strJniTitle == null)
        	strJniTitle = FreezeFrameJniInterface.getTitle();
        if (mTitle.isNullValue() || (strJniTitle != null && !mTitle.value().equals(strJniTitle))) {
        	mTitle.setValue(strJniTitle);
        	mTitle.needUpdate();
        }
	}

	/**
	 * Applies a pending title once, then clears the flag.
	 */
	private void setTitle() {
		if (mTitle.isValueNeedUpdate()) {
			setToolTitleTvText(mTitle.value());
			mTitle.noNeedUpdate();
		}
	}

	/**
	 * The message is posted to myHandler so that list and view changes run on the handler's
	 * thread. For MSG_SHOW the calling thread then calls Show(true) while init rebuilds the
	 * screen.
	 */
	@Override
	public void sendMessage(Message message) {
		int what = message.what;
		myHandler.sendMessage(message);
		if (MSG_SHOW == what) {
            Show(true);
        }
	}

	/**
	 * Created without a Looper, so it handles messages on the thread that constructed the
	 * activity.
	 */
	private Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT:
				// The Integer list is copied into an int[]. Init clears the items whatever the
				// length, but it changes the weights only when exactly three values arrive.
				ArrayList<Integer> arrInts = (ArrayList<Integer>) msg.obj;
				int[] arrIntpara = new int[arrInts.size()];
				for (int i = 0; i < arrIntpara.length; i++) {
					arrIntpara[i] = arrInts.get(i);
				}
				FreezeFrameActivity.Init(arrIntpara);
				break;
			case MSG_UNINIT:
				FreezeFrameActivity.Uninit();
				break;
			case MSG_ADD_ITEM:
				FreezeFrameJniInterface.ItemInfo itemInfo = (FreezeFrameJniInterface.ItemInfo) msg.obj;
				FreezeFrameActivity.AddItem(itemInfo.getName(), itemInfo.getValue(), itemInfo.getUnit());
				break;
			case MSG_MODIFY_ITEM:
				itemInfo = (FreezeFrameJniInterface.ItemInfo) msg.obj;
				// arg1 carries the row index into s_arrItems.
				FreezeFrameActivity.SetValue(msg.arg1, itemInfo.getValue());
				break;
            case MSG_MODIFY_TITLE:
                updateTitle();
                break;
            case MSG_SHOW:
    			// Rebuilds the adapter from the current static list, which makes earlier added or
    			// modified items visible.
    			init();
            	break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resetData();
		UiManager.getInstance().reset(this, this);
	}

	private void resetData() {
        // Init already clears the list and applies the native column weights. Then every native
        // item is copied by index, with getItemCount() asked again on each loop.
        FreezeFrameActivity.Init(FreezeFrameJniInterface.getColWidth());
		if (s_arrItems == null) {
			s_arrItems = new ArrayList<ItemInfo>();
		}
		else {
			s_arrItems.clear();
		}
		for (int i = 0; i < FreezeFrameJniInterface.getItemCount(); ++i) {
			ItemInfo itemInfo = new ItemInfo();
			FreezeFrameJniInterface.ItemInfo jniItemInfo = FreezeFrameJniInterface.getItemInfo(i);
            itemInfo.strName = jniItemInfo.getName();
            itemInfo.strValue = jniItemInfo.getValue();
            itemInfo.strUnit = jniItemInfo.getUnit();
			s_arrItems.add(itemInfo);
		}
        screenWidth = AppUtils.getScreenWidth();
        init();
	}

    void init() {
    	updateTitle();
    	setListView();
		initButtomButton();
    }

    private void updateTitle() {
        getTitleJniData(null);
        setTitle();
    }

    /**
     * Each call creates a fresh adapter, which is a snapshot of s_arrItems at that moment.
     */
    private void setListView() {
	    mListView = (ListView) findViewById(R.id.freezeListview);
	    FreezeAdapter fadapter = new FreezeAdapter(s_arrItems, this);
	    mListView.setOnScrollListener(scrollListener);
	    mListView.setAdapter(fadapter);
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                int position, long id) {
	        	// Stores the clicked position and redraws, so getView moves the highlight to that
	        	// row.
	        	if (mListView != null) {
                    BaseAdapter adapter = (BaseAdapter) mListView.getAdapter();
                    if (adapter != null) {
                    	currentSelected = position;
                        adapter.notifyDataSetChanged();
                    }
                }
	        }
	    });
	}

    /**
     * Adds the Esc button, then rebuilds mLeftBtnList as the free buttons followed by the static
     * buttons. On a repeated init the container is emptied first so bars do not stack; a bar is
     * added only when some button exists.
     */
    private void initButtomButton() {
        addEscBtn(null);

        if (currentFreeBtnList != null && currentFreeBtnList.size() != 0) {
            currentFreeBtnList.clear();
        }
        // Holds freeBtnList's lock while copying, so code that locks the same list cannot change
        // it mid-copy.
        synchronized (freeBtnList) {
        	for (int i = 0; i < freeBtnList.size(); ++i) {
            	currentFreeBtnList.add(freeBtnList.get(i));
        	}
		}

        if (mLeftBtnList != null && mLeftBtnList.size() > 0) {
            mLeftBtnList.clear();
        }

        if (currentFreeBtnList != null) {
            mLeftBtnList.addAll(currentFreeBtnList);
            mLeftBtnList.addAll(staticBtnList);
        }

        if (layoutBottomButtonContainer == null) {
            layoutBottomButtonContainer = (LinearLayout) findViewById(R.id.layout_bottom_button_container);
        } else {
            layoutBottomButtonContainer.removeAllViews();
        }

        if (mLeftBtnList != null && !mLeftBtnList.isEmpty()) {
            buttonBarWidget = new DynamicButtonBarWidget(this, mLeftBtnList, null);
            buttonBarWidget.setOnButtonClickListener(this);
            layoutBottomButtonContainer.addView(buttonBarWidget);
        }
    }

    /**
     * Flattens the rows into name, value, unit triples, e.g. two items give six strings. The fixed
     * 0.5/0.25/0.25 split is used here, not the native weights.
     */
    private void createPdf(boolean bSave) {
		// column widths: name, value, unit
		float[] fColPercent = {0.5F, 0.25F, 0.25F};
		ArrayList<String> data = new ArrayList<>();
		int nItemCount = s_arrItems.size();
		for (int i = 0; i < nItemCount; ++i) {
			ItemInfo itemInfo = s_arrItems.get(i);
			data.add(itemInfo.strName);
			data.add(itemInfo.strValue);
			data.add(itemInfo.strUnit);
		}
		PdfUtil.toCreatePdfActivity(mTitle.value(), null, fColPercent, data, bSave, this);
    }

    @Override
    protected int getContentViewLayoutID() {
		return R.layout.diag_layout_freezeframe_activity;
    }

	/**
	 * Notifies native code first, then calls LockAndSingal.
	 */
	@Override
	public void OnEscClick() {
		FreezeFrameJniInterface.OnEscClick();
		LockAndSingal();
	}

    @Override
    protected void OnBack() {
        OnEscClick();
    }

    /**
     * Only BUTTON_ID_ESC has an action; other ids are ignored.
     */
    private void onStaticBtnClick(int nPos) {
        switch (nPos){
        case BUTTON_ID_ESC:
            OnEscClick();
            break;
        default:
        	break;
        }
    }

    @Override
    public void onLeftDynamicButtonClick(int id) {
        // The PDF id is checked first. Any other negative id is treated as a static button, and
        // non-negative ids do nothing.
        if (id == BUTTON_ID_PDF_MAKE) {
        	createPdf(true);
        } else if (id < 0) {
        	onStaticBtnClick(id);
        }
    }

    @Override
    public void onRightDynamicButtonClick(int id) {
    }

	private static class ItemInfo {
		public String strName;
		public String strValue;
		public String strUnit;
	}

	static class FreezeHolder {
		public TextView txName;
		public TextView txVValue;
		public TextView txUnit;
	}

	/**
	 * Copies every item into its own list when constructed, so later edits to s_arrItems do not
	 * appear until a new adapter is set.
	 */
	private class FreezeAdapter extends BaseAdapter {
		private LayoutInflater linflater;
		private List<ItemInfo> gridItemList = new ArrayList<ItemInfo>();

		private int textDefaultColor;
		private int bgDefaultColor;
		private int textHighlightColor;
		private int bgHighlightColor;

		public FreezeAdapter(ArrayList<ItemInfo> items, Context mContext) {
			super();
			linflater = LayoutInflater.from(mContext);
			int i = 0;
			while (i < items.size()) {
				ItemInfo gridItemInfo = new ItemInfo();
				gridItemInfo.strName = items.get(i).strName;
                gridItemInfo.strUnit = items.get(i).strUnit;
                gridItemInfo.strValue = items.get(i).strValue;
				gridItemList.add(gridItemInfo);

				i++;
			}

			// Colors are resolved once per adapter rather than on every row bind.
			final Resources res = mContext.getResources();
			textDefaultColor =  res.getColor(R.color.diag_common_list_item_text_color);
			bgDefaultColor = res.getColor(R.color.diag_common_list_item_background_color);
			textHighlightColor = res.getColor(R.color.diag_common_list_item_text_highlight_color);
			bgHighlightColor = res.getColor(R.color.diag_common_list_item_background_highlight_color);
		}

		@Override
		public int getCount() {
			return gridItemList != null ? gridItemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return gridItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			FreezeHolder myholder = null;

			// Weights are set only when a row is inflated; recycled views keep the weights they
			// already have.
			if (convertView == null) {
				convertView = linflater.inflate(
						R.layout.freezeframe_listitemfordynamic, null);
				myholder = new FreezeHolder();
				myholder.txName = (TextView) convertView
						.findViewById(R.id.acttest_textview02);
				myholder.txVValue = (TextView) convertView
						.findViewById(R.id.acttest_textview05);
				myholder.txUnit = (TextView) convertView
						.findViewById(R.id.acttest_textview08);

				// apply the column weights received from the native side
				ViewGroup.LayoutParams lparams = myholder.txName.getLayoutParams();
				// The cast requires a LinearLayout parent in the row layout. The int weight is
				// widened to float for the comparison, and setLayoutParams runs only when the
				// value differs.
				if (((LinearLayout.LayoutParams) lparams).weight != FreezeFrameActivity.namelength) {
					((LinearLayout.LayoutParams) lparams).weight = FreezeFrameActivity.namelength;
					myholder.txName.setLayoutParams(lparams);
				}
				lparams = myholder.txVValue.getLayoutParams();
				if (((LinearLayout.LayoutParams) lparams).weight != FreezeFrameActivity.valueLength) {
					((LinearLayout.LayoutParams) lparams).weight = FreezeFrameActivity.valueLength;
					myholder.txVValue.setLayoutParams(lparams);
				}
				lparams = myholder.txUnit.getLayoutParams();
				if (((LinearLayout.LayoutParams) lparams).weight != FreezeFrameActivity.unitlength) {
					((LinearLayout.LayoutParams) lparams).weight = FreezeFrameActivity.unitlength;
					myholder.txUnit.setLayoutParams(lparams);
				}

				convertView.setTag(myholder);
			}

			else {
				myholder = (FreezeHolder) convertView.getTag();
			}

			myholder.txName.setText(gridItemList.get(position).strName);
			myholder.txVValue.setText(gridItemList.get(position).strValue);
			myholder.txUnit.setText(gridItemList.get(position).strUnit);

			// Only the currentSelected row gets the highlight colors; all others are reset,
			// because recycled views may still carry the highlight.
			if (position == currentSelected) {
				convertView.setBackgroundColor(bgHighlightColor);
				myholder.txName.setTextColor(textHighlightColor);
				myholder.txVValue.setTextColor(textHighlightColor);
				myholder.txUnit.setTextColor(textHighlightColor);
			} else {
				convertView.setBackgroundColor(bgDefaultColor);
				myholder.txName.setTextColor(textDefaultColor);
				myholder.txVValue.setTextColor(textDefaultColor);
				myholder.txUnit.setTextColor(textDefaultColor);
			}
			// Reapplies the saved offset on every row bind.
			mListView.scrollTo(scrollX, scrollY);
			return convertView;
		}

	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Saves the offset only when scrolling has stopped, not during flings.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {		// 停止滚动
				scrollX = mListView.getScrollX();
				scrollY = mListView.getScrollY();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							 int totalItemCount) {}
	};

}
