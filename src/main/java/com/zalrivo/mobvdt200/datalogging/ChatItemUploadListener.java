/*
 * Tracks one chat attachment's FTP upload and turns the upload callbacks into handler messages for
 * the chat list. a(int) adds sent bytes and posts what 0, and d() resets the count. b() and c()
 * finish the item as sent (what 1) or failed (what 3), and both count down the shared
 * ChatFtpConnectionManager so its delayed close can start. updateProgress redraws a view holder
 * from bytesSent and totalBytes.
 */
package com.zalrivo.mobvdt200.datalogging;

import a.a.a.j;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.bean.DataloggingAttachmentBean;
import com.zalrivo.mobvdt200.bean.DataloggingChatBean;
import com.zalrivo.mobvdt200.utils.FileSizeFormatter;
import com.zalrivo.pdfpreview.util.FileUtils;

import java.util.Map;

public class ChatItemUploadListener implements j {

	public long bytesSent;
	public long totalBytes;
	private DataloggingChatBean chatBean;
	private DataloggingAttachmentBean attachmentBean;
	private Handler handler;
	private Object viewHolder;
	private DataloggingChatAdapter.OnItemActionListener callback;
	private Map<Integer, ChatItemUploadListener> pendingUploads;
	private ChatFtpConnectionManager connectionManager;
	
	/**
	 * pendingUploads is shared with the caller; only completion in b() removes this listener from
	 * it, keyed by attachment id.
	 */
	public ChatItemUploadListener(Context context, Handler handler, DataloggingChatBean chatBean, Object viewHolder, DataloggingChatAdapter.OnItemActionListener callback, Map<Integer, ChatItemUploadListener> pendingUploads, long totalByte) {
		super();
		this.chatBean = chatBean;
		this.attachmentBean = chatBean.getDataloggingAttachmentBean(context);
		this.viewHolder = viewHolder;
		this.handler = handler;
		this.bytesSent = 0;
		this.totalBytes = totalByte;
		this.callback = callback;
		this.pendingUploads = pendingUploads;
		this.connectionManager = ChatFtpConnectionManager.getInstance();
	}
	
	/**
	 * Stores the holder so later messages carry the row now shown, then draws only when sendStatus
	 * is 2 or 0. Example: 512 of 2048 bytes gives 25; totalBytes must not be zero here.
	 */
	public void updateProgress(Object viewHolder, int sendStatus){
		this.viewHolder = viewHolder;
		if(sendStatus == 2
				|| sendStatus == 0) {
			int progress = (int) (bytesSent * 100 / totalBytes);
			// Audio rows get only the bar. File rows also show formatted sent/total text, and
			// other holders get nothing.
			if(viewHolder instanceof DataloggingChatAdapter.RightAudioViewHolder) {
				((DataloggingChatAdapter.RightAudioViewHolder)viewHolder).progressBar.setProgress(progress);
			} else if(viewHolder instanceof DataloggingChatAdapter.RightFileViewHolder) {
				((DataloggingChatAdapter.RightFileViewHolder)viewHolder).progressBar.setProgress(progress);
				String progressStr = "";
				try {
					String sentStr = FileSizeFormatter.getInstance().formatSize(bytesSent);
					String totalStr = FileSizeFormatter.getInstance().formatSize(totalBytes);
					progressStr = sentStr + "/" + totalStr;
					((DataloggingChatAdapter.RightFileViewHolder)viewHolder).statusText.setText(progressStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Only logs: no temp-file removal, status change or count-down happens here.
	 */
	@Override
	public void a() {
		// upload Aborted
		Logger.a("ChatItemUploadListener", "upload aborted");
	}

	@Override
	public void b() {
		//upload completed
		Logger.a("ChatItemUploadListener", "upload completed");
		deleteTempFile(attachmentBean.getLocalTmpPath());
		// Send status 1 marks success and the id leaves pendingUploads; c() sets 3 and keeps the
		// entry.
		attachmentBean.setSendSatus(1);
		pendingUploads.remove(attachmentBean.getId());
		callback.onItemForwarded(this.chatBean);
		connectionManager.countDownUpload();
		Message msg = handler.obtainMessage(1, this.viewHolder);
		handler.sendMessage(msg);
	}

	@Override
	public void c() {
		//upload failed
		Logger.a("ChatItemUploadListener", "upload failed");
		deleteTempFile(attachmentBean.getLocalTmpPath());
		attachmentBean.setSendSatus(3);
		callback.onItemOpened(this.chatBean);
		connectionManager.countDownUpload();
		Message msg = handler.obtainMessage(3, this.viewHolder);
		handler.sendMessage(msg);
	}

	@Override
	public void d() {
		Logger.a("ChatItemUploadListener", "upload started");
		//upload started
		bytesSent = 0;
	}

	@Override
	public void a(int i) {
		bytesSent = bytesSent + i;
		// arg1 and arg2 carry the running and total byte counts, and obj the last holder passed to
		// the constructor or to updateProgress.
		Message msg = handler.obtainMessage(0, (int)bytesSent, (int)totalBytes, this.viewHolder);
		handler.sendMessage(msg);
	}
	
	private void deleteTempFile(String tempFilePath) {
		FileUtils.deleteFile(tempFilePath);
	}
}
