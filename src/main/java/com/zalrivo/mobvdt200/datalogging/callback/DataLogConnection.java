/*
 * Manages one shared connection to the datalog server and sends requests over it with a reply
 * timeout. connect() asks ServerManager for an "ip,port" string and starts a
 * CommWithUpdateConnection. It then blocks the calling thread in waitUnlock until a query, connect
 * or failure callback calls releaseWait, and returns the connected flag. sendToServer wraps each
 * caller callback in a TimeoutCallback, whose 60 s timer stops on data, timeout or disconnect. A
 * failed send marks the connection down and reports onDisconnected through the caller's callback
 * before returning.
 */
package com.zalrivo.mobvdt200.datalogging.callback;

import android.util.Log;

import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.mobvdt200.comm.connection.CommInterface;
import com.zalrivo.mobvdt200.comm.connection.CommWithUpdateConnection;
import com.zalrivo.mobvdt200.comm.connection.ConnectListener;
import com.zalrivo.mobvdt200.comm.connection.MessageCallback;
import com.zalrivo.mobvdt200.remote.serverinfo.ServerManager;
import com.zalrivo.mobvdt200.remote.serverinfo.ServerQueryListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 数据回访连接管理
 */
public class DataLogConnection {
	/**
	 * volatile so that double-checked getInstance never hands out a partly built object.
	 */
	private static volatile DataLogConnection instance = null;

	/**
	 * Monitor that pairs waitUnlock with releaseWait; it is separate from the instance monitor
	 * that connect holds while it waits.
	 */
	private Object lock = new Object();

	/**
	 * Set by releaseWait and consumed by waitUnlock, so a release that comes first is not lost.
	 */
	private boolean released = false;

	/**
	 * Written by connect, sendToServer, disconnect and the connect listener callbacks; read by
	 * isConnected and returned by connect.
	 */
	private boolean connected = false;
	private CommInterface communication = null;

	private final String tag = "DataLogConn";

	/**
	 * Holds only the wrapper of the latest send; wrappers from earlier sends keep running their
	 * own timers.
	 */
	private TimeoutCallback timeoutCallback;

	private DataLogConnection() {
	}

	public static DataLogConnection getInstance() {
		if (instance == null) {
			synchronized (DataLogConnection.class) {
				if (instance == null) {
					instance = new DataLogConnection();
				}
			}
		}
		return instance;
	}

	public synchronized boolean isConnected() {

		Log.i(tag, "isConnected isConnected=" + connected);
		return connected;
	}
	public boolean sendToServer(int service, int mask, String msg, MessageCallback callback) {
		// The timer starts before the send, so the 60 s window covers the send itself as well as
		// the wait for a reply.
		timeoutCallback = new TimeoutCallback(callback);
		timeoutCallback.startTimer();
		boolean sent = false;
		// With no communication (never connected, a failed connect, or after disconnect) the send
		// counts as failed.
		if (communication != null) {
			sent = communication.sendMessage(service, mask, msg, timeoutCallback);
		}

		if (!sent) {
			Log.i(tag, "sendToSvr bRet=" + sent + " isConnected=" + false
					+ " service=" + service + " mask=" + mask);
			// On failure the timer is stopped and the caller's own callback, not the wrapper, gets
			// onDisconnected on this thread, so a caller waiting for a reply is released at once.
			connected = false;
			timeoutCallback.cancelQuietly();
			callback.onDisconnected();
		}
		return sent;
	}

