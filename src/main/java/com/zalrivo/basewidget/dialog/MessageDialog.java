/*
 * A custom dialog with a title, a scrollable message, a progress spinner and up to two buttons in
 * a bottom row. The caller constructs it, calls build() to inflate the layout and look up the
 * views, then uses the setters. Most setters store their value in a field and update the view only
 * once it exists, so values given before build() are replayed by build(). The two
 * button-visibility setters read each other's stored value to pick backgrounds and the divider,
 * and either one can force the button row visible.
 */
package com.zalrivo.basewidget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrivo.basewidget.R;
import com.zalrivo.basewidget.progressbar.MaterialProgressBar;

import java.util.List;
import java.util.Map;

/**
 * MessageDialog
 */
public class MessageDialog extends Dialog {

    /**
     * Stored text and state let build() replay values set before it ran.
     */
    private CharSequence titleText;
    private CharSequence messageText;
    private CharSequence rightButtonText;
    private CharSequence leftButtonText;
    private TextView titleView;
    private TextView messageView;
    private TextView leftButton;
    private TextView rightButton;
    private MaterialProgressBar progressBar;
    private View contentLayout;
    private View dialogLayout;
    private View bottomLayout;
    private View waitingLayout;
    private Context context;
    /**
     * -1 means not set: build() then leaves the button as the layout defines it. The other
     * button's visibility setter also reads this value to choose backgrounds.
     */
    private int leftButtonVisibility = -1;
    private int rightButtonVisibility = -1;
    private ImageView dividerLine = null;
    private int progressMax = 100;
    private String extraText = null;
    /**
     * Starts as GONE, so build() hides the button row unless something made it visible.
     */
    private int bottomLayoutVisibility = View.GONE;
    private ListView listView = null;
    private List<Map<String, String>> listItems = null;
    /**
     * 0 keeps the layout's text size; any other value makes build() use setMessageWithTextSize.
     */
    private float textSize = 0f;
    private int gravity = 0;
    /**
     * -1 means no colour was chosen, and the view is then left alone.
     */
    private int textColor = -1;

    public MessageDialog(Context context) {
        super(context, R.style.common_custom_dialog_style);
    }

    /**
     * This must run before the view setters have any visible effect. Listeners, and the title,
     * message and progress visibility setters, are not stored, so calls made to them before
     * build() are lost.
     */
    public void build() {
        setContentView(R.layout.basewidget_dialog_layout);
        // Outside touches do not cancel by default; the DialogFactory helpers override this after
        // build().
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_main_content);
        leftButton = (TextView) findViewById(R.id.btn_left);
        rightButton = (TextView) findViewById(R.id.btn_right);
        dividerLine = (ImageView) findViewById(R.id.img_line);

        progressBar = (MaterialProgressBar) findViewById(R.id.pb_waiting_progress_bar);
        bottomLayout = findViewById(R.id.llyt_bottom_bt);

        dialogLayout = findViewById(R.id.llyt_dialog);
        contentLayout = findViewById(R.id.rlyt_content);
        waitingLayout = findViewById(R.id.layout_waitting_progress);

        if (titleText != null && !"".equals(titleText)) {
            setTitle(titleText);
        } else {
            titleView.setVisibility(View.GONE);
            findViewById(R.id.iv_title_line).setVisibility(View.GONE);
        }

        // A null or empty message hides both the text view and its scroll view.
        if (messageText != null && !"".equals(messageText)) {
            if (textSize == 0f) {
                setMessage(messageText);
            } else {
                setMessageWithTextSize(messageText, textSize);
            }
        } else if (messageText == null || "".equals(messageText)) {
            messageView.setVisibility(View.GONE);
            findViewById(R.id.scrollView).setVisibility(View.GONE);
        }

