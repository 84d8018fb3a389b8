/*
 * Routes datalogging screens and their result dialogs through one process-wide helper bound to an
 * Activity. The open and send methods build intents for DataLoggingNewActivity from the bound
 * Activity, and do nothing while none is bound. A Handler maps message codes to the save-over
 * dialog, a failure dialog or a result toast, always closing the previous dialog first. A
 * lifecycle callback, registered on the Application only once, unbinds the Activity and drops the
 * dialog when that Activity is destroyed, until getInstance is called again with a live one.
 */
package com.zalrivo.mobvdt200.datalogging.media;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.DataloggingCarInfo;
import com.zalrivo.mobvdt200.datalogging.DataLoggingNewActivity;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.pdfpreview.util.PdfUtils;

/**
 * Singleton that keeps the last non-null Activity passed in until it is destroyed; every dialog and start method uses
 * it.
 */
public class DataloggingDialogHelper {
    private static DataloggingDialogHelper instance;
    private Activity activity;

    private DataloggingDialogHelper() {
    }

    /**
     * A null act leaves the stored Activity as it is, so callers without an Activity reuse the one
     * already bound.
     */
    public static DataloggingDialogHelper getInstance(Activity act) {
        if (instance == null) {
            instance = new DataloggingDialogHelper();
        }
        if (act != null) {
            instance.activity = act;
            // Only the first call registers the callback, but it compares against the current
            // field, so later Activities are still unbound when destroyed.
            instance.watchDestroy(act);
        }
        return instance;
    }

    /**
     * Prevents a second lifecycle callback, since each registration stays on the Application for
     * its whole life.
     */
    private boolean destroyWatched;

    private void watchDestroy(Activity act) {
        if (destroyWatched) {
            return;
        }
        destroyWatched = true;
        act.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Destroying an older Activity that has already been replaced leaves the newer
                // binding in place.
                if (a == activity) {
                    activity = null;
                    // The dialog was built on this Activity's window, so it is dropped together
                    // with it.
                    overDialog = null;
                }
            }
        });
    }

    /**
     * Silently ignored after the bound Activity has been destroyed.
     */
    public void openNewDatalogging(DataloggingCarInfo dataloggingCarInfo) {
        if (activity != null) {
            startNewDatalogging(dataloggingCarInfo);
        }
    }

    public void openDatalogging(int dataLoggingId) {
        if (activity != null) {
            startDataloggingForResult(dataLoggingId);
        }
    }

    public void sendDatalogging(int dataLoggingId) {
        if (activity != null) {
            startDataloggingForSend(dataLoggingId);
        }
    }

    private Dialog overDialog = null;

    private void showSaveOverDialog() {
        // Kept in overDialog so dismissDialog can close it before the next message shows another
        // dialog.
        overDialog = DialogFactory.newTwoButtonBuilder(activity, AppUtils.getStringById(R.string.message),
                AppUtils.getStringById(R.string.recordDataloggingOverTitle),
                AppUtils.getStringById(R.string.saveNewDatalogging),
                AppUtils.getStringById(R.string.cancel_button), false,
                new DialogInterface.OnClickListener() { // 保存
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, new DialogInterface.OnClickListener() { // 关闭
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null)
                            dialog.cancel();
                    }
                }).create();
        overDialog.show();
    }

    private void showSendFailDialog(String title, String content) {
        // A null or empty title or content falls back to the generic send-error strings, so a
        // message's data may omit either key.
        if (PdfUtils.isNullOrEmpty(title)) {
            title = activity.getString(R.string.zalrivo_send_error);
        }
        if (PdfUtils.isNullOrEmpty(content)) {
            content = activity.getString(R.string.sendDataloggingFailInfo);
        }

        DialogFactory.newConfirmBuilder(activity, title, content, true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null)
                            dialog.cancel();
                    }
                }).show();
    }

    private void showResultToast(boolean isSendSuccess) {
        // Created with empty text only to obtain a Toast; its view is replaced by the custom
        // layout below.
        Toast toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.send_datalogging_success_view, null);

        TextView tvSuccessTitle = (TextView) view.findViewById(R.id.sendSuccessInfo1);
        // true shows the sent text and false the saved text; the handler passes arg1 == 0, so arg1
        // 0 means sent and any other value means saved.
        if (isSendSuccess) {
            tvSuccessTitle.setText(R.string.sendDataloggingSuccess);
        } else {
            tvSuccessTitle.setText(R.string.saveDataloggingSuccess);
        }

        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void dismissDialog() {
        if (overDialog != null) {
            overDialog.cancel();
        }
        overDialog = null;
    }

    /******************************** Start Activity ********************************/

    private final int msgDismiss = 0x0;
    private final int msgError = 0x1;
    private final int msgSuccess = 0x2;

    /**
     * Created with the instance, so it runs on the looper of the thread that first called
     * getInstance. msgDismiss shows the save-over dialog, msgError shows the failure dialog with
     * "title" and "content" read from the message data, and msgSuccess shows the toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case msgDismiss:
                        dismissDialog();
                        showSaveOverDialog();
                        break;
                    case msgError:
                        dismissDialog();
                        Bundle errorBundle = msg.getData();
                        showSendFailDialog(errorBundle.getString("title"), errorBundle.getString("content"));
                        break;
                    case msgSuccess:
                        dismissDialog();
                        showResultToast(msg.arg1 == 0);
                        break;
                }
            } catch (Exception e) {
                // Anything thrown while building the UI is printed, so a failure drops only that
                // message instead of escaping the handler.
                e.printStackTrace();
            }
        }
    };

    private void startNewDatalogging(DataloggingCarInfo dataloggingCarInfo) {
        // dataloggingCarInfo must be non-null, as it is dereferenced before the intent is built.
        Logger.info("DataloggingDialogHelper", "toNewDatalogging DataloggingCarInfo  attachPath=" + dataloggingCarInfo.getAttachPath());
        Intent intent = new Intent(activity, DataLoggingNewActivity.class);
        intent.putExtra("dataloggingCarInfo", dataloggingCarInfo);
        activity.startActivity(intent);
    }

    private void startDataloggingForResult(int datalogId) {
        Intent intent = new Intent(activity, DataLoggingNewActivity.class);
        intent.putExtra("dataLoggingId", datalogId);
        // The calling Activity sees request code 11 in onActivityResult; the new-datalog and send
        // paths use startActivity and get no result.
        activity.startActivityForResult(intent, 11);
    }

    private void startDataloggingForSend(int datalogId) {
        Intent intent = new Intent(activity, DataLoggingNewActivity.class);
        intent.putExtra("dataLoggingId", datalogId);
        // Besides requesting no result, this extra is the only difference from the open path.
        intent.putExtra("isFromSendPage", true);
        activity.startActivity(intent);
    }

}
