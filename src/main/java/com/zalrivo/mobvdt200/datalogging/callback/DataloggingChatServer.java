/*
 * Sends quest-data queries and chat messages over the shared DataLogConnection and reports parsed
 * chat beans or a selected chat id through callbacks. sendQuestData runs the send on an
 * ExecutorManager thread and keeps that thread blocked until a callback calls notifyReply.
 * sendChatMessage sends from the caller's thread and returns without waiting. Replies become
 * DataloggingChatBean lists through the shared DataloggingResponseParser. Both methods dereference
 * connection, so getInstance must have been given a non-null one.
 */
package com.zalrivo.mobvdt200.datalogging.callback;

import android.util.Log;

import com.zalrivo.mobvdt200.bean.DataLoggingMessage;
import com.zalrivo.mobvdt200.bean.DataloggingChatBean;
import com.zalrivo.mobvdt200.bean.QuestDataBean;
import com.zalrivo.mobvdt200.comm.connection.MessageCallback;
import com.zalrivo.mobvdt200.base.XmlUtils;
import com.zalrivo.mobvdt200.utils.ExecutorManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class DataloggingChatServer {
	private static DataloggingChatServer instance = null;
	/**
	 * Replaced by every getInstance call, unlike DataLoggingServer, which keeps its first
	 * connection.
	 */
	private DataLogConnection connection = null;
	private Object lock = new Object();
	/**
	 * Set by notifyReply and consumed by waitForReply, so a reply that lands before the wait
	 * starts still ends it.
	 */
	private boolean replied = false;
	
	private DataloggingChatServer(){
		
	}
	
	public static synchronized DataloggingChatServer getInstance(DataLogConnection conn) {
		if(instance == null) {
			instance = new DataloggingChatServer();
		}
		instance.connection = conn;
		return instance;
	}
	
	/**
	 * Exceptions, interrupts included, end the wait silently.
	 */
	private void waitForReply() {
		try {
			synchronized (lock) {
				while(!replied) {
					lock.wait();
				}
				replied = false;
			}
		} catch(Exception e) {
		}
	}
	private void notifyReply() {
		try {
			synchronized (lock) {
				replied = true;
				lock.notify();
			}
		} catch(Exception e) {
		}
	}
	
	public void sendQuestData(final List<QuestDataBean> questList, final ChatQueryCallback callback) {
		if(connection.isConnected()) {
			ExecutorManager.getInstance().getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// If the send fails, sendToServer has already run onDisconnected here, which
					// calls notifyReply, so waitForReply returns at once.
					boolean sent = connection.sendToServer(264, 1879048194, 
							DataloggingRequestBuilder.buildQuestDataXml(questList), new MessageCallback() {

						@Override
						public void onData(String data) {
							// Unlike sendChatMessage, the reply is parsed without stripping the
							// type tag.
							List<DataloggingChatBean> beans = parseChatBeans(data);
							if(beans != null) {
								callback.onQueryChatResponseSuccess(beans);
							} else {
								callback.onQueryChatResponseFailed();
							}
							notifyReply();
						}

						@Override
						public void onTimeout() {
							callback.onQueryChatResponseFailed();
							notifyReply();
						}

						@Override
						public void onDisconnected() {
							callback.onQueryChatResponseFailed();
							notifyReply();
						}

					});
					// Keeps this executor thread busy until one of the three callbacks has run;
					// the 60 s timeout wrapper ends the wait when no reply comes.
					waitForReply();
					if(!sent) {
						Log.e("DataloggingChatServer", "send failed!");
					}
				}
			});
		} else {
			Log.e("DataloggingChatServer", "");
			callback.onQueryChatResponseFailed();
		}
	}
	

	public void sendChatMessage(DataLoggingMessage msg, final SelectionCallback callback) {
		if(connection.isConnected()) {
			boolean sent = connection.sendToServer(264,
					1879048195,
					DataloggingRequestBuilder.buildChatMessageXml(msg), 
					new MessageCallback() {
						@Override
						public void onData(String data) {

							data = XmlUtils.stripTypeTag(data);
							List<DataloggingChatBean> beans = parseChatBeans(data);

							// A non-null list from the parser always holds at least one bean. The
							// check accepts a first bean with a null result, which the parser
							// gives when result is absent or "true", or result "false" with error
							// "2". onSelect then gets that bean's id, which the parser sets to the
							// last chat_id it saw.
							if(beans != null && (beans.get(0) != null && beans.get(0).getResult() == null || beans.get(0) != null && beans.get(0).getResult() != null && beans.get(0).getResult().equals("false")
									&& beans.get(0).getError().equals("2"))) {
								callback.onSelect(beans.get(0).getId());
							} else
							{
								callback.onCancel();
							}
						}
						
						@Override
						public void onDisconnected() {
							callback.onCancel();
						}
						
						@Override
						public void onTimeout() {
							callback.onCancel();
						}
					});
			Log.d("DataloggingChatServer", "send sendChatMsg flag :" + sent);
		} else {
			callback.onCancel();
			Log.e("DataloggingChatServer", "");
		}
	}
	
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
	 * Returns null for null or empty data and when the parser finds no params.
	 */
	private List<DataloggingChatBean> parseChatBeans(String data) {
		List<DataloggingChatBean> list = null;
		if(data != null && !"".equals(data)) {
			InputStream is = toInputStream(data);
			if(is != null) {
				list = DataloggingResponseParser.getInstance().parseChatMessages(is);
				try {
					is.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e("DataLoggingChatServer", "strMsg content is empty");
		}
		return list;
	}
	
}
