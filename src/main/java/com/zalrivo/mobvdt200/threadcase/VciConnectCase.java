/*
 * Watches the vehicle interface connection on the task's thread until stop is called. It asks
 * native code to connect (only on the first run while the class is loaded) and turns on
 * auto-connect. It then checks the connection once a second and reports each change through the
 * callback. After the loop it disconnects and reports a final disconnected state.
 */
package com.zalrivo.mobvdt200.threadcase;

import com.zalrivo.common.task.Task;
import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.jnilibs.vci.VciForJni;

/**
 * vci连接检测
 */
public class VciConnectCase extends Task<VciConnectCase.VciConnectParams, VciConnectCase.VciConnectState> {

    /**
     * Static, so only the first run of any instance sends the explicit connect request; later runs
     * only turn auto-connect back on.
     */
    private static boolean connectRequested = false;
    private volatile boolean stopRequested = false;
    private boolean connected = false;
    final private static String TAGblue = "MyBLUETOOTH";
    private VciConnectState state = null;
    private int retryCount = 0;
    private int failCount = 0;

    /**
     * The thread running process, kept so stop can interrupt its sleep; null outside process.
     */
    private Thread worker = null;

    @Override
    protected void process(VciConnectParams params) {
        Thread.currentThread().setName("ListenVCIConnectUseCase");
        stopRequested = false;
        Logger2.log(TAGblue, "------start Vci connect----");
        if (!connectRequested) {
            VciForJni.SetConnectVci();
            connectRequested = true;
        }
        VciForJni.SetAutoConnectVci(true);
        state = new VciConnectState();
        worker = Thread.currentThread();
        // Each pass sleeps for a second first, so no state is reported sooner than one second
        // after start.
        while (!stopRequested) {
            try {
                Thread.sleep(1000);
                boolean bConnect = VciForJni.isVciConnected();
                Logger2.log(TAGblue, "bttxw Vci State bConnect=" + bConnect + "     isConnect=" + connected);
                // 判断状态是否改变
                if ((bConnect && !connected) || (!bConnect && connected)) {
                    connected = bConnect;
                    // Without a callback the new state is still recorded in connected, but nothing
                    // is sent.
                    if (getCallback() != null) {
                        state.connected = connected;
                        Logger2.log(TAGblue, "bttxw Vci Connect State ----" + connected);
                        getCallback().onSuccess(state);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        VciForJni.SetDisConnectVci();
        Logger2.log(TAGblue, "------stop Vci connect----");
        // The final report always says disconnected, and it comes after the native disconnect.
        if (getCallback() != null) {
            connected = false;
            state.connected = connected;
            getCallback().onSuccess(state);
        }
        worker = null;
        // Reset so the same instance can run process again.
        stopRequested = false;
    }

    /**
     * Called from another thread: the volatile flag ends the loop at its next check, and the
     * interrupt cuts the current sleep short.
     */
    public void stop() {
        stopRequested = true;
        if (worker != null) {
            worker.interrupt();
        }
    }

    public static class VciConnectParams implements Task.Params {
    }

    public static class VciConnectState implements Task.Result {
        private boolean connected;

        public boolean isConnected() {
            return connected;
        }
    }
}
