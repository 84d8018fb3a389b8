/*
 * Keeps one client connection through the shared ServerForJni. startCommunication starts a connect
 * thread that retries up to ten times and then loops on receive, while a 30-second timer reports
 * failure if no connection arrives. Sent requests wait in pendingList keyed by message id. The JNI
 * callbacks look them up and push replies or exception codes onto two static queues, which are
 * drained by two static dispatcher threads shared by every instance. The dispatchers deliver only
 * while the request's connection id is still in connThreads. Locks are always taken in the order
 * connLock, mapLock, recvLock.
 */
package com.zalrivo.mobvdt200.comm.connection;

import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.zalrivo.mobvdt200.jnilibs.server.ServerForJni;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.ExecutorManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

public class CommWithUpdateConnection implements CommInterface, JniEventListener {
   private ConnectListener listener = null;
   /**
    * -1 is idle, 0 means the connect thread is still trying, and 1 means a connection id was
    * obtained; receiveLoop and stopCommunication set it back to -1.
    */
   private int cnnStatus = -1;

   /**
    * Time of the last sendMessage; an exception -3 that arrives within 50 s of it triggers a
    * resend instead of onTimeout.
    */
   private long lastSendTime = 0L;
   /**
    * Id returned by server.connect, where a negative value means no connection. It is stamped into
    * each PendingRequest so deliveries for a connection that has since stopped can be dropped.
    */
   private int cnnId = -1;
   private ServerForJni server = null;
   private Thread timeoutThread = null;
   private Thread connectThread = null;
   /**
    * The dispatcher threads are static, so one pair serves all instances; they start with the
    * first successful connection and stop once connThreads is empty.
    */
   private static Thread msgThread = null;
   private static Thread expThread = null;
   /**
    * Requests awaiting a reply, at most one per message id; an entry is replaced by a later send
    * with the same id, not removed when its reply arrives.
    */
   private ArrayList<PendingRequest> pendingList = new ArrayList();
   /**
    * Set by exception -4 on the JNI callback thread and cleared by any other event; while it is
    * true the receive loop pauses 1 s after each receive.
    */
   private volatile boolean busy = false;
   /**
    * A Pair(null, null) on either queue is the stop marker for that queue's dispatcher thread.
    */
   private static LinkedBlockingDeque<Pair<PendingRequest, String>> msgQueue = new LinkedBlockingDeque();
   private static LinkedBlockingDeque<Pair<PendingRequest, Pair<Integer, String>>> expQueue = new LinkedBlockingDeque();
   /**
    * Live connection ids mapped to their connect thread, guarded by mapLock; both dispatchers
    * check membership before every delivery.
    */
   private static Map<Integer, Thread> connThreads = new HashMap();
   private static Object mapLock = new Object();
   private Object connLock = new Object();
   private Object recvLock = new Object();
   private String tag;
   /**
    * Set by the syn timer when it fires, so the connect thread does not report onConnectFailed a
    * second time.
    */
   private boolean timedOut;
   /**
    * Set first by stopCommunication, so that connect retries and the receive loop end and release
    * connLock.
    */
   private boolean stopped;

   public CommWithUpdateConnection() {
      this.server = ServerForJni.getInstance();
   }

   @Override
   public synchronized void startCommunication(final String ip, final int port, final ConnectListener connectListener, String tag) {
      this.tag = tag;
      Log.i("CommWithUpdateJni", this.tag + " startCommunication begin mCnnStatus:" + this.cnnStatus);
      if (-1 != this.cnnStatus) {
         if (1 == this.cnnStatus) {
            ExecutorManager.getInstance().getExecutor().execute(new Runnable() {
               @Override
               public void run() {
                  connectListener.onConnected();
               }
            });
         } else {
            this.listener = connectListener;
            if (this.timeoutThread == null || !this.timeoutThread.isAlive()) {
               this.startFailTimer();
            }
         }

         Log.d("CommWithUpdateJni", this.tag + " startCommunication done");
      } else {
         this.listener = connectListener;
         // The status is marked as connecting before the threads start, so a second call during
         // the attempt takes the connecting branch.
         this.cnnStatus = 0;
         this.timedOut = false;
         this.stopped = false;
         this.startConnectThread(ip, port);
         this.startSynTimeout();
         Log.d("CommWithUpdateJni", this.tag + " startCommunication end");
      }
   }

