package com.zalrivo.mobvdt200.utils.file;

import a.a.a.a_2;
import a.a.a.b_2;
import a.a.a.i;
import a.a.a.j;
import a.a.a.l;
import a.a.a.n;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Static helpers over the FTP client b_2: open a logged-in connection, upload files into a remote
 * folder (made when missing) and close the connection.
 */
public final class FtpUtils {

	private FtpUtils() {
	}

	/**
	 * Connects to host:port and logs in. The client is closed again if the login fails.
	 */
	public static b_2 connect(String host, int port, String username, String password)
			throws IOException, n, l {
		b_2 client = new b_2();
		client.connect(host, port);
		try {
			client.login(username, password);
		} catch (IOException | n | l e) {
			disconnect(client);
			throw e;
		}
		return client;
	}

	/**
	 * Logs out and closes the connection. Returns false for a null client or when closing failed.
	 */
	public static boolean disconnect(b_2 client) {
		if (client == null) {
			return false;
		}
		try {
			client.disconnect(true);
			return true;
		} catch (IOException | n | l e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Uploads the local file into remoteDir (taken from the FTP root, made when missing). listener
	 * may be null.
	 */
	public static void uploadFile(b_2 client, String localPath, String remoteDir, j listener)
			throws IOException, i, l, n, a_2 {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("FTP client is not connected");
		}
		File file = new File(localPath);
		if (!file.isFile()) {
			throw new FileNotFoundException(localPath);
		}
		changeToDirectory(client, remoteDir);
		client.upload(file, listener);
	}

	/**
	 * Uploads each file of fileList into remotePath, one after another; the first failure stops
	 * the rest.
	 */
	public static void uploadFiles(b_2 client, List<String> fileList, String remotePath, j listener)
			throws IOException, i, l, n, a_2 {
		for (String localPath : fileList) {
			uploadFile(client, localPath, remotePath, listener);
		}
	}

	/**
	 * Goes to the FTP root, then into each folder of remoteDir, making those that do not exist.
	 */
	private static void changeToDirectory(b_2 client, String remoteDir) throws IOException, n, l {
		client.changeDirectory("/");
		if (remoteDir == null) {
			return;
		}
		String path = PathUtils.normalizePath(remoteDir);
		for (String folder : path.split("/")) {
			if (folder.isEmpty()) {
				continue;
			}
			try {
				client.changeDirectory(folder);
			} catch (l missing) {
				client.createDirectory(folder);
				client.changeDirectory(folder);
			}
		}
	}
}
