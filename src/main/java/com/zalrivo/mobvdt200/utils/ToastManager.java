/*
 * Shows toasts through one reused Toast for text and one for custom views, so a new message
 * replaces the visible one instead of queuing behind it. Each show removes any pending hide task
 * and posts a new one that cancels both toasts after 2000 or 3000 ms, so only the latest call's
 * timer applies. The singleton is created on the first getInstance call with the application
 * context.
 */
package com.zalrivo.mobvdt200.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ToastManager {
    private Toast shortToast;
    private Toast customToast;
    private static ToastManager instance = null;
    private static Context appContext = null;
    /**
     * new Handler() binds to the Looper of the thread that loads this class, which is where the
     * hide task will run.
     */
    private static Handler handler = new Handler();

    private Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            if(shortToast != null) {
                shortToast.cancel();
            }
            if(customToast != null) {
                customToast.cancel();
            }
        }
    };
   
    public static ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager(AppUtils.getAppContext());
        }
        return instance;
    }
   
    private ToastManager(Context context) {
        appContext = context;
    }

    public void showShortToast(String str) {
        handler.removeCallbacks(hideToastTask);
        if(shortToast == null) {
            shortToast = Toast.makeText(appContext, str, Toast.LENGTH_SHORT);
        }
        else {
            shortToast.setText(str);
            shortToast.setDuration(Toast.LENGTH_SHORT);
        }
        // Posted before show(); the cancel fires 2000 ms after this call, whatever the Toast's own
        // duration.
        handler.postDelayed(hideToastTask, 2000);
        shortToast.show();
    }

    public void showLongToast(String str) {
        handler.removeCallbacks(hideToastTask);
        if(shortToast == null) {
            shortToast = Toast.makeText(appContext, str, Toast.LENGTH_LONG);
        }
        else {
            shortToast.setText(str);
            shortToast.setDuration(Toast.LENGTH_LONG);
        }
        handler.postDelayed(hideToastTask, 3000);
        shortToast.show();
    }

    public void showShortCenteredToast(String str)
    {
        handler.removeCallbacks(hideToastTask);
        if(shortToast == null)
        {
            shortToast = Toast.makeText(appContext, str, Toast.LENGTH_SHORT);
        }
        else
        {
            shortToast.setText(str);
            shortToast.setDuration(Toast.LENGTH_SHORT);
        }
        shortToast.setGravity(Gravity.CENTER, 0, 0);
        handler.postDelayed(hideToastTask, 2000);
        shortToast.show();
    }

    public void showCustomViewToast(String text, View view, boolean isShort) {
        handler.removeCallbacks(hideToastTask);
        if(customToast != null) {
            // When customToast already exists, only its view is replaced: the text and duration
            // are left as before, and only the hide delay below follows isShort.
            customToast.setView(view);
        }
        else {
            customToast = Toast.makeText(AppUtils.getAppContext(), text, isShort ?
                    Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        }
        customToast.setView(view);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        handler.postDelayed(hideToastTask, isShort ? 2000 : 3000);
        customToast.show();
    }
}
