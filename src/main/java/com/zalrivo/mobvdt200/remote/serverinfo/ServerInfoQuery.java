/*
 * Blocks the caller until ServerManager resolves the address of one of three fixed server types,
 * then leaves it in a public name field with a ready flag set. Each blocking query resets
 * queryDone, gives ServerManager a listener that stores the result and signals lock, and waits on
 * lock for that signal. querySvrServer instead relays a caller's callback without waiting. All
 * query methods synchronize on the singleton, so at most one runs at a time.
 */
package com.zalrivo.mobvdt200.remote.serverinfo;

import android.util.Log;

// 工具类，没有BaseActivity或Context传入
public class ServerInfoQuery {

	public final boolean enabled = true;
	
	private static ServerInfoQuery sInstance = null;

	private ServerInfoQuery() {
	}

	public static synchronized ServerInfoQuery getInstance() {
		if (null == sInstance) {
			sInstance = new ServerInfoQuery();
		}
		return sInstance;
	}

	// 查询完成标志
	private boolean fileSvrQueried = false;
	private boolean diagSvrQueried = false;

	private boolean updateSvrQueried = false;

	// 文件服务器查询结果
	private boolean fileSvrFailed = false;

	// 诊断服务器查询结果
	private boolean diagSvrFailed = false;


	// 诊断程序相关信息
	public String  diagProgramFileSvrName;
	private boolean diagProgramFileReady = false;

	public boolean available = false;

	public String diagProgramSvrName;
	private boolean diagProgramSvrReady = false;

	public String updateCheckSvrName;
	private boolean updateCheckReady = false;

	private boolean updateSvrFailed = false;

	private boolean svrQueried = false;

	private boolean svrFailed = false;


	/**
	 * Synchronized like the query methods, so a call made while another thread waits inside one of
	 * them blocks until that query returns.
	 */
	public synchronized boolean isDiagProgramFileReady() {
		return diagProgramFileReady;
	}

	public synchronized boolean isUpdateCheckReady() {
		return updateCheckReady;
	}

	/**
	 * queryDone is set true and read only inside synchronized (lock), which also orders each
	 * listener's field writes before the waiting caller resumes.
	 */
	private Object lock = new Object();
	private boolean queryDone = false;

	public synchronized void queryDiagProgramFileSvr() {
		queryDone = false;
		// On a cache hit ServerManager calls this listener from a new thread after 50 ms; on a
		// miss it fires when the shared fetch ends, whether that fetch succeeds or fails, and only
		// then does waitForQuery return.
		ServerManager.getInstance(null).queryDiagProgramFileSvrServer(new ServerQueryListener() {
			@Override
			public void onSuccess(String serverInfo) {
				diagProgramFileReady = true;
				diagProgramFileSvrName = serverInfo;
				notifyQueryDone();
				Log.d("DataLog-Util", "onQueryServerSuccess queryDiagProgramFileSvrServer svrName:"+ serverInfo);
			}

			@Override
			public void onFail() {
				Log.e("DataLog-Util", "onQueryServerFailed queryDiagProgramFileSvrServer");
				// The name field keeps any address from an earlier success; only the ready flag
				// reports this failure.
				diagProgramFileReady = false;
				notifyQueryDone();
			}
		});
		waitForQuery();

	}

	private String serverAddress = "";

	/**
	 * Does not wait: on a cache hit ServerManager calls callback on this thread before returning,
	 * otherwise when the shared fetch ends. serverAddress just mirrors the latest outcome.
	 */
	public synchronized void querySvrServer(String svrName, final ServerAddressCallback callback) {
		serverAddress = null;
		ServerManager.getInstance(null).querySvrServerInfo(svrName, new ServerQueryListener() {
			@Override
			public void onSuccess(String url) {
				serverAddress = url;
				callback.onSuccess(url);
				Log.d("DataLog-Util", "onQueryServerSuccess queryNormalSvr svrName:"+ url);
			}

			@Override
			public void onFail() {
				Log.e("DataLog-Util", "onQueryServerFailed queryNormalSvr");
				serverAddress = null;
				callback.onFail();
			}
		});

	}

	public synchronized void queryDiagProgramSvr() {
		queryDone = false;
		ServerManager.getInstance(null).queryDiagProgramSvrServer(new ServerQueryListener() {
			@Override
			public void onSuccess(String serverInfo) {
				diagProgramSvrName = serverInfo;
				diagProgramSvrReady = true;
				notifyQueryDone();
				Log.d("DataLog-Util", "onQueryServerSuccess queryDiagProgramSvrServer svrName:"+ serverInfo);
			}

			@Override
			public void onFail() {
				Log.e("DataLog-Util", "onQueryServerFailed queryDiagProgramSvrServer");
				diagProgramSvrReady = false;
				notifyQueryDone();
			}
		});

		waitForQuery();
	}


	public synchronized void queryUpdateCheckSvr() {
		queryDone = false;
		ServerManager.getInstance(null).queryUpdateCheckSvrServer(new ServerQueryListener() {
			@Override
			public void onSuccess(String serverInfo) {
				updateCheckSvrName = serverInfo;
				updateCheckReady = true;
				notifyQueryDone();
				Log.d("DataLog-Util", "onQueryServerSuccess queryUpdateCheckSvrServer svrName:"+ serverInfo);
			}

			@Override
			public void onFail() {
				Log.e("DataLog-Util", "onQueryServerFailed queryUpdateCheckSvrServer");
				updateCheckReady = false;
				notifyQueryDone();
			}
		});

		waitForQuery();
	}


	/**
	 * The loop re-checks queryDone, so a listener that fired before the wait began, or a spurious
	 * wakeup, neither hangs nor releases the caller early. An interrupt ends the wait and returns
	 * normally, leaving the flags as they were.
	 */
	private void waitForQuery() {
		Log.i("DataLog-Util", "lock begin");
		try {
			synchronized (lock) {
				while (!queryDone) {
					lock.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.i("DataLog-Util", "lock end");
	}

	/**
	 * A single notify suffices: the waiting query method holds this object's monitor, so no second
	 * caller can be waiting on lock at the same time.
	 */
	private void notifyQueryDone() {
		Log.i("DataLog-Util", "unlock begin");
		try {
			synchronized (lock) {
				queryDone = true;
				lock.notify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("DataLog-Util", "unlock end");
	}
}
