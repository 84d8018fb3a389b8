/*
 * Links a native messaging layer to Java listeners, keyed by connection handle. connect opens a
 * native connection and registers the caller's JniEventListener under the handle it returns;
 * disconnect removes that entry and then closes the handle. The static callbacks OnMsgRcv,
 * OnException and OnKeepAlive look up the listener for a handle and pass the event on. They reach
 * the map through s_instance, so getInstance must have been called before native code delivers any
 * event. Send, receive, sync and keep-alive pass straight through, and string encryption and
 * decryption convert between Java strings and UTF-8 bytes around native transforms.
 */
package com.zalrivo.mobvdt200.jnilibs.server;

import android.util.SparseArray;

import com.zalrivo.mobvdt200.comm.connection.JniEventListener;

import java.io.UnsupportedEncodingException;

public class ServerForJni {

    /**
     * Maps a handle to its listener. connect and disconnect write it under its own lock, and the
     * static callbacks read it under that same lock.
     */
    private SparseArray<JniEventListener> mObserverMap = new SparseArray<>();

    /**
     * Created lazily on the first getInstance call; the static callbacks read its map directly.
     */
    private static ServerForJni s_instance;

    public static ServerForJni getInstance(){
        if(s_instance == null){
            s_instance = new ServerForJni();
        }
        return s_instance;
    }

    /**
     * 收到消息时由jni层回调
     *
     * @param nSockHdl 连接句柄
     * @param msgType  消息类型
     * @param msgFlags 消息标志
     * @param msgContent 消息内容
     */
    public static void OnMsgRcv(int nSockHdl, int msgType, int msgFlags, String msgContent) {
        JniEventListener listener;
        // Only the lookup holds the lock; the listener runs after it is released, so a slow
        // listener does not block connect or disconnect. An event for a handle with no listener is
        // dropped.
        synchronized (s_instance.mObserverMap) {
            listener = s_instance.mObserverMap.get(nSockHdl);
        }
        if (listener != null) {
            listener.onMessage(msgType, msgFlags, msgContent);
        }
    }

    public static void OnException(int nhMsgEngine, int par1, int par2, int errCode, String errMsg){
        JniEventListener listener;
        synchronized (s_instance.mObserverMap) {
            listener = s_instance.mObserverMap.get(nhMsgEngine);
        }
        if (listener != null) {
            // The listener gets 0 and 0 in place of par1 and par2, with errCode and errMsg passed
            // as received.
            listener.onExceptionEvent( 0,0, errCode, errMsg);
        }
    }

    /**
     * 收到保活消息时由jni层回调
     *
     * @param nSockHdl 连接句柄
     */
    public static void OnKeepAlive(int nSockHdl) {
        JniEventListener listener;
        synchronized (s_instance.mObserverMap) {
            listener = s_instance.mObserverMap.get(nSockHdl);
        }
        if (listener != null) {
            listener.onIdle();
        }
    }

    /**
     * jni层连接服务端
     */
    private static native int JniConnect(String host, int port);

    /**
     * jni层连接消息发送
     */
    private static native boolean JniSend(int hMsgEngine, int type, int flag, String body);

    /**
     * jni层接收连接消息
     */
    private native static void JniReceive(int hMsgEngine);

    /**
     * jni层解除连接
     */
    private static native boolean JniDisconnect(int hMsgEngine);

    private native static boolean JniKeepAlive(int hMsgEngine);

    /**
     * sync消息
     */
    private native static void JniSync();

    /**
     * 设置授权服务器地址
     */
    public native static void JniSetAuthoriseSvrAddress(String ip);

    public native static void JniSetAuthoriseSvrPort(int port);

    public native static void JniSetDiagProgramSvr(String ip, int port);

    /**
     * 字符串加密
     */
    private native static byte[] JniStringEncrypt(byte[] hexByte);

    /**
     * 字符串解密
     */
    private native static byte[] JniStringDecrypt(byte[] encrypedByte);



    private  static native int onIncUpdate(String str);

    private native static void JniTestNetLib(boolean useTestNetLib);


    /**
     * jni层连接服务端, 成功时登记监听
     */
    public int connect(JniEventListener obs, String host, int port) {
        int result = JniConnect(host, port);
        // Handle 0 counts as valid; a negative result registers nothing and is returned as is.
        // Registering a handle that is already in the map replaces its earlier listener.
        if (result > -1) {
            synchronized (mObserverMap) {
                mObserverMap.put(result, obs);
            }
        }
        return result;
    }

    /**
     * jni层连接消息发送
     */
    public boolean send(int hMsgEngine, int type, int flag, String body) {
        return JniSend(hMsgEngine, type, flag, body);
    }

    /**
     * jni层接收消息
     */
    public void receive(int hMsgEngine) {
        JniReceive(hMsgEngine);
    }

    /**
     * jni层解除连接
     */
    public boolean disconnect(int hMsgEngine) {
        // Unregistering first means events that arrive while the native close runs find no
        // listener and are dropped; the entry is removed even when JniDisconnect reports false.
        synchronized (mObserverMap) {
            mObserverMap.remove(hMsgEngine);
        }
        return JniDisconnect(hMsgEngine);
    }

    /**
     * sync消息
     */
    public void sync() {
        JniSync();
    }

    /**
     * heart beat到服务器
     */
    public void keepAlive(int hMsgEngine) {
        JniKeepAlive(hMsgEngine);
    }

    /**
     * 字符串加密
     */
    public static String stringEncrypt(String input) {
        String output = null;
        if (input != null) {
            try {
                // A null input returns null without calling native code; otherwise both the input
                // and the native result are handled as UTF-8.
                byte[] hexByte = input.getBytes("UTF-8");
                byte[] encrypedByte = JniStringEncrypt(hexByte);
                output = new String(encrypedByte, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                output = null;
            }
        }
        return output;
    }

    /**
     * 字符串解密, 结果为单个0字节时返回空串
     */
    public static String stringDecrypt(String input) {
        String output = null;
        if (input != null) {
            try {
                byte[] encrypedByte = input.getBytes("UTF-8");
                byte[] hexByte = JniStringDecrypt(encrypedByte);
                // An empty array skips this branch but still decodes to an empty string, while any
                // longer array keeps embedded zero bytes; for example the bytes 0x41, 0x00 become
                // the letter A followed by a U+0000 character.
                if ((hexByte.length == 1) && (hexByte[0] == 0)) {
                    output = "";
                } else {
                    output = new String(hexByte, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                output = null;
            }
        }
        return output;
    }

    public int getOnIncUpdate(String str){
         return  onIncUpdate(str);
    }
}
