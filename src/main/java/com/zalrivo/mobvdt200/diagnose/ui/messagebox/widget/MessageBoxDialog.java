/*
 * Builds a custom-styled Android dialog with a title, scrollable text, a horizontal or spinning
 * progress indicator and a bottom button area. Many setters store their value in a field and touch
 * the views only once they exist. init inflates the layout, finds the views and replays those
 * fields, so configuration may come before or after it. setDialogBottomBtns chooses between a
 * generated vertical stack and one or two fixed buttons, and each button it builds reports its ID
 * to the OnDialogBtnClickListener. show sizes the window from the screen, and back presses are
 * routed to the hosting MessageBoxDialogActivity.
 */
package com.zalrivo.mobvdt200.diagnose.ui.messagebox.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrivo.basewidget.progressbar.MaterialProgressBar;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.messagebox.MessageBoxDialogActivity;
import com.zalrivo.mobvdt200.diagnose.ui.widget.AutoSizeCompatTextView;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MessageBoxDialog extends Dialog {

    /**
     * init and setContentGravity read these as content alignment: 0 gives left, 1 gives center,
     * and any other value, 3 to 5 included, gives right; left and right are also vertically
     * centered.
     */
    public static final int GRAVITY_TYPE_LEFT_AND_CENTER_VERTICAL = 0;  //靠左居中
    public static final int GRAVITY_TYPE_CENTER = 1;//居中
    public static final int GRAVITY_TYPE_RIGHT_AND_CENTER_VERTICAL = 2;//居右

    public static final int GRAVITY_TYPE_TOP = 3;//居上
    public static final int GRAVITY_TYPE_BOTTOM = 4;//居下
    public static final int GRAVITY_TYPE_CENTER_HORIZONTAL = 5;//横向居中

    private TextView tvTitle;
    private TextView tvContent;
    private TextView btnLeft;
    private TextView btnRight;
    private View btViewLyt;
    private View viewDlgBgLlyt;
    private LinearLayout lytContent;

    /**
     * Cached so that init can apply text set before the layout exists; the setters keep them
     * current afterwards too.
     */
    private CharSequence csTitle;
    private CharSequence csContent;
    private CharSequence csCancelStr;
    private CharSequence csEnsureStr;

    /**
     * -1 means never set, so init keeps the layout's own visibility; once set, each holds a View
     * visibility constant, and both visibility setters read the pair to choose button backgrounds.
     */
    private int cancelVisible = -1;
    private int ensureVisible = -1;
    private ImageView imgLine = null;

    /**
     * Created and registered once by setMaxHeight, then reused so repeated show calls update its
     * height instead of adding listeners.
     */
    private OnViewGlobalLayoutListener layoutListener;
    private ProgressBar pbProgress;
    private MaterialProgressBar pbWaiting;
    private View layout_waitting_progress;

    /**
     * maxValue reaches the horizontal bar only in init; progress uses -1 for not yet set, and
     * progressTip is replayed only together with a set progress.
     */
    private int maxValue = 100;
    private int progress = -1;
    private String progressTip = null;

    private TextView tvProgressValue;

    private View layout_pb_progress;
    private LinearLayout layoutVerticalBtns;
    private View layoutStaticBtns;
    private int btViewLytVisible = View.VISIBLE;

    private String[] btCaptions;
    private OnDialogBtnClickListener btnClickListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private ListView lvMenu = null;
    private List<Map<String ,String>> keyValueInf = null;
    public final static int MSG_BOX_TYPE_INFO = 1281;                 //信息消息对话框
    public final static int MSG_BOX_TYPE_QUESSTION = 1282;        //询问型消息对话框
    public final static int MSG_BOX_TYPE_ERROR = 1283;                //错误型消息对话框
    public final static int MSG_BOX_TYPE_PROGRESS = 1284;          //进度条对话框
    public final static int MSG_BOX_TYPE_WAITING = 1285;            //等待对话框（获取数据类）
    public final static int MSG_BOX_TYPE_WARNING = 1280;
    public final static int MSG_BOX_TYPE_LIST_MENU = 1286;
    public final static int MSG_BOX_TYPE_LIST_KEY_VALUE_INF = 1287;
    public final static int MSG_BOX_TYPE_MAX_VALUE = 1288;

    public static final String KEY_NAME     = "key_name";
    public static final String KEY_VALUE     = "key_value";
    public static final String[] keysArray = new String[] {
            KEY_NAME,    KEY_VALUE
    };

    /**
     * 0 means no explicit size, so init uses the one-argument setContent and the layout's size;
     * contentColor -1 means no color override.
     */
    private float contentTextsize = 0;
    private int contentFormat = 0;//0由左，1居中， 2居右
    private int contentColor = -1;
    /**
     * Stored only when setDialogBottomBtns takes the vertical path with free buttons.
     */
    private Vector<BaseButtonInfo> staticBtnList;
    private Vector<BaseButtonInfo> freeBtnList;

    public MessageBoxDialog(Context context) {
        super(context, R.style.common_msg_dialog_style);
    }

    /**
     * Must run before any view exists for the setters: it inflates the layout, finds the views and
     * replays the cached text, style, visibility and progress values. Alignment from contentFormat
     * is applied after setContent, and the right button visibility is replayed after the left, so
     * each later step sees the earlier state.
     */
    public void init() {

        setContentView(R.layout.diag_msg_box_dialog_frame_layout);
        setCanceledOnTouchOutside(false);

        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_main_content);
        btnLeft = findViewById(R.id.btn_left);
        btnRight = findViewById(R.id.btn_right);
        imgLine = findViewById(R.id.img_line);
        tvProgressValue = findViewById(R.id.tv_progress_value);
        pbWaiting = findViewById(R.id.pb_waiting_progress);
        pbProgress = findViewById(R.id.pb_progress);
        btViewLyt = findViewById(R.id.llyt_bottom_bt);
        viewDlgBgLlyt = findViewById(R.id.llyt_dialog);
        lytContent = findViewById(R.id.rlyt_content);

        layoutStaticBtns = findViewById(R.id.layoutStaticBtns);
        layoutVerticalBtns = findViewById(R.id.layout_vertical_btns);
        layout_pb_progress = findViewById(R.id.layout_pb_progress);
        layout_waitting_progress = findViewById(R.id.layout_waitting_progress);

        if (csTitle != null && !"".equals(csTitle)) {
            setTitle(csTitle);
        } else {
            tvTitle.setVisibility(View.GONE);
            findViewById(R.id.iv_title_line).setVisibility(View.GONE);
        }

        if (csContent != null && !"".equals(csContent)) {
            if (contentTextsize == 0) {

                setContent(csContent);
            } else {
                setContent(csContent, contentTextsize);
            }
        } else {
            if (csContent == null || "".equals(csContent)) {
                tvContent.setVisibility(View.GONE);
                findViewById(R.id.scrollView).setVisibility(View.GONE);
            }
        }

        // With contentFormat still 0, a two-line message that setContent centered ends up
        // left-aligned here, because this step runs last.
        if (contentFormat == 0) {
            tvContent.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
        } else if (contentFormat == GRAVITY_TYPE_CENTER) {
            tvContent.setGravity(Gravity.CENTER);
        } else {
            tvContent.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
        }

        if (contentColor != -1) {
            setContentColor(contentColor);
        }

        if (csCancelStr != null) {
            btnLeft.setText(csCancelStr);
        }

        if (csEnsureStr != null) {
            btnRight.setText(csEnsureStr);
        }

        if (cancelVisible != -1) {
            setLeftBtnVisible(cancelVisible);
        }

        if (ensureVisible != -1) {
            setRightBtnVisible(ensureVisible);
        }

        // The plain call sets the bar; if a tip is cached the second call sets the same value
        // again along with the tip text.
        if (progress != -1) {
            setProgress(progress);
        }

        if (progressTip != null && progress != -1) {
            setProgress(progress, progressTip);
        }

        pbProgress.setMax(maxValue);
        setBtViewLytVisible(btViewLytVisible);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Writes into the custom title view rather than the platform one; before init only the value
     * is stored. A null or empty title hides both the text and its divider line.
     */
    @Override
    public void setTitle(CharSequence csTitle) {
        this.csTitle = csTitle;
        if (tvTitle != null) {
            tvTitle.setText(this.csTitle);
            tvTitle.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_title_line).setVisibility(View.VISIBLE);
            if (this.csTitle == null || "".equals(this.csTitle)) {
                findViewById(R.id.iv_title_line).setVisibility(View.GONE);
                tvTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Alignment follows the line count: the text is split on newlines, three or more pieces give
     * left, fewer give center. "a\nb" gives two pieces and is centered, "a\nb\nc" is left-aligned,
     * and "a\nb\n\n" is centered because split drops trailing empty strings. A null value is
     * stored but leaves the view unchanged; an empty one hides the text and its scroll view.
     */
    public void setContent(CharSequence csContent) {

        this.csContent = csContent;

        if (tvContent != null && this.csContent != null) {
            tvContent.setText(this.csContent);
            tvContent.setVisibility(View.VISIBLE);
            String[] contentLines = this.csContent.toString().split("\\n");
            if (contentLines != null && contentLines.length >= 3) {
                tvContent.setGravity(Gravity.LEFT);
            } else {
                tvContent.setGravity(Gravity.CENTER);
            }

            findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            if (this.csContent == null || "".equals(this.csContent)) {
                tvContent.setVisibility(View.GONE);
                findViewById(R.id.scrollView).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same visibility handling as the one-argument form, but the size is cached for init and
     * applied in scaled pixels, the unit TextView.setTextSize(float) uses, and the current
     * alignment is kept.
     */
    public void setContent(CharSequence csContent, float textSize) {

        this.csContent = csContent;
        this.contentTextsize = textSize;
        if (tvContent != null && this.csContent != null) {
            tvContent.setText(this.csContent);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setTextSize(textSize);
            findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            if (this.csContent == null || "".equals(this.csContent)) {
                tvContent.setVisibility(View.GONE);
                findViewById(R.id.scrollView).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs init first, since tvContent is used without a null check; the code is also cached so
     * init applies it again.
     */
    public void setContentGravity(int format) {
        contentFormat = format;
        tvContent.setGravity(Gravity.CENTER);
        if (format == 0) {
            tvContent.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
        } else if (format == GRAVITY_TYPE_CENTER) {
            tvContent.setGravity(Gravity.CENTER);
        } else {
            tvContent.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
        }
    }

    public void setContentColor(int color) {
        contentColor = color;
        if(tvContent != null && contentColor != -1){
            tvContent.setTextColor(contentColor);
        }
    }

    /**
     * Not cached, so a call before init has no effect and init does not replay it.
     */
    public void setWaitProgressBarVisibility(int vis) {
        if (pbWaiting != null) {
            pbWaiting.setVisibility(vis);
        }
    }

    /**
     * Shows or hides the bar's container, the bar and its value text together; like the waiting
     * bar it is not cached.
     */
    public void setHorizontalProgressBarVisibility(int vis) {

        if (layout_pb_progress != null) {
            layout_pb_progress.setVisibility(vis);
        }

        if (pbProgress != null && tvProgressValue != null) {
            pbProgress.setVisibility(vis);
            tvProgressValue.setVisibility(vis);
        }
    }

    /**
     * Caches the value for init; the bar is updated only once both it and the value text exist,
     * and the tip text is left unchanged.
     */
    public void setProgress(int value) {
        progress = value;
        if (pbProgress != null && tvProgressValue != null) {
            pbProgress.setProgress(value);
        }
    }

    public void setProgress(int value, String tip) {
        progress = value;
        progressTip = tip;
        if (pbProgress != null && tvProgressValue != null) {
            pbProgress.setProgress(value);
            tvProgressValue.setText(tip);
        }
    }

    /**
     * super is not called, so back never closes the dialog by itself. Back is forwarded to
     * OnEscClick only when the context is, or wraps, a MessageBoxDialogActivity, and ignored otherwise.
     */
    @Override
    public void onBackPressed() {
        if (getContext() != null) {
            MessageBoxDialogActivity activity = findMessageBoxActivity(getContext());
            if (activity != null) {
                activity.OnEscClick();
            }
        }
    }

    /**
     * A dialog built with a theme holds a ContextThemeWrapper around the activity, so this unwraps
     * base contexts until it meets the activity, or a context that is no wrapper, which returns
     * null. The activity check sits inside the loop because an Activity is itself a
     * ContextWrapper.
     */
    private static MessageBoxDialogActivity findMessageBoxActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof MessageBoxDialogActivity) {
                return (MessageBoxDialogActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setRightBtnText(CharSequence text) {
        csEnsureStr = text;
        if (btnRight != null) {
            btnRight.setText(csEnsureStr);
        }
    }

    public void setLeftBtnText(CharSequence text) {
        csCancelStr = text;
        if (btnLeft != null) {
            btnLeft.setText(text);
        }
    }

    /**
     * The value goes straight to setVisibility, so it must be VISIBLE, INVISIBLE or GONE.
     */
    public void setBtViewLytVisible(int visibleType) {
        btViewLytVisible = visibleType;
        if (btViewLyt != null) {
            btViewLyt.setVisibility(btViewLytVisible);
        }
    }

    /**
     * When both buttons are VISIBLE the divider shows and each button gets its own cancel or ok
     * background; any other pair hides the divider and gives both the single-button background.
     * ensureVisible is -1 until set, so calling this first with VISIBLE still picks the single
     * style until setRightBtnVisible completes the pair.
     */
    @SuppressLint("WrongConstant")
    public void setLeftBtnVisible(int visibleType) {
        cancelVisible = visibleType;

        if (btnLeft != null) {
            btnLeft.setVisibility(cancelVisible);
            if (cancelVisible == View.VISIBLE && ensureVisible == View.VISIBLE) {
                imgLine.setVisibility(View.VISIBLE);
                btnLeft.setBackgroundResource(R.drawable.basewidget_msg_box_cancel_bt_selector);
                if (btnRight != null) {
                    btnRight.setBackgroundResource(R.drawable.basewidget_msg_box_ok_bt_selector);
                }
            } else {
                imgLine.setVisibility(View.GONE);
                btnLeft.setBackgroundResource(R.drawable.basewidget_msg_box_bt_back_selector);
                if (btnRight != null) {
                    btnRight.setBackgroundResource(R.drawable.basewidget_msg_box_bt_back_selector);
                }
            }
        }

    }

    /**
     * Same pairing rule as setLeftBtnVisible; whichever of the two runs last decides the final
     * backgrounds, and init replays this one last.
     */
    @SuppressLint("WrongConstant")
    public void setRightBtnVisible(int visibleType) {
        ensureVisible = visibleType;

        if (btnRight != null) {
            btnRight.setVisibility(ensureVisible);
            if (cancelVisible == View.VISIBLE && ensureVisible == View.VISIBLE) {
                imgLine.setVisibility(View.VISIBLE);
                btnRight.setBackgroundResource(R.drawable.basewidget_msg_box_ok_bt_selector);
                if (btnLeft != null) {
                    btnLeft.setBackgroundResource(R.drawable.basewidget_msg_box_cancel_bt_selector);
                }
            } else {
                imgLine.setVisibility(View.GONE);
                btnRight.setBackgroundResource(R.drawable.basewidget_msg_box_bt_back_selector);
                if (btnLeft != null) {
                    btnLeft.setBackgroundResource(R.drawable.basewidget_msg_box_bt_back_selector);
                }

            }
        }
    }

    /**
     * The listener is not cached, so one set before init is lost; setLeftClickListen behaves the
     * same.
     */
    public void setRightClickListen(View.OnClickListener ocl) {
        if (btnRight != null) {
            btnRight.setOnClickListener(ocl);
        }
    }

    public void setLeftClickListen(View.OnClickListener ocl) {
        if(btnLeft != null){
            btnLeft.setOnClickListener(ocl);
        }
    }

    /**
     * Sizes the window on every show. With a 1080 by 1920 screen, setWidth turns 1080 into 1080 -
     * 270 = 810 pixels, and the height limit passed on is 1920 - 480 = 1440.
     */
    @Override
    public void show() {

        setWidth(AppUtils.getScreenWidth());

        setMaxHeight(AppUtils.getScreenHeight() - AppUtils.getScreenHeight() / 4);

        super.show();
    }

    /**
     * The window gets three quarters of the given width with integer division, so 1081 gives 1081
     * - 270 = 811; height wraps the content and the window is centered.
     */
    public void setWidth(int screenWidth) {

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = screenWidth - screenWidth/4;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.CENTER; // 设置重力
        dialogWindow.setAttributes(p);
    }

    /**
     * Before init the background view is null and nothing happens; the first later call registers
     * one listener, and further calls only update its height.
     */
    public void setMaxHeight(int maxHeight) {

        if (viewDlgBgLlyt != null) {
            if (layoutListener == null) {
                layoutListener = new com.zalrivo.mobvdt200.diagnose.ui.messagebox.widget.MessageBoxDialog.OnViewGlobalLayoutListener(viewDlgBgLlyt, maxHeight);
                viewDlgBgLlyt.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            } else {
                layoutListener.setMaxHeight(maxHeight);
            }
        }
    }

    /**
     * Requires init, since lytContent is used directly. No buttons hides the bar and sets a 10 dp
     * bottom padding. Any free button stacks free then static buttons and pads by one button
     * height per button plus 10 dp. Static buttons alone use the fixed row and pad by one button
     * height plus 10 dp. Two free and one static button, at 48 px each and 10 dp as 30 px, give 48
     * * 3 + 30 = 174 px.
     */
    public void setDialogBottomBtns(Vector<BaseButtonInfo> staticBtnList, Vector<BaseButtonInfo> freeBtnList) {

        if ((staticBtnList == null || staticBtnList.isEmpty()) && (freeBtnList == null || freeBtnList.isEmpty())) {

            setBtViewLytVisible(View.GONE);

            lytContent.setPadding(lytContent.getPaddingLeft(), lytContent.getPaddingTop(),
                    lytContent.getPaddingRight(), AppUtils.dpToPxRounded(10));

        } else {
            setBtViewLytVisible(View.VISIBLE);



            if (freeBtnList != null && !freeBtnList.isEmpty()) {

                // A new vector is filled so the caller's lists stay unchanged; free buttons come
                // first, so they sit above static ones.
                Vector<BaseButtonInfo> btnList = new Vector<>();
                btnList.addAll(freeBtnList);
                this.freeBtnList = freeBtnList;
                if (staticBtnList != null && !staticBtnList.isEmpty()) {
                    btnList.addAll(staticBtnList);
                    this.staticBtnList = staticBtnList;
                }

                initVerticalBtnViews(btnList);

                if (null != btViewLyt) {
                    int left = lytContent.getPaddingLeft();
                    int top = lytContent.getPaddingTop();
                    int right = lytContent.getPaddingRight();
                    int buttomBase = AppUtils.dpToPxRounded(10);
                    int buttonHeight = AppUtils.getDimensionPx(R.dimen.diag_message_dialog_btn_height);
                    lytContent.setPadding(left, top, right, (buttonHeight * btnList.size()) + buttomBase);
                }
            } else {
                if (staticBtnList != null && !staticBtnList.isEmpty()) {
                    initStaticBtnViews(staticBtnList);
                }

                if (null != btViewLyt) {
                    int left = lytContent.getPaddingLeft();
                    int top = lytContent.getPaddingTop();
                    int right = lytContent.getPaddingRight();
                    int buttomBase = AppUtils.dpToPxRounded(10);
                    int buttonHeight = AppUtils.getDimensionPx(R.dimen.diag_message_dialog_btn_height);
                    lytContent.setPadding(left, top, right, (buttonHeight * 1) + buttomBase);
                }
            }
        }
    }

    /**
     * Rebuilds the stack from scratch: old children are removed so repeated calls do not pile up,
     * and a divider goes before every button but the first, so three buttons give five children.
     */
    private void initVerticalBtnViews(Vector<BaseButtonInfo> bottomBtns) {
        if (bottomBtns != null && bottomBtns.size() > 0) {

            layoutStaticBtns.setVisibility(View.GONE);
            layoutVerticalBtns.setVisibility(View.VISIBLE);

            if (layoutVerticalBtns != null && layoutVerticalBtns.getChildCount() > 0) {
                layoutVerticalBtns.removeAllViews();
            }

            for (int i = 0; i < bottomBtns.size(); i++) {
                final AutoSizeCompatTextView bt = new AutoSizeCompatTextView(getContext());
                bt.setAutoSizeConfiguration(AppUtils.getDimensionPx(R.dimen.dynamicButtonMinTextSize),
                        AppUtils.getDimensionPx(R.dimen.dynamicButtonMaxTextSize), 1, 0);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        AppUtils.getDimensionPx(R.dimen.diag_message_dialog_btn_height));

                bt.setText(bottomBtns.get(i).getCaption());
                bt.setGravity(Gravity.CENTER);

                setButtonState(bt, bottomBtns.get(i));

                final int index = i;
                // The ID is read at click time through the captured index, and so is the listener
                // field, so setOnDialogBtnClickListener may be called after the buttons are built.
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bottomBtns != null && index < bottomBtns.size()) {
                            if (btnClickListener != null) {
                                btnClickListener.onDialogBtnClick(bottomBtns.get(index).getID());
                            }
                        }
                    }
                });

                bt.setLayoutParams(params);
                if (i != 0) {
                    addDividerLine();
                }

                if (i == bottomBtns.size() - 1) {// 多个按钮时，底部按钮单独加圆角效果
                    bt.setBackgroundResource(R.drawable.diag_messagebox_vertical_bt_selector_bottom);
                } else {
                    bt.setBackgroundResource(R.drawable.diag_messagebox_vertical_bt_selector_inside);
                }
                layoutVerticalBtns.addView(bt);
            }
        }
    }

    /**
     * Disabled items get the disabled text color; hidden items become INVISIBLE rather than GONE,
     * so they keep their row and the per-button padding still matches.
     */
    private void setButtonState(TextView button, BaseButtonInfo item){
        if (item.isEnable() != button.isEnabled()){
            button.setEnabled(item.isEnable());
        }
        button.setTextColor(item.isEnable() ? AppUtils.getColorById(R.color.color_bottom_btn_enable) : AppUtils.getColorById(R.color.color_bottom_btn_disable));
        if (item.isVisible() != (button.getVisibility() == View.VISIBLE)){
            button.setVisibility(item.isVisible() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 添加横线
     */
    private void addDividerLine() {
        View view = new View(getContext());

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPxRounded(1));

        view.setLayoutParams(lineParams);
        view.setBackgroundColor(AppUtils.getColorById(R.color.divider_line_color));
        if (layoutVerticalBtns != null) {
            layoutVerticalBtns.addView(view);
        }
    }

    /**
     * Switches from the vertical stack to the fixed row; a list of any size but 1 or 2 leaves the
     * fixed buttons as they were.
     */
    private void initStaticBtnViews(Vector<BaseButtonInfo> btnList) {
        layoutStaticBtns.setVisibility(View.VISIBLE);
        layoutVerticalBtns.setVisibility(View.GONE);
        // 静止按钮一个或者两个按钮
        if (btnList.size() == 1) {
            setRightBtn(btnList);
        } else if (btnList.size() == 2) {
            setLeftRightBtn(btnList);
        }
    }

    /**
     * A single button takes the right slot. The left one is set GONE before the right visibility,
     * so setRightBtnVisible sees the final left state and picks the single background. The view ID
     * is replaced by the info ID, which the listener reports through view.getId(), and a listener
     * is attached only when the item is enabled.
     */
    private void setRightBtn(Vector<BaseButtonInfo> btnList) {

        BaseButtonInfo info = btnList.get(0);
        btnRight.setId(info.getID());
        setRightBtnText(info.getCaption());
        setLeftBtnVisible(View.GONE);
        setRightBtnVisible(info.isVisible() ? View.VISIBLE : View.INVISIBLE);
        if (info.isEnable() != btnRight.isEnabled()) {
            btnRight.setEnabled(info.isEnable());
        }
        btnRight.setTextColor(info.isEnable() ? AppUtils.getColorById(R.color.color_bottom_btn_enable) : AppUtils.getColorById(R.color.color_bottom_btn_disable));
        if (info.isEnable()) {
            setRightClickListen(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnClickListener != null) {
                        btnClickListener.onDialogBtnClick(view.getId());
                    }
                }
            });
        }
    }

    /**
     * Index 0 goes to the right button and index 1 to the left, so [OK, Cancel] shows Cancel on
     * the left. The right button is configured last, so its visibility call decides the paired
     * backgrounds with both values known; disabled buttons get no listener.
     */
    private void setLeftRightBtn(Vector<BaseButtonInfo> btnList) {

        BaseButtonInfo infoLeft = btnList.get(1);
        if (infoLeft != null && btnLeft != null) {
            btnLeft.setId(infoLeft.getID());
            setLeftBtnText(infoLeft.getCaption());
            setLeftBtnVisible(infoLeft.isVisible() ? View.VISIBLE : View.INVISIBLE);
            if (infoLeft.isEnable() != btnLeft.isEnabled()) {
                btnLeft.setEnabled(infoLeft.isEnable());
            }
            btnLeft.setTextColor(infoLeft.isEnable() ? AppUtils.getColorById(R.color.color_bottom_btn_enable) : AppUtils.getColorById(R.color.color_bottom_btn_disable));
            if (infoLeft.isEnable()) {
                setLeftClickListen(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (btnClickListener != null) {
                            btnClickListener.onDialogBtnClick(view.getId());
                        }
                    }
                });
            }
        }

        BaseButtonInfo infoRight = btnList.get(0);
        if (infoRight != null && btnRight != null) {
            btnRight.setId(infoRight.getID());
            setRightBtnText(infoRight.getCaption());
            setRightBtnVisible(infoRight.isVisible() ? View.VISIBLE : View.INVISIBLE);
            if (infoRight.isEnable() != btnRight.isEnabled()) {
                btnRight.setEnabled(infoRight.isEnable());
            }
            btnRight.setTextColor(infoRight.isEnable() ? AppUtils.getColorById(R.color.color_bottom_btn_enable) : AppUtils.getColorById(R.color.color_bottom_btn_disable));
            if (infoRight.isEnable()) {
                setRightClickListen(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (btnClickListener != null) {
                            btnClickListener.onDialogBtnClick(view.getId());
                        }
                    }
                });
            }
        }
    }


    /**
     * Every button listener built here reads this field at click time, so it can be set or
     * replaced after the buttons exist.
     */
    public void setOnDialogBtnClickListener(OnDialogBtnClickListener l) {
        this.btnClickListener = l;
    }

    public OnDialogBtnClickListener getOnDialogBtnClickListener(){
        return btnClickListener;
    }

    public interface OnDialogBtnClickListener {
        void onDialogBtnClick(int id);
    }

    /**
     * Created by setMaxHeight for the dialog background view and kept in layoutListener; it holds
     * that view and the height limit that later setMaxHeight calls update.
     */
    public class OnViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private int maxHeight = 500;
        private View view;

        public OnViewGlobalLayoutListener(View view, int maxHeight) {
            this.view = view;
            this.maxHeight = maxHeight;
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        @Override
        public void onGlobalLayout() {
        }
    }

}
