/*
 * Static helpers that build and configure dialogs without showing them. Some return an
 * AlertDialog.Builder or a ProgressDialog. Others return a MessageDialog, calling its build()
 * first and then its setters, which only touch the views after build() has looked them up. Each
 * MessageDialog helper passes the screen width (or half of it) to MessageDialog.setDialogWidth,
 * which keeps three quarters of that value. dismissSafely closes any of these dialogs without
 * passing an exception to the caller.
 */
package com.zalrivo.basewidget.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.zalrivo.basewidget.R;
import com.zalrivo.common.util.DeviceInfo;

/**
 * Dialog factory
 */
public final class DialogFactory {

    /**
     * Create a new dialog builder
     *
     * @param context
     * @return dialog builder
     */
    public static AlertDialog.Builder newBuilder(final Context context) {
        // Every AlertDialog helper below reaches this method, directly or through
        // newTwoButtonBuilder or newSingleButtonBuilder, so a change here affects all of them.
        return new AlertDialog.Builder(context);
    }

    /**
     * Create two button dialog builder
     *
     * @return dialog builder
     */
    public static AlertDialog.Builder newTwoButtonBuilder(Context context,
                                                          String title, String message, String positiveText, String negativeText,
                                                          boolean cancelable,
                                                          DialogInterface.OnClickListener positiveListener,
                                                          DialogInterface.OnClickListener negativeListener) {
        // An AlertDialog button closes the dialog after calling its listener, so a null listener
        // gives a button that only closes it.
        return newBuilder(context).setCancelable(cancelable).setTitle(title)
                .setMessage(message).setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener);
    }

    /**
     * Create positive dialog builder
     *
     * @return dialog builder
     */
    public static AlertDialog.Builder newPositiveBuilder(final Context context,
                                                         final String title, final String message, boolean cancelable,
                                                         final DialogInterface.OnClickListener listener) {
        // OK gets the listener and Cancel gets null, so Cancel only closes the dialog; both labels
        // are read through the given context from R.string.ok and R.string.cancel.
        return newTwoButtonBuilder(context, title, message, context.getString(R.string.ok),
                context.getString(R.string.cancel), cancelable,
                listener, null);
    }

    /**
     * Create confirm dialog builder
     *
     * @return dialog builder
     */
    public static AlertDialog.Builder newConfirmBuilder(final Context context,
                                                        final String title, final String message, boolean cancelable,
                                                        final DialogInterface.OnClickListener listener) {
        // Unlike newPositiveBuilder, only an OK button is added, so the user has no Cancel choice.
        return newSingleButtonBuilder(context, title, message,
                context.getString(R.string.ok), cancelable, listener);
    }

    /**
     * 系统对话框创建器
     *
     * @return dialog builder
     */
    public static AlertDialog.Builder newSingleButtonBuilder(final Context context, final String title,
                                                             final String messageText, final String buttonText, boolean isCanceable, DialogInterface.OnClickListener listener) {
        // Only a positive button is set, carrying buttonText and the listener.
        return newBuilder(context)
                .setTitle(title)
                .setMessage(messageText)
                .setCancelable(isCanceable)
                .setPositiveButton(buttonText, listener);
    }


    /**
     * Create a new progress dialog
     *
     * @param context
     * @return dialog
     */
    public static ProgressDialog newProgressDialog(final Context context) {
        return new ProgressDialog(context);
    }

    /**
     * Create progress dialog
     *
     * @return dialog
     */
    public static ProgressDialog createProgressDialog(final Context context, final String text,
                                                      final boolean cancelable) {
        ProgressDialog progressDialog = DialogFactory.newProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        // The message is applied now, so the returned dialog needs only show().
        progressDialog.setMessage(text);

        return progressDialog;
    }

    /**
     * 加载对话框，无按钮
     */
    public static MessageDialog createMessageDialog(Context context, String title, String content, boolean canCanceled) {
        MessageDialog messageDialog = new MessageDialog(context);
        // build() inflates the layout and looks up the views. Because this new dialog has no title
        // or message yet, build() hides both, and the empty checks below leave them hidden.
        messageDialog.build();
        // setDialogWidth keeps three quarters of the value passed: a 1080 px screen gives 1080 -
        // 270 = 810 px.
        messageDialog.setDialogWidth(DeviceInfo.getScreenWidth(context));
        //显示菊花
        messageDialog.setProgressVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(title)) {
            messageDialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            messageDialog.setMessage(content);
        }
        // This replaces the false that build() set. MessageDialog ignores the back key, so a touch
        // outside is the only way for the user to cancel.
        messageDialog.setCanceledOnTouchOutside(canCanceled);
        return messageDialog;
    }

    /**
     * 无按钮对话框
     */
    public static MessageDialog createNoButtonDialog(Context context, boolean canCanceled) {
        MessageDialog messageDialog = new MessageDialog(context);
        messageDialog.build();
        // Half the screen width is passed and three quarters of that is kept: 1080 px gives 540,
        // then 540 - 135 = 405 px.
        messageDialog.setDialogWidth(DeviceInfo.getScreenWidth(context) / 2);
        // showLoading hides the title and message and shows the progress bar. The button row stays
        // hidden because build() applied its starting GONE.
        messageDialog.showLoading();
        messageDialog.setCanceledOnTouchOutside(canCanceled);
        return messageDialog;
    }

    public static MessageDialog createTwoButtonDialog(Context context, String title, String content, boolean canCanceled, String leftText, String rightText
            , View.OnClickListener leftButtonListener, View.OnClickListener rightButtonListener) {
        MessageDialog messageDialog = new MessageDialog(context);
        messageDialog.build();
        messageDialog.setDialogWidth(DeviceInfo.getScreenWidth(context));
        // The spinner is hidden because this dialog shows text and buttons instead.
        messageDialog.setProgressVisibility(View.GONE);
        if (!TextUtils.isEmpty(title)) {
            messageDialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            messageDialog.setMessage(content);
        }
        messageDialog.setCanceledOnTouchOutside(canCanceled);

        // The row is made visible only when a button has text. With both texts empty it keeps the
        // GONE it got in build().
        if (!TextUtils.isEmpty(leftText)) {
            messageDialog.setBottomLayoutVisibility(View.VISIBLE);
            messageDialog.setLeftButtonVisibility(View.VISIBLE);
            messageDialog.setLeftButtonText(leftText);
            messageDialog.setLeftButtonListener(leftButtonListener);
        }else{
            messageDialog.setLeftButtonVisibility(View.GONE);
        }

        // The left call ran while rightButtonVisibility was still -1, so it picked the
        // single-button backgrounds. This right call sees both values and sets the final look: two
        // texts give the divider plus the cancel and ok backgrounds, one text gives the
        // single-button background.
        if (!TextUtils.isEmpty(rightText)) {
            messageDialog.setBottomLayoutVisibility(View.VISIBLE);
            messageDialog.setRightButtonVisibility(View.VISIBLE);
            messageDialog.setRightButtonText(rightText);
            messageDialog.setRightButtonListener(rightButtonListener);
        }else{
            messageDialog.setRightButtonVisibility(View.GONE);
        }
        return messageDialog;
    }

    public static MessageDialog createMessageOnlyDialog(Context context, String title, String content, boolean canCanceled) {
        MessageDialog messageDialog = new MessageDialog(context);
        messageDialog.build();
        messageDialog.setDialogWidth(DeviceInfo.getScreenWidth(context));
        // The spinner is hidden and no button is set up, so only the title and message show.
        messageDialog.setProgressVisibility(View.GONE);
        if (!TextUtils.isEmpty(title)) {
            messageDialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            messageDialog.setMessage(content);
        }
        messageDialog.setCanceledOnTouchOutside(canCanceled);
        return messageDialog;
    }

    /**
     * Applies the same steps, in the same order, as createTwoButtonDialog.
     */
    public static MessageDialog createButtonDialog(Context context, String title, String content, boolean canCanceled, String leftText, String rightText
            , View.OnClickListener leftButtonListener, View.OnClickListener rightButtonListener) {
        MessageDialog messageDialog = new MessageDialog(context);
        messageDialog.build();
        messageDialog.setDialogWidth(DeviceInfo.getScreenWidth(context));
        messageDialog.setProgressVisibility(View.GONE);
        if (!TextUtils.isEmpty(title)) {
            messageDialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            messageDialog.setMessage(content);
        }
        messageDialog.setCanceledOnTouchOutside(canCanceled);

        if (!TextUtils.isEmpty(leftText)) {
            messageDialog.setBottomLayoutVisibility(View.VISIBLE);
            messageDialog.setLeftButtonVisibility(View.VISIBLE);
            messageDialog.setLeftButtonText(leftText);
            messageDialog.setLeftButtonListener(leftButtonListener);
        }else{
            messageDialog.setLeftButtonVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(rightText)) {
            messageDialog.setBottomLayoutVisibility(View.VISIBLE);
            messageDialog.setRightButtonVisibility(View.VISIBLE);
            messageDialog.setRightButtonText(rightText);
            messageDialog.setRightButtonListener(rightButtonListener);
        }else{
            messageDialog.setRightButtonVisibility(View.GONE);
        }
        return messageDialog;
    }

    public static SimpleProgressDialog createSimpleProgressDialog(Context context) {
        SimpleProgressDialog dialog = new SimpleProgressDialog(context);
        // Neither back nor an outside touch closes this dialog, so the caller must dismiss it, for
        // example with dismissSafely.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    public static void dismissSafely(Dialog dialog) {
        try {
            // A null dialog or one not showing is skipped. Any Exception from isShowing or dismiss
            // is caught and dropped.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // dismiss failures are ignored
        }
    }

}
