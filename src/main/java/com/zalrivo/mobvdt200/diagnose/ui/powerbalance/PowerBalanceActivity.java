/*
 * Shows a live power-balance screen with one progress row per power channel, a line chart that
 * keeps earlier lines as history, and a bottom bar of buttons. Static methods write into the
 * shared s_powerbalanceInfo object and add Message objects to s_msgQueues. sendMessage runs
 * myHandler directly on the caller's thread to map PowerBalanceJniInterface message codes onto
 * those static methods. Show() then passes the queued messages to s_updateHandler on the main
 * looper, which rebuilds rows, chart and buttons. Queued messages wait until the first-show flag
 * is cleared and an activity has created the handler.
 */
package com.zalrivo.mobvdt200.diagnose.ui.powerbalance;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.bean.DiagTypeValue;
import com.zalrivo.mobvdt200.diagnose.ui.powerbalance.widget.PowerBalanceView1;
import com.zalrivo.mobvdt200.diagnose.ui.widget.DynamicButtonBarWidget;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PowerBalanceActivity extends DiagBaseActivity
                    implements PowerBalanceJavaInterface, DynamicButtonBarWidget.OnButtonClickListener {
    public static final String TAG = PowerBalanceActivity.class.getSimpleName();

    /**
     * Private message codes handled by updataHandler. BUTTON_ID_CLEAR_ALL also works as a message
     * code there, and that case re-runs init().
     */
    private static final int INITCHART = 101;
    private static final int SETPROGRESS = 102;
    private static final int UPDATEPROGRESS = 103;
    private static final int UPDATECAPTION = 104;
    private static final int UPDATEENABLE = 105;
    private static final int UPDATEVISIBLE = 106;
    private static final int UPDATEDYBUTTON = 107;
    private static final int UPDATECHART = 108;

    /**
     * Negative, so onLeftDynamicButtonClick sends it to onStaticBtnClick rather than to
     * OnBtnClick. The same value is posted as a message code when the first MSG_SHOW arrives.
     */
    private static final int BUTTON_ID_CLEAR_ALL = -101;
    /**
     * Compared with the history size in initChart and updateChart before each line is appended.
     */
    public static final int POWER_LINE_MAX_COUNT = 800;

    /**
     * Cached toolbar title with an update flag, so the toolbar text is written only when the title
     * changes.
     */
    private DiagTypeValue<String> mTitle = new DiagTypeValue<>("");

    private LinearLayout layoutBottomButtonContainer;

    /**
     * Next ID for a free button. It is static so that onCreate and the static AddButton share one
     * counter. onCreate and Uninit reset it to 0, so IDs run 0, 1, 2… in the order buttons are
     * added. Each ID therefore also equals the button's position in the list.
     */
    private static int btnId = 0;
    private static int clrColor = 0xFF;

    /**
     * Points to the same object as s_powerbalanceInfo. Uninit clears that object in place and
     * never replaces it.
     */
    private PowerBalanceInfo mPowerBalanceInfo;
    private static PowerBalanceInfo s_powerbalanceInfo = new PowerBalanceInfo();
    /**
     * UI updates waiting to be sent. Static setters add to it under Lock, and updateMessage drains
     * it.
     */
    private static ConcurrentLinkedQueue<Message> s_msgQueues = new ConcurrentLinkedQueue<Message>();

    /**
     * Set true when the user presses a free button or escape. Set false by onCreate, Show and
     * Uninit.
     */
    public static boolean s_bReturn = false;

    private int screenWidth;

    private LayoutInflater inflater;
    /**
     * Static main-looper handler. It is null before any onCreate and after the owning activity's
     * onDestroy. updateMessage and ModifyPower check it for null.
     */
    private static updataHandler s_updateHandler;

    /**
     * While true, a row whose power is 0 and has no text is hidden. It is cleared for the rest of
     * this instance once any row shows a positive value.
     */
    private  boolean isNumFirstShow = true;
    private LinearLayout progresses;
    private LinearLayout chart;
    /**
     * Last y-axis settings, in the order lower, high, balance, interval. initChart fills it and
     * updateChart compares against it to detect an axis change.
     */
    private double[] mYValues = new double[4];
    private DynamicButtonBarWidget buttonBarWidget;
    private boolean isNeedUpdateFreeList;
    private boolean isNeedUpdateStaticList;

    private boolean deleteHistory = false;

    /**
     * Starts at 1. It becomes 2 after initChart first receives non-null values. It goes to the
     * chart view through setIsFirst and decides whether the history is passed as well.
     */
    private int flag = 1;
    private int currentPager = 0;
    private int page_number = 5;
    private double[] nearYValues;
    /**
     * History of plotted lines, each an ArrayList of Doubles. The chart methods append to it. The
     * clear-all button empties it, and so does an axis change seen by updateChart.
     */
    private LinkedList<ArrayList<Double>> oldData = new LinkedList<ArrayList<Double>>();
    private PowerBalanceView1 pbView = null;
    /**
     * Resource ID set by initChart and reused by updateChart. It stays 0 until initChart runs.
     */
    private int pbViewBackColor = 0;
    private StringBuilder cacheSaveData;
    private boolean firstSaveData = true;
    private final long MAX_STRING_LENGTH = 200000L;
    private String saveFileName = null;
    private Button previousFrame = null;
    private Button nextFrame = null;
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.diag_layout_powerbalance_activity;
    }

    @Override
    public void onLeftDynamicButtonClick(int id) {
        if (id < 0) {
            onStaticBtnClick(id);
        } else {
            OnBtnClick(id);
        }
    }

    @Override
    public void onRightDynamicButtonClick(int id) {
        // 此界面无右侧按钮
    }

    /**
     * A button type with no members of its own, used for both the free buttons and the clear-all
     * button.
     */
    public static class PowerBalanceBtnInfo extends BaseButtonInfo {

    }

    /**
     * Shared state for the screen: axis range, x labels, buttons and progress rows. Scalar fields
     * are volatile so other threads see writes. The indexed accessors and the adders wrap list
     * access in DiagBaseActivity.Lock/Unlock.
     */
    public static class PowerBalanceInfo {

        private volatile String title = "NULL";
        private volatile float hight = 10f;
        private volatile float lower = -10f;
        private volatile float balance = 0;

        private ArrayList<String> arrXPiexX = new ArrayList<>();
        private volatile double intervalY = 0;
        private volatile int yNumber = 4;
        private Vector<BaseButtonInfo> powerBalanceBtnInfoList = new Vector<>();
        private ArrayList<ProgressInfo> progressInfoList = new ArrayList<>();

        private volatile int pages = 0;
        private volatile boolean isFirstShow = true;

        private volatile int index_addButton = 0;

        public Vector<BaseButtonInfo> getPowerBalanceBtnInfoList() {
            return powerBalanceBtnInfoList;
        }

        public void setPowerBalanceBtnInfoList(Vector<BaseButtonInfo> powerBalanceBtnInfoList) {
            this.powerBalanceBtnInfoList = powerBalanceBtnInfoList;
        }

        /**
         * Empties the three lists and the button index but leaves the scalar fields alone. Uninit
         * resets those separately.
         */
        public void init()
        {
            arrXPiexX.clear();
            powerBalanceBtnInfoList.clear();
            progressInfoList.clear();
            index_addButton = 0;
        }
        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public float getHight() {
            return hight;
        }

        public void setHight(float hight) {
            this.hight = hight;
        }

        public float getLower() {
            return lower;
        }

        public void setLower(float lower) {
            this.lower = lower;
        }

        public float getBalance() {
            return balance;
        }

        public void setBalance(float balance) {
            this.balance = balance;
        }

        /**
         * Returns the live list rather than a copy. initChart and updateChart hold Lock while
         * handing it to the chart view.
         */
        public ArrayList<String> getPiexX() {
            return arrXPiexX;
        }

        /**
         * An index at or past the end yields an empty string instead of an exception.
         */
        public String getPiexX(int index) {
            DiagBaseActivity.Lock();
            String str = "";
            if (!arrXPiexX.isEmpty() && arrXPiexX.size() > index) {
                str = arrXPiexX.get(index);
            }
            DiagBaseActivity.Unlock();
            return str;
        }

        /**
         * An index at or past the end is ignored, so this never grows the list.
         */
        public void setPiexX(int index, String piexX) {
            DiagBaseActivity.Lock();
            if (!arrXPiexX.isEmpty() && arrXPiexX.size() > index) {
                arrXPiexX.set(index, piexX);
            }
            DiagBaseActivity.Unlock();
        }

        public void addXPiexX(String piexX) {
            DiagBaseActivity.Lock();
            arrXPiexX.add(piexX);
            DiagBaseActivity.Unlock();
        }

        public double getIntervalY() {
            return intervalY;
        }

        public void setIntervalY(double intervalY) {
            this.intervalY = intervalY;
        }

        public int getyNumber() {
            return yNumber;
        }

        public void setyNumber(int yNumber) {
            this.yNumber = yNumber;
        }

        /**
         * Out of range, this returns a fresh empty button that is not stored. Writes to it are
         * lost: updateButtonCaption with index 5 on a 3-button list changes only that throwaway
         * object.
         */
        public BaseButtonInfo getPowerBalanceBtnInfo(int index) {
            DiagBaseActivity.Lock();
            BaseButtonInfo btnInfo = new PowerBalanceBtnInfo();
            if (!powerBalanceBtnInfoList.isEmpty() && index < powerBalanceBtnInfoList.size()){
                btnInfo = powerBalanceBtnInfoList.get(index);
            }
            DiagBaseActivity.Unlock();
            return btnInfo;
        }

        public int getPowerBalanceBtnCount() {
            return powerBalanceBtnInfoList.size();
        }

        /**
         * Clamps the window to the list. With 5 buttons, index 3 and count 4 give positions 3 to
         * 4, and index 7 gives nStart 4 and nEnd 5, so only the last button. With an empty list or
         * a negative count, the result is an empty Vector. Otherwise the result is a subList view
         * backed by the stored Vector, not a copy.
         */
        public List<BaseButtonInfo> getSubPowerBalanceBtnInfo(int index, int count) {
            DiagBaseActivity.Lock();
            int nTotal = powerBalanceBtnInfoList.size();
            int nStart = Math.min(index, nTotal - 1);
            int nEnd = Math.min(index + count, nTotal);
            List<BaseButtonInfo> subList = new Vector<>();
            if (nTotal > 0 && nStart <= nEnd) {
                subList = powerBalanceBtnInfoList.subList(nStart, nEnd);
            }
            DiagBaseActivity.Unlock();
            return subList;
        }

        /**
         * Only replaces an existing entry; an out-of-range index is ignored.
         */
        public void setPowerBalanceBtnInfo(int index, PowerBalanceBtnInfo btnInfo) {
            DiagBaseActivity.Lock();
            if (!powerBalanceBtnInfoList.isEmpty() && index < powerBalanceBtnInfoList.size()) {
                powerBalanceBtnInfoList.set(index, btnInfo);
            }
            DiagBaseActivity.Unlock();
        }

        public void addPowerBalanceBtnInfo(PowerBalanceBtnInfo btnInfo) {
            DiagBaseActivity.Lock();
            powerBalanceBtnInfoList.add(btnInfo);
            DiagBaseActivity.Unlock();
        }

        /**
         * Out of range, this returns a new ProgressInfo that is not stored. SetPower or
         * ModifyPower with such an index therefore changes nothing on screen.
         */
        public ProgressInfo getProgressInfo(int index) {
            DiagBaseActivity.Lock();
            ProgressInfo progressInfo = new ProgressInfo();
            if (!progressInfoList.isEmpty() && index < progressInfoList.size()) {
                progressInfo = progressInfoList.get(index);
            }
            DiagBaseActivity.Unlock();
            return progressInfo;
        }

        public int getProgressInfoCount() {
            return progressInfoList.size();
        }

        /**
         * Unlike the other setters, this also rejects negative indexes.
         */
        public void setProgressInfo(int index, ProgressInfo progressInfo) {
            DiagBaseActivity.Lock();
            if (!progressInfoList.isEmpty() && index >= 0 && index < progressInfoList.size()) {
                progressInfoList.set(index, progressInfo);
            }
            DiagBaseActivity.Unlock();
        }

        public void addProgressInfo(ProgressInfo progressInfo) {
            DiagBaseActivity.Lock();
            progressInfoList.add(progressInfo);
            DiagBaseActivity.Unlock();
        }

        public int getPages() {
            return pages;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        public boolean isFirstShow() {
            return isFirstShow;
        }

        public void setFirstShow(boolean firstShow) {
            isFirstShow = firstShow;
        }

        public int getIndex_addButton() {
            return index_addButton;
        }

        public void setIndex_addButton(int index_addButton) {
            this.index_addButton = index_addButton;
        }
    }

    /**
     * One progress row: its integer range, current value, optional display text, color and
     * visibility.
     */
    private static class ProgressInfo {

        public boolean bVisible = true;
        public String powerUnit;
        public String powerName;
        public int clrPower;
        public String strCurPower;

        public int power;
        public int lowPowerBalance;
        public int hightPowerBalance;
        public int secondPowerBalance;
        public int thirdPowerBalance;

        public int progressPower;

        public int getSecondPowerBalance() {
            // Integer division happens before Math.round, so the rounding has no effect. The
            // result is the first inner tick's offset from the low end, e.g. low 0 and high 10
            // give 10/3 = 3.
            return Math.round((hightPowerBalance - lowPowerBalance) / 3);
        }

        public int getThirdPowerBalance() {
            // The multiply comes first, then integer division. Low 0 and high 10 give 20/3 = 6,
            // and low -30 and high 60 give 180/3 = 60.
            return Math.round((hightPowerBalance - lowPowerBalance) * 2 / 3);
        }
    }

    /**
     * Applies queued updates on the main looper. Any message handled while the first-show flag is
     * set is dropped, not kept. Most cases reach the activity through the weak reference, but the
     * clear-all case calls the enclosing instance directly.
     */
    private class updataHandler extends Handler {
        WeakReference<PowerBalanceActivity> refs;
        public updataHandler(Looper looper, PowerBalanceActivity activity) {
            super(looper);
            refs = new WeakReference<PowerBalanceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // updateMessage only sends when the flag is clear, but Init can set it again before a
            // sent message is handled.
            if (!s_powerbalanceInfo.isFirstShow()) {
                switch (msg.what) {
                    case INITCHART:
                        Bundle bundle = msg.getData();
                        double[] arrvalues = bundle.getDoubleArray("data");
                        refs.get().initChart(arrvalues);
                        break;
                    case SETPROGRESS: {
                        int i = msg.getData().getInt("index");
                        int currentPower = msg.getData().getInt("currentPower");
                        int clr = msg.getData().getInt("powerColor");
                        String strCarPower = msg.getData().getString("strCarPower");
                        refs.get().setProgres(i, currentPower, clr, strCarPower);
                        break;
                    }
                    case UPDATEPROGRESS:
                        refs.get().updateProgres();
                        break;
                    case UPDATECAPTION: {
                        int index = msg.getData().getInt("index");
                        String str = msg.getData().getString("name");
                        refs.get().updateButtonCaption(index, str);
                        break;
                    }
                    case UPDATEENABLE: {
                        int index = msg.getData().getInt("index");
                        boolean enable = msg.getData().getBoolean("enable");
                        refs.get().updateButtonEnable(index, enable);
                        break;
                    }
                    case UPDATEVISIBLE: {
                        int index = msg.getData().getInt("index");
                        boolean enable = msg.getData().getBoolean("visible");
                        refs.get().updateButtonVisible(index, enable);
                        break;
                    }
                    case UPDATEDYBUTTON:
                        refs.get().initButtomButton();
                        break;
                    case UPDATECHART:
                    {
                        Bundle bun = msg.getData();
                        double[] arrValues = bun.getDoubleArray("arrValues");
                        double[] yValues = bun.getDoubleArray("yValues");
                        refs.get().updateChart(arrValues, yValues);
                        break;
                    }
                    case BUTTON_ID_CLEAR_ALL:
                        // Refreshes the title and view lookups. It does not touch the chart
                        // history, unlike the clear-all button.
                        PowerBalanceActivity.this.init();
                        break;
                }
            }
        }
    }

    @Override
    public void sendMessage(Message msg) {
        myHandler.handleMessage(msg);
        if (PowerBalanceJniInterface.MSG_SHOW == msg.what) {
            Show();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // This field keeps the instance present at creation. Uninit clears that same instance in
        // place, while the progress rows read s_powerbalanceInfo directly.
        mPowerBalanceInfo = s_powerbalanceInfo;

        // Drops any updates queued before this screen opened. Unlike Uninit, this leaves the
        // first-show flag as it was.
        s_msgQueues.clear();
        s_powerbalanceInfo.init();
        s_bReturn = false;
        btnId = 0;

        s_powerbalanceInfo.setTitle(PowerBalanceJniInterface.getTitle());
        s_powerbalanceInfo.setBalance((float)PowerBalanceJniInterface.getBalanceY());
        s_powerbalanceInfo.setLower((float)PowerBalanceJniInterface.getMinY());
        s_powerbalanceInfo.setHight((float)PowerBalanceJniInterface.getMaxY());
        // 获取X轴的刻度值
        for (int i = 0; i < PowerBalanceJniInterface.getXPiexCount(); i++) {
            s_powerbalanceInfo.addXPiexX(PowerBalanceJniInterface.GetXPiex(i));
        }
        s_powerbalanceInfo.setIntervalY(PowerBalanceJniInterface.getIntervalY());

        // 获取JNI层提供的按钮初始化信息
        for (int i = 0; i < PowerBalanceJniInterface.getButtonCount(); i++) {
            PowerBalanceBtnInfo info = new PowerBalanceBtnInfo();
            // getButton_Info is called once per property for each button.
            info.setEnable(PowerBalanceJniInterface.getButton_Info(i).isEnable());
            // btnId was just reset to 0, so these buttons get IDs 0, 1, 2… matching their
            // positions.
            info.setID(btnId++);
            info.setCaption(PowerBalanceJniInterface.getButton_Info(i).getCaption());
            info.setVisisble(PowerBalanceJniInterface.getButton_Info(i).isVisible());

            s_powerbalanceInfo.addPowerBalanceBtnInfo(info);
        }
        for (int i = 0; i < PowerBalanceJniInterface.getPowerCount(); i++) {
            // clrPower stays 0 here, so initProgress colors the bar "#0000FF" until SetPower
            // supplies a color. strCurPower stays null, so the row starts in numeric mode.
            ProgressInfo info = new ProgressInfo();
            info.bVisible = PowerBalanceJniInterface.getPowerInfo(i).isVisible();
            info.hightPowerBalance = PowerBalanceJniInterface.getPowerInfo(i).getMax();
            info.lowPowerBalance = PowerBalanceJniInterface.getPowerInfo(i).getMin();
            info.power = PowerBalanceJniInterface.getPowerInfo(i).getValueI();
            info.powerName = PowerBalanceJniInterface.getPowerInfo(i).getName();
            info.powerUnit = PowerBalanceJniInterface.getPowerInfo(i).getUnit();

            s_powerbalanceInfo.addProgressInfo(info);
        }
        screenWidth = AppUtils.getScreenWidth();

        // Replaces any earlier instance's handler. onDestroy only clears it if it still belongs to
        // the activity being destroyed.
        s_updateHandler = new updataHandler(Looper.getMainLooper(), this);
        inflater = LayoutInflater.from(this);
        initButtomButton();
        init();
        initProgress();
        initChart(PowerBalanceJniInterface.getFirstValueY());

        UiManager.getInstance().reset(this, this);
    }

    /**
     * Rebuilds the bottom bar. The list holds the free buttons first, then the static ones:
     * clear-all and whatever addEscBtn adds. freeBtnList is the same Vector held in the shared
     * info, so caption or enable changes made through that info show up here. It is called again
     * on UPDATEDYBUTTON after a button is added once the screen is showing.
     */
    private void initButtomButton()
    {
        if (staticBtnList != null && staticBtnList.size() != 0) {
            staticBtnList.clear();
        }
        PowerBalanceBtnInfo btnClearAll = new PowerBalanceBtnInfo();
        btnClearAll.setCaption(getString(R.string.clear_all));
        btnClearAll.setID(BUTTON_ID_CLEAR_ALL);
        staticBtnList.add(btnClearAll);
        addEscBtn(null);

        freeBtnList = mPowerBalanceInfo.getPowerBalanceBtnInfoList();

        // The first call finds the container, and later calls empty it so the old bar is replaced
        // rather than stacked.
        if (null == layoutBottomButtonContainer) {
            layoutBottomButtonContainer = findViewById(R.id.layout_bottom_button_container);
        }
        else {
            layoutBottomButtonContainer.removeAllViews();
        }
        if (mLeftBtnList != null) {
            if (mLeftBtnList.size() > 0) {
                mLeftBtnList.clear();
            }
        }
        else {
            mLeftBtnList = new Vector<>();
        }

        if (freeBtnList != null) {
            mLeftBtnList.addAll(freeBtnList);
        }
        if (staticBtnList != null) {
            mLeftBtnList.addAll(staticBtnList);
        }
        // No bar is added when every button is hidden, so later caption, enable or visibility
        // updates then have no widget to reach.
        if (AppUtils.hasVisibleButton(mLeftBtnList)) {
            buttonBarWidget = new DynamicButtonBarWidget(this, mLeftBtnList, null);
            buttonBarWidget.setOnButtonClickListener(this);
            layoutBottomButtonContainer.addView(buttonBarWidget);
        }
    }

    private void init() {
        updateTitle();
        if (null == chart) {
            chart = findViewById(R.id.chart);
        }
        if (null == progresses) {
            progresses = findViewById(R.id.progresses);
        }
    }

    /**
     * 获得进度条的数量（不区分是否可见）
     */
    private int countVisibleProgress(){
        int count = 0;
        for(int i = 0;i<mPowerBalanceInfo.getProgressInfoCount();i++){
            count++;
        }
        return count;
    }

    /**
     * Discards and re-inflates every row on each call, so one changed value redraws all rows. The
     * container height depends on the row count: 0 rows give a 2dp strip, 1 row gives 67dp, and
     * more rows wrap their content.
     */
    private void initProgress() {
        //动态设置
        int visibleProgressCount = countVisibleProgress();
        if(visibleProgressCount == 0){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPxRounded(2));
            progresses.setLayoutParams(params);
        } else if(visibleProgressCount == 1){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPxRounded(67));
            progresses.setLayoutParams(params);
        } else{
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progresses.setLayoutParams(params);
        }

        View view;
        if (progresses != null && progresses.getChildCount() != 0) {
            progresses.removeAllViews();
        }
        int count = s_powerbalanceInfo.getProgressInfoCount();
        for (int i = 0; i < count; i++) {
            ProgressInfo info = s_powerbalanceInfo.getProgressInfo(i);
            // The tick fields are recomputed only for ranges that start below zero. The labels
            // below add the low end to the getters, which give offsets from the low end.
            if (info.lowPowerBalance < 0) {
                info.secondPowerBalance = Math.round((info.hightPowerBalance - info.lowPowerBalance) / 3 + info.lowPowerBalance);
                info.thirdPowerBalance = Math.round((info.hightPowerBalance - info.lowPowerBalance) * 2 / 3 + info.lowPowerBalance);
            }

            view = this.inflater.inflate(R.layout.power_balance_progress, null);
            // INVISIBLE rather than GONE, so a hidden row still takes its space.
            view.findViewById(R.id.progress_layout01).setVisibility(info.bVisible ? View.VISIBLE : View.INVISIBLE);
            ((TextView)view.findViewById(R.id.progress_text01)).setText("" + info.lowPowerBalance);
            ((TextView)view.findViewById(R.id.progress_text02)).setText("" + (info.lowPowerBalance + info.getSecondPowerBalance()));
            ((TextView)view.findViewById(R.id.progress_text03)).setText("" + (info.lowPowerBalance + info.getThirdPowerBalance()));
            ((TextView)view.findViewById(R.id.progress_text04)).setText("" + info.hightPowerBalance);
            ((TextView)view.findViewById(R.id.text_name01)).setText(info.powerName);
            ProgressBar progressBar = view.findViewById(R.id.power_progress01);
            TextView value = view.findViewById(R.id.text_value01);
            TextView unit = view.findViewById(R.id.text_unit);

            progressBar.setMax(info.hightPowerBalance - info.lowPowerBalance);
            // Text mode: with text present and a negative value, the bar and tick labels are
            // hidden and the text with its unit is shown instead.
            if ((!TextUtils.isEmpty(info.strCurPower)) && info.power < 0) {
                view.findViewById(R.id.power_relative01).setVisibility(View.GONE);
                view.findViewById(R.id.rl_progress_text).setVisibility(View.GONE);
                value.setText("" + info.strCurPower);
                unit.setText("" + info.powerUnit);
            } else {
                // Row order matters within one pass. With powers 0, 5, 0 and the flag still set,
                // row 0 is hidden, row 1 clears the flag, and row 2 is shown. Row 0 shows only on
                // the next rebuild.
                if (info.power > 0 && isNumFirstShow) {
                    isNumFirstShow = false;
                }
                if (info.power == 0 && TextUtils.isEmpty(info.strCurPower) && isNumFirstShow) {
                    view.findViewById(R.id.power_relative01).setVisibility(View.GONE);
                    view.findViewById(R.id.rl_progress_text).setVisibility(View.GONE);
                    unit.setVisibility(View.GONE);
                    value.setVisibility(View.GONE);
                } else {
                    //确保数值显示
                    view.findViewById(R.id.power_relative01).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.rl_progress_text).setVisibility(View.VISIBLE);

                    unit.setVisibility(View.VISIBLE);
                    value.setVisibility(View.VISIBLE);
                }

                value.setText("" + info.power);
                unit.setText(info.powerUnit);
            }

            // Clamps the value into the bar's range. With low -20 and high 80 the max is 100. A
            // power of 30 gives 50, -40 gives 0, and 120 gives 100.
            if (info.lowPowerBalance <= info.power && info.power <= info.hightPowerBalance) {
                info.progressPower = info.power - info.lowPowerBalance;
            } else if (info.lowPowerBalance > info.power){
                info.progressPower = 0;
            } else if (info.hightPowerBalance < info.power) {
                info.progressPower = info.hightPowerBalance - info.lowPowerBalance;
            }
            // Each bar uses the color stored for its own row by SetPower. The hex text is padded
            // to six digits: 0x1234
            // becomes "#001234", 0xFF gives "#0000ff" and 0 gives "#0000FF". Eight digits, as for
            // any negative int, are read by Color.parseColor as AARRGGBB.
            String strColor = Integer.toHexString(info.clrPower);
            if ("ff".equalsIgnoreCase(strColor)) {
                strColor = "#0000" + strColor;
            }  else if ("0".equals(strColor)) {
                strColor = "#0000FF";
            } else {
                if (strColor.length() < 6) {
                    int padCount = 6 - strColor.length();
                    for (int j = 0; j < padCount; j++) {
                        strColor = "0" + strColor;
                    }
                    strColor = "#" + strColor;
                } else {
                    strColor = "#" + strColor;
                }
            }

            int strokeWidth = AppUtils.dpToPxRounded(1);
            int roundRadius = AppUtils.dpToPxRounded(5);
            // A six-digit string parses as an opaque color, so only an eight-digit value carries
            // its own alpha.
            int strokeColor = Color.parseColor(strColor);
            int fillColor = Color.parseColor(strColor);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(fillColor);
            gd.setCornerRadius(roundRadius);
            gd.setStroke(strokeWidth, strokeColor);
            // Clipped horizontally from the left, so the filled part grows with the progress
            // fraction. The stroke and fill use the same color.
            progressBar.setProgressDrawable(new ClipDrawable(gd, Gravity.CENTER_VERTICAL | Gravity.LEFT, ClipDrawable.HORIZONTAL));

            progressBar.setProgress(info.progressPower);

            progresses.addView(view);
            view.invalidate();
            progresses.invalidate();
        }
    }

    /**
     * Builds a new chart view on every call and copies the values into a list. The axis comes from
     * the shared info, and the view replaces whatever the chart container held.
     */
    private void initChart(double[] arrValues) {
        pbView = new PowerBalanceView1(this);

        /**将double型数组复制给第二个Double型数组*/
        ArrayList<Double> lineData = new ArrayList<Double>();
        if (arrValues != null) {
            for (int i = 0; i < arrValues.length; i++) {
                lineData.add(arrValues[i]);
            }
        }
        pbViewBackColor = R.color.common_white_color;
        pbView.setBackgroundResource(pbViewBackColor);

        pbView.setyHigh(mPowerBalanceInfo.getHight());
        pbView.setyLower(mPowerBalanceInfo.getLower());


        // The number of y steps is range divided by interval, truncated. High 10, low -10 and
        // interval 2.5 give 20/2.5 = 8. An interval of 0, the value Uninit sets, makes the
        // quotient infinite, and the int cast turns that into Integer.MAX_VALUE.
        int intervalCount = (int)((mPowerBalanceInfo.getHight() - mPowerBalanceInfo.getLower()) / mPowerBalanceInfo.getIntervalY());
        pbView.setYCount(mPowerBalanceInfo.getHight() - mPowerBalanceInfo.getLower(), intervalCount);
        pbView.setIsFirst(flag);
        pbView.setBalance(mPowerBalanceInfo.getBalance());
        // The first call passes only the current line. Later calls also pass the history.
        if (flag == 1) {
            pbView.setDate(lineData);
        } else if (flag == 2){
            pbView.setDate(lineData);
            pbView.setOldData(oldData);
        }

        Lock();
        Logger.log("Lock", "InitChart2");
        pbView.setdBalanceX(mPowerBalanceInfo.getPiexX());
        Unlock();
        Logger.log("Unlock", "InitChart2");
        if (arrValues != null) {
            // flag changes only after the view has been set up, so the call that first supplies
            // data still runs in first mode.
            flag = 2;
        }
        if (deleteHistory) {
            oldData.clear();
        }
        // lineData is always non-null, so this condition always holds and every call appends a line,
        // even an empty one.
        if (lineData != null || lineData.size() != 0){
            if (oldData.size() >= PowerBalanceActivity.POWER_LINE_MAX_COUNT) {

            }
            oldData.addLast(lineData);
        }
        chart.removeAllViews();
        chart.addView(pbView);
        pbView.invalidate();
        chart.invalidate();

        // Same order as the yValues array that updateChart receives, so the two can be compared
        // index by index.
        mYValues[0] = mPowerBalanceInfo.getLower();
        mYValues[1] = mPowerBalanceInfo.getHight();
        mYValues[2] = mPowerBalanceInfo.getBalance();
        mYValues[3] = mPowerBalanceInfo.getIntervalY();
    }

    /**
     * The arguments are not used. SetPower already stored the values in the row, and the full
     * rebuild reads them from there.
     */
    private void setProgres(int index, int value, int clr, String strCarPower) {
        initProgress();
    }

    private void updateProgres() {
        initProgress();
    }

    /**
     * Maps PowerBalanceJniInterface message codes onto the static setters. sendMessage calls it
     * directly, so it runs on whatever thread delivers the message.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PowerBalanceJniInterface.MSG_MODIFY_TITLE:
                    PowerBalanceActivity.this.SetTitle((String)msg.obj);
                    break;
                case PowerBalanceJniInterface.MSG_INIT:
                    // obj carries the x labels. The y range, balance and interval are read again
                    // from the interface.
                    Init((String[])msg.obj,
                            PowerBalanceJniInterface.getMinY(),
                            PowerBalanceJniInterface.getMaxY(),
                            PowerBalanceJniInterface.getBalanceY(),
                            PowerBalanceJniInterface.getIntervalY());

                    break;
                case PowerBalanceJniInterface.MSG_UNINIT:
                    Uninit();
                    break;
                case PowerBalanceJniInterface.MSG_ADD_BUTTON:
                    DiagUtils.Button_Info btn = (DiagUtils.Button_Info)msg.obj;
                    AddButton(btn.getCaption());
                    break;
                case PowerBalanceJniInterface.MSG_SHOW:
                    // The clear-all message is posted before the flag is cleared. It is handled
                    // later on the main looper, after the flag is false, so it is not dropped.
                    if (s_powerbalanceInfo.isFirstShow()) {
                        if (null != s_updateHandler) {
                            s_updateHandler.sendEmptyMessage(BUTTON_ID_CLEAR_ALL);
                        }
                        s_powerbalanceInfo.setFirstShow(false);
                    }
                    break;
                case PowerBalanceJniInterface.MSG_ADD_POWER:
                    PowerBalanceJniInterface.PowerInfo addedPower = (PowerBalanceJniInterface.PowerInfo)msg.obj;
                    AddPower(addedPower.getMin(), addedPower.getMax(), addedPower.getName(), addedPower.getUnit());
                    break;
                case PowerBalanceJniInterface.MSG_CHANGE_POWER:
                    PowerBalanceJniInterface.PowerInfo changedPower = (PowerBalanceJniInterface.PowerInfo)msg.obj;
                    // arg1 is the row index and obj carries the new value, color, visibility and
                    // text.
                    SetPower(msg.arg1, changedPower.getValueI(), changedPower.getColor(), changedPower.isVisible(),
                            changedPower.getnStrCurPower());
                    break;
                case PowerBalanceJniInterface.MSG_MODIFY_BUTTON_CAPTION: {
                    SetButtonCaption(msg.arg1, (String) msg.obj);
                    break;
                }
                case PowerBalanceJniInterface.MSG_MODIFY_BUTTON_ENABLE:
                    // arg2 equal to 1 means true. Any other value means false.
                    SetButtonEnable(msg.arg1, 1 == msg.arg2);
                    break;
                case PowerBalanceJniInterface.MSG_MODIFY_BUTTON_VISIVLE:
                    SetButtonVisible(msg.arg1, 1 == msg.arg2);
                    break;
                case PowerBalanceJniInterface.MSG_UPDATE_VALUE: {
                    Bundle bundle = msg.getData();
                    UpdateYValues(bundle.getDoubleArray("arrValues"), bundle.getDoubleArray("yValues"));
                    break;
                }
            }
        }
    };
    private boolean saveStart = false;
    private boolean saveSuccess = false;

    /**
     * With null, the title is read from PowerBalanceJniInterface.getTitle(). updateTitle always
     * passes null, so it uses that value and not the one stored by SetTitle. The flag is set only
     * when the cache is empty or the text differs.
     */
    private void getTitleJniData(String title) {
        if (null == title) {
            title = PowerBalanceJniInterface.getTitle();
        }
        if (mTitle.isNullValue() || (title != null && !(mTitle.value().equals(title)))) {
            mTitle.setValue(title);
            mTitle.needUpdate();
        }
    }


    /**
     * Writes the toolbar only when the title was flagged, then clears the flag so repeat calls do
     * nothing.
     */
    private void setTitle() {
        if (mTitle.isValueNeedUpdate()) {
            setToolTitleTvText(mTitle.value());
            mTitle.noNeedUpdate();
        }
    }
    public void updateTitle() {
        getTitleJniData(null);
        setTitle();
    }

    /**
     * Clears the return flag and the first-show flag before draining the queue. Otherwise
     * updateMessage would leave the queue untouched.
     */
    public void Show() {
        DiagUtils.onActivityShowStart();

        s_bReturn = false;
        s_powerbalanceInfo.setFirstShow(false);
        if (saveStart){}
        updateMessage();

        DiagUtils.onActivityShowEnd(this);
    }
    /**
     * Sends the queued UI updates to the main-thread handler, but only after the first show has
     * ended and the handler exists. Until then the messages stay queued. Each queued message is
     * sent once and then removed.
     */
    private static void updateMessage() {
        if (!s_powerbalanceInfo.isFirstShow() && null != s_updateHandler) {
            Iterator it = s_msgQueues.iterator();
            Message msg = null;
            if (null != it) {
                while (it.hasNext()) {
                    msg = (Message) it.next();

                    if (null != msg) {
                        s_updateHandler.sendMessage(msg);
                    }

                    // The queue's iterator is weakly consistent, so removing the current message
                    // does not break the loop. A message added during the drain may go out in the
                    // same pass.
                    Lock();
                    s_msgQueues.remove(msg);
                    Unlock();
                }
            }
        }
    }
    /**
     * Starts from a full Uninit and then sets the axis and x labels. The first-show flag stays
     * set, so updates queued after this wait for the next Show.
     */
    public static void Init(String[] xValues, double YMin, double YMax, double YBalance, double YInterval) {
        Uninit();
        s_powerbalanceInfo.setHight((float)YMax);
        s_powerbalanceInfo.setLower((float)YMin);
        s_powerbalanceInfo.setBalance((float)YBalance);

        s_powerbalanceInfo.setFirstShow(true);
        s_powerbalanceInfo.setIntervalY(YInterval);

        for (int i = 0; i < xValues.length; i++) {
            s_powerbalanceInfo.addXPiexX(xValues[i]);
        }
        Log.d("Unlock", "Init");
    }
    /**
     * Clears the static info object in place and restores its defaults, so references taken
     * earlier see the same state.
     */
    public static void Uninit() {
        Lock();
        Log.d("Lock", "Uninit");
        // Updates queued for the previous layout are discarded and never reach the screen.
        s_msgQueues.clear();
        s_powerbalanceInfo.init();
        s_powerbalanceInfo.setTitle("NULL");
        s_powerbalanceInfo.setHight(10f);
        s_powerbalanceInfo.setLower(-10f);
        s_powerbalanceInfo.setBalance(0);
        s_powerbalanceInfo.setIntervalY(0);
        s_powerbalanceInfo.setyNumber(4);
        s_powerbalanceInfo.setPages(0);
        s_powerbalanceInfo.setFirstShow(true);
        s_bReturn = false;
        btnId = 0;
        Unlock();
        Log.d("Unlock", "Uninit");
    }

    /**
     * The value starts at min, so the bar begins empty. With min -10 and max 50 the stored ticks
     * are 60/3 - 10 = 10 and 120/3 - 10 = 30. No message is queued, so the row appears at the next
     * rebuild.
     */
    public static void AddPower(int min, int max, String name, String unit) {
        ProgressInfo info = new ProgressInfo();
        info.lowPowerBalance = min;
        info.hightPowerBalance = max;
        info.powerName = name;
        info.powerUnit = unit;
        info.power = min;
        info.secondPowerBalance = Math.round((max - min) / 3 + min);
        info.thirdPowerBalance = Math.round((max - min) * 2 / 3 + min);
        s_powerbalanceInfo.addProgressInfo(info);
    }
    /**
     * Resets the value to the new min. An index out of range writes into a throwaway row. The
     * redraw is queued only when a handler exists; otherwise only the fields change.
     */
    public static void ModifyPower(int index, boolean visiable, String name, String unit, int min, int max) {
        ProgressInfo info = s_powerbalanceInfo.getProgressInfo(index);
        info.bVisible = visiable;
        info.powerName = name;
        info.powerUnit = unit;
        info.lowPowerBalance = min;
        info.power = min;
        info.hightPowerBalance = max;
        info.secondPowerBalance = Math.round((max - min) / 3 + min);
        info.thirdPowerBalance = Math.round((max - min) * 2 / 3 + min);

        if (null != s_updateHandler) {
            Message msg = new Message();
            Lock();
            msg.what = UPDATEPROGRESS;
            Logger.log("Lock", "ModifyPower2");
            s_msgQueues.add(msg);
            Unlock();
            Logger.log("Unlock", "ModifyPower2");
        }
    }
    /**
     * Queues INITCHART, which rebuilds the chart using the axis stored in the shared info. The
     * two-array overload below carries its own axis values.
     */
    public static void UpdateYValues(double[] arrValues) {
        Message msg = new Message();
        Bundle bun = new Bundle();
        bun.putDoubleArray("data", arrValues);
        msg.setData(bun);
        msg.what = INITCHART;

        Lock();
        s_msgQueues.add(msg);
        Unlock();
    }
    /**
     * The row fields and the queue entry change under one lock, so a drain never sees the message
     * without the new values. The message's bundle contents are not what the redraw reads; it
     * rebuilds from the stored row.
     */
    public static void SetPower(int index, int value, int clr, boolean visible, String strCarPower) {
        Message msg = new Message();
        Bundle bun = new Bundle();
        bun.putInt("index", index);
        bun.putInt("currentPower", value);
        bun.putString("strCarPower", strCarPower);
        bun.putInt("powerColor", clr);
        bun.putBoolean("isVisible", visible);
        clrColor = clr;
        msg.setData(bun);
        msg.what = SETPROGRESS;
        Lock();
        ProgressInfo info = s_powerbalanceInfo.getProgressInfo(index);
        info.power = value;
        info.strCurPower = strCarPower;
        info.clrPower = clr;
        info.bVisible = visible;
        s_msgQueues.add(msg);
        Unlock();
    }

    /**
     * Stores the title, then refreshes the toolbar through updateTitle.
     */
    public void SetTitle(String title) {
        s_powerbalanceInfo.setTitle(title);
        updateTitle();
    }
    /**
     * Before the first show, the button is only added to the list, because onCreate's bar build
     * picks it up. After that, UPDATEDYBUTTON is queued so the bar is rebuilt with it. Both paths
     * take the next btnId.
     */
    public static void AddButton(String caption) {
        if (s_powerbalanceInfo.isFirstShow()) {
            PowerBalanceBtnInfo info = new PowerBalanceBtnInfo();
            info.setCaption(caption);
            info.setVisisble(true);
            info.setEnable(true);
            info.setID(btnId);
            s_powerbalanceInfo.addPowerBalanceBtnInfo(info);
            btnId++;
        } else {
            PowerBalanceBtnInfo info = new PowerBalanceBtnInfo();
            info.setCaption(caption);
            info.setVisisble(true);
            info.setEnable(true);
            info.setID(btnId);
            s_powerbalanceInfo.addPowerBalanceBtnInfo(info);
            btnId++;
            Message msg = new Message();
            msg.what = UPDATEDYBUTTON;

            Lock();
            Logger.log("Lock", "AddButton2");
            s_msgQueues.add(msg);
            Unlock();
            Logger.log("Unlock", "AddButton2");
        }
    }
    /**
     * Queues only for a valid index and a changed caption. The stored caption changes only when
     * the message is handled, so two identical calls before a Show both queue.
     */
    public static void SetButtonCaption(int index, String name) {
        Lock();
        if (index > -1 && index < s_powerbalanceInfo.getPowerBalanceBtnCount()
                && !s_powerbalanceInfo.getPowerBalanceBtnInfoList().get(index).getCaption().equals(name)) {
            Message msg = new Message();

            Bundle bun = new Bundle();
            bun.putInt("index", index);
            bun.putString("name", name);
            msg.setData(bun);
            msg.what = UPDATECAPTION;
            s_msgQueues.add(msg);
        }
        Unlock();
    }
    /**
     * No index check here. An out-of-range index reaches updateButtonEnable and lands on a
     * throwaway button.
     */
    public static void SetButtonEnable(int index, boolean enable) {
        Message msg = new Message();

        Bundle bun = new Bundle();
        bun.putInt("index", index);
        bun.putBoolean("enable", enable);
        msg.setData(bun);
        msg.what = UPDATEENABLE;
        Lock();
        Logger.log("Lock", "SetButtonEnable");
        s_msgQueues.add(msg);
        Unlock();
        Logger.log("Unlock", "SetButtonEnable");
    }
    public static void SetButtonVisible(int index, boolean visible) {
        Message msg = new Message();

        Bundle bun = new Bundle();
        bun.putInt("index", index);
        bun.putBoolean("visible", visible);
        msg.setData(bun);
        msg.what = UPDATEVISIBLE;
        Lock();
        Logger.log("Lock", "SetButtonVisible");
        s_msgQueues.add(msg);
        Unlock();
        Logger.log("Unlock", "SetButtonVisible");
    }
    /**
     * yValues must follow the order lower, high, balance, interval that updateChart indexes.
     */
    public static void UpdateYValues(double[] arrValues,double[] yValues){
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putDoubleArray("arrValues",arrValues);
        bundle.putDoubleArray("yValues",yValues);
        msg.setData(bundle);
        msg.what = UPDATECHART;

        Lock();
        s_msgQueues.add(msg);
        Unlock();
    };

    /**
     * Reuses the existing chart view. Any difference in the first yValues.length axis values
     * clears the history before the new line is appended. For example, an interval going from 2 to
     * 5 leaves the history holding one line. yValues needs at least 4 entries and at most 4 can be
     * compared against mYValues.
     */
    public void updateChart(double[] arrValues, double[] yValues) {
        boolean update = false;

        for (int i = 0; i < yValues.length; i++) {
            if (mYValues[i] != yValues[i]) {
                mYValues[i] = yValues[i];
                update = true;
            }
        }

        if (pbView == null){
            pbView = new PowerBalanceView1(this);
        }

        /**将double型数组复制给第二个Double型数组*/
        ArrayList<Double> lineData = new ArrayList<Double>();
        if (arrValues != null) {
            for (int i = 0; i < arrValues.length; i++) {
                lineData.add(arrValues[i]);
            }
        }

        pbView.setBackgroundResource(pbViewBackColor);
        pbView.setyHigh((float) yValues[1]);
        pbView.setyLower((float) yValues[0]);
        // Same step count as in initChart, but taken from the message's values rather than from
        // the shared info.
        int intervalCount = (int) ((yValues[1] - yValues[0]) / yValues[3]);
        pbView.setYCount((float) yValues[1] - (float) yValues[0], intervalCount);
        pbView.setIsFirst(flag);
        pbView.setBalance((float) yValues[2]);
        pbView.setDate(lineData);
        pbView.setOldData(oldData);

        if (flag == 1) {
            pbView.setDate(lineData);
        } else if (flag == 2) {
            pbView.setDate(lineData);
            pbView.setOldData(oldData);
        }


        Lock();
        Logger.log("Lock", "InitChart2");
        pbView.setdBalanceX(mPowerBalanceInfo.getPiexX());
        Unlock();
        Logger.log("Unlock", "InitChart2");
        if (deleteHistory) {
            oldData.clear();
        }

        if (update) {
            oldData.clear();
        }
        if (lineData != null || lineData.size() != 0) {
            if (oldData.size() >= PowerBalanceActivity.POWER_LINE_MAX_COUNT) {

            }
            oldData.addLast(lineData);
        }

        chart.removeAllViews();
        chart.addView(pbView);
        pbView.invalidate();
        chart.invalidate();
    }

    public void updateButtonCaption(int index, String name) {
        // Free buttons sit first in mLeftBtnList, so their index is passed to the widget
        // unchanged. The caption is also set on the shared info, which holds the same objects as
        // freeBtnList.
        if(freeBtnList.size() > 0) {
            mPowerBalanceInfo.getPowerBalanceBtnInfo(index).setCaption(name);
            if (buttonBarWidget != null){
                buttonBarWidget.updateDynamicButton(index, name, null, null);
            }
        }

    }

    public void updateButtonEnable(int index, boolean enable) {
        // Applied only when free buttons exist. An index out of range changes a throwaway object.
        if(freeBtnList.size() > 0) {
            mPowerBalanceInfo.getPowerBalanceBtnInfo(index).setEnable(enable);
            if (buttonBarWidget != null){
                buttonBarWidget.updateDynamicButton(index, null, enable, null);
            }
        }
    }

    public void updateButtonVisible(int index, boolean visible) {
        // Updates both the stored button and the widget, so a later bar rebuild keeps the new
        // visibility.
        if(freeBtnList.size() > 0) {
            mPowerBalanceInfo.getPowerBalanceBtnInfo(index).setVisisble(visible);
            if (buttonBarWidget != null){
                buttonBarWidget.updateDynamicButton(index, null, null, visible);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // An older instance destroyed after a newer one was created leaves the newer instance's
        // handler in place.
        if (null != s_updateHandler && s_updateHandler.refs.get() == this) {
            s_updateHandler.removeCallbacksAndMessages(null);
            s_updateHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }


	@Override
	public void OnEscClick() {
        PowerBalanceJniInterface.OnEscClick();
		s_bReturn = true;
	}
	
	@Override
	public void OnBtnClick(int index) {
        PowerBalanceJniInterface.OnBtnClick(index);
		s_bReturn = true;
	}

    @Override
    protected void OnBack() {
        OnEscClick();
    }

    /**
     * Clear-all only empties the history list and triggers no redraw. The next initChart or
     * updateChart call draws from the emptied history.
     */
    private void onStaticBtnClick(int id) {
        if (id == BUTTON_ID_CLEAR_ALL) {
            if (!deleteHistory) {
                if (oldData != null && oldData.size() != 0) {
                    oldData.clear();
                }
            }
        } else if (id == BUTTON_ID_ESC) {
            OnEscClick();
        }
    }
}