   @Override
   public synchronized void stopCommunication() {
      Log.d("CommWithUpdateJni", this.tag + " stopCommunication begin,mCnnStatus:" + this.cnnStatus);
      if (-1 != this.cnnStatus) {
         // Set before waiting on connLock: the connect thread holds connLock for its whole receive
         // loop, and this flag is what makes that loop exit.
         this.stopped = true;
         synchronized(this.connLock) {
            Log.i("stopComm", "id\uff1a" + this.cnnId);
            this.stopTimeoutThread();
            synchronized(mapLock) {
               // Removing the id first makes both dispatchers drop any reply or exception still
               // queued for this connection.
               if (connThreads.containsKey(this.cnnId)) {
                  connThreads.remove(this.cnnId);
               }

               this.stopConnectThread();
               // recvLock keeps disconnect from overlapping a receive in progress; the dispatchers
               // are stopped only when no connection is left.
               synchronized(this.recvLock) {
                  this.server.disconnect(this.cnnId);
                  if (connThreads.isEmpty()) {
                     this.stopMsgThread();
                  }
               }
            }

            this.cnnStatus = -1;
            this.cnnId = -1;
         }
      }

      Log.d("CommWithUpdateJni", this.tag + " stopCommunication -- end");
      this.tag = null;
   }

   @Override
   public synchronized boolean sendMessage(int type, int msgId, String message, MessageCallback callback) {
      boolean ret;
      if (1 != this.cnnStatus) {
         Log.i("CommWithUpdateJni", "sendToSvr CNN_STAT_CONNECTED != mCnnStatus");
         ret = false;
      } else {
         this.lastSendTime = System.currentTimeMillis();
         synchronized(this.pendingList) {
            PendingRequest request = this.findPending(msgId);
            if (request != null) {
               this.pendingList.remove(this.pendingList.indexOf(request));
            }

            // A request sent with id 536870917 is stored under 536870918, so onMessage and
            // onExceptionEvent match events that carry 536870918 to this callback.
            if (536870917L == msgId) {
               this.pendingList.add(new PendingRequest(type, 536870918, message, callback, this.cnnId));
            } else {
               this.pendingList.add(new PendingRequest(type, msgId, message, callback, this.cnnId));
            }
         }

         // Returns the server's send result; the pending entry stays in the list even when this is
         // false.
         ret = this.server.send(this.cnnId, type, msgId, message);
      }

      return ret;
   }

   private int connect(String ip, int port) {
      return this.server.connect(this, ip, port);
   }

   private void receiveMessage() {
      // recvLock serializes this call against server.disconnect in stopCommunication and in
      // connectWithRetry.
      synchronized(this.recvLock) {
         this.server.receive(this.cnnId);
      }
   }

   private PendingRequest findPending(int msgId) {
      // Linear search that returns the first request with this id, or null. It is synchronized
      // because the JNI callbacks call it from a thread other than the sender's.
      synchronized(this.pendingList) {
         PendingRequest request = null;
         if (this.pendingList != null) {
            Iterator iterator = this.pendingList.iterator();

            while(iterator.hasNext()) {
               PendingRequest req = (PendingRequest)iterator.next();
               if (req.getMsgId() == msgId) {
                  request = req;
                  break;
               }
            }
         }

         return request;
      }
   }

   private void resendLast() {
      // Re-sends the most recently added pending request on the executor rather than on the
      // exception dispatcher thread. Nothing is sent when the list is empty, and sendMessage
      // returns false if the connection has gone.
      ExecutorManager.getInstance().getExecutor().execute(new Runnable() {
         @Override
         public void run() {
            PendingRequest request = null;
            synchronized(CommWithUpdateConnection.this.pendingList) {
               if (CommWithUpdateConnection.this.pendingList != null && !CommWithUpdateConnection.this.pendingList.isEmpty()) {
                  request = CommWithUpdateConnection.this.pendingList.get(CommWithUpdateConnection.this.pendingList.size() - 1);
               }

            }
            if (request != null) {
               CommWithUpdateConnection.this.sendMessage(request.getType(), request.getMsgId(), request.getData(), request.getCallback());
            }
         }
      });
   }

   @Override
   public void onMessage(int cnnId, int msgId, String content) {
      // Called by the server for each received message. A reply with no pending request or a null
      // callback is dropped; the rest go to msgQueue for the message dispatcher.
      this.busy = false;
      PendingRequest request = this.findPending(msgId);
      if (request != null && request.getCallback() != null) {
         msgQueue.add(new Pair(request, content));
      }

   }

