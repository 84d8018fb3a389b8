/*
 * Keeps one shared FTP upload client for chat and closes it 30 seconds after the last pending
 * upload ends. Connecting and closing run as messages on a private HandlerThread, while addFile,
 * cancelFile and countDownUpload adjust uploadCount under lock. openConnection must come first,
 * since addFile only enqueues when a client exists; each added file cancels any pending close
 * until the count falls back to zero.
 */
package com.zalrivo.mobvdt200.datalogging;

import a.a.a.j;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.bean.DataloggingAttachmentBean;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingUploader;
import com.zalrivo.mobvdt200.datalogging.upload.FtpUploadClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manage all connections to datalogging server used by chat function.
 */
public class ChatFtpConnectionManager {

	private final String TAG = "ChatFTPConnectionManager";
	
	private final static int MSG_START_CONNECTION = 1;
	private final static int MSG_END_CONNECTION = 2;
	
	private final static int DELAY_MILLISECS = 30000;
	private int uploadCount;
	
	private boolean connected;
	private volatile FtpUploadClient client;
	private HandlerThread thread;
	private Handler handler;
	
	private static ChatFtpConnectionManager instance = null;
	
	private Object lock = new Object();
	
	public static ChatFtpConnectionManager getInstance() {
		if(instance == null) {
			instance = new ChatFtpConnectionManager();
		}
		return instance;
	}
	private ChatFtpConnectionManager() {
		thread  = new HandlerThread(TAG);
		thread.start();
		handler = new Handler(thread.getLooper(), callback);
		connected = false;
		uploadCount = 0;
	}
	
	private Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_START_CONNECTION:
				// Runs on the handler thread; the null check covers a client already dropped by
				// MSG_END_CONNECTION.
				boolean connectOK = client != null && client.connect(true);
				if(connectOK) {
					Logger.e(TAG, "MSG_START_CONNECTION connectFtpServer success");
					connected = true;
					synchronized (lock) {
						// If no upload arrived while connecting, the connection closes after
						// DELAY_MILLISECS unless addFile removes the message first.
						if(uploadCount <= 0) {
							handler.sendEmptyMessageDelayed(MSG_END_CONNECTION, DELAY_MILLISECS);
						}
					}
				} else {
					// The failed client stays assigned, and a later openConnection replaces it.
					connected = false;
				}
				break;
				
			case MSG_END_CONNECTION:
				Logger.e(TAG, "MSG_END_CONNECTION");
				connected = false;
				if(client != null) {
					client.abort();
					client = null;
				}
				
				break;
				
				default:
					break;
			}
			return true;
		}
	};

	
	public void openConnection() {
		Logger.e(TAG, "doOpenConnection mConnected = " + connected);
		// connected is set before the attempt so repeated calls don't build a second client;
		// MSG_START_CONNECTION clears it again on failure.
		if(!connected) {
			connected = true;
			client = new FtpUploadClient(DataloggingUploader.getInstance().ftpHost, 
					DataloggingUploader.getInstance().ftpPort, 
					DataloggingUploader.getInstance().ftpUser, 
					DataloggingUploader.getInstance().ftpPassword,
					null, true);
			handler.sendEmptyMessage(MSG_START_CONNECTION);
		}
	}
	
	public void addFile(DataloggingAttachmentBean bean, j listener) {
		List<UploadItem> items = new ArrayList<UploadItem>();
		
		// The remote directory is the parent of the server path, e.g. /chat/photos/a.jpg gives
		// /chat/photos.
		String remoteSubPath = bean.getServerPath();
		File remoteFile = new File(remoteSubPath);
		UploadItem item = new UploadItem(bean.getId(), bean.getLocalTmpPath(), remoteFile.getParent(), listener);
		items.add(item);
		FtpUploadClient current = client;
		if(current != null) {
			current.enqueueUploads(items);
		}
		synchronized (lock) {
			uploadCount++;
		}
		Logger.e(TAG, "addFile mUploadCount =" + uploadCount + " mClient = " + client);
		//Remove the close connection delay msg
		handler.removeMessages(MSG_END_CONNECTION);
	}
	
	public void cancelFile(DataloggingAttachmentBean bean) {
		String remoteSubPath = bean.getServerPath();
		File remoteFile = new File(remoteSubPath);
		// This null-listener item only serves as a match by id. The count drops only when a client
		// existed to cancel on.
		UploadItem item = new UploadItem(bean.getId(), bean.getLocalTmpPath(), remoteFile.getParent(), null);
		FtpUploadClient current = client;
		if(current != null) {
			current.cancelUpload(item);
			countDownUpload();
		}
	}
	
	public void countDownUpload() {
		synchronized (lock) {
			uploadCount--;
			Logger.e(TAG, "countDownUpload mUploadCount =" + uploadCount);
			//When uploading is completed, prepare to close the connection
			if(uploadCount <= 0) {
				scheduleCloseConnection();
				uploadCount = 0;
			}
		}
	}
	
	/**
	 * Drops the count, clears the client's queue through disconnect, then posts a close with no
	 * delay.
	 */
	public void reset() {
		synchronized (lock) {
			uploadCount = 0;
		}
		FtpUploadClient current = client;
		if(current != null) {
			current.disconnect();
		}
		closeConnection();
	}
	
	public void closeConnection() {
		if(connected) {
			Logger.e(TAG, "doCloseConnection");
			handler.sendEmptyMessage(MSG_END_CONNECTION);
		}
	}
	
	private void scheduleCloseConnection() {
		if(connected) {
			Logger.e(TAG, "doCloseConnectionAtDelay");
			handler.sendEmptyMessageDelayed(MSG_END_CONNECTION, DELAY_MILLISECS);
		}
	}
}
