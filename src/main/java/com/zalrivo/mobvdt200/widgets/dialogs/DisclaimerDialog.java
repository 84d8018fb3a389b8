package com.zalrivo.mobvdt200.widgets.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrivo.common.util.PreferencesHelper;
import com.zalrivo.mobvdt200.R;

/**
 * Disclaimer shown before a diagnosis starts. Accepting with "Do not show again" checked stores
 * the "showonce" preference, which DiagnoseLauncher checks before showing it. The result goes to
 * the {@link IOnDisclaimerResultListener}; without one the dialog just closes.
 */
public class DisclaimerDialog extends Dialog {

    /** Preference set once the user no longer wants to see the disclaimer. */
    public static final String PREF_SHOW_ONCE = "showonce";

    /** Answer of the user. */
    public interface IOnDisclaimerResultListener {
        void OnDisclaimerAccepted(Dialog dialog);

        void OnDisclaimerDenied(Dialog dialog);
    }

    private IOnDisclaimerResultListener listener;
    private final CheckBox doNotShowAgain;

    public DisclaimerDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText(R.string.disclaimer_title);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        ScrollView scroll = new ScrollView(activity);
        TextView text = new TextView(activity);
        text.setText(R.string.disclaimer_text);
        text.setPadding(0, pad / 2, 0, pad / 2);
        scroll.addView(text);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        doNotShowAgain = new CheckBox(activity);
        doNotShowAgain.setText(R.string.disclaimer_do_not_show_again);
        root.addView(doNotShowAgain);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button deny = new Button(activity);
        deny.setText(R.string.cancel);
        Button accept = new Button(activity);
        accept.setText(R.string.ok);
        buttons.addView(deny, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(accept, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);

        deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnDisclaimerDenied(DisclaimerDialog.this);
                } else {
                    cancel();
                }
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doNotShowAgain.isChecked()) {
                    PreferencesHelper.getInstance().putBoolean(PREF_SHOW_ONCE, true);
                }
                if (listener != null) {
                    listener.OnDisclaimerAccepted(DisclaimerDialog.this);
                } else {
                    cancel();
                }
            }
        });
        setContentView(root);
    }

    public void setOnDisclaimerResultListener(IOnDisclaimerResultListener listener) {
        this.listener = listener;
    }
}
