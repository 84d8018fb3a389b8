/*
 * Downloads one chat attachment on its own thread and records its state in the datalogging
 * database by attachment id. Construction writes RECEIVE_STATUS 1 at once. run() then creates the
 * folder for the message type and hands the server and local paths to a FileDownloader, whose
 * callbacks write 2 on success, with a handler message, or 3 on error.
 */
package com.zalrivo.mobvdt200.datalogging;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalrivo.mobvdt200.bean.DataloggingAttachmentBean;
import com.zalrivo.mobvdt200.bean.DataloggingChatBean;
import com.zalrivo.mobvdt200.comm.connection.DownloadListener2;
import com.zalrivo.mobvdt200.comm.connection.FileDownloader;
import com.zalrivo.mobvdt200.database.DataloggingDao;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingMedia;

import java.io.File;

public class AttachmentDownloader extends Thread{

	private Handler handler;
	private DataloggingChatBean chatBean;
	private Context context;
	private DataloggingDao database;
	
	/**
	 * Only onError and onSuccess act. The progress, no-storage and file-error callbacks change
	 * nothing, so the stored status stays 1 in those cases.
	 */
	private DownloadListener2 listener = new DownloadListener2() {

		@Override
		public void onProgress(long bytesRead, long contentLength) {
			
		}

		@Override
		public void onError() {
			//onDownloadError
			ContentValues values = new ContentValues();
			values.put("RECEIVE_STATUS", 3);
			database.updateAttachment(values, chatBean.getAttachId());
		}

		@Override
		public void onSuccess() {
			//onDownloadDone
			ContentValues values = new ContentValues();
			values.put("RECEIVE_STATUS", 2);
			database.updateAttachment(values, chatBean.getAttachId());
			// The handler gets what 1, arg1 -100 and the chat bean as obj; no message is sent on
			// error.
			Message message = new Message();
			message.what = 1;
			message.arg1 = -100;
			message.obj = chatBean;
			handler.sendMessage(message);
		}

		@Override
		public void onNoStorage() {
			
		}

		@Override
		public void onFileError() {
			
		}
		
	};

	public AttachmentDownloader(Handler handler, DataloggingChatBean chatBean, Context context) {
		super();
		this.handler = handler;
		this.chatBean = chatBean;
		this.context = context;
		database = DataloggingDao.getInstance();
		
		// This runs on the constructing thread, so the status is already 1 before the download
		// thread runs.
		ContentValues values = new ContentValues();
		values.put("RECEIVE_STATUS", 1);
		database.updateAttachment(values, chatBean.getAttachId());
	}
	
	@Override
	public void run() {
		DataloggingAttachmentBean bean = chatBean.getDataloggingAttachmentBean(context);
		createDir(chatBean.getMsgType());
		FileDownloader downloader = new FileDownloader(bean.getServerPath(), listener, bean.getLocalPath());
		downloader.startDownload();
		
	}
	
	/**
	 * Chooses the folder by message type: 3 photos, 7 PDFs, 2 audio, anything else others; mkdirs
	 * also creates missing parents.
	 */
	private void createDir(int msgType) {
		File dir;
		if(msgType == 3) {
			dir = new File(DataloggingMedia.photosDir);
		} else if(msgType == 7) {
			dir = new File(DataloggingMedia.pdfsDir);
		} else if(msgType == 2) {
			dir = new File(DataloggingMedia.audiosDir);
		} else {
			dir = new File(DataloggingMedia.othersDir);
		}
		dir.mkdirs();
		
	}

}
