package com.zalrivo.mobvdt200.widgets.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;

/**
 * Tells the user that a verification code was sent to an e-mail address (layout
 * dialog_send_success). Its button (R.id.iknow) reports to the listener given to
 * {@link #setEnsureClickListen(View.OnClickListener)}; without one it closes the dialog.
 */
public class SendSucessDailog extends Dialog {

    private final TextView emailText;
    private final View ensureButton;

    public SendSucessDailog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_send_success);
        setCanceledOnTouchOutside(false);
        emailText = (TextView) findViewById(R.id.tv_send_email);
        ensureButton = findViewById(R.id.iknow);
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** The address the code was sent to. */
    public void setEmailshow(String email) {
        emailText.setText(email);
    }

    /** Listener of the button; it receives a view whose id is R.id.iknow. */
    public void setEnsureClickListen(View.OnClickListener listener) {
        ensureButton.setOnClickListener(listener);
    }

    /** Shows the dialog unless the activity is finishing. */
    public void show(Activity activity) {
        if (activity != null && !activity.isFinishing() && !isShowing()) {
            show();
        }
    }
}