	public boolean connect() {
		Log.d(tag, "connectToSvr begin  isConnected=" + false);
		connected = false;
		synchronized (lock) {
			// Clears a release left from an earlier connect whose wait was skipped, so this call's
			// wait ends only on this call's callback.
			released = false;
		}
		// The query failure, a parse or start exception, and both connect outcomes each call
		// releaseWait to wake the wait below.
		ServerManager.getInstance(null).queryDataLogServer(new ServerQueryListener() {
			@Override
			public void onSuccess(String result) {

				try {
					Log.i(tag, "onQueryServerSuccess DataLogServer svrName="
							+ result);

					String ip = null;
					int port = 0;
					// Expects "ip,port", e.g. "host,9000" gives ip "host" and port 9000; a string
					// with no comma throws on parts[1], and the catch below releases the wait with
					// connected still false.
					String[] parts = result.split(",");
					ip = parts[0];
					port = NumberUtils.parseInt(parts[1], 0);

					Log.i(tag, "connectToSvr ip=" + ip + " port=" + port);

					// Any existing connection is stopped and dropped before a new one is created.
					if (communication != null) {
						communication.stopCommunication();
						communication = null;
					}
					communication = new CommWithUpdateConnection();

					Log.i(tag, "mCommunicationWithUpdateJni.startCommunication");

					communication.startCommunication(ip, port, new ConnectListener() {

						@Override
						public void onConnected() {
							Log.i(tag, "onConnectSuccessed DataLogServer isConnected="
									+ true);
							connected = true;

							releaseWait();
						}

						@Override
						public void onConnectFailed() {
							Log.w(tag, "onConnectFailed DataLogServer isConnected="
									+ false);
							connected = false;
							// Clearing communication makes later sendToServer calls fail at once
							// and report onDisconnected.
							communication = null;

							releaseWait();
						}
					}, tag);
				} catch (Exception e) {
					Log.e(tag, "connect datalog server err:", e);
					releaseWait();
				}
			}

			@Override
			public void onFail() {
				Log.e(tag, "onQueryServerFailed DataLogServer");
				releaseWait();
			}
		});
		// The instance monitor stays held while waiting, so synchronized isConnected and
		// disconnect calls from other threads block until this connect returns.
		synchronized (this) {
			Log.i(tag, "connectToSvr lock start threadId="
					+ Thread.currentThread().getId());

			// If onConnected has already run, the wait is skipped; the release it left behind is
			// cleared by the next connect.
			if (!connected) {
				waitUnlock();
			}

			Log.i(tag, "connectToSvr lock end threadId="
					+ Thread.currentThread().getId());
		}
		Log.d(tag, "connectToSvr end");
		return connected;
	}
	
	/**
	 * Blocks until released is set, then clears it so each release ends one wait. An interrupt
	 * ends the wait early, and connect then returns whatever connected holds.
	 */
	public void waitUnlock() {
		Log.d("DataLoggingConnection", "lock begin");
		try {
			synchronized (lock) {
				while (!released) {
					lock.wait();
				}
				released = false;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.d("DataLoggingConnection", "lock end");
	}

	/**
	 * notify wakes a single waiter, and only one thread at a time can wait here, because connect
	 * waits under the instance monitor.
	 */
	public void releaseWait() {
		Log.d("DataLoggingConnection", "unlock begin");
		try {
			synchronized (lock) {
				released = true;
				lock.notify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("DataLoggingConnection", "unlock end");
	}

	/**
	 * With no connection it only clears the flag; afterwards sendToServer fails at once until
	 * connect succeeds again.
	 */
	public synchronized void disconnect() {
		Log.i(tag, "disconnect start isConnected=" + false + " threadId="
				+ Thread.currentThread().getId());
		if (communication != null) {
			communication.stopCommunication();
			communication = null;
		}
		connected = false;
		Log.i(tag, "disconnect end threadId=" + Thread.currentThread().getId());
	}
	

	/**
	 * Wraps a caller callback with a one-shot timer. Every callback stops the timer, and data that
	 * arrives after a timeout is dropped so the caller does not see both.
	 */
	public class TimeoutCallback implements MessageCallback {
		private MessageCallback callback = null;
		private Timer timer = null;
		/**
		 * volatile because it is set on the timer thread and read on whatever thread delivers
		 * data.
		 */
		private volatile boolean timedOut = false;

		public TimeoutCallback(final MessageCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onData(String data) {
			if (timedOut) {
				return;
			}
			cancelQuietly();
			callback.onData(data);
		}

		@Override
		public void onTimeout() {
			timedOut = true;
			cancelQuietly();
			// Runs on the Timer thread, so the caller's onTimeout does too.
			callback.onTimeout();

		}

		@Override
		public void onDisconnected() {
			// Unlike onData, this is not checked against timedOut, so a disconnect after a timeout
			// still reaches the caller.
			cancelQuietly();
			callback.onDisconnected();
		}

		/**
		 * 取消定时器
		 */
		private void cancelTimer() {
			if (timer != null) {
				timer.cancel();
				timer.purge();
				// Dropping the reference lets a later cancel or startTimer see that no timer is
				// pending.
				timer = null;
			}
		}

		/**
		 * 启动定时器
		 */
		public void startTimer() {
			// Cancels any earlier timer, so calling startTimer twice leaves only one pending
			// timeout.
			cancelTimer();
			timer = new Timer("DatalogConn");
			// One-shot timer: after 60000 ms (60 s) this wrapper's onTimeout runs.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// callback is set in the constructor; when it is null the timeout is skipped.
					if (callback != null) {
						TimeoutCallback.this.onTimeout();
					}
				}
			}, 60000L);
		}
		
		/**
		 * Exceptions are printed rather than thrown, so callback paths go on to notify the caller.
		 */
		public void cancelQuietly() {
			try {
				cancelTimer();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
