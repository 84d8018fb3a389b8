/*
 * Sends datalog creation and server-time requests over a shared DataLogConnection and turns the
 * XML replies into results for the caller. sendCreationRequest returns at once and reports an (id,
 * guid) pair or an error through PairResultCallback. sendServerTimeRequest blocks its caller until
 * one of its MessageCallback methods has run. Both are synchronized on the instance, so a creation
 * request waits while a time request is blocked. Replies are read as param maps by
 * DataloggingResponseParser; creation replies have XmlUtils.stripTypeTag applied first.
 */
package com.zalrivo.mobvdt200.datalogging.callback;

import android.text.TextUtils;
import android.util.Pair;

import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.bean.DataloggingBean;
import com.zalrivo.mobvdt200.comm.connection.MessageCallback;
import com.zalrivo.mobvdt200.base.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

public class DataLoggingServer {
	private static DataLoggingServer instance = null;
	/**
	 * Static monitor shared by waitForResponse and notifyResponse; it also guards each call's
	 * replied flag.
	 */
	private static Object lock = new Object();

	private DataLogConnection connection = null;
	private DataLoggingServer(){
		
	}
	/**
	 * The first non-null connection passed in is kept; later calls only fill it while it is still
	 * null.
	 */
	public static synchronized DataLoggingServer getInstance(DataLogConnection conn) {
		if(instance == null) {
			instance = new DataLoggingServer();
			instance.connection = conn;
		}
		if(instance.connection == null) {
			instance.connection = conn;
		}
		return instance;
	}
	/**
	 * A timeout of zero or less waits without limit. Exceptions, interrupts included, end the wait
	 * silently, so callers loop on their own flag.
	 */
	private void waitForResponse(long timeout) {
		synchronized (lock) {
            try {
            	if(timeout > 0) {
            		lock.wait(timeout);
            	} else {
            		lock.wait();
            	}
            } catch (Exception e) {
            }
        }
	}
	
	/**
	 * Wakes one waiter. Callers set their flag under lock first, so a notify sent before the wait
	 * starts is not missed.
	 */
	private void notifyResponse() {
		synchronized (lock) {
            try {
                lock.notify();
            } catch (Exception e) {
            }
            return;
        }
	}
	
	/**
	 * 获取对话ID
	 */
	public synchronized void sendCreationRequest(final DataloggingBean model, final String path, final PairResultCallback callback) {
		Logger.log("DataLoggingServer", "sendDataLoggingCreationRequestion start mDataLoggingConnection=" + connection);
		if(connection != null && connection.isConnected()) {
			MessageCallback cb = new MessageCallback() {

				@Override
				public void onData(String strMsg) {
					Logger.log("DataLoggingServer", "sendDataLoggingCreationRequestion onMessage strMsg=" + strMsg);
		
					// A null pair, from a rejected or unparsable reply, becomes onError; otherwise
					// the pair is wrapped in a one-element list.
					Pair<String, String> pair = parseCreationResponse(strMsg);
					if(pair != null) {
						ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
						pairs.add(pair);
						callback.onResult(pairs);
					} else {
						callback.onError();
					}
				}

				@Override
				public void onTimeout() {
					Logger.log("DataLoggingServer", "sendDataLoggingCreationRequestion onSendTimeout");
					callback.onError();
				}

				@Override
				public void onDisconnected() {
					Logger.log("DataLoggingServer", "sendDataLoggingCreationRequestion onConnectBreak");
					callback.onError();
				}
				
			};
			// If this send fails, sendToServer has already called cb.onDisconnected, which reports
			// onError.
			connection.sendToServer(264, 1879048193, 
					DataloggingRequestBuilder.buildCreationXml(model, path), cb);
		} else {
			Logger.log("DataLoggingServer", "sendDataLoggingCreationRequestion mDataLoggingConnection==null || mDataLoggingConnection.isConnected=false");
			callback.onError();
		}
	}

	public synchronized void sendServerTimeRequest(final ChatReplyCallback callback) {
		Logger.log("DataLoggingServer", "sendServerTimeRequestion start");
		// An array, so the anonymous callbacks can set a flag that belongs to this call only.
		final boolean[] replied = new boolean[1];
		if(connection != null && connection.isConnected() ) {
			MessageCallback cb = new MessageCallback() {

				@Override
				public void onData(String data) {
					long serverTime = parseServerTime(data);
					if(serverTime > -1) {
						callback.onChatReplyReceived(serverTime);
					} else {
						callback.onChatReplyFailed();
					}
					// The flag is set under lock before notifying, so the waiter below either sees
					// it or is woken.
					synchronized (lock) { replied[0] = true; }
					notifyResponse();
				}

				@Override
				public void onTimeout() {
					callback.onChatReplyFailed();
					synchronized (lock) { replied[0] = true; }
					notifyResponse();
				}

				@Override
				public void onDisconnected() {
					callback.onChatReplyFailed();
					synchronized (lock) { replied[0] = true; }
					notifyResponse();
				}
			};
			// A false return comes after sendToServer has already run cb.onDisconnected, which
			// reported the failure and set the flag, so no wait is needed then.
			boolean sendStatus = connection.sendToServer(257, 2, 
					"serverTime", cb);
			if(sendStatus) {
				// Loops until the flag is set. waitForResponse re-enters lock, and its wait
				// releases lock so the callback thread can set the flag. With no reply, the
				// wrapper's 60 s onTimeout still ends this wait.
				synchronized (lock) {
					while (!replied[0]) {
						waitForResponse(-1);
					}
				}
			} else {
				Logger.log("DataLoggingServer", "sendServerTimeRequestion send failed");
			}
		} else {
			callback.onChatReplyFailed();
		}
		
	}
	
	/**
	 * Every Java platform supports UTF-8, so the catch does not run and the stream is non-null.
	 */
	private InputStream toInputStream(String msg) {
		InputStream is = null;
		try{
			is = new ByteArrayInputStream(msg.getBytes("UTF-8"));
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * Accepts result "true", and also result "false" with error "2", both giving (id, guid). Any
	 * other reply gives null, e.g. result "false" with error "3", as does data that is empty after
	 * the tag is stripped.
	 */
	public Pair<String, String> parseCreationResponse(String data) {
		Pair<String, String> pair = null;
		data = XmlUtils.stripTypeTag(data);
		if(!TextUtils.isEmpty(data)) {
			InputStream is = toInputStream(data);
			if(is != null) {
				
				Map<String, String> map = DataloggingResponseParser.parseParamMap(is);
				if(map != null && "true".equals(map.get("result"))) {
					pair = new Pair<String, String>(map.get("id"), map.get("guid"));
				} else if(map != null && "false".equals(map.get("result")) && "2".equals(map.get("error"))) {
					pair = new Pair<String, String>(map.get("id"), map.get("guid"));
				}
				
			}
		}
		return pair;
	}
	/**
	 * Returns -1 when server_datetime is missing or not numeric; parseLong is also given -1 as its
	 * fallback.
	 */
	private long parseServerTime(String data) {
		long time = -1;
		InputStream is = toInputStream(data);
		if(is != null) {
			String value = DataloggingResponseParser.parseServerDatetime(is);
			if(NumberUtils.isNumeric(value)) {
				time = NumberUtils.parseLong(value, -1L);
			}
		}
		
		return time;
	}
	
}
