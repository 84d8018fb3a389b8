/*
 * Shows a list of diagnostic trouble codes supplied by TroubleCodeJniInterface, with a bottom
 * button bar, a row highlight for the current selection and an optional first-run tip overlay.
 * Rows and settings reach the screen in two ways: onCreate pulls every item and flag from
 * TroubleCodeJniInterface, and sendMessage later posts messages to myHandler, which change static
 * state and call init to rebuild the title, buttons and list. The rows, selection, column weights
 * and layout mode live in static fields, so the static methods Init, Uninit, AddRow and SetItem*
 * and every instance share them. Taps on rows, icons and bar buttons are forwarded to
 * TroubleCodeJniInterface, and most are followed by LockAndSingal, while Show(true) waits in
 * LockAndWait.
 */
package com.zalrivo.mobvdt200.diagnose.ui.troublecode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.bean.DiagTypeValue;
import com.zalrivo.mobvdt200.diagnose.ui.widget.DynamicButtonBarWidget;
import com.zalrivo.mobvdt200.diagnose.utils.PdfUtil;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TroubleCodeActivity extends DiagBaseActivity implements TroubleCodeJavaInterface, DynamicButtonBarWidget.OnButtonClickListener {

    public static final String TAG = TroubleCodeActivity.class.getSimpleName();

    /**
     * Container for the bottom button bar; initButtomButton empties it and adds a newly built bar
     * widget on each rebuild.
     */
    private LinearLayout layoutBottomButtonContainer;

    /**
     * Search URL parts: initSearchURL joins a prefix, the URL-encoded query and, for the Chinese
     * locale only, the trailing suffix.
     */
    public static final String SEARCH_URL_PREFIX_GOOGLE = "https://www.google.com/#q=";
    public static final String SEARCH_URL_PREFIX_BAIDU = "http://www.baidu.com.cn/s?wd=";
    public static final String SEARCH_URL_END_FIX_BAIDU = "&cl=3";
    /**
     * Label placed in the search query between the car name and the code; which one is used
     * depends on LanguageManager.isChineseLocale().
     */
    public static final String STRING_DTC_CN = "故障码";
    public static final String STRING_DTC_NON_CN = "DTC";

    /**
     * Cached toolbar title with an update flag, so setTitle writes to the toolbar only when the
     * text has changed.
     */
    private DiagTypeValue<String> mTitle = new DiagTypeValue<>("");

    private DynamicButtonBarWidget buttonBarWidget;

    private boolean isNeedUpdateStaticList = false;

    private boolean isNeedUpdateFreeList = false;
    private int screenWidth = AppUtils.getScreenWidth();
    /**
     * Rows shared by every instance and by the static methods; onCreate refills them, AddRow
     * appends, Uninit clears, and each adapter takes its own copy.
     */
    private static ArrayList<ItemInfo> s_arrItems;

    private ListView mListView;
    /**
     * When true, rows use the single-column layout and the adapter never looks up the status or
     * description views.
     */
    private static boolean s_bOnlyCodeCol = false;
    /**
     * Index of the highlighted row, compared with each position in getView; the help, freeze and
     * search buttons act on this index.
     */
    private static int currentSelected = 0;
    /**
     * The visible flag decides whether setButtons adds the clear button at all; the enable flag
     * sets its enabled state.
     */
    private static boolean bClearDTCBtnEnable = false;
    private static boolean bClearDTCBtnVisible = false;

    /**
     * Column weights, taken from the first three entries of a width array only when it has more
     * than two; Uninit restores 17/28/55.
     */
    private static int codeTextViewWeight = 17;
    private static int statusTextViewWeight = 28;
    private static int descriptionTextViewWeight = 55;

    /**
     * First visible row, saved when scrolling stops and restored with setSelection on each
     * rebuild.
     */
    private static int firstVisibleIndex = 0;

    /**
     * Negative IDs are routed to onStaticBtnClick, while non-negative IDs come from native free
     * buttons and go back to TroubleCodeJniInterface.
     */
    public static final int BUTTON_ID_CLEAR = -101;
    public static final int BUTTON_ID_HELP = -102;
    public static final int BUTTON_ID_FREEZE = -103;
    public static final int BUTTON_ID_SEARCH_INTERNET = -104;

    /**
     * Each remaining code character is matched on its own against this pattern, so a hex digit or
     * p/u in either case passes.
     */
    public static final String regEx = "[0-9a-fA-F]|p|u|P|U";

    /**
     * Kept so setSearchBtnStatus can change the search button's enable state as the selection or
     * scroll position changes.
     */
    private BaseButtonInfo searchButton;

    /**
     * Set once the tip popup has been shown, so later list rebuilds in this instance do not
     * register another layout listener.
     */
    private boolean hasShowTips = false;

    /**
     * One list row: strContext is shown as the description, and bHelp and bFreezeFrame decide
     * whether the row's two icons are visible.
     */
    private static class ItemInfo {
        public String strCodeID;
        public String strContext;
        public String strStatus;
        public boolean bTitle = false;
        public boolean bHelp = false;
        public boolean bFreezeFrame = false;
    }

    /**
     * A null argument makes it fetch the title from native code. It flags an update when nothing
     * is cached or the new text differs: cached "A" with new "A" leaves the flag unset, new "B"
     * sets it, and a null result keeps the cache as it is.
     */
    private void getTitleJniData(String newTitle) {
        if (newTitle == null) {
            newTitle = TroubleCodeJniInterface.getTitle();
        }
        boolean isNeedUpdate = (mTitle.isNullValue()) || (newTitle != null && !mTitle.value().equals(newTitle));
        if (isNeedUpdate) {
            mTitle.setValue(newTitle);
            mTitle.needUpdate();
        }
    }
    /**
     * Clears the flag after writing, so calling updateTitle again with the same title leaves the
     * toolbar untouched.
     */
    private void setTitle() {
        if (!mTitle.isValueNeedUpdate()) {
            return;
        }
        setToolTitleTvText(mTitle.value());
        mTitle.noNeedUpdate();
    }

    public void updateTitle() {
        getTitleJniData(null);
        setTitle();
    }
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT: {
                    // Unboxes the Integer list into an int array. A null list gives an empty
                    // array, which resetColWidth ignores because it has no more than two entries,
                    // while Init still clears the rows through Uninit.
                    ArrayList<?> colWidth = (ArrayList<?>) msg.obj;
                    int newSize = (colWidth != null ? colWidth.size() : 0);
                    int[] intColWidth = new int[newSize];
                    for (int i = 0; i < intColWidth.length; ++i) {
                        intColWidth[i] = (Integer) colWidth.get(i);
                    }
                    Init(intColWidth, msg.arg1, (1 == msg.arg2) ? true : false);
                }
                break;
                case MSG_UNINIT:
                {
                    // Selection and scroll position are reset here because Uninit does not touch
                    // currentSelected, so the next list starts at the top.
                    currentSelected = 0;
                    firstVisibleIndex = 0;
                    Uninit();
                }
                break;
                case TroubleCodeJniInterface.MSG_SET_CUR_SEL_ITEM:
                    currentSelected = msg.arg1;
                    break;
                case TroubleCodeJniInterface.MSG_SET_COL_WIDTH:
                    // The new weights are applied first and then the whole screen is rebuilt
                    // through init.
                    resetColWidth((int[]) msg.obj);
                    init();
                    break;
                case TroubleCodeJniInterface.MSG_SET_CLEAR_ENABLE:
                    // Only takes effect at the next init, when setButtons decides whether to add
                    // the clear button.
                    bClearDTCBtnVisible = (msg.arg1 == 1) ? true : false;
                    break;
                case TroubleCodeJniInterface.MSG_SET_TYPE:
                    // Read only when the next adapter is created, so the layout mode changes at
                    // the next rebuild.
                    s_bOnlyCodeCol = (msg.arg1 == 1) ? true : false;
                    break;
                case MSG_MODIFY_TITLE:
                    updateTitle();
                    break;
                case MSG_ADD_BUTTON:
                    // Adds a single free button and rebuilds the bar at once without touching the
                    // list.
                    AddButton((BaseButtonInfo) msg.obj, true);
                    break;
                case MSG_ADD_ITEM:
                {
                    TroubleCodeJniInterface.ItemInfo itemInfo = (TroubleCodeJniInterface.ItemInfo) msg.obj;
                    // Only the shared row list changes here; the adapter works on a copy, so the
                    // row appears after a later MSG_SHOW or other message calls init.
                    AddRow(0, itemInfo.getName(), itemInfo.getValue(), itemInfo.getUnit(), false);
                }
                break;
                case MSG_MODIFY_ITEM:
                {
                    TroubleCodeJniInterface.ItemInfo itemInfo = (TroubleCodeJniInterface.ItemInfo) msg.obj;
                    // arg1 is a row index into s_arrItems and must be within its size, because
                    // SetItemHelp and SetItemFreezeFrame read that index directly.
                    SetItemHelp(msg.arg1, itemInfo.isHelp());
                    SetItemFreezeFrame(msg.arg1, itemInfo.isFreezeFrame());
                }
                break;
                case MSG_SHOW:
                    init();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void sendMessage(Message msg) {
        int what = msg.what;
        myHandler.sendMessage(msg);
        if (MSG_SHOW == what) {
            Show(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up here, after super.onCreate, so the first initButtomButton can add the bar; on
        // later rebuilds the same reference is emptied.
        if (layoutBottomButtonContainer == null) {
            layoutBottomButtonContainer = (LinearLayout) findViewById(R.id.layout_bottom_button_container);
        }

        // Only an array with at least three entries overrides the weights; otherwise the current
        // static values stay.
        int[] colWidth = TroubleCodeJniInterface.getColWidth();
        if (colWidth != null && 2 < colWidth.length) {
            codeTextViewWeight = colWidth[0];
            statusTextViewWeight = colWidth[1];
            descriptionTextViewWeight = colWidth[2];
        }
        // The static list is reused across instances and cleared before refilling, so a second
        // activity does not show duplicate rows.
        if (s_arrItems == null) {
            s_arrItems = new ArrayList<>();
        } else {
            s_arrItems.clear();
        }

        // Each native item maps as name to code, value to description and unit to status, together
        // with its help and freeze-frame flags.
        for (int i = 0; i < TroubleCodeJniInterface.getItemCount(); i++) {
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.strCodeID = TroubleCodeJniInterface.getItemInfo(i).getName();
            itemInfo.strContext = TroubleCodeJniInterface.getItemInfo(i).getValue();
            itemInfo.strStatus = TroubleCodeJniInterface.getItemInfo(i).getUnit();
            itemInfo.bFreezeFrame = TroubleCodeJniInterface.getItemInfo(i).isFreezeFrame();
            itemInfo.bHelp = TroubleCodeJniInterface.getItemInfo(i).isHelp();
            s_arrItems.add(itemInfo);
        }
        // Selection, layout mode and both clear-button flags are read before init so the first
        // build matches native state; both clear flags come from the same call.
        currentSelected = TroubleCodeJniInterface.getCurSelItem();
        s_bOnlyCodeCol = TroubleCodeJniInterface.isOnlyCodeColum();
        bClearDTCBtnVisible = TroubleCodeJniInterface.isClearButtonEnable();
        bClearDTCBtnEnable = TroubleCodeJniInterface.isClearButtonEnable();
        init();
        UiManager.getInstance().reset(this, this);
    }

    /**
     * Order matters: setButtons rebuilds the static buttons before initButtomButton merges them
     * into the bar. The free list cleared here is refilled from s_arrButton_Infos when that list
     * is non-null.
     */
    private void init() {
        updateTitle();
        if (freeBtnList != null && freeBtnList.size() != 0) {
            freeBtnList.clear();
        }
        setButtons();
        setTroubleCodeListView();
        initButtomButton(null, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Static buttons are rebuilt from scratch each time: search is always added, clear only when
     * the visible flag is set, and then the PDF and Esc buttons are added through the base class.
     */
    private void setButtons() {
        if (staticBtnList != null && staticBtnList.size() != 0) {
            staticBtnList.clear();
        }
        searchButton = new BaseButtonInfo();
        searchButton.setID(BUTTON_ID_SEARCH_INTERNET);
        searchButton.setCaption(getString(R.string.search));
        searchButton.setVisisble(true);
        staticBtnList.add(searchButton);
        // The search button's starting state comes from the row at firstVisibleIndex, not from
        // currentSelected.
        setSearchBtnStatus(firstVisibleIndex);

        if (bClearDTCBtnVisible) {
            BaseButtonInfo clearButton = new BaseButtonInfo();
            clearButton.setID(BUTTON_ID_CLEAR);
            clearButton.setCaption(getString(R.string.Clear_DTC));
            clearButton.setVisisble(bClearDTCBtnVisible);
            clearButton.setEnable(bClearDTCBtnEnable);
            staticBtnList.add(clearButton);
        }
        addPdfBtn();
        addEscBtn(null);
    }

    /**
     * An index outside the list makes get throw; the exception is swallowed, itemInfo stays null
     * and the button's enable state is not set. With an empty list, index 0 behaves this way.
     */
    protected void setSearchBtnStatus(int index) {
        if (null != s_arrItems) {
            ItemInfo itemInfo = null;
            try {
                itemInfo = s_arrItems.get(index);
            } catch (Exception e) {
            }
            if (null != itemInfo) {
                String currentErrCodeId = itemInfo.strCodeID;
                if (null != searchButton) {
                    searchButton.setEnable(isValidErrCode(currentErrCodeId));
                }
            }
        }
    }

    /**
     * Strips everything but letters and digits, then requires every remaining character to match
     * regEx. "P0301" passes, "B1234" fails on 'B', and "--" passes because nothing is left to
     * check after stripping.
     */
    private boolean isValidErrCode(String errCode) {
        boolean isValied = false;
        if (errCode == null || errCode.trim().equalsIgnoreCase("")) {
            return false;
        }
        String newStr = getStringOnlyDigitCharacter(errCode);
        Pattern p = Pattern.compile(regEx);
        for (int i = 0; i < newStr.length(); i++) {
            char ch = newStr.charAt(i);
            Matcher m = p.matcher(Character.toString(ch));
            boolean isFit = m.find();
            if (!isFit) {
                return isValied;
            }
        }
        return true;
    }
    /**
     * Character.isLetterOrDigit keeps non-ASCII letters and digits as well; isValidErrCode then
     * rejects them against the pattern.
     */
    private String getStringOnlyDigitCharacter(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
    /**
     * Builds a new adapter on every call from the current shared rows. It reads s_arrItems.size()
     * below, so s_arrItems must be non-null by then.
     */
    private void setTroubleCodeListView() {
        final ListView listview = (ListView) findViewById(R.id.listView);
        mListView = listview;
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) listview.getLayoutParams();
        listview.setLayoutParams(layoutParams);

        TroubleCodeAdapter adapter = this.new TroubleCodeAdapter(this, s_arrItems, s_bOnlyCodeCol);
        listview.setAdapter(adapter);

        // The tip is set up only when it has not been shown in this instance and the saved
        // preference says it was never confirmed. The listener is kept in the list's tag so the
        // one from a previous rebuild can be removed and only one stays registered.
        if (!hasShowTips && s_arrItems != null && !AppPreferences.isTroubleCodeTipShown()) {
            ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    initTipViews();
                }
            };
            ViewTreeObserver.OnGlobalLayoutListener lastListener = (ViewTreeObserver.OnGlobalLayoutListener) mListView.getTag();
            if (lastListener != null) {
                mListView.getViewTreeObserver().removeOnGlobalLayoutListener(lastListener);
            }
            mListView.setTag(onGlobalLayoutListener);
            mListView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }

        // Clamps the saved scroll position to 0 when the list has shrunk: with 3 rows and a saved
        // index of 5, the list opens at row 0.
        firstVisibleIndex = firstVisibleIndex < s_arrItems.size() ? firstVisibleIndex : 0;
        listview.setSelection(firstVisibleIndex);
        // Native code is told the selection on every rebuild, not only on a tap.
        TroubleCodeJniInterface.OnItemSelected(currentSelected);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap updates the shared selection, redraws the highlight, refreshes the search
                // button and reports the row to native code, without calling LockAndSingal.
                ListView listView = listview;
                if (listView == null) {
                    return;
                }
                BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
                if (adapter != null) {
                    currentSelected = position;
                    adapter.notifyDataSetChanged();
                    setSearchBtnStatus(position);
                    TroubleCodeJniInterface.OnItemSelected(currentSelected);
                }
            }
        });
        listview.setOnScrollListener(mScrollListener);
    }

    /**
     * Only the idle scroll state records the first visible row, so the saved position is the one
     * where the user stopped.
     */
    private ListView.OnScrollListener mScrollListener = new ListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (mListView != null) {
                    firstVisibleIndex = mListView.getFirstVisiblePosition();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * With singleAdd set, one button is appended. Otherwise the free list is replaced by the
     * native list when that list is non-null. mLeftBtnList is then rebuilt with free buttons first
     * and static ones after, and a new bar widget replaces the old one; if both lists are empty,
     * the container stays empty.
     */
    private void initButtomButton(BaseButtonInfo button, boolean singleAdd) {
        if (singleAdd) {
            if (button != null) {
                freeBtnList.add(button);
            }
        } else {
            if (TroubleCodeJniInterface.s_arrButton_Infos != null) {
                if (freeBtnList != null && !freeBtnList.isEmpty()) {
                    freeBtnList.clear();
                }
                freeBtnList.addAll(TroubleCodeJniInterface.s_arrButton_Infos);
            }
        }

        if (mLeftBtnList != null && mLeftBtnList.size() > 0) {
            mLeftBtnList.clear();
        }
        if (freeBtnList != null) {
            mLeftBtnList.addAll(freeBtnList);
        }
        if (staticBtnList != null) {
            mLeftBtnList.addAll(staticBtnList);
        }

        // On the first call the container may still be null, so it is looked up instead of
        // cleared.
        if (layoutBottomButtonContainer == null) {
            layoutBottomButtonContainer = (LinearLayout) findViewById(R.id.layout_bottom_button_container);
        } else {
            layoutBottomButtonContainer.removeAllViews();
        }
        if (mLeftBtnList != null && !mLeftBtnList.isEmpty()) {
            buttonBarWidget = new DynamicButtonBarWidget(
                    this,
                    mLeftBtnList, null);
            buttonBarWidget.setOnButtonClickListener(this);
            layoutBottomButtonContainer.addView(buttonBarWidget);
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.diag_layout_troublecode_activity;
    }

    /**
     * Clears shared rows and settings through Uninit and then applies the weights; colWidth must
     * be non-null because resetColWidth reads its length.
     */
    public static void Init(int[] colWidth, int curSel, boolean onlyCodeColum) {
        Uninit();
        resetColWidth(colWidth);
    }

    /**
     * {20, 30, 50} sets the weights to 20/30/50, while an array of two or fewer entries leaves
     * them unchanged.
     */
    private static void resetColWidth(int[] colWidth) {
        if (colWidth.length > 2) {
            codeTextViewWeight = colWidth[0];
            statusTextViewWeight = colWidth[1];
            descriptionTextViewWeight = colWidth[2];
        }
    }

    /**
     * Resets rows, layout mode, scroll position and weights; the selection index is reset
     * separately by the MSG_UNINIT case.
     */
    public static void Uninit() {
        s_bOnlyCodeCol = false;
        if (s_arrItems != null) {
            s_arrItems.clear();
        }
        firstVisibleIndex = 0;
        codeTextViewWeight = 17;
        statusTextViewWeight = 28;
        descriptionTextViewWeight = 55;
    }

    /**
     * Waits only when asked to; LockAndWait comes from the base class, and the action handlers
     * below call LockAndSingal after forwarding each action.
     */
    public static void Show(boolean udateData) {
        if (udateData) {
            LockAndWait();
        }
    }

    public void AddButton(BaseButtonInfo btnInfo, boolean isSingle) {
        initButtomButton(btnInfo, isSingle);
    }

    /**
     * Rows are always appended at the end, with help and freeze-frame off until SetItemHelp or
     * SetItemFreezeFrame changes them.
     */
    public static void AddRow(int item, String strCodeID, String strContext, String strStatus, boolean bTitle) {
        ItemInfo it = new ItemInfo();
        it.strCodeID = strCodeID;
        it.strContext = strContext;
        it.strStatus = strStatus;
        it.bTitle = bTitle;
        it.bHelp = false;
        it.bFreezeFrame = false;
        if (s_arrItems == null) {
            s_arrItems = new ArrayList<>();
        }
        s_arrItems.add(it);
    }

    /**
     * item must be a valid index into a non-null s_arrItems; the same object is written back after
     * its flag is changed.
     */
    public static void SetItemHelp(int item, boolean bHelp) {
        ItemInfo it = s_arrItems.get(item);
        it.bHelp = bHelp;
        s_arrItems.set(item, it);
    }

    public static void SetItemFreezeFrame(int item, boolean bFreezeFrame) {
        ItemInfo it = s_arrItems.get(item);
        it.bFreezeFrame = bFreezeFrame;
        s_arrItems.set(item, it);
    }


    @Override
    public void OnEscClick() {
        TroubleCodeJniInterface.OnEscClick();
        LockAndSingal();
    }

    /**
     * Back is handled the same way as the Esc button, so native code sees one exit path.
     */
    @Override
    protected void OnBack() {
        OnEscClick();
    }

    /**
     * Only reports the selection; unlike the click handlers below, it does not call LockAndSingal.
     */
    @Override
    public void OnItemSelected(int item) {
        TroubleCodeJniInterface.OnItemSelected(item);
    }

    @Override
    public void OnHelpClick(int item) {
        TroubleCodeJniInterface.OnHelpClick(item);
        LockAndSingal();
    }

    @Override
    public void OnFreezeFrameClick(int item) {
        TroubleCodeJniInterface.OnFreezeFrameClick(item);
        LockAndSingal();
    }

    @Override
    public void OnClearDtcClick() {
        TroubleCodeJniInterface.OnClearDtcClick();
        LockAndSingal();
    }

    /**
     * Out-of-range indexes, including -1 or any index into an empty list, do nothing. Otherwise
     * the query is built from the car name, the locale label and the row's code, and opened with a
     * VIEW intent.
     */
    @Override
    public void OnSearchClick(int item) {
        Logger.d(TAG, "OnSearchClick :  index=" + item + " arrItemSize=" + s_arrItems.size());
        if ((item < s_arrItems.size()) && (item >= 0)) {
            String currentMenuTitle = DiagnoseLauncher.getInstance().getDiagSwInfo().getCarNameWithCurrentLg();
            String currentErrCodeId = "";
            ItemInfo info = s_arrItems.get(item);
            if (null != info) {
                currentErrCodeId = info.strCodeID;
            }
            String searchPath = initSearchURL(currentMenuTitle, "", currentErrCodeId);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(searchPath));
            startActivity(intent);
        }
    }

    /**
     * currentCarName arrives as "", so the query is menu title, space, label, space, code, e.g.
     * "Car" becomes "Car DTC P0301". URLEncoder turns the spaces into '+'; if encoding fails, the
     * unencoded text is used.
     */
    private String initSearchURL(String currentMenuTitle, String currentCarName, String currentErrCodeId) {
        String urlPath = currentCarName;
        String titleContent = currentMenuTitle + " " + urlPath + (LanguageManager.isChineseLocale() ? STRING_DTC_CN : STRING_DTC_NON_CN) + " " + currentErrCodeId;
        Logger.d(TAG, "content : " + titleContent);
        try {
            titleContent = URLEncoder.encode(titleContent, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger.e(TAG, "url encode error titleContent=" + titleContent);
        }

        if (LanguageManager.isChineseLocale()) {
            urlPath = SEARCH_URL_PREFIX_BAIDU + titleContent + SEARCH_URL_END_FIX_BAIDU;
        } else {
            urlPath = SEARCH_URL_PREFIX_GOOGLE + titleContent;
        }
        Logger.d(TAG, "url path :" + urlPath);
        return urlPath;
    }

    /**
     * Help, freeze frame and search act on currentSelected, the last tapped row or icon.
     */
    private void onStaticBtnClick(int buttonId) {
        switch (buttonId) {
            case BUTTON_ID_CLEAR:
                OnClearDtcClick();
                break;
            case BUTTON_ID_HELP:
                OnHelpClick(currentSelected);
                break;
            case BUTTON_ID_FREEZE:
                OnFreezeFrameClick(currentSelected);
                break;
            case BUTTON_ID_SEARCH_INTERNET:
                OnSearchClick(currentSelected);
                break;
            case BUTTON_ID_ESC:
                OnEscClick();
                break;
            default:
                break;
        }
    }

    /**
     * The PDF ID is checked before the sign test, so it is handled here whatever its value. Other
     * negative IDs are static buttons, and non-negative ones go to native code, followed by
     * LockAndSingal.
     */
    @Override
    public void onLeftDynamicButtonClick(int buttonId) {
        if (buttonId == BUTTON_ID_PDF_MAKE) {
            createPdf(true);
        } else if (buttonId < 0) {
            onStaticBtnClick(buttonId);
        } else {
            TroubleCodeJniInterface.OnFreeButtonClick(buttonId);
            LockAndSingal();
        }
    }
    @Override
    public void onRightDynamicButtonClick(int buttonId) {
        if (buttonId == BUTTON_ID_PDF_MAKE) {
            createPdf(true);
        }
    }

    /**
     * The fixed weights 170/280/570 add up to 1020. The first two columns get 170/1020 ≈ 0.167 and
     * 280/1020 ≈ 0.275, each rounded to two places by formatFloat, and the last column gets 1
     * minus their sum, so the three always add up to 1.
     */
    private void createPdf(boolean isAutoSaveAndOpenFile) {
        int[] colWeights = new int[]{170, 280, 570};
        int totalWeight = 0;
        int k = 0;
        for (int weight : colWeights) {
            totalWeight += Integer.valueOf(weight);
        }
        int len = colWeights.length;
        float[] percentage = new float[len];
        float ratioSum = 0;
        for (int i = 0; i < len; i++) {
            if (i != len - 1) {
                percentage[i] = PdfUtil.formatFloat((float) Integer.valueOf(colWeights[i]) / totalWeight, 2);
                ratioSum += percentage[i];
            } else {
                percentage[i] = PdfUtil.formatFloat((1 - ratioSum), 2);
            }
        }

        ArrayList<String> strTitles = new ArrayList();
        strTitles.add("Code");
        strTitles.add("Status");
        strTitles.add("Description");
        // Flattened row by row as code, status, description, matching the order of the three
        // titles above.
        ArrayList<String> strReportContentList = new ArrayList();
        int size = s_arrItems.size();
        for (k = 0; k < size; k++) {
            ItemInfo info = s_arrItems.get(k);
            strReportContentList.add(info.strCodeID);
            strReportContentList.add(info.strStatus);
            strReportContentList.add(info.strContext);
        }

        PdfUtil.toCreatePdfActivity(mTitle.value(), strTitles, percentage, strReportContentList, isAutoSaveAndOpenFile, this);
    }

    /**
     * Works on a snapshot of the rows taken in the constructor, so later changes to s_arrItems
     * show only after a new adapter is set.
     */
    private class TroubleCodeAdapter extends BaseAdapter {

        private LayoutInflater linflater;
        private List<ItemInfo> itemInfoList;
        private boolean isOnlyCodeCol = false;
        private int textDefaultColor;
        private int descTextDefaultColor;
        private int bgDefaultColor;
        private int textHighlightColor;
        private int bgHighlightColor;

        @Override
        public int getCount() {
            return itemInfoList != null ? itemInfoList.size() : 0;
        }

        @Override
        public ItemInfo getItem(int position) {
            return itemInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Colors are resolved once here rather than on every getView call.
         */
        public TroubleCodeAdapter(Context c, ArrayList<ItemInfo> itemInfo, boolean onlyCodeColumn) {
            linflater = LayoutInflater.from(c);
            itemInfoList = new ArrayList<>();
            itemInfoList.addAll(itemInfo);
            this.isOnlyCodeCol = onlyCodeColumn;
            textDefaultColor = c.getResources().getColor(R.color.diag_common_list_item_text_color);
            descTextDefaultColor = c.getResources().getColor(R.color.diag_common_list_item_text_color_second);
            bgDefaultColor = c.getResources().getColor(R.color.diag_common_list_item_background_color);
            textHighlightColor = c.getResources().getColor(R.color.diag_common_list_item_text_highlight_color);
            bgHighlightColor = c.getResources().getColor(R.color.diag_common_list_item_background_highlight_color);
        }

        /**
         * The layout depends on the mode, and the holder is cached in the view's tag. Recycled
         * views come from this adapter with the same mode, so the cached holder always matches the
         * layout.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            TroubleCodeViewHolder holder = null;
            if (convertView == null) {
                if (!isOnlyCodeCol) {
                    convertView = linflater.inflate(R.layout.troublecode_listitem_two_line, null);
                } else {
                    convertView = linflater.inflate(R.layout.troublecode_listitem, null);
                }
                holder = new TroubleCodeViewHolder();
                holder.Code = (TextView) convertView.findViewById(R.id.tv_trouble_code);
                holder.help = (ImageView) convertView.findViewById(R.id.iv_help);
                holder.freezeFrame = (ImageView) convertView.findViewById(R.id.iv_freezeframe);
                if (!isOnlyCodeCol) {
                    holder.Status = (TextView) convertView.findViewById(R.id.tv_status);
                    holder.Description = (TextView) convertView.findViewById(R.id.tv_desc);
                }
                convertView.setTag(holder);
            } else {
                holder = (TroubleCodeViewHolder) convertView.getTag();
            }

            holder.Code.setText(itemInfoList.get(position).strCodeID);
            if (!isOnlyCodeCol) {
                if (holder.Status != null) {
                    holder.Status.setText(itemInfoList.get(position).strStatus);
                }
                if (holder.Description != null) {
                    holder.Description.setText(itemInfoList.get(position).strContext);
                }
            }

            if (itemInfoList.get(position).bHelp) {
                holder.help.setVisibility(View.VISIBLE);
            } else {
                holder.help.setVisibility(View.GONE);
            }
            if (itemInfoList.get(position).bFreezeFrame) {
                holder.freezeFrame.setVisibility(View.VISIBLE);
            } else {
                holder.freezeFrame.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind because they capture this position; a recycled
            // view would otherwise act on its old row.
            holder.help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentSelected = position;
                    notifyDataSetChanged();
                    OnHelpClick(position);
                }
            });
            if (holder.freezeFrame != null) {
                holder.freezeFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentSelected = position;
                        notifyDataSetChanged();
                        OnFreezeFrameClick(position);
                    }
                });
            }

            // The highlight is compared with the shared currentSelected, which is why the click
            // handlers call notifyDataSetChanged after changing it.
            if (position == currentSelected) {
                convertView.setBackgroundColor(bgHighlightColor);
                holder.Code.setTextColor(textHighlightColor);
                if (!isOnlyCodeCol) {
                    if (holder.Status != null) {
                        holder.Status.setTextColor(textHighlightColor);
                    }
                    if (holder.Description != null) {
                        holder.Description.setTextColor(textHighlightColor);
                    }
                }
            } else {
                convertView.setBackgroundColor(bgDefaultColor);
                holder.Code.setTextColor(textDefaultColor);
                // In the default branch the status and description views are checked for null
                // instead of the mode, which covers the single-column layout where they were never
                // looked up.
                if (holder.Status != null) {
                    holder.Status.setTextColor(AppUtils.getColorById(R.color.trouble_list_item_status_text_color));
                }
                if (holder.Description != null) {
                    holder.Description.setTextColor(descTextDefaultColor);
                }
            }

            return convertView;
        }

        private class TroubleCodeViewHolder {
            public TextView Code;
            public TextView Status;
            public TextView Description;
            public ImageView help;
            public ImageView freezeFrame;
        }
    }

    /**
     * Removes its own layout listener first so later layout passes do not show the tip again. It
     * tries child index anchorStart+1 and then anchorStart, and returns without a tip if neither
     * child exists or the row lacks either icon.
     */
    private void initTipViews() {
        ViewTreeObserver.OnGlobalLayoutListener lastListener = (ViewTreeObserver.OnGlobalLayoutListener) mListView.getTag();
        mListView.getViewTreeObserver().removeOnGlobalLayoutListener(lastListener);
        final LayoutInflater inflater = LayoutInflater.from(TroubleCodeActivity.this);
        View tipViews = inflater.inflate(R.layout.tip_diag_trouble_code, null);
        View iv1 = tipViews.findViewById(R.id.iv1);
        View view = tipViews.findViewById(R.id.view);
        View buttonDone = tipViews.findViewById(R.id.button_prompt_done);
        int[] locationHelp = new int[2];
        int[] locationFreeze = new int[2];
        int anchorStart = mListView.getFirstVisiblePosition();
        boolean isMatchView = false;
        View targetItemView = null;
        for (int index = anchorStart + 1; index >= anchorStart; index--) {
            targetItemView = mListView.getChildAt(index);
            if (targetItemView != null) {
                isMatchView = true;
                break;
            }
        }
        if (targetItemView == null) {
            return;
        }
        View helpViewTarget = targetItemView.findViewById(R.id.iv_help);
        View freezeViewTarget = targetItemView.findViewById(R.id.iv_freezeframe);
        if (helpViewTarget == null || freezeViewTarget == null) {
            return;
        }

        // The tip is shown when at least one of the two icons is visible
        if (helpViewTarget.getVisibility() == View.VISIBLE) {
            // Places the help marker at the icon's screen position by using the x and y
            // coordinates as left and top margins.
            helpViewTarget.getLocationOnScreen(locationHelp);
            ConstraintLayout.LayoutParams rlParams1 = (ConstraintLayout.LayoutParams) iv1.getLayoutParams();
            rlParams1.setMargins(locationHelp[0], locationHelp[1], 0, 0);
        } else {
            isMatchView = false;
            iv1.setVisibility(View.INVISIBLE);
            tipViews.findViewById(R.id.iv1_tip).setVisibility(View.INVISIBLE);
            tipViews.findViewById(R.id.iv1_explain).setVisibility(View.INVISIBLE);
        }

        if (freezeViewTarget.getVisibility() == View.VISIBLE) {
            // Aligns the freeze-frame marker with the icon's vertical position and insets it 8dp
            // from the right edge.
            freezeViewTarget.getLocationOnScreen(locationFreeze);
            ConstraintLayout.LayoutParams rlParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            rlParams.setMargins(0,
                    locationFreeze[1],
                    getResources().getDimensionPixelSize(R.dimen.dimen_8dp), 0);
            isMatchView = true;
        } else {
            view.setVisibility(View.INVISIBLE);
            tipViews.findViewById(R.id.view_tap).setVisibility(View.INVISIBLE);
            tipViews.findViewById(R.id.view_explain).setVisibility(View.INVISIBLE);
        }
        // No popup is created when the checks above leave isMatchView false.
        if (!isMatchView) {
            return;
        }
        // Full-screen focusable popup; turning off clipping lets it extend past the screen bounds.
        // hasShowTips is set as soon as it is shown, but the saved preference is set only when
        // Done is tapped, so a new instance shows the tip again until then.
        final PopupWindow popup = new PopupWindow(
                tipViews,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                true);
        popup.setClippingEnabled(false);
        hasShowTips = true;

        popup.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.NO_GRAVITY, 0, 0);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.setTroubleCodeTipShown(true);
                popup.dismiss();
            }
        });
    }
}
