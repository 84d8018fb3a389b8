/*
 * Wraps one FTP connection opened through FtpUtils. It either uploads a list of files directly or,
 * in async mode, feeds a queue to a background UploadWorker. Call connect first: it opens the
 * connection and, in async mode, starts the worker, which waits on the queue's monitor until
 * enqueueUploads notifies it. abort marks the client closed for good, empties the queue and wakes
 * the worker so it exits, while cancelUpload and disconnect leave it open.
 */
package com.zalrivo.mobvdt200.datalogging.upload;

import a.a.a.a_2;
import a.a.a.b_2;
import a.a.a.i;
import a.a.a.j;
import a.a.a.l;
import a.a.a.n;

import com.zalrivo.mobvdt200.datalogging.UploadItem;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FtpUploadClient {

    private b_2 ftpClient;
    private j listener;
    private String host;
    private int port;
    private String username;
    private String password;
    
    private ConcurrentLinkedQueue<UploadItem> pendingQueue = new ConcurrentLinkedQueue<>();
    private UploadWorker uploadWorker;
    private UploadItem currentItem = null;
    /**
     * Once this is true, connect returns false and the worker loop ends; nothing resets it.
     */
    private boolean closed = false;
    private Object lock = new Object();
    
    private boolean asyncMode = false;
	
	public FtpUploadClient(String host, int port, String username, String password, j listener) {
		super();
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.listener = listener;
		closed = false;
	}
	
	public FtpUploadClient(String host, int port, String username, String password, j listener, boolean isAsync) {
		this(host, port, username, password, listener);
		this.asyncMode = isAsync;
	}
	
	public boolean connect(boolean isAsync) {
		boolean connected = false;
		synchronized (lock) {
			if(closed) {return connected;} 
			this.asyncMode = isAsync;
			try {
				ftpClient = com.zalrivo.mobvdt200.utils.file.FtpUtils.connect(this.host, this.port, this.username, this.password);
				//start the thread only when ftp connection is built
				if(ftpClient != null && asyncMode) {
					uploadWorker = new UploadWorker();
					uploadWorker.start();
				}
			} catch (Exception e) {
				ftpClient = null;
				e.printStackTrace();
			}
			if(ftpClient != null) {
				connected = true;
			}
		}
		return connected;
	}
	
	public void uploadFiles(List<String> fileList, String remotePath) {
		// Synchronous path only. It uses the constructor's listener, and errors are only printed.
		if(!asyncMode) {
			try {
				if(ftpClient != null) {
					com.zalrivo.mobvdt200.utils.file.FtpUtils.uploadFiles(ftpClient, fileList, remotePath, listener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void enqueueUploads(List<UploadItem> items) {
		// Ignored unless async; notify wakes the worker if it is waiting on an empty queue.
		if(!asyncMode) return;
		synchronized (pendingQueue) {
			int count = items.size();
			for(int i = 0; i < count; i++) {
				pendingQueue.add(items.get(i));
			}
			pendingQueue.notify();
		}
	}
	
	
	public boolean abort() {
		synchronized (lock) {
			// closed is set before notify so the woken worker sees it and returns instead of
			// waiting again.
			closed = true;
			synchronized (pendingQueue) {
				pendingQueue.clear();
				pendingQueue.notify();
			}
			return com.zalrivo.mobvdt200.utils.file.FtpUtils.disconnect(ftpClient);
		}
	}
	
	public void cancelUpload(UploadItem item) {
		if(!asyncMode) return;
		synchronized (pendingQueue) {
			// An item equal to the one in transfer is no longer queued, so b(true) is called on
			// the connection instead.
			if(item.equals(currentItem)) {
				if(ftpClient != null) {
					try {
						ftpClient.b(true);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (n e) {
						e.printStackTrace();
					}
				}
			} else {
				pendingQueue.remove(item);
			}
		}
	}
	
	public void disconnect() {
		// Clears queued items but leaves closed false, so the worker keeps waiting for new ones.
		synchronized (pendingQueue) {
			pendingQueue.clear();
		}
		if(ftpClient != null) {
			try {
				ftpClient.b(true);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (n e) {
				e.printStackTrace();
			}
		}
	}
	
	class UploadWorker extends Thread {
		@Override
		public void run() {
			while(!closed) {
				try {
					synchronized (pendingQueue) {
						// currentItem is null while waiting, so cancelUpload only treats an item
						// already polled as current.
						currentItem = null;
						while(pendingQueue.isEmpty() && !closed) {
							pendingQueue.wait();
						}
						if(closed) {
							return;
						}
						currentItem = pendingQueue.poll();
					}
					// Runs outside the monitor so enqueue and cancel calls aren't blocked during a
					// transfer.
					com.zalrivo.mobvdt200.utils.file.FtpUtils.uploadFile(ftpClient, currentItem.getLocalPath(), currentItem.getRemoteDir(), currentItem.getListener());
				} catch (InterruptedException e) {
					// An interrupt is only printed before the loop goes round again. Every other
					// exception or Error goes to notifyFailure, and the worker moves on to the
					// next item.
					e.printStackTrace();
				} catch (i e) {
					notifyFailure();
				} catch(IllegalStateException e) {
					notifyFailure();
				} catch (IOException e) {
					notifyFailure();
				} catch (n e) {
					notifyFailure();
				} catch(l e) {
					notifyFailure();
				} catch (a_2 e) {
					notifyFailure();
				} catch (Exception e) {
					// any other failure is reported to the item's listener as well
					notifyFailure();
				} catch (Error e1) {
					notifyFailure();
				}
				
			}
		}
		private void notifyFailure() {
			if(currentItem.getListener() != null) {
				currentItem.getListener().c();
			}
		}
	}
}
