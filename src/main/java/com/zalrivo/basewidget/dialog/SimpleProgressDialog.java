/*
 * A dialog with a progress bar, a percentage label and a reminder line. Its views are looked up in
 * onCreate, which runs when the dialog is first shown, so the setters only change the screen after
 * showAt or show. showAt shows the dialog and then sizes it to three quarters of the screen width.
 */
package com.zalrivo.basewidget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrivo.basewidget.R;
import com.zalrivo.common.util.DeviceInfo;

/**
 * 可显示进度的dialog
 */
public class SimpleProgressDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView valueText;
    private TextView remindView;
    private int progress = -1;
    private String remindText = "";

    public SimpleProgressDialog(@NonNull Context context) {
        super(context, R.style.common_custom_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until this runs, the view fields are null and the setters only store values or do
        // nothing.
        setContentView(R.layout.basewidget_simple_progress_dialog_layout);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        valueText = (TextView) findViewById(R.id.tv_progress_value);
        remindView = (TextView) findViewById(R.id.tv_progress_remind);
    }

    public void setProgressValue(int value) {
        // The value is kept in progress, but nothing reapplies it after onCreate, so it only
        // reaches the screen if the views already exist.
        progress = value;

        if (progressBar != null && valueText != null) {
            progressBar.setProgress(value);
            // 45 shows "45%". The text is not limited to a range, while ProgressBar.setProgress
            // clamps the bar to 0..max.
            valueText.setText("" + value + "%");
        }
    }

    public void setRemindText(String remindText) {
        if (remindView != null) {
            remindView.setText(remindText);
        }
    }

    /**
     * 显示Dialog
     */
    public void showAt(Activity activity) {
        super.show();
        // The width is applied after show(), once onCreate has set the content view: a 1080 px
        // screen gives 810 px.
        setDialogWidth(DeviceInfo.getScreenWidth(activity));
    }

    /**
     * 宽度取传入宽度的四分之三，高度自适应，居中显示
     */
    public void setDialogWidth(int dialogWidth) {

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = dialogWidth - dialogWidth / 4;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }
}
