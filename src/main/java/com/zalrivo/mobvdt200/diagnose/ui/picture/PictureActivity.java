/*
 * Shows a native-driven picture screen with an optional information text, an image loaded from a
 * file path, and a bottom bar of buttons. In onCreate the state (text, text color, auto-close
 * delay, picture path, and previous/next enable and visible flags) is read from
 * PictureJniInterface, and init() then builds the title, text view, image and button bar. Later
 * updates arrive through sendMessage, which posts them to myHandler so the setters and the
 * MSG_SHOW rebuild run on the handler's thread, and then calls Show(true), which calls
 * LockAndWait. Every click path and the auto-close timer call a native callback, and each of them
 * reaches LockAndSingal.
 */
package com.zalrivo.mobvdt200.diagnose.ui.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.bean.DiagTypeValue;
import com.zalrivo.mobvdt200.diagnose.ui.widget.DynamicButtonBarWidget;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class PictureActivity extends DiagBaseActivity implements
		com.zalrivo.mobvdt200.diagnose.ui.picture.PictureJavaInterface,
		DynamicButtonBarWidget.OnButtonClickListener {

	public static final String TAG = PictureActivity.class.getSimpleName();

	/**
	 * button id
	 */
	private static final int BUTTON_ID_LAST = -101;

	/**
	 * Both static button ids are negative so that onLeftDynamicButtonClick can tell them apart
	 * from free buttons, whose ids are their indexes 0..n-1.
	 */
	private static final int BUTTON_ID_NEXT = -102;

	/**
	 * 预留字段/屏幕宽度
	 */
	private int screenWidth = AppUtils.getScreenWidth();

	/**
	 * 图片路径
	 */
	public String picturePath;

	/**
	 * 提示信息
	 */
	public String strInformation;

	public int colorText = Color.WHITE;

	private boolean showNextButton = false;

	private boolean showPreviousButton = false;

	private boolean enableNextButton = false;

	private boolean enablePreviousButton = false;

	/**
	 * Milliseconds until auto-close. Any value of zero or less disables the timer. stopTask(true)
	 * reduces it by the time already elapsed.
	 */
	private long delayTime = -1;

	private Timer timer;

	private TimerTask task;

	boolean hasInformation = false;

	/**
	 * Holds the bitmap decoded by setPic, and onDestroy recycles it.
	 */
	private WeakReference<Bitmap> carImg = null;

	private TextView informationTextView;

	private LinearLayout layoutBottomButtonContainer;

	private DynamicButtonBarWidget buttonBarWidget;

	private boolean isNeedUpdateStaticList;

	private boolean isNeedUpdateFreeList;

	private DiagTypeValue<String> mTitle = new DiagTypeValue<>("");

	/**
	 * Set when the timer is scheduled, so that stopTask(true) can subtract the elapsed time.
	 */
	private long startTime =-1;

	/**
	 * A null argument means the title is fetched from native code. The update flag is set only
	 * when mTitle is unset or the text differs, so the same title passed twice sets the flag once.
	 */
	private void getTitleJniData(String title) {
		if (title == null) {
			title = PictureJniInterface.getTitle();
		}
		if (mTitle.isNullValue() || (title != null && !mTitle.value().equals(title))) {
			mTitle.setValue(title);
			mTitle.needUpdate();
		}
	}

	private void setTitle() {
		if (mTitle.isValueNeedUpdate()) {
			setToolTitleTvText(mTitle.value());
			mTitle.noNeedUpdate();
		}
	}

	public void updateTitle() {
		getTitleJniData(null);
		setTitle();
	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_INIT:
				Init();
				break;
			case MSG_UNINIT:
				Uninit();
				break;
			case MSG_MODIFY_TITLE:
				updateTitle();
				break;
			case MSG_SHOW:
				// The views are rebuilt only when arg1 is 0.
				if (msg.arg1 == 0) {
					init();
				}
				break;
			case PictureJniInterface.MSG_SET_CONTEXT:
				AddData((String) msg.obj, msg.arg1);
				break;
			case PictureJniInterface.MSG_SET_WAITING_MILLSECOND:
				SetAutoClose(msg.arg1);
				break;
			case PictureJniInterface.MSG_SET_PICTURE_PATH:
				// SetPicture ignores the geometry arguments, so zeros are passed.
				SetPicture((String) msg.obj, 0, 0, 0, 0, 0);
				break;
			case PictureJniInterface.MSG_SET_STATIC_BUTTON:
				// arg1 selects the button: 0 is previous, 1 is next, and any other value disables
				// and hides both.
				SetButtonEnable(msg.arg1,
						((DiagUtils.Button_Info) msg.obj).isEnable());
				SetButtonVisible(msg.arg1,
						((DiagUtils.Button_Info) msg.obj).isVisible());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void sendMessage(Message msg) {

		int what = msg.what;
		myHandler.sendMessage(msg);

		// Show runs on the caller's thread right after enqueueing, so the posted message is
		// handled separately on the handler's thread.
		if (MSG_SHOW == what) {
			Show(true);
		}

	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.diag_layout_picture_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		strInformation = PictureJniInterface.getContext();
		colorText = PictureJniInterface.getClrText();
		delayTime = PictureJniInterface.getWaitingMillSecounds();
		picturePath = PictureJniInterface.getPicturePath();

		// Static button index 1 is next and index 0 is previous, the same mapping that
		// SetButtonEnable and SetButtonVisible use.
		enableNextButton = PictureJniInterface.getStaticButtonInfo(1).isEnable();
		enablePreviousButton = PictureJniInterface.getStaticButtonInfo(0)
				.isEnable();
		showNextButton = PictureJniInterface.getStaticButtonInfo(1).isVisible();
		showPreviousButton = PictureJniInterface.getStaticButtonInfo(0)
				.isVisible();
		init();

		UiManager.getInstance().reset(this, this);

	}

	private void init() {
		updateTitle();

		if (null == informationTextView) {
			informationTextView = (TextView) findViewById(R.id.information);
		}

		// An empty or null information string hides the text view.
		if (TextUtils.isEmpty(strInformation)) {
			hasInformation = false;
		} else {

			// 设置缩进
			informationTextView.setText("    " + strInformation);

			// This color is used only in the log line below.
			int color = Color.rgb(0xff, 0x00, 0x00);
			Logger.log(TAG,
					String.format("%x", color) + " "
							+ String.format("%x", colorText));

			// -1 is also the int value of Color.WHITE, so white text, the default, leaves the
			// layout's own text color in place.
			if (colorText != -1) {
				informationTextView.setTextColor(colorText);
			}

			hasInformation = true;
		}

		if (!hasInformation) {
			informationTextView.setVisibility(View.GONE);
		} else {
			informationTextView.setVisibility(View.VISIBLE);
		}

		setPic();

		initButtomButton();
	}

	private void setPic() {

		if (!TextUtils.isEmpty(picturePath)) {
			try {

				// The old reference is dropped before decoding, so a failed decode leaves carImg
				// null.
				if (carImg != null) {
					carImg = null;
				}
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(picturePath);
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					carImg = new WeakReference<Bitmap>(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
						}
					}

				}
				ImageView pic = (ImageView) findViewById(R.id.carPic);

				pic.setImageBitmap(carImg.get());
				if (pic.getDrawable() != null) {
					// Detaches the drawable from the view's invalidation callback.
					pic.getDrawable().setCallback(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The static list (previous, next, plus whatever addEscBtn adds) is built before the free
	 * list, but the merged bar lists free buttons first. For example, two free buttons plus
	 * previous and next give ids 0, 1, -101, -102.
	 */
	private void initButtomButton() {

		if (mLeftBtnList != null && !mLeftBtnList.isEmpty()) {
			mLeftBtnList.clear();
		} else {
			mLeftBtnList = new Vector<BaseButtonInfo>();
		}
		if (layoutBottomButtonContainer == null) {
			layoutBottomButtonContainer = (LinearLayout) findViewById(R.id.layout_bottom_button_container);
		} else {
			// Clearing the old views keeps a rebuild from stacking a second button bar.
			layoutBottomButtonContainer.removeAllViews();
		}
		initRightButton();

		initLeftButton();

		if (freeBtnList != null) {
			mLeftBtnList.addAll(freeBtnList);
		}

		if (staticBtnList != null) {
			mLeftBtnList.addAll(staticBtnList);
		}

		if (mLeftBtnList != null && !mLeftBtnList.isEmpty()) {
			buttonBarWidget = new DynamicButtonBarWidget(this, mLeftBtnList,
					null);
			buttonBarWidget.setOnButtonClickListener(this);
			layoutBottomButtonContainer.addView(buttonBarWidget);

		}
	}

	/**
	 * Each free button takes its index as its id and reads its caption, enable and visible flags
	 * from native code, one query per property.
	 */
	private void initLeftButton() {
		if (freeBtnList != null && freeBtnList.size() != 0) {
			freeBtnList.clear();
		} else {
			freeBtnList = new Vector<BaseButtonInfo>();
		}
		for (int i = 0; i < PictureJniInterface
				.getFreeButtonCount(); i++) {
			BaseButtonInfo buttonInfo = new BaseButtonInfo();
			buttonInfo.setID(i);
			buttonInfo.setCaption(PictureJniInterface
					.getFreeButtonInfo(i).getCaption());
			buttonInfo.setEnable(PictureJniInterface.getFreeButtonInfo(i)
					.isEnable());
			buttonInfo.setVisisble(PictureJniInterface.getFreeButtonInfo(i)
					.isVisible());

			freeBtnList.add(buttonInfo);
		}

	}

	private void initRightButton() {
		if (staticBtnList != null && staticBtnList.size() != 0) {
			staticBtnList.clear();
		} else {
			staticBtnList = new Vector<BaseButtonInfo>();
		}
		if (showPreviousButton) {
			BaseButtonInfo lastBtnInfo = new BaseButtonInfo();
			lastBtnInfo.setID(BUTTON_ID_LAST);
			lastBtnInfo.setCaption(getString(R.string.previous));
			lastBtnInfo.setEnable(enablePreviousButton);
			lastBtnInfo.setVisisble(showPreviousButton);
			staticBtnList.add(lastBtnInfo);
		}
		if (showNextButton) {
			BaseButtonInfo nextBtnInfo = new BaseButtonInfo();
			nextBtnInfo.setID(BUTTON_ID_NEXT);
			nextBtnInfo.setCaption(getString(R.string.next));
			nextBtnInfo.setEnable(enableNextButton);
			nextBtnInfo.setVisisble(showNextButton);
			staticBtnList.add(nextBtnInfo);
		}

		addEscBtn(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling here keeps a pending auto-close from firing after destruction.
		try {

			if (null != timer) {
				timer.cancel();

				timer.purge();

				timer = null;
			}

			if (carImg != null) {
				carImg.get().recycle();
			}

			carImg = null;
		} catch (Exception e) {

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus reschedules with the remaining delay. Losing focus saves what is left.
		if (hasFocus)
		 {
			stopTask(false);
			
			startTask();
		} else {
			stopTask(true);
		}
	}



	/**
	 * With isSave set, the elapsed time is deducted. For example, a delay of 5000 that loses focus
	 * after 2000 becomes 3000, and that is rescheduled on refocus. If the elapsed time is 5000 or
	 * more, delayTime drops to zero or below and no timer restarts. Nothing happens while
	 * delayTime is zero or less.
	 */
	private void stopTask(boolean isSave) {
		try {
			if (delayTime > 0) {
				if(isSave){
					long stopTime = System.currentTimeMillis();
					delayTime -=  (stopTime - startTime);
				}
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				timer = null;
				if (task != null)
					task.cancel();
				task = null;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Schedules one-shot auto-close after delayTime on a new named Timer and records the start
	 * time for pause accounting.
	 */
	private void startTask() {
		if (delayTime > 0) {
			try {
				timer = new Timer(PictureActivity.class
						.getName());
				task = new TimerTask() {

					@Override
					public void run() {
						// This runs on the Timer's own thread, not the UI thread.
						OnEscClick();

						if (timer != null) {
							timer.cancel();
							timer.purge();
						}

						timer = null;
						task = null;
					}
				};
				timer.schedule(task, delayTime);
				startTime = System.currentTimeMillis();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Initialisation is just a reset of all displayed state.
	 */
	public void Init() {
		Uninit();
	}

	public void Uninit() {
		showNextButton = false;
		showPreviousButton = false;
		enableNextButton = false;
		enablePreviousButton = false;
		picturePath = null;
		strInformation = null;
		// Text color goes back to the app's common diagnostic color, not -1.
		colorText = AppUtils.getColorById(R.color.diag_common_text_color);
		delayTime = -1;
	}

	public static void Show(boolean bModeless) {
		if (bModeless == true) {

			LockAndWait();

		}
	}

	public void AddData(String lpszText, int dwRGX) {

		strInformation = lpszText;
		colorText = dwRGX;
	}

	public void SetPicture(String lpszFileName, int x, int y, int dx, int dy,
			int nCut) {

		// lpszFileName must be non-null, and surrounding whitespace is stripped.
		picturePath = lpszFileName.trim();
	}

	public void SetButtonEnable(int nBtnID, boolean bValue) {
		switch (nBtnID) {
		case 0:

			enablePreviousButton = bValue;
			break;
		case 1:

			enableNextButton = bValue;
			break;
		default:
			// An unknown id disables both buttons rather than being ignored.
			enableNextButton = false;
			enablePreviousButton = false;
			break;

		}
	}

	public void SetButtonVisible(int nBtnID, boolean bValue) {
		switch (nBtnID) {
		case 0:

			showPreviousButton = bValue;
			break;
		case 1:

			showNextButton = bValue;
			break;
		default:
			showNextButton = false;
			showPreviousButton = false;
			break;
		}
	}

	/**
	 * A positive value restarts the timer with the full new delay. Zero or negative values leave
	 * the current timer as it is.
	 */
	public void SetAutoClose(int nMSecond) {

		if (nMSecond > 0) {
			delayTime = nMSecond;
			stopTask(false);
			startTask();
		}
	}


	@Override
	protected void OnBack() {
		OnEscClick();
	}

	@Override
	public void OnEscClick() {
		PictureJniInterface.OnEscClick();
		LockAndSingal();
	}

	@Override
	public void OnLastClick() {
		PictureJniInterface.OnLastClick();
		LockAndSingal();
	}

	@Override
	public void OnNextClick() {
		PictureJniInterface.OnNextClick();
		LockAndSingal();
	}

	@Override
	public void onLeftDynamicButtonClick(int buttonId) {
		// Negative ids are the static previous, next or escape buttons. Non-negative ids are
		// free-button indexes, which are forwarded to native code.
		if (buttonId < 0) {
			OnStaticBtnClick(buttonId);
		} else {
			PictureJniInterface.OnFreeButtonClick(buttonId);
			LockAndSingal();
		}

	}

	private void OnStaticBtnClick(int buttonId) {
		if (BUTTON_ID_LAST == buttonId) {
			PictureJniInterface.OnLastClick();
		} else if (BUTTON_ID_NEXT == buttonId) {
			PictureJniInterface.OnNextClick();
		} else if (BUTTON_ID_ESC == buttonId) {// esc
			OnEscClick();
		}
		LockAndSingal();
	}

	/**
	 * The bar is built with a null right list, so nothing arrives here.
	 */
	@Override
	public void onRightDynamicButtonClick(int buttonId) {

	}

}
