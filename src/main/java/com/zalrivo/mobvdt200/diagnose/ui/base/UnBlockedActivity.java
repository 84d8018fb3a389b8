/*
 * Base for screens that refresh without blocking: other code queues message ids with addMessage,
 * Update later forwards them to a handler bound to the newest instance, and the subclass's
 * handleUpdate draws each one. Queue and handler are static and shared by all such screens, and
 * queue changes go through the shared lock from the parent class.
 */
package com.zalrivo.mobvdt200.diagnose.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
 * 诊断功能界面（不阻塞画面）抽象类
 */
public abstract class UnBlockedActivity extends DiagBaseActivity {

  /**
   * addMessage keeps at most one queued message per id.
   */
  private static ConcurrentLinkedQueue<Message> msgQueues = new ConcurrentLinkedQueue<>();
  protected static Handler handler = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new UpdateHandler(this);
  }

  @Override
  protected void onDestroy() {
    // Only the instance that created the current handler clears it, so an older screen's destroy
    // leaves a newer screen's handler alone.
    if (handler instanceof UpdateHandler && ((UpdateHandler) handler).refs.get() == this) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
    super.onDestroy();
  }

  /*
   * 子功能界面画面更新
   */
  protected static void Update() {
    // Drains the queue; a message whose id already has one pending in the handler is dropped, but
    // it is removed from the queue either way.
    UnBlockedActivity.Lock();

    if (handler != null && msgQueues != null) {
      Iterator<Message> it = msgQueues.iterator();
      if (it != null) {
        while (it.hasNext()) {
          Message msg = it.next();
          if (msg != null) {
            int what = msg.what;
            if (!handler.hasMessages(what)) {
              handler.sendMessage(msg);
            }
          }
          msgQueues.remove(msg);
        }
      }
    }

    UnBlockedActivity.Unlock();
  }

  /*
   * 消息添加
   */
  protected static void addMessage(int msgId) {
    if (msgQueues != null) {
      Iterator<Message> it = msgQueues.iterator();
      boolean exist = false;
      if (it != null) {
        while (it.hasNext()) {
          Message queuedMsg = it.next();
          if (queuedMsg != null) {
            if (queuedMsg.what == msgId) {
              exist = true;
              break;
            }
          }
        }
      }

      if (!exist) {
        Message msg = new Message();
        msg.what = msgId;
        UnBlockedActivity.Lock();
        msgQueues.add(msg);
        UnBlockedActivity.Unlock();
      }
    }
  }

  protected abstract void handleUpdate(Activity activity, Message msg);

  /*
   * 无阻塞画面界面处理用Handler
   */
  protected class UpdateHandler extends Handler {
    /**
     * Weak, so handleUpdate runs only while the screen is still reachable.
     */
    private WeakReference<Activity> refs = null;

    public UpdateHandler(Activity activity) {
      refs = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      if (refs != null) {
        Activity act = refs.get();
        if (act != null) {
          handleUpdate(act, msg);
        }
      }
    }
  }
}
