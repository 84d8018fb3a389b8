/*
 * Image view that shows the VCI connection state by swapping between an on and an off drawable.
 * Construction sets the off image, queries VciForJni once, and starts a Timer that re-queries
 * every second and applies the result through AppUtils.runOnMainThread. A click goes to the
 * registered listener if there is one, otherwise it opens VciConnectActivity. The timer keeps
 * polling until stopTimer is called.
 */
package com.zalrivo.mobvdt200.widgets;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.jnilibs.vci.VciForJni;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.vcimanage.VciConnectActivity;

import java.util.Timer;
import java.util.TimerTask;

public class VciConnectStateImageView extends AppCompatImageView implements View.OnClickListener {

    private Timer timer = null;
    private TimerTask timerTask;

    private IOnVciStateViewClickListener mListener;

    public interface IOnVciStateViewClickListener {
        void OnClick(View view);
    }

    public void setOnVciStateViewClickListener(IOnVciStateViewClickListener listener) {
        mListener = listener;
    }


    public VciConnectStateImageView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VciConnectStateImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VciConnectStateImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setImageResource(R.drawable.diag_selector_vci_off1);
        setOnClickListener(this);

        boolean vciStatus = VciForJni.isVciConnected();
        // Reflects the current state at once instead of waiting for the first timer tick a second
        // later.
        this.setJ2534Connect(vciStatus);

        startTimer();
    }

    /**
     * 启动timer
     */
    private void startTimer() {
        // Cancels any running timer first, so repeated calls never leave two timers polling.
        if (timer != null) {
            stopTimer();
        }
        timer = new Timer(VciConnectStateImageView.class.getName());

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer's own thread, so the image update is handed to
                // AppUtils.runOnMainThread rather than done there.
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean vciStatus = VciForJni.isVciConnected();
                            VciConnectStateImageView.this.setJ2534Connect(vciStatus);
                        } catch (Exception e) {
                            // Catching here keeps one failed query from throwing out of the posted
                            // runnable.
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        // First check after 1000 ms, then one every 1000 ms with a fixed delay between runs.
        timer.schedule(timerTask, 1000, 1000);
    }

    public void setVciConnectState(boolean on) {
        setImageResource(on ? R.drawable.diag_selector_vci_on1 : R.drawable.diag_selector_vci_off1);
    }

    private void setJ2534Connect(boolean on) {
        setVciConnectState(on);
    }

    public void setBackgroudCorlor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.OnClick(v);
        } else {
            Intent intent = new Intent(getContext(), VciConnectActivity.class);
            if(null != getContext()){
                getContext().startActivity(intent);
            }

        }
    }


    /**
     * 停止timer
     */
    public void stopTimer() {
        if (timer != null) {
            // cancel stops future runs and purge drops cancelled tasks from the timer's queue; the
            // fields are then nulled so startTimer can create a fresh timer.
            timer.cancel();
            timer.purge();
        }
        timer = null;

        if (timerTask != null)
            timerTask.cancel();
        timerTask = null;
    }

}
