/*
 * Shows a message box driven from the native side as a MessageBoxDialog on top of this activity.
 * onCreate reads the whole state once from MessageBoxJniInterface and draws it. After that, native
 * calls enter through sendMessage, which runs myHandler's handleMessage directly on the calling
 * thread to store new values in fields and raise update flags. On MSG_SHOW, toShow turns each
 * raised flag into one empty message for MessageHandler (mHandler), which applies it to the
 * dialog. Button presses go through onDialogBtnClick back to MessageBoxJniInterface and, for modal
 * boxes, to LockAndSingal.
 */
package com.zalrivo.mobvdt200.diagnose.ui.messagebox;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.bean.DiagTypeValue;
import com.zalrivo.mobvdt200.diagnose.ui.messagebox.widget.MessageBoxDialog;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.ToastManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MessageBoxDialogActivity extends DiagBaseActivity
		implements DrawerLayout.DrawerListener, View.OnClickListener, MessageBoxJavaInterface, MessageBoxDialog.OnDialogBtnClickListener
{
	public static final String TAG = MessageBoxDialogActivity.class.getSimpleName();
	/**
	 * What-codes handled by MessageHandler. That switch also has a case for
	 * MessageBoxJniInterface.MSG_MODIFY_BUTTON, so none of these codes may equal it, or the switch
	 * would not compile.
	 */
	private static final int MESSAGE_UPDATE_TITLE = 0x64;
	private static final int MESSAGE_UPDATE_CONTENT = 0x65;
	private static final int MESSAGE_BACK = 0x68;
	private static final int MESSAGE_CHANGE_BTNTEXT = 0x6E;
	private static final int MESSAGE_START_TIMER = 0x6F;
	private static final int MESSAGE_UPDATE_STATIC_BTN_TYPE = 0x67;
	private static final int MESSAGE_BUSY_ON = 0x69;
	private static final int MESSAGE_BUSY_OFF = 0x6A;
	private static final int MESSAGE_UPDATE_DYNAMIC_BUTTON = 0x6B;
	private static final int MESSAGE_SHOW_PROGRESS = 0x6C;
	private static final int MESSAGE_HIDE_PROGRESS = 0x6D;
	private static final int MESSAGE_CLOSE_PROGRESS = 0x70;
	private static final int MESSAGE_CLEAR_DYNAMIC_BUTTON = 0x71;
	private static final int MESSAGE_ALIGN_FONT_WIDTH = 0x72;
	private static final int MESSAGE_CHANG_CONTEXT_COLOR = 0x73;
	private static final int MESSAGE_UPDATE_BUTTON = 0x66;
	private static final int MESSAGE_INIT = 0x74;

	/**
	 * dialog页面的对象
	 */
	private MessageBoxDialog dialog;

	/**
	 * Dynamic buttons. Each button's ID is its index at insertion, so the index the native side
	 * passes to SetBtnCaption and the other setters addresses the button directly.
	 */
	private Vector<BaseButtonInfo> freeBtnList = new Vector<BaseButtonInfo>();
	/**
	 * Holds zero to two fixed buttons, rebuilt from the low byte of message_type. Their IDs are
	 * MessageBoxJniInterface.ID_BUTTON_* values, which OnStaticBtnClick maps back to handlers.
	 */
	private Vector<BaseButtonInfo> staticBtnList = new Vector<BaseButtonInfo>();
	private Button helper_button;

	private DrawerLayout drawerLayout;

	private String s_sTitle;

	/**
	 * Cached title with a needs-update mark, so the dialog title is rewritten only when the text
	 * changes.
	 */
	private DiagTypeValue<String> mTitle = new DiagTypeValue<String>("");

	private int screenWidth = AppUtils.getScreenWidth();

	/**
	 * The low byte selects the static button set. A low byte of zero means no static buttons, and
	 * it also forces the busy state in initJniData and SetBusy.
	 */
	private int message_type = 0x00;
	private boolean isModalMsgBox = false;
	private String s_sContext = "";
	private int s_ContextColor = 0;
	private int s_nContextFormat = 0;

	/**
	 * These flags are set by the setters on the caller's thread and cleared by toShow when it
	 * posts the matching message.
	 */
	private boolean updateTitle = false;
	private boolean updateContext = false;
	private boolean updateAlignFontWidth = false;

	private boolean updateContextColor = false;
	/**
	 * The message_type whose static buttons were last posted for redraw. SetStaticBtnCaption sets
	 * it to -1, so the next toShow sees a difference and rebuilds the buttons.
	 */
	private int oldStaticButtonType = 0;
	/**
	 * A value of -1 means no horizontal progress bar, and 0 to 100 shows one. SetPercent clamps
	 * only the upper end.
	 */
	private int percent = -1;
	private boolean isBusy = false;
	private boolean progressRingRun = false;
	private boolean autoClose = false;
	/**
	 * Delay passed to Timer.schedule, which counts in milliseconds. It is Integer.MAX_VALUE when
	 * auto-close is off.
	 */
	private int waitTime = Integer.MAX_VALUE;
	private boolean showDrawer = false;
	private boolean clearDynamicButton = false;
	private boolean updateButtonStatus = false;
	private boolean progressHorizontalRun = false;

	/**
	 * Stays null until onCreate has shown the dialog, and becomes null again in onDestroy. While
	 * it is null, sendMessage and sendEmptyMessage do nothing.
	 */
	public Handler mHandler = null;
	private Timer mTimer = null;

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler()
	{

		@Override
		public void handleMessage(android.os.Message msg)
		{

			switch (msg.what)
			{
			case MessageBoxJniInterface.MSG_INIT:
				Init();
				break;
			case MessageBoxJniInterface.MSG_UNINIT:
				Uninit();
				break;
			case MessageBoxJniInterface.MSG_MODIFY_TITLE:
				SetTitle((String) msg.obj);
				break;
			case MessageBoxJniInterface.MSG_ADD_BUTTON:
				AddButton((DiagUtils.Button_Info) msg.obj);
				break;
			case MessageBoxJniInterface.MSG_MODIFY_BUTTON:
				// Re-queues the same Message on mHandler, so the four free-button setters run on
				// its thread, in order with the other dialog updates.
				mHandler.sendMessage(msg);
				break;
			case MessageBoxJniInterface.MSG_CLEAR_DYNAMIC_BUTTON:
				ClearAllBtn();
				break;
			case MessageBoxJniInterface.MSG_MODIFY_CONTEXT:
				SetContext((String) msg.obj, msg.arg1, msg.arg2);
				break;
			case MessageBoxJniInterface.MSG_MODIFY_CONTEXT_COLOR:
				setContextColor(msg.arg1);
				break;
			case MessageBoxJniInterface.MSG_MODIFY_MESSAGEBOX_TYPE:
				SetMsgType(msg.arg1);
				break;
			case MessageBoxJniInterface.MSG_SHOW_BUSY:
				// An arg1 of 1 requests busy, and any other value clears it. SetBusy still keeps
				// busy on when the low byte of message_type is zero.
				SetBusy((1 == msg.arg1) ? true : false);
				break;
			case MessageBoxJniInterface.MSG_SET_STATIC_BUTTON:
				SetStaticBtnCaption(msg.arg1, (String) msg.obj);
				break;
			case MessageBoxJniInterface.MSG_SET_PROGRESS:
				// The second argument is always 0 here, and SetPercent ignores it anyway.
				SetPercent(msg.arg1, 0);
				break;
			case MessageBoxJniInterface.MSG_SET_WAITING_MILLSECOND:
				SetAutoClose(msg.arg1);
				break;
			case MessageBoxJniInterface.MSG_SHOW_DRAWER:
				showDrawlayout((msg.arg1 == 1) ? true : false);
				break;
			case MessageBoxJniInterface.MSG_SHOW:
				boolean isModal = (1 == msg.arg1) ? true : false;
				isModalMsgBox = isModal;

				// With showTimes at zero, a full redraw is queued. The dynamic-button flag is
				// dropped because initDataViews redraws the buttons itself, so toShow will not
				// post a second button update.
				if (MessageBoxJniInterface.showTimes == 0)
				{
					mHandler.sendEmptyMessage(MESSAGE_INIT);
					updateButtonStatus = false;
				}
				break;
			}
		}
	};

	/**
	 * Created in onCreate with the default constructor, so it is bound to that thread's Looper.
	 * Every dialog change made after creation happens here.
	 */
	private class MessageHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MESSAGE_UPDATE_TITLE:
				updateTitle();
				break;
			case MESSAGE_UPDATE_CONTENT:
				initContent();
				break;
			case MESSAGE_UPDATE_STATIC_BTN_TYPE:
				initStaticButton();
				initBottomButtonBar();
				break;
			// 由myHandler转发过来的按钮更新消息
			case MessageBoxJniInterface.MSG_MODIFY_BUTTON:
				// arg1 is the free-button index. An index outside freeBtnList makes Vector.get
				// throw. Each setter raises updateButtonStatus only when its value changes, so the
				// bar is redrawn at most once, after all four setters.
				DiagUtils.Button_Info tmpButton = (DiagUtils.Button_Info) msg.obj;
				SetBtnCaption(msg.arg1, tmpButton.getCaption());
				SetBtnVisible(msg.arg1, tmpButton.isVisible());
				SetBtnEnable(msg.arg1, tmpButton.isEnable());
				SetBtnType(msg.arg1, tmpButton.getButtonType());
				if (updateButtonStatus)
				{
					updateButtonStatus = false;
					initBottomButtonBar();
				}
				break;

			case MESSAGE_BACK:
				// Only modal boxes close on timeout, and a MESSAGE_BACK for a non-modal box is
				// dropped.
				if (isModalMsgBox)
					OnTimerReturn();
				break;
			case MESSAGE_START_TIMER:
				// Cancels the previous timer first so that only one AutoBackTask is pending.
				// Clearing autoClose means each SetAutoClose arms the timer at most once.
				cancelTask();
				if (isModalMsgBox && autoClose)
				{
					autoClose = false;
					mTimer = new Timer(MessageBoxDialogActivity.class.getName());
					mTimer.schedule(new AutoBackTask(), waitTime);

					Logger.debug(TAG, "start timer");
				}
				break;
			case MESSAGE_BUSY_ON:
				showBusyProgress();

				break;
			case MESSAGE_BUSY_OFF:

				Logger.error("busy--", "BUSY_OFF: " + SystemClock.currentThreadTimeMillis());

				closeBusyProgress();
				break;
			case MESSAGE_CLEAR_DYNAMIC_BUTTON:
			case MESSAGE_UPDATE_DYNAMIC_BUTTON:
				initBottomButtonBar();
				break;
			case MESSAGE_SHOW_PROGRESS:
				showProgress();
				break;
			case MESSAGE_HIDE_PROGRESS:
				hideProgress();
				break;
			case MESSAGE_CLOSE_PROGRESS:
				closeBusyProgress();
				hideProgress();
				break;

			case MESSAGE_CHANG_CONTEXT_COLOR:
				if (dialog != null)
				{
					dialog.setContentColor(DiagUtils.parseCPPColorToJavaColor(s_ContextColor));
				}
				break;
			case MESSAGE_INIT:
				initDataViews(false);
				break;

			}
		}
	}

	/**
	 * Runs on the Timer's own thread and only posts MESSAGE_BACK, so OnTimerReturn runs on
	 * mHandler's thread. The post is skipped if a MESSAGE_BACK is already queued.
	 */
	private class AutoBackTask extends TimerTask
	{
		@Override
		public void run()
		{

			sendEmptyMessage(MESSAGE_BACK);
		}

	}

	/**
	 * A null argument reads the title from MessageBoxJniInterface. The value is stored and marked
	 * when nothing is cached yet or when a non-null title differs from the cached one.
	 */
	private void getTitleJniData(String title)
	{
		if (null == title)
		{
			title = MessageBoxJniInterface.getTitle();
		}
		if (mTitle.isNullValue() || ((null != title && !mTitle.value().equals(title))))
		{
			mTitle.setValue(title);
			mTitle.needUpdate();
		}
	}

	/**
	 * Writes to the dialog only when the value is marked. The mark is cleared even if the dialog
	 * is null.
	 */
	private void setTitle()
	{
		if (mTitle.isValueNeedUpdate())
		{
			if (dialog != null)
			{
				dialog.setTitle(mTitle.value());
			}
			mTitle.noNeedUpdate();
		}
	}

	/**
	 * 更新diaLog窗口的Title
	 */
	public void updateTitle()
	{
		// The shown text always comes from MessageBoxJniInterface.getTitle(). The string given to
		// SetTitle only decides whether MESSAGE_UPDATE_TITLE gets posted.
		getTitleJniData(null);
		setTitle();
	}

	/**
	 * Entry point for native calls. The state is updated synchronously first. Then, for MSG_SHOW,
	 * the pending updates are posted, and for modal boxes LockAndWait runs before
	 * onActivityShowEnd. arg1 is read up front because for MSG_SHOW it carries the modal flag.
	 */
	@Override
	public void sendMessage(Message msg)
	{
		if (mHandler != null)
		{
			boolean isModal = (1 == msg.arg1) ? true : false;

			myHandler.handleMessage(msg);

			if (MessageBoxJniInterface.MSG_SHOW == msg.what)
			{
				DiagUtils.onActivityShowStart();
				isModalMsgBox = isModal;

				// toShow must run before LockAndWait so that every update is already queued to
				// mHandler before the caller waits.
				toShow();
				if (isModal)
				{
					LockAndWait();
				}
				DiagUtils.onActivityShowEnd(this);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The dialog is built and initialized before initJniData and initDataViews, because those
		// write into it. mHandler is created afterwards, so the initial draw calls the dialog
		// directly, and native messages sent before this point are ignored by sendMessage.
		super.onCreate(savedInstanceState);
		dialog = new MessageBoxDialog(this);
		dialog.init();
		initJniData();
		initDataViews(true);
		dialog.show();
		mHandler = new MessageHandler();
		UiManager.getInstance().reset(this, this);
		Logger.info(TAG, "onCreate");
	}

	private void initJniData()
	{
		// Takes a one-time snapshot of the native state for the first draw.
		isModalMsgBox = MessageBoxJniInterface.isWaitMode();

		// 获取弹窗的类型
		message_type = MessageBoxJniInterface.getMsgType();
		oldStaticButtonType = message_type;
		// Example: a message_type of 0x0100 has low byte 0, so the box starts busy even if
		// isShowBusy is false.
		isBusy = MessageBoxJniInterface.isShowBusy()
				|| (0x00FF & message_type) == 0;
		s_sTitle = MessageBoxJniInterface.getTitle();
		s_sContext = MessageBoxJniInterface.getContext();
		s_ContextColor = MessageBoxJniInterface.getContextColor();
		s_nContextFormat = MessageBoxJniInterface.getContextFormat();
		// 是否绘制侧边栏
		showDrawer = MessageBoxJniInterface.isShowDrawer();

		// Example: 3000 turns on auto-close with a 3000 ms timer, while 0 or a negative value
		// disables it and stores Integer.MAX_VALUE.
		waitTime = MessageBoxJniInterface.getWaitingMillSecounds();
		if (waitTime > 0)
		{
			autoClose = true;
		}
		else
		{
			waitTime = Integer.MAX_VALUE;
			autoClose = false;
		}
		// 在这里获取百分比的数据--
		percent = MessageBoxJniInterface.getProgress();

		initFreeButtonList();
	}

	/**
	 * 从jni中获取自由按钮列表信息
	 */
	private void initFreeButtonList()
	{
		if (freeBtnList != null)
		{
			if (!freeBtnList.isEmpty())
			{
				freeBtnList.clear();
			}
		}
		else
		{
			freeBtnList = new Vector<BaseButtonInfo>();
		}

		for (int i = 0; i < MessageBoxJniInterface.getButtonCount(); i++)
		{
			DiagUtils.Button_Info button = MessageBoxJniInterface.getButton_Info(i);
			if (null != button)
			{
				BaseButtonInfo buttonInfo = new BaseButtonInfo();
				buttonInfo.setCaption(button.getCaption());
				buttonInfo.setVisisble(button.isVisible());
				buttonInfo.setEnable(button.isEnable());
				buttonInfo.setButtonType(button.getButtonType());
				buttonInfo.setID(freeBtnList.size());
				freeBtnList.add(buttonInfo);
			}
		}
	}

	/**
	 * Static buttons are built before initBottomButtonBar, because that call hands both lists to
	 * the dialog.
	 */
	private void initDataViews(boolean initial)
	{
		updateTitle();
		initContent();
		initAutoCloseTask();
		initHorizontalProgressBar();
		initStaticButton();
		initBottomButtonBar();
	}

	private void initContent()
	{
		if (s_sContext == null)
		{
			s_sContext = "";
		}
		if (dialog != null)
		{
			dialog.setContent(s_sContext);
			dialog.setContentGravity(s_nContextFormat);
			dialog.setContentColor(DiagUtils.parseCPPColorToJavaColor(s_ContextColor));
		}
	}

	/**
	 * 初始化自动关闭定时任务，模态弹窗且设置了定时时间时启动定时任务，在定时器任务截至时调用定时返回函数OnTimerReturn()
	 */
	private void initAutoCloseTask()
	{
		// Requires all three conditions. autoClose is cleared so a later MESSAGE_START_TIMER does
		// not schedule a second task for the same setting.
		if (waitTime > 0 && autoClose && isModalMsgBox)
		{
			autoClose = false;
			cancelTask();
			mTimer = new Timer(MessageBoxDialogActivity.class.getName());
			mTimer.schedule(new AutoBackTask(), waitTime);

			Logger.debug(TAG, "onCreate start timer");
		}

	}

	/**
	 * A percent of -1 hides the bar only if it is showing, and 0 to 100 shows it. Any other value,
	 * such as -5, leaves the bar unchanged.
	 */
	private void initHorizontalProgressBar()
	{
		if (percent == -1 && progressHorizontalRun)
		{
			hideProgress();
		}
		else if (percent >= 0 && percent <= 100)
		{
			showProgress();
		}
	}

	private void initDrawlayout()
	{
		if (showDrawer)
		{
			showDrawlayout(showDrawer);
		}
	}

	/**
	 * Runs between Lock and Unlock. An unrecognized value leaves staticBtnList unchanged. With a
	 * low byte of zero, clearStaticButton also redraws the bar inside the lock.
	 */
	private void initStaticButton()
	{
		Lock();
		int staticButtonValue = message_type & 0x00FF;

		if (staticButtonValue == 0)
		{
			clearStaticButton();
		}
		else
		{
			// A value of DF_MB_FREE + k, for k above zero, is treated as k, so a free-button type
			// picks the same static set as its base type.
			if (MessageBoxJniInterface.DF_MB_FREE < staticButtonValue)
			{
				staticButtonValue -= MessageBoxJniInterface.DF_MB_FREE;
			}

			// 设定静态按钮
			switch (staticButtonValue)
			{
			case MessageBoxJniInterface.DF_MB_YES:
				Logger.debug("MessageBoxActivity", "Yes---");
				setRightButton(MessageBoxJniInterface.ID_BUTTON_YES);
				break;
			case MessageBoxJniInterface.DF_MB_NO:
				Logger.debug("MessageBoxActivity", "No---");
				setRightButton(MessageBoxJniInterface.ID_BUTTON_NO);
				break;
			case MessageBoxJniInterface.DF_MB_YESNO:
				Logger.debug("MessageBoxActivity", "YESNO---");
				setLeftAndRightButton(MessageBoxJniInterface.ID_BUTTON_YES, MessageBoxJniInterface.ID_BUTTON_NO);
				break;
			case MessageBoxJniInterface.DF_MB_OK:
				Logger.debug("MessageBoxActivity", "OK---");
				setRightButton(MessageBoxJniInterface.ID_BUTTON_OK);
				break;
			case MessageBoxJniInterface.DF_MB_CANCEL:
				Logger.debug("MessageBoxActivity", "Cancel---");
				setRightButton(MessageBoxJniInterface.ID_BUTTON_CANCLE);
				break;
			case MessageBoxJniInterface.DF_MB_OKCANCEL:
				Logger.debug("MessageBoxActivity", "OKCANCEL---");
				setLeftAndRightButton(MessageBoxJniInterface.ID_BUTTON_OK, MessageBoxJniInterface.ID_BUTTON_CANCLE);
				break;
			case MessageBoxJniInterface.DF_MB_START:
				Logger.debug("MessageBoxActivity", "Start---");
				setRightButton(MessageBoxJniInterface.ID_BUTTON_START);
				break;
			case MessageBoxJniInterface.DF_MB_BACK:
				Logger.debug("MessageBoxActivity", "Back---");
				setRightButton(MessageBoxJniInterface.ID_BUTTON_BACK);
				break;
			case MessageBoxJniInterface.DF_MB_START_BACK:
				Logger.debug("MessageBoxActivity", "START_BACK---");
				setLeftAndRightButton(MessageBoxJniInterface.ID_BUTTON_START, MessageBoxJniInterface.ID_BUTTON_BACK);
				break;
			default:
				break;
			}
		}

		Unlock();
	}

	/**
	 * A caption from the native side takes priority, and a null one falls back to the localized
	 * resource for that type. An unknown type leaves the caption unset.
	 */
	private void setStaticCaption(BaseButtonInfo button, int type)
	{
		// 从jni中获取按钮显示文字
		String jnicaption = MessageBoxJniInterface.getStaticButtonCaption(type);

		if (button != null)
		{
			switch (type)
			{
			case MessageBoxJniInterface.ID_BUTTON_YES:
				button.setCaption(jnicaption == null ? AppUtils.getStringById(R.string.yes) : jnicaption);
				break;
			case MessageBoxJniInterface.ID_BUTTON_NO:
				button.setCaption(jnicaption == null ? AppUtils.getStringById(R.string.no) : jnicaption);
				break;
			case MessageBoxJniInterface.ID_BUTTON_OK:
				button.setCaption(jnicaption == null ? AppUtils.getStringById(R.string.ok) : jnicaption);
				break;
			case MessageBoxJniInterface.ID_BUTTON_CANCLE:
				button.setCaption(jnicaption == null ? AppUtils.getStringById(R.string.cancel) : jnicaption);
				break;
			case MessageBoxJniInterface.ID_BUTTON_START:
				button.setCaption(jnicaption == null ? AppUtils.getStringById(R.string.start) : jnicaption);
				break;
			case MessageBoxJniInterface.ID_BUTTON_BACK:
				button.setCaption(jnicaption == null ? AppUtils.getStringById(R.string.esc) : jnicaption);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Replaces the whole list with one button whose ID is the static type, so a click can be
	 * mapped back by OnStaticBtnClick.
	 */
	private void setRightButton(int staticButtonType)
	{

		if (staticBtnList != null)
		{
			if (staticBtnList.size() > 0)
			{
				staticBtnList.clear();
			}
		}
		else
		{
			staticBtnList = new Vector<BaseButtonInfo>();
		}
		BaseButtonInfo button = new BaseButtonInfo();
		setStaticCaption(button, staticButtonType);
		button.setID(staticButtonType);
		staticBtnList.add(button);
	}

	/**
	 * List order is left button first, then right, and both IDs are the static types.
	 */
	private void setLeftAndRightButton(int leftButtonType, int rightButtonType)
	{
		if (staticBtnList != null)
		{
			if (staticBtnList.size() > 0)
			{
				staticBtnList.clear();
			}
		}
		else
		{
			staticBtnList = new Vector<BaseButtonInfo>();
		}

		BaseButtonInfo leftButton = new BaseButtonInfo();
		setStaticCaption(leftButton, leftButtonType);
		leftButton.setID(leftButtonType);
		staticBtnList.add(leftButton);

		BaseButtonInfo rightButton = new BaseButtonInfo();
		setStaticCaption(rightButton, rightButtonType);
		rightButton.setID(rightButtonType);
		staticBtnList.add(rightButton);

	}

	/**
	 * The bar is redrawn only when something was actually removed.
	 */
	private void clearStaticButton()
	{
		if (staticBtnList != null && staticBtnList.size() > 0)
		{
			staticBtnList.clear();
			initBottomButtonBar();
		}
	}

	/**
	 * Registers this activity as the click listener once, then gives the dialog both lists to lay
	 * out.
	 */
	private void initBottomButtonBar()
	{
		if (dialog != null)
		{
			if (dialog.getOnDialogBtnClickListener() == null)
			{
				dialog.setOnDialogBtnClickListener(this);
			}
			dialog.setDialogBottomBtns(staticBtnList, freeBtnList);
		}
	}

	@Override
	protected int getContentViewLayoutID()
	{
		// No layout is inflated here, and all visible content is in the MessageBoxDialog built in
		// onCreate.
		return 0;
	}

	@Override
	protected void initViewAndEvents()
	{
		setToolBarVisible(View.GONE);
	}

	public void Init()
	{
		// Init does exactly what Uninit does.
		Uninit();
	}

	/**
	 * Resets all content and clears every update flag, and both message_type and
	 * oldStaticButtonType become 0. A following toShow therefore posts nothing for these fields,
	 * and the dialog keeps its old content until MESSAGE_INIT redraws it. isModalMsgBox and
	 * showDrawer are not reset.
	 */
	public void Uninit()
	{

		Lock();
		s_sContext = "";
		s_ContextColor = 0;
		s_nContextFormat = 0;

		if (null != freeBtnList)
		{
			freeBtnList.clear();
		}
		else
		{
			freeBtnList = new Vector<BaseButtonInfo>();
		}
		if (staticBtnList != null)
		{
			staticBtnList.clear();
		}
		else
		{
			staticBtnList = new Vector<BaseButtonInfo>();
		}
		s_sTitle = "";
		message_type = 0;
		autoClose = false;
		waitTime = Integer.MAX_VALUE;

		oldStaticButtonType = message_type;
		percent = -1;
		isBusy = false;
		progressRingRun = false;
		updateTitle = false;
		updateContext = false;
		updateContextColor = false;
		updateButtonStatus = false;
		clearDynamicButton = false;
		progressHorizontalRun = false;
		Unlock();

	}

	public void AddButton(DiagUtils.Button_Info button)
	{
		BaseButtonInfo tmpButtonInfo = new BaseButtonInfo();

		// The ID is read before the lock and equals the list size, so buttons added one after
		// another get IDs 0, 1, 2 and so on.
		tmpButtonInfo.setID(freeBtnList == null ? 0 : freeBtnList.size());
		tmpButtonInfo.setCaption(button.getCaption());
		tmpButtonInfo.setButtonType(button.getButtonType());
		tmpButtonInfo.setVisisble(button.isVisible());
		tmpButtonInfo.setEnable(button.isEnable());

		if (null == freeBtnList)
		{
			freeBtnList = new Vector<BaseButtonInfo>();
		}
		Lock();
		freeBtnList.add(tmpButtonInfo);
		Unlock();
		// The bar is not redrawn here. toShow posts MESSAGE_UPDATE_DYNAMIC_BUTTON on the next
		// MSG_SHOW.
		updateButtonStatus = true;
	}

	public void SetTitle(String s_sTitle)
	{
		if (this.s_sTitle == null || !this.s_sTitle.equals(s_sTitle))
		{
			this.s_sTitle = s_sTitle;
			updateTitle = true;
		}
	}

	public void ClearAllBtn()
	{

		Lock();
		freeBtnList.clear();
		Unlock();
		clearDynamicButton = true;

	}

	public void SetContext(String s_sContext, int s_ContextColor, int s_nContextFormat)
	{
		// The text is trimmed before storing, and a null argument throws NullPointerException
		// here.
		this.s_sContext = s_sContext.trim();
		this.s_ContextColor = s_ContextColor;
		this.s_nContextFormat = s_nContextFormat;
		updateContext = true;

	}

	public void setContextColor(int s_ContextColor)
	{
		this.s_ContextColor = s_ContextColor;
		this.updateContextColor = true;

	}

	public void SetMsgType(int msgtype)
	{
		message_type = msgtype;
	}

	public void SetBusy(boolean bBusy)
	{
		Logger.error("busy--", "SetBusy(bBusy): " + bBusy + "  " + SystemClock.currentThreadTimeMillis());
		Logger.error("11111111", "SetBusy " + bBusy);

		// Example: with bBusy false, a message_type of 0x0203 gives not busy, but 0x0200 stays
		// busy.
		isBusy = bBusy ? true : ((0x00FF & message_type) == 0);
		// Posted at once rather than on MSG_SHOW, and skipped if the same message is already
		// pending.
		sendEmptyMessage(isBusy ? MESSAGE_BUSY_ON : MESSAGE_BUSY_OFF);
	}

	/**
	 * The arguments are not stored. The captions are read again from MessageBoxJniInterface when
	 * MESSAGE_UPDATE_STATIC_BTN_TYPE rebuilds the static buttons.
	 */
	public void SetStaticBtnCaption(int index, String caption)
	{
		updateButtonStatus = true;
		oldStaticButtonType = -1;
	}

	public void SetPercent(int now, int total)
	{
		// Example: 150 becomes 100, while -1 stays -1 and so hides the bar.
		percent = (now > 100) ? 100 : now;
	}

	public void SetAutoClose(int second)
	{
		// A non-positive value leaves autoClose as it was but pushes waitTime to
		// Integer.MAX_VALUE.
		if (second > 0)
		{
			autoClose = true;
			waitTime = second;
		}
		else
		{
			waitTime = Integer.MAX_VALUE;
		}
	}

	// ///////////////////////////////////////to
	// show///////////////////////////////////////////////////////////////////

	private void sendEmptyMessage(int what)
	{
		if (mHandler != null && !mHandler.hasMessages(what))
		{
			mHandler.sendEmptyMessage(what);
		}
	}

	/**
	 * Each raised flag is cleared as its message is posted, so the same change is never posted
	 * twice across shows.
	 */
	private void toShow()
	{

		if (oldStaticButtonType != (message_type))
		{
			sendEmptyMessage(MESSAGE_UPDATE_STATIC_BTN_TYPE);
			oldStaticButtonType = message_type;
		}
		if (updateTitle)
		{
			sendEmptyMessage(MESSAGE_UPDATE_TITLE);
			updateTitle = false;
		}
		// 对其字体宽度
		if (updateAlignFontWidth)
		{
			updateAlignFontWidth = false;
			sendEmptyMessage(MESSAGE_ALIGN_FONT_WIDTH);
		}
		if (updateContext)
		{
			sendEmptyMessage(MESSAGE_UPDATE_CONTENT);
			updateContext = false;
		}
		// 更新显示的文字颜色
		if (updateContextColor)
		{
			sendEmptyMessage(MESSAGE_CHANG_CONTEXT_COLOR);
			updateContextColor = false;
		}

		if (autoClose && isModalMsgBox && !mHandler.hasMessages(MESSAGE_START_TIMER))
		{
			sendEmptyMessage(MESSAGE_START_TIMER);
		}

		if (clearDynamicButton)
		{
			sendEmptyMessage(MESSAGE_CLEAR_DYNAMIC_BUTTON);
			clearDynamicButton = false;
		}

		if (updateButtonStatus)
		{
			sendEmptyMessage(MESSAGE_UPDATE_DYNAMIC_BUTTON);
			updateButtonStatus = false;
		}

		// Only non-modal boxes show the busy ring or progress bar, and modal boxes always close
		// both. showBusyProgress and showProgress make the same check again.
		if (!isModalMsgBox)
		{
			if (isBusy && !progressRingRun)
			{
				sendEmptyMessage(MESSAGE_BUSY_ON);
			}
			else if (!isBusy && progressRingRun)
			{
				sendEmptyMessage(MESSAGE_BUSY_OFF);
			}

			if (percent == -1 && progressHorizontalRun)
			{
				sendEmptyMessage(MESSAGE_HIDE_PROGRESS);
			}
			else if (percent >= 0 && percent <= 100)
			{
				sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
			}
		}
		else
		{
			sendEmptyMessage(MESSAGE_CLOSE_PROGRESS);
			sendEmptyMessage(MESSAGE_BUSY_OFF);
		}

	}

	private void showBusyProgress()
	{
		System.err.println("showBusyProgress");
		if (!isModalMsgBox)
		{
			if (dialog != null)
			{
				dialog.setWaitProgressBarVisibility(View.VISIBLE);
			}
			progressRingRun = true;
		}
	}

	private void closeBusyProgress()
	{
		System.err.println("closeBusyProgress");
		if (dialog != null)
		{
			dialog.setWaitProgressBarVisibility(View.GONE);
		}
		progressRingRun = false;
	}

	private void showProgress()
	{
		if (!isModalMsgBox)
		{
			if (dialog != null)
			{
				dialog.setHorizontalProgressBarVisibility(View.VISIBLE);
				// The bar value and its label both come from percent. For example, 42 gives the
				// text "42%".
				dialog.setProgress(percent, percent + "%");
			}
			progressHorizontalRun = true;
		}
	}

	private void hideProgress()
	{
		if (dialog != null)
		{
			dialog.setHorizontalProgressBarVisibility(View.GONE);
		}
		progressHorizontalRun = false;
	}

	/**
	 * A cancelled Timer cannot take new tasks, so the field is cleared and a fresh Timer is
	 * created next time.
	 */
	private void cancelTask()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	/**
	 * Also drops a MESSAGE_BACK that is already queued, so a timeout that fired just before a
	 * click does not call OnTimerReturn afterwards.
	 */
	private void cancelAutoBack()
	{
		cancelTask();
		if (mHandler != null)
		{
			mHandler.removeMessages(MESSAGE_BACK);
		}
	}

	/**
	 * A null caption throws NullPointerException at equals, and an index outside the list makes
	 * Vector.get throw.
	 */
	public void SetBtnCaption(int index, String caption)
	{
		Lock();
		BaseButtonInfo tmpButton = freeBtnList.get(index);
		if (!caption.equals(tmpButton.getCaption()))
		{
			tmpButton.setCaption(caption);
			updateButtonStatus = true;
		}
		freeBtnList.set(index, tmpButton);
		Unlock();

	}

	public void SetBtnEnable(int index, boolean enable)
	{
		Lock();
		BaseButtonInfo tmpButton = freeBtnList.get(index);
		if (tmpButton.isEnable() != enable)
		{
			tmpButton.setEnable(enable);
			updateButtonStatus = true;
		}
		freeBtnList.set(index, tmpButton);
		Unlock();
	}

	public void SetBtnType(int index, int buttonType)
	{
		Logger.info("message_box_dubug", "SetBtnType " + index + " " + buttonType);

		Lock();
		BaseButtonInfo tmpButton = freeBtnList.get(index);
		if (tmpButton.getButtonType() != buttonType)
		{
			tmpButton.setButtonType(buttonType);
			updateButtonStatus = true;
		}
		freeBtnList.set(index, tmpButton);
		Unlock();
	}

	public void SetBtnVisible(int index, boolean visible)
	{
		Lock();
		BaseButtonInfo tmpButton = freeBtnList.get(index);
		if (tmpButton.isVisible() != visible)
		{
			tmpButton.setVisisble(visible);
			updateButtonStatus = true;
		}
		freeBtnList.set(index, tmpButton);
		Unlock();
	}

	@Override
	public void OnEscClick()
	{
		// The native side is told about the press first. The auto-back timer is stopped, and
		// LockAndSingal is called only for modal boxes, matching the LockAndWait in sendMessage.
		MessageBoxJniInterface.OnEscClick();
		cancelAutoBack();
		if (isModalMsgBox)
		{
			LockAndSingal();
		}
	}

	@Override
	protected void OnBack()
	{
		OnEscClick();
	}

	@Override
	public void OnStartClick()
	{
		MessageBoxJniInterface.OnStartClick();
		if (isModalMsgBox)
		{
			LockAndSingal();
		}
	}

	@Override
	public void OnYesClick()
	{
		MessageBoxJniInterface.OnYesClick();
		if (isModalMsgBox)
		{
			LockAndSingal();
		}
	}

	@Override
	public void OnNoClick()
	{
		MessageBoxJniInterface.OnNoClick();
		if (isModalMsgBox)
		{
			LockAndSingal();
		}
	}

	@Override
	public void OnOkClick()
	{
		MessageBoxJniInterface.OnOkClick();
		if (isModalMsgBox)
		{
			LockAndSingal();
		}
	}

	@Override
	public void OnCancelClick()
	{
		MessageBoxJniInterface.OnCancelClick();
		if (isModalMsgBox)
		{
			LockAndSingal();
		}
	}

	@Override
	public void OnFreeBtnClick(int index)
	{
		MessageBoxJniInterface.OnFreeBtnClick(index);
		if (isModalMsgBox)
		{
			LockAndSingal();
		}
	}

	@Override
	public void OnTimerReturn()
	{
		MessageBoxJniInterface.OnTimerReturn();
		if (isModalMsgBox)
		{
			LockAndSingal();
		}

		Logger.debug(TAG, "OnTimerReturn");
	}

	@Override
	public void onDialogBtnClick(int buttonId)
	{
		// Clicks less than 300 ms apart are rejected with a toast. IDs below zero go to the
		// static-button handlers, and all others go to OnFreeBtnClick.
		if (AppUtils.isIntervalElapsed(300L))
		{
			cancelAutoBack();
			if (buttonId < 0)
			{
				// 处理静态按钮的事件
				OnStaticBtnClick(buttonId);
			}
			else
			{
				OnFreeBtnClick(buttonId);
			}
		}
		else
		{
			ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.click_too_fast));
		}
	}

	private void OnStaticBtnClick(int buttonId)
	{
		// IDs with no matching case are ignored.
		switch (buttonId)
		{
		case MessageBoxJniInterface.ID_BUTTON_YES:
			OnYesClick();
			break;
		case MessageBoxJniInterface.ID_BUTTON_NO:
			OnNoClick();
			break;
		case MessageBoxJniInterface.ID_BUTTON_OK:
			OnOkClick();
			break;
		case MessageBoxJniInterface.ID_BUTTON_CANCLE:
			OnCancelClick();
			break;
		case MessageBoxJniInterface.ID_BUTTON_START:
			OnStartClick();
			break;
		case MessageBoxJniInterface.ID_BUTTON_BACK:
			OnEscClick();
			break;
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset)
	{

	}

	@Override
	public void onDrawerOpened(View drawerView)
	{

	}

	@Override
	public void onDrawerClosed(View drawerView)
	{

	}

	@Override
	public void onDrawerStateChanged(int newState)
	{

	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_drawer_help:
			// The help button opens the drawer from the end edge.
			drawerLayout.openDrawer(Gravity.END);
			break;

		default:
			break;
		}
	}

	protected void OnLeftBtnClick()
	{

	}

	protected void showDrawlayout(boolean show)
	{
		// Only stores the flag, and the view is not touched here.
		this.showDrawer = show;
	}

	@Override
	public void finish()
	{
		// The dialog is dismissed before super.finish() so that its window does not outlive the
		// activity.
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
			dialog = null;
		}
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Logger.info(TAG, "onDestroy");
		// Clearing mHandler makes later sendMessage and sendEmptyMessage calls do nothing, and
		// cancelTask stops any pending auto-back timer.
		if (mHandler != null)
		{
			mHandler = null;
		}

		if (s_sTitle != null)
		{
			s_sTitle = null;
		}
		cancelTask();
	}
}
