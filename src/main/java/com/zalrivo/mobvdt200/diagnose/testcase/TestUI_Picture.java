/*
 * Exercises the picture screen through PictureJniInterface using one shared instance. Init,
 * Uninit, SetTitle, Show, AddData and SetPicture each forward to one interface call, and every
 * handler method has an empty body, so Show returns the inherited returnCode untouched by this
 * class. StartTest's thread sets the title, picture and data, then polls Show once a second until
 * it returns BTN_CODE_ESC.
 */
package com.zalrivo.mobvdt200.diagnose.testcase;

import android.app.Activity;
import android.os.SystemClock;

import com.zalrivo.mobvdt200.diagnose.ui.picture.PictureJniInterface;

import java.io.File;

// 图片界面
public class TestUI_Picture extends TestUI_Base {
	private static final String TAG = TestUI_Picture.class.getSimpleName();

	private static final int BTN_CODE_ON_ESC_BTN_CLICK = -3;

	/**
	 * Evaluated once at class load; true only if a file named after this class exists in the
	 * DiagApScan folder.
	 */
	public static boolean isTestMode = new File("/mnt/sdcard/DiagApScan/"
			+ TAG).exists();

	private TestUI_Picture() {
	}

	private static TestUI_Picture testInstance = new TestUI_Picture();

	private int mItemID;

	public static TestUI_Picture getInstance() {
		return testInstance;
	}


	
	@Override
	public void Init() {
		PictureJniInterface.Init();
	}

	@Override
	public void Uninit() {
		PictureJniInterface.Uninit();
	}

	@Override
	public void SetTitle(String strCaption) {
		PictureJniInterface.SetTitle_inside(strCaption);
	}

	public static final String Show_PARA_KEY_bool_bWait = "bWait";
	private static final String Show_ParaKey_int_nNeedVisibleItem = "nNeedVisibleItem";

	public int Show() {
		PictureJniInterface.Show();
		return returnCode;
	}

	/**
	 * @param strFilePath 文本
	 * @param nButton 按钮
	 */
	public void AddData(String strFilePath, int nButton) {
		PictureJniInterface.AddData(strFilePath, nButton);
	}
	
	//strFilePath: 图片文件路径
	public void SetPicture(String strFilePath) {
	
		// Always passes 0 as the second argument.
		PictureJniInterface.SetPicture(strFilePath,0);
	}

	public void finish() {

	}

	public void  JniPictureOnLastClick() {

	}

	public void JniPictureOnNextClick() {

	}

	public void JniPictureOnEscClick() {

	}
	
	/**
	 * 
	 * @param nButton 按钮序号
	 */
	public void JniPictureOnFreeButtonClick(int nButton) {

	}

	public static void StartTest(Activity activity) {
		new Thread("TestUI_Diagnose") {
			public void run() {
				TestUI_Picture mPicture = TestUI_Picture
						.getInstance();
				mPicture.Init();

				mPicture.SetTitle("PicActivity");
				
				mPicture.SetPicture("/mnt/sdcard/qq.png");
				// Passes -1 as nButton.
				mPicture.AddData("dsfjadfj;ajdflaksdjf;sajfdsjdf",-1);
				int ret;
				do {
					ret = mPicture.Show();
					if (BTN_CODE_ESC == ret) {
						break;
					}

					// Code -3 retitles the screen; any other code falls through to the one-second
					// sleep and the next Show.
					switch (ret) {
					case BTN_CODE_ON_ESC_BTN_CLICK:
						mPicture.SetTitle("Esc Btn Click");
						break;

					default:
						break;
					}
					SystemClock.sleep(1000);

				} while (true);
				System.out.println("while over");
				mPicture.finish();
			}
		}.start();
	}
}