   @Override
   public void onExceptionEvent(int cnnId, int msgId, int exception, String msg) {
      if (-4 == exception) {
         this.busy = true;
      } else {
         this.busy = false;
      }

      // Exceptions are queued only for known message ids. owner is set because the static
      // dispatcher needs this instance to run handleException.
      PendingRequest request = this.findPending(msgId);
      if (request != null) {
         request.owner = this;
         expQueue.add(new Pair(request, new Pair(exception, msg)));
      }

   }

   @Override
   public void onIdle() {
   }

   private void startExpThread() {
      // Loops on expQueue until the stop marker arrives, which also clears any remaining events.
      // An interrupt is only logged and the loop keeps waiting, so only the marker ends the
      // thread.
      expThread = new Thread(new Runnable() {
         @Override
         public void run() {
            Thread.currentThread().setName("Conn-ExpDeal");

            while(true) {
               try {
                  Pair info = CommWithUpdateConnection.expQueue.takeFirst();
                  if (info.first != null && info.second != null) {
                     boolean active;
                     synchronized(CommWithUpdateConnection.mapLock) {
                        // Skips events whose connection was already stopped.
                        active = CommWithUpdateConnection.connThreads.containsKey(((PendingRequest)info.first).getConnId());
                     }
                     if (active) {
                        ((PendingRequest)info.first).owner.handleException(((PendingRequest)info.first).getCallback(), (Integer)((Pair)info.second).first, (String)((Pair)info.second).second);
                     }
                     continue;
                  }

                  CommWithUpdateConnection.expQueue.clear();
               } catch (InterruptedException e) {
                  e.printStackTrace();
                  continue;
               }

               return;
            }
         }
      });
      expThread.start();
   }

   private void postExpStop() {
      if (expThread != null) {
         Pair<PendingRequest, Pair<Integer, String>> stopMarker = new Pair(null, null);
         expQueue.add(stopMarker);
      }

   }

   private void handleException(MessageCallback callback, int exception, String msg) {
      // Maps exception codes: -4 and -5 are only logged, -3 either resends or times out, -1
      // reports disconnection, and any other code is ignored.
      switch(exception) {
      case -4:
         Log.i("CommWithUpdateJni", "exceptionDeal: \u65e0\u6570\u636e\uff0c\u4e0d\u7528\u5904\u7406");
         // falls through
      case -5:
         Log.i("CommWithUpdateJni", "exceptionDeal: \u63a5\u6536\u6570\u636e\u5305\u8f83\u5927\uff0c\u672a\u63a5\u6536\u5b8c");
         break;
      case -3:
         // Example: a -3 that arrives 20 s after the last send resends the newest pending request;
         // one that arrives after 60 s gives the callback onTimeout instead.
         if (System.currentTimeMillis() - this.lastSendTime < 50000L) {
            synchronized(this) {
               this.resendLast();
            }
         } else if (callback != null) {
            callback.onTimeout();
         }
         break;
      case -1:
         if (callback != null) {
            callback.onDisconnected();
         }
         Log.i("CommWithUpdateJni", "exceptionDeal: \u7f51\u7edc\u8fde\u63a5\u65ad\u5f00");
         break;
      default:
         break;
      }

   }

   private void startMsgThread() {
      // Called under mapLock when a connection succeeds, and does nothing if a message thread
      // already exists. It clears both queues under recvLock, then starts the exception thread and
      // after it the message thread.
      if (msgThread == null) {
         synchronized(this.recvLock) {
            msgQueue.clear();
            expQueue.clear();
         }

         this.startExpThread();
         msgThread = new Thread(new Runnable() {
            @Override
            public void run() {
               Thread.currentThread().setName("Conn-MsgDeal");

               while(true) {
                  try {
                     Pair info = CommWithUpdateConnection.msgQueue.takeFirst();
                     if (info.first != null && info.second != null) {
                        boolean active;
                        synchronized(CommWithUpdateConnection.mapLock) {
                           active = CommWithUpdateConnection.connThreads.containsKey(((PendingRequest)info.first).getConnId());
                        }
                        if (active) {
                           ((PendingRequest)info.first).callback.onData((String)info.second);
                        }
                        continue;
                     }

                     // On the stop marker, the message thread also stops the exception thread and
                     // waits up to 1 s for it.
                     CommWithUpdateConnection.this.postExpStop();
                     CommWithUpdateConnection.msgQueue.clear();
                     CommWithUpdateConnection.expThread.join(1000L);
                     CommWithUpdateConnection.expThread = null;
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                     continue;
                  }

                  return;
               }
            }
         });
         msgThread.start();
      }

   }