        // This runs after the message is set, so the stored gravity replaces the gravity that
        // setMessage chose from the line count.
        if (gravity == 0) {
            messageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (gravity == 1) {
            messageView.setGravity(Gravity.CENTER);
        } else {
            messageView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        if (textColor != -1) {
            setMessageColor(textColor);
        }

        if (leftButtonText != null) {
            leftButton.setText(leftButtonText);
        }

        if (rightButtonText != null) {
            rightButton.setText(rightButtonText);
        }

        if (leftButtonVisibility != -1) {
            setLeftButtonVisibility(leftButtonVisibility);
        }

        if (rightButtonVisibility != -1) {
            setRightButtonVisibility(rightButtonVisibility);
        }

        // Applied last so the stored value holds, unless a later button visibility call forces the
        // row visible.
        setBottomLayoutVisibility(bottomLayoutVisibility);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置标题文本
     */
    @Override
    public void setTitle(CharSequence title) {
        // Stored first so that a title given before build() is shown by build(). A null or empty
        // title hides the title and its line.
        titleText = title;
        if (titleView != null) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            if (titleText == null || "".equals(titleText)) {
                findViewById(R.id.iv_title_line).setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 设置标题可见性
     */
    @SuppressLint("WrongConstant")
    public void setTitleVisibility(int visibility) {

        if (titleView != null) {
            titleView.setVisibility(visibility);
        }
    }

    /**
     * 设置内容可见性
     */
    @SuppressLint("WrongConstant")
    public void setMessageVisibility(int visibility) {

        if (messageView != null) {
            messageView.setVisibility(visibility);
        }
    }

    public void showLoading() {

        setTitleVisibility(View.GONE);
        setMessageVisibility(View.GONE);
        setProgressVisibility(View.VISIBLE);
    }

    /**
     * 设置提示
     */
    public void setMessage(CharSequence message) {
        messageText = message;
        // A null message is stored but leaves the views unchanged.
        if (messageView != null && messageText != null) {
            messageView.setText(messageText);
            messageView.setVisibility(View.VISIBLE);

            // Three or more lines are left-aligned and fewer are centred: "a\nb\nc" gives 3 parts
            // and LEFT, and "a\nb" gives 2 and CENTER. split drops trailing empty parts, so
            // "a\nb\n\n" also counts 2.
            String[] data = messageText.toString().split("\\n");
            if (data != null && data.length >= 3) {
                messageView.setGravity(Gravity.LEFT);
            } else {
                messageView.setGravity(Gravity.CENTER);
            }

            findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            // Only an empty string reaches this check, since null was excluded above; it hides the
            // views just made visible.
            if (messageText == null || "".equals(messageText)) {
                messageView.setVisibility(View.GONE);
                findViewById(R.id.scrollView).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置提示和文字大小
     */
    public void setMessageWithTextSize(CharSequence message, float size) {
        messageText = message;
        textSize = size;
        // Unlike setMessage, this keeps the current gravity. TextView.setTextSize reads the size
        // as sp.
        if (messageView != null && messageText != null) {
            messageView.setText(messageText);
            messageView.setVisibility(View.VISIBLE);
            messageView.setTextSize(size);

            findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            if (messageText == null || "".equals(messageText)) {
                messageView.setVisibility(View.GONE);
                findViewById(R.id.scrollView).setVisibility(View.GONE);
            }
        }

    }

    /**
     * 设置提示内容颜色
     */
    public void setMessageColor(int color) {

        textColor = color;
        // -1 is stored but never applied, matching the "unset" meaning build() gives it.
        if (messageView != null && color != -1) {
            messageView.setTextColor(color);
        }
    }

    /**
     * Message alignment: 0 left, 1 centre, any other value right, as in build().
     */
    public void setContentGravity(int gravity) {
        this.gravity = gravity;
        if (messageView != null) {
            messageView.setGravity(gravity == 0 ? Gravity.LEFT | Gravity.CENTER_VERTICAL
                    : gravity == 1 ? Gravity.CENTER : Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * 进度条是否显示
     */
    public void setProgressVisibility(int visibility) {

        // Not stored, so a value set before build() is dropped.
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    /**
     * Left empty so the back key never closes or cancels this dialog.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 设置右按钮文本
     */
    public void setRightButtonText(CharSequence text) {

        rightButtonText = text;
        if (rightButton != null) {
            rightButton.setText(rightButtonText);
        }

    }

    /**
     * 设置左按钮文本
     */
    public void setLeftButtonText(CharSequence text) {

        leftButtonText = text;
        if (leftButton != null) {
            leftButton.setText(leftButtonText);
        }

    }

    /**
     * 设置按钮布局是否隐藏
     */
    public void setBottomLayoutVisibility(int visibility) {

        bottomLayoutVisibility = visibility;
        if (bottomLayout != null) {
            bottomLayout.setVisibility(visibility);
        }

    }

    /**
     * 左边按钮是否可见
     */
    @SuppressLint("WrongConstant")
    public void setLeftButtonVisibility(int visibility) {

        leftButtonVisibility = visibility;
        if (leftButton != null) {
            leftButton.setVisibility(leftButtonVisibility);

            // VISIBLE forces the button row on, but GONE or INVISIBLE never hides it.
            if (leftButtonVisibility == View.VISIBLE) {
                setBottomLayoutVisibility(View.VISIBLE);
            }

            // INVISIBLE counts as not visible here. The divider and the paired backgrounds appear
            // only when both stored visibilities are VISIBLE.
            if (leftButtonVisibility == View.VISIBLE
                    && rightButtonVisibility == View.VISIBLE) {
                // dividerLine is looked up in build() along with the buttons, so it is expected to
                // exist whenever leftButton does.
                dividerLine.setVisibility(View.VISIBLE);
                leftButton
                        .setBackgroundResource(R.drawable.basewidget_msg_box_cancel_bt_selector);
                if (rightButton != null) {
                    rightButton
                            .setBackgroundResource(R.drawable.basewidget_msg_box_ok_bt_selector);
                }
            } else {
                dividerLine.setVisibility(View.GONE);
                leftButton.setBackgroundResource(R.drawable.basewidget_msg_box_bt_back_selector);
                if (rightButton != null) {
                    rightButton.setBackgroundResource(R.drawable.basewidget_msg_box_bt_back_selector);
                }
            }
        }
    }

    /**
     * 右边按钮是否可见
     */
    @SuppressLint("WrongConstant")
    public void setRightButtonVisibility(int visibility) {
        rightButtonVisibility = visibility;
        if (rightButton != null) {
            rightButton.setVisibility(rightButtonVisibility);

            if (rightButtonVisibility == View.VISIBLE) {
                setBottomLayoutVisibility(View.VISIBLE);
            }

            // Mirrors the left setter, so whichever side is set last decides the final backgrounds
            // and divider.
            if (leftButtonVisibility == View.VISIBLE
                    && rightButtonVisibility == View.VISIBLE) {
                dividerLine.setVisibility(View.VISIBLE);
                rightButton
                        .setBackgroundResource(R.drawable.basewidget_msg_box_ok_bt_selector);
                if (leftButton != null) {
                    leftButton.setBackgroundResource(R.drawable.basewidget_msg_box_cancel_bt_selector);
                }
            } else {
                dividerLine.setVisibility(View.GONE);
                rightButton.setBackgroundResource(R.drawable.basewidget_msg_box_bt_back_selector);
                if (leftButton != null) {
                    leftButton.setBackgroundResource(R.drawable.basewidget_msg_box_bt_back_selector);
                }
            }
        }
    }

    /**
     * 设置右边按钮监听
     */
    public void setRightButtonListener(View.OnClickListener listener) {

        if (rightButton != null) {
            rightButton.setOnClickListener(listener);
        }

    }

    /**
     * 设置左边按钮监听
     */
    public void setLeftButtonListener(View.OnClickListener listener) {

        if (leftButton != null) {
            leftButton.setOnClickListener(listener);
        }
    }

    /**
     * 显示Dialog
     */
    public void displayDialog(Context context) {
        this.context = context;
        // Keeps the given context, then shows the dialog as Dialog.show() does.
        super.show();
    }

    /**
     * 宽度取传入宽度的四分之三，高度自适应，居中显示
     */
    public void setDialogWidth(int dialogWidth) {

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Integer division: 1080 gives 1080 - 270 = 810, and 1081 gives 1081 - 270 = 811. The
        // height wraps the content and the window is centred.
        params.width = dialogWidth - dialogWidth / 4;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

}
