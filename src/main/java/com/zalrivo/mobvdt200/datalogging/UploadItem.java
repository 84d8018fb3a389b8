/*
 * Holds one queued FTP upload: local file, remote directory and the listener handed to the upload.
 */
package com.zalrivo.mobvdt200.datalogging;

import a.a.a.j;

public class UploadItem {
	private int id;
	private String localPath;
	private String remoteDir;
	private j listener;
	public UploadItem(int id, String localPath, String remoteDir, j listener) {
		this.id = id;
		this.localPath = localPath;
		this.remoteDir = remoteDir;
		this.listener = listener;
	}
	public String getLocalPath() {
		return localPath;
	}
	public String getRemoteDir() {
		return remoteDir;
	}
	public j getListener() {
		return listener;
	}
	/**
	 * Items match by id alone, so cancelUpload can find a queued or current item from a freshly
	 * built one.
	 */
	@Override
	public boolean equals(Object o) {
		if(null == o) {
			return false;
		}
		UploadItem item = (UploadItem)o;
		return this.id == item.id;
	}
}
