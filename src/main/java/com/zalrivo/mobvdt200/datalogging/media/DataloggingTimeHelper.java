/*
 * Keeps one offset between the server clock and the device clock and converts timestamps in either
 * direction with it. Until an offset is set, the field holds a sentinel and both conversions
 * return their input unchanged. syncServerTime connects if needed and asks the server for its
 * time. The reply, in seconds, sets the offset against System.currentTimeMillis and also stores it
 * through AppPreferences. A failed reply clears the request flag so that a later call asks again.
 */
package com.zalrivo.mobvdt200.datalogging.media;

import android.content.Context;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.datalogging.callback.ChatReplyCallback;
import com.zalrivo.mobvdt200.datalogging.callback.DataLogConnection;
import com.zalrivo.mobvdt200.datalogging.callback.DataLoggingServer;
import com.zalrivo.mobvdt200.utils.AppPreferences;

/**
 * 服务器时间与本地时间的转换
 */
public class DataloggingTimeHelper {
    private static DataloggingTimeHelper instance;
    // 时差Key
    private long serverTimeOffset = -10000000000000L;
    private boolean timeRequested = false;

    public synchronized static DataloggingTimeHelper getInstance() {
        if (instance == null) {
            instance = new DataloggingTimeHelper();
        }
        return instance;

    }

    public long toLocalTime(long svrTime) {
        if (serverTimeOffset == -10000000000000L) {
            return svrTime;
        }
        // The offset is server minus local, so local = server - offset: offset 5000 turns server
        // time 1000000 into 995000.
        return svrTime - serverTimeOffset;
    }

    public long toServerTime(long locTime) {
        if (serverTimeOffset == -10000000000000L) {
            return locTime;
        }
        return locTime + serverTimeOffset;
    }

    public void syncServerTime(final Context context) {
        if (!timeRequested) {// 如果没有申请过
            Logger.info("DataloggingTimeHelper", "requestServerTime isConnected check");
            // connect is called inline and the state checked again; if still not connected,
            // nothing is sent and timeRequested stays false, so the next call retries.
            if (!DataLogConnection.getInstance().isConnected()) {// 如果没有连接
                Logger.info("DataloggingTimeHelper", "requestServerTime isConnected=false connectToSvr");
                DataLogConnection.getInstance().connect();
            }
            Logger.info("DataloggingTimeHelper", "requestServerTime isConnected check again");
            if (DataLogConnection.getInstance().isConnected()) {// 再次判断是否连接
                Logger.info("DataloggingTimeHelper", "requestServerTime isConnected=true");
                // Set before sending so that calls made while a reply is pending do not send a
                // second request.
                timeRequested = true;
                DataLoggingServer.getInstance(DataLogConnection.getInstance())
                        .sendServerTimeRequest(new ChatReplyCallback() {

                            @Override
                            public void onChatReplyReceived(long seconds) {
                                Logger.debug("DataLoggingTimeHelper", "request success");
                                applySyncedSeconds(seconds, context);
                                timeRequested = true;
                            }

                            @Override
                            public void onChatReplyFailed() {
                                Logger.e("DataLoggingTimeHelper", "request failed");
                                timeRequested = false;
                            }
                        });
            }
        }
    }

    private void applySyncedSeconds(long seconds, Context context) {
        // The reply carries whole seconds, so the offset has no sub-second precision.
        setServerTime(seconds * 1000, context);
    }

    public void setServerTime(long serverTime, Context context) {
        // Example: server 1000000 ms with the local clock at 995000 gives an offset of 5000.
        serverTimeOffset = serverTime - System.currentTimeMillis();
        AppPreferences.setTimeSpaceKey(serverTimeOffset);
    }

}