   private void stopMsgThread() {
      // Posts the stop marker and waits up to 5 s. The join is skipped when this runs on the
      // message thread itself, which cannot end while it waits on itself.
      if (msgThread != null) {
         Pair<PendingRequest, String> stopMarker = new Pair(null, null);
         msgQueue.add(stopMarker);

         try {
            if (Thread.currentThread().getId() != msgThread.getId()) {
               msgThread.join(5000L);
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         // The reference is cleared even if the thread has not yet ended, so a later
         // startMsgThread creates a new pair of threads.
         msgThread = null;
      }

   }

   private void startConnectThread(String ip, int port) {
      this.connectThread = new Thread(new CommWithUpdateConnection.ConnectTask(ip, port));
      this.connectThread.start();
   }

   private void stopConnectThread() {
      // Interrupts the connect thread, which ends its retry loop or receive loop, and waits up to
      // 5 s for it.
      if (this.connectThread != null) {
         this.connectThread.interrupt();

         try {
            this.connectThread.join(5000L);
         } catch (InterruptedException e) {
         }

         this.connectThread = null;
      }

   }

   private void stopTimeoutThread() {
      // Interrupting the timer makes it return without reporting failure; it is not joined.
      if (this.timeoutThread != null) {
         this.timeoutThread.interrupt();
         this.timeoutThread = null;
      }

   }

   private void startFailTimer() {
      // Timer for a caller who joins an attempt already in progress. After 30 s it reports
      // onConnectFailed to whichever listener is current, unless it is interrupted first.
      this.timeoutThread = new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               Thread.sleep(30000L);
            } catch (InterruptedException e) {
               return;
            }

            CommWithUpdateConnection.this.listener.onConnectFailed();
         }
      });
      this.timeoutThread.start();
   }

   private void startSynTimeout() {
      // Timer for a fresh attempt. After 30 s it marks timedOut, interrupts a connect thread that
      // is still connecting, waits up to 5 s for it, and then reports onConnectFailed. The connect
      // thread interrupts this timer on success or on its own failure.
      this.timeoutThread = new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               Thread.currentThread().setName("Conn-SynTimeout-" + CommWithUpdateConnection.this.tag);
               Thread.sleep(30000L);
               CommWithUpdateConnection.this.timedOut = true;
               if (CommWithUpdateConnection.this.cnnStatus == 0 && CommWithUpdateConnection.this.connectThread != null) {
                  CommWithUpdateConnection.this.connectThread.interrupt();
                  CommWithUpdateConnection.this.connectThread.join(5000L);
               }
            } catch (InterruptedException e) {
               return;
            }

            CommWithUpdateConnection.this.listener.onConnectFailed();
         }
      });
      this.timeoutThread.start();
   }

   /**
    * Body of the connect thread: it connects, and on success it notifies the listener and receives
    * until stopped.
    */
   private class ConnectTask implements Runnable {
      private String host;
      private int port;

      public ConnectTask(String host, int port) {
         this.host = host;
         this.port = port;
      }

      @Override
      public void run() {
         Looper.prepare();
         Thread.currentThread().setName("Conn-" + CommWithUpdateConnection.this.tag);
         // connLock is held through the whole receive loop, so stopCommunication waits here until
         // the loop ends.
         synchronized(CommWithUpdateConnection.this.connLock) {
            this.connectWithRetry();
            if (1 == CommWithUpdateConnection.this.cnnStatus && !CommWithUpdateConnection.this.stopped) {
               CommWithUpdateConnection.this.stopTimeoutThread();
               (new Thread(new Runnable() {
                  @Override
                  public void run() {
                     Thread.currentThread().setName("Conn-OK-" + CommWithUpdateConnection.this.tag);
                     CommWithUpdateConnection.this.listener.onConnected();
                  }
               })).start();
               this.receiveLoop();
            } else if (!CommWithUpdateConnection.this.timedOut) {
               CommWithUpdateConnection.this.stopTimeoutThread();
               ExecutorManager.getInstance().getExecutor().execute(new Runnable() {
                  @Override
                  public void run() {
                     CommWithUpdateConnection.this.listener.onConnectFailed();
                  }
               });
            }

         }
      }

      private void connectWithRetry() {
         // Makes up to 10 attempts 100 ms apart and stops early on interrupt or stop. A failed
         // name lookup leaves the host string as it was.
         Log.e("CommWithUpdateJni", CommWithUpdateConnection.this.tag + " connect begin mCnnStatus:" + CommWithUpdateConnection.this.cnnStatus);
         String ip = this.host;
         if (!AppConfig.isValidIpAddress(this.host)) {
            try {
               ip = InetAddress.getByName(this.host).getHostAddress();
            } catch (UnknownHostException e) {
               e.printStackTrace();
            }
         }

         CommWithUpdateConnection.this.cnnId = -1;
         for(int retry = 0; retry < 10 && CommWithUpdateConnection.this.cnnId < 0 && !Thread.currentThread().isInterrupted() && !CommWithUpdateConnection.this.stopped; ++retry) {
            CommWithUpdateConnection.this.cnnId = CommWithUpdateConnection.this.connect(ip, this.port);
            if (CommWithUpdateConnection.this.cnnId < 0 && !Thread.currentThread().isInterrupted() && !CommWithUpdateConnection.this.stopped) {
               try {
                  Thread.sleep(100L);
               } catch (InterruptedException e) {
                  // Restores the interrupt flag so the loop condition sees it and exits.
                  Thread.currentThread().interrupt();
               }
            }
         }

         if (CommWithUpdateConnection.this.cnnId >= 0) {
            // A connection that arrives after an interrupt is closed again and the id is reset to
            // -1, so run reports failure.
            if (!Thread.currentThread().isInterrupted()) {
               CommWithUpdateConnection.this.cnnStatus = 1;
               synchronized(CommWithUpdateConnection.mapLock) {
                  // Registering the id before starting the dispatchers makes them accept this
                  // connection's events at once.
                  CommWithUpdateConnection.connThreads.put(CommWithUpdateConnection.this.cnnId, CommWithUpdateConnection.this.connectThread);
                  CommWithUpdateConnection.this.startMsgThread();
               }
            } else {
               synchronized(CommWithUpdateConnection.this.recvLock) {
                  CommWithUpdateConnection.this.server.disconnect(CommWithUpdateConnection.this.cnnId);
               }

               CommWithUpdateConnection.this.cnnId = -1;
            }
         }

         Log.d("CommWithUpdateJni", CommWithUpdateConnection.this.tag + " connect OK, ID:" + CommWithUpdateConnection.this.cnnId);
      }

      private void receiveLoop() {
         // Calls receive over and over; each call may trigger onMessage or onExceptionEvent.
         // Thread.interrupted clears the flag it reads.
         while(!Thread.interrupted() && !CommWithUpdateConnection.this.stopped) {
            CommWithUpdateConnection.this.receiveMessage();
            if (CommWithUpdateConnection.this.busy) {
               try {
                  Thread.sleep(1000L);
               } catch (InterruptedException e) {
                  Thread.currentThread().interrupt();
                  break;
               }
            }
         }

         // Marks the instance idle, so sendMessage refuses new messages.
         CommWithUpdateConnection.this.cnnStatus = -1;
      }
   }

   /**
    * One sent request: what is needed to resend it, its reply callback, and the connection id at
    * send time.
    */
   private static class PendingRequest {
      private String data = null;
      private int type = 0;
      private int msgId = 0;
      private MessageCallback callback = null;
      private int connId = -1;
      /**
       * Set only by onExceptionEvent; the exception dispatcher calls handleException on this
       * instance.
       */
      private CommWithUpdateConnection owner = null;

      public PendingRequest(int type, int msgId, String data, MessageCallback callback, int connId) {
         this.type = type;
         this.msgId = msgId;
         this.data = data;
         this.callback = callback;
         this.connId = connId;
      }

      public int getType() {
         return this.type;
      }

      public int getMsgId() {
         return this.msgId;
      }

      public String getData() {
         return this.data;
      }

      public MessageCallback getCallback() {
         return this.callback;
      }

      public int getConnId() {
         return this.connId;
      }
   }
}
