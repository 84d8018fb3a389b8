/*
 * Keeps the state of one picture screen in static fields and pushes each change to the screen's UI
 * while it is open. Each String entry point parses a JSON argument, calls the typed overload of
 * the same name and returns "" on success or "Exception - " plus the message on failure. The typed
 * overloads change the static fields under DiagUtils.lock and, when a PictureJavaInterface is
 * registered through setThis, send it a Message whose what field names the change. The getters
 * expose the stored fields, so they can be read whether or not a message was sent. The click
 * handlers go the other way, sending user actions to TestUI_Picture in test mode and to
 * PictureForJni otherwise.
 */
package com.zalrivo.mobvdt200.diagnose.ui.picture;

import android.app.Activity;
import android.os.Message;

import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Base;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Picture;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.diagnose.PictureForJni;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PictureJniInterface implements IPublicConstant
{
	/**
	 * Log tag for every raw JSON argument the entry points receive.
	 */
	private static final String TAG = PictureJniInterface.class.getSimpleName();	
	
	/**
	 * The picture size is set only by SetPictureWH, and Uninit leaves it alone, so a size survives
	 * later Init calls.
	 */
	private static int widthPic  = 0;
	private static int heightPic = 0;
	/**
	 * Starts as "", but Uninit sets it to null; SetTitle_inside then treats any new title as a
	 * change, because no string equals null.
	 */
	private static String s_strTitle = "";
    /**
     * Text from the latest AddData call; null until then and after each Uninit.
     */
    private static String s_strContext = null;
    /**
     * Starts as the resource default, and Uninit restores that default; AddData changes it unless
     * it is passed -1.
     */
    private static int colorText = AppUtils.getColorById(R.color.diag_common_text_color);
    
    /**
     * -1 means no auto-close time has been set; Uninit restores it.
     */
    private static int s_nWaitingMillSeconds = -1;
    
    private static String s_strPicPath = null;
    
    /**
     * Slots 0 and 1 hold the two fixed buttons, but both stay null until Uninit fills them, so
     * SetButtonEnable and SetButtonVisible need Init or Uninit to have run first.
     */
    private static DiagUtils.Button_Info[] s_arrStaticButtonInfo = new DiagUtils.Button_Info[2];
    /**
     * Created by the first AddFreeButton call and set back to null by Uninit; getFreeButtonCount
     * counts null as zero buttons.
     */
    private static List<DiagUtils.Button_Info> s_lstFreeButton_Infos = null;	// maybe buttons count is exceed two
    
    public static int getWidthPic() {
        return widthPic;
    }
    
    public static int getHeightPic() {
        return heightPic;
    }
    
    public static String getTitle() {
    	return s_strTitle;
    }

    public static String getContext() {
        return s_strContext;
    }

    public static int getClrText() {
        return colorText;
    }
    
    public static int getWaitingMillSecounds() {
		return s_nWaitingMillSeconds;
	}
    
    public static String getPicturePath() {
        return s_strPicPath;
    }
    
    public static DiagUtils.Button_Info getStaticButtonInfo(int nBtnType) {
        // Any index outside 0..1, such as -1 or 2, gives null rather than an array index error.
        return (-1 >= nBtnType || nBtnType >= 2)? null : s_arrStaticButtonInfo[nBtnType];
    }

    public static int getFreeButtonCount() {
        return (null == s_lstFreeButton_Infos)? 0 : s_lstFreeButton_Infos.size();
    }
    
    public static DiagUtils.Button_Info getFreeButtonInfo(int nIdx) {
        // When the list exists, nIdx must be below getFreeButtonCount(), or List.get throws
        // IndexOutOfBoundsException.
        return (null == s_lstFreeButton_Infos)? null : s_lstFreeButton_Infos.get(nIdx);
    }

/*
    The parameter is ignored.
    
    experiments:
    Init("");
*/
    public static String Init(String bandInfo)
	{
    	// bandInfo is never read; the call only resets the state and tells the UI.
    	Init();
		
    	return "";
	}
    
    public static void Init() {
    	// The state is reset before MSG_INIT is sent, so a registered UI gets MSG_UNINIT and then
    	// MSG_INIT. Uninit takes the same lock again inside this section.
    	DiagUtils.lock();

        Uninit();

        // With no UI registered only the reset happens, and nothing is queued for later.
        if(null != s_curInterface) {
	        Message message = new Message();
	        message.what = MSG_INIT;	// init
	        s_curInterface.sendMessage(message);
        }
        
        DiagUtils.unlock();
    }

    /*
     * The parameter is ignored.
     *
     * experiments:
     * Uninit("");
     */
    public static String Uninit(String bandInfo) {
        Uninit();

        return "";
    }

    public static void Uninit()
    {
        DiagUtils.lock();

        s_strTitle = null;
        s_strContext = null;
        colorText = AppUtils.getColorById(R.color.diag_common_text_color);
        s_strPicPath = null;
        s_nWaitingMillSeconds = -1;

        // Fresh Button_Info objects with an empty caption, enabled and visible, so a button change
        // from an earlier session does not carry over.
        s_arrStaticButtonInfo = new DiagUtils.Button_Info[2];
        s_arrStaticButtonInfo[0] = new DiagUtils.Button_Info("", true, true);
        s_arrStaticButtonInfo[1] = new DiagUtils.Button_Info("", true, true);
        s_lstFreeButton_Infos = null;

        if(null != s_curInterface) {
        	Message message = new Message();
        	message.what = MSG_UNINIT;	// uninit
        	s_curInterface.sendMessage(message);
        }
        
        DiagUtils.unlock();
    }

    /*
    JSON DATA: bool SetTitle(string strTitle);
    
    experiments:
    SetTitle("{"strTitle":"PictureTitle"}");
     */
    public static String SetTitle(String strTitle) {
        // An empty return string means the title was parsed and applied.
        String strJsonReturn = "";

        try {
            Logger2.log(TAG, strTitle);

            // get json object from strTitle
            JSONObject pictureObject = new JSONObject(strTitle);
            // getString throws JSONException when the "strTitle" key is missing; it is caught
            // below and returned as text.
            strTitle = pictureObject.getString(SetTitle_ParaKey_string_strTitle);
            SetTitle_inside(strTitle);
        } catch (Exception e) {
            e.printStackTrace();
            strJsonReturn = "Exception - " + e.getMessage();
        }

        return strJsonReturn;
    }

    private static final String SetTitle_ParaKey_string_strTitle = "strTitle";
    public static void SetTitle_inside(String strTitle) {
        DiagUtils.lock();
        {
            // strTitle must not be null, since equals is called on it. A message goes out only
            // when the title changes, so setting "A" twice in a row sends a single
            // MSG_MODIFY_TITLE.
            if(!strTitle.equals(s_strTitle)) {
            	s_strTitle = strTitle;

                if(null != s_curInterface) {
                    Message message = new Message();
                    message.what = MSG_MODIFY_TITLE;	// set title
                    // The message carries its own String copy of the title.
                    message.obj = new String(s_strTitle);
                    s_curInterface.sendMessage(message);
                }
            }
        }
        DiagUtils.unlock();
    }
    
    /*
     Show(0, "");
     Show();
     */
    public static String Show(int nModule, String strContext)
    {
    	Show();
        return "";
    }

    public static void Show() {
        DiagUtils.lock();

        Message message = new Message();
        // arg1 is 1 only when this call starts the picture UI, and otherwise stays at Message's
        // default of 0.
        if(null == s_curInterface) {
        	message.arg1 = 1;
        	s_curInterface = UiManager.getInstance().startFunctionUi(14);	// picture UI
        }
        // The interface is copied while locked, and the message is sent after the unlock, so
        // sendMessage runs outside the lock.
        BaseJavaInterface curInterface = s_curInterface;

        DiagUtils.unlock();

        message.what = MSG_SHOW;	// show view
        curInterface.sendMessage(message);
    }

    /*
     AddData(string strText, min32 clrText);

     experiments:
     AddData("This is add data Text", -1);
     */
    public static String AddData(String strContext)
    {
        String strJsonReturn = "";

        try {
        	Logger2.log(TAG, strContext);

            JSONObject pictureObject = new JSONObject(strContext);

            String strText = pictureObject.getString(AddData_ParaKey_string_strText);
            // Reading clrText as a long accepts unsigned 32-bit colors: 4294901760 (0xFFFF0000)
            // becomes the int -65536 after the cast, with the same bits.
            long clrText   = pictureObject.getLong(AddData_ParaKey_long_clrText);
            AddData(strText, (int)clrText);
        } catch (Exception e) {
        	e.printStackTrace();
        	strJsonReturn = "Exception - " + e.getMessage();
        }

        return strJsonReturn;
    }

    private static final String AddData_ParaKey_string_strText = "strText";
    private static final String AddData_ParaKey_long_clrText = "clrText";
	public static void AddData(String strText, int clrText) {
        DiagUtils.lock();

        // The text is stored even when the color is left unchanged.
        s_strContext = strText;
        if(-1 != clrText) {
        	// -1 keeps the current text color
        	colorText = DiagUtils.CPlusPlusColorConvert(clrText);
        }

        if(null != s_curInterface) {
	        Message message = new Message();
	        message.what = MSG_SET_CONTEXT;
	        message.obj = new String(s_strContext);
	        // arg1 carries the color now in effect after conversion, including the previous color
	        // when -1 was passed.
	        message.arg1 = colorText;
	        s_curInterface.sendMessage(message);
        }
        
        DiagUtils.unlock();
    }
    
    /*
     SetAutoClose(int uTime);

     experiments:
     SetAutoClose("{"uTime":"1000"}");
     */
    public static String SetAutoClose(String strTime)
    {
        String strJsonReturn = "";

        try {
        	Logger2.log(TAG, strTime);

            // get json object from strTime
            JSONObject pictureObject = new JSONObject(strTime);
            // The literal key matches SetAutoClose_ParaKey_int_uTime. org.json's getInt also
            // accepts a numeric string such as "1000", as in the example above.
            int uTime = pictureObject.getInt("uTime");
            SetAutoClose(uTime);
        } catch (Exception e) {
        	e.printStackTrace();
        	strJsonReturn = "Exception - " + e.getMessage();
        }

        return strJsonReturn;
    }

    private static final String SetAutoClose_ParaKey_int_uTime = "uTime";
    public static void SetAutoClose(int nTime)
    {
        DiagUtils.lock();

        // The value is stored whether or not a UI is registered; when one is, it gets the value in
        // arg1.
        s_nWaitingMillSeconds = nTime;
        if(null != s_curInterface) {
	        Message message = new Message();
	        message.what = MSG_SET_WAITING_MILLSECOND;
	        message.arg1 = nTime;
	        s_curInterface.sendMessage(message);
        }
        
        DiagUtils.unlock();
    }
    
    /*
     SetPictureWH(620，200);

     experiments:
     SetPictureWH("{"width":"1", "heigh":"1000"}");
     */
    public static String SetPictureWH(String strWidthHeight)
    {
        String strJsonReturn = "";

        try {
        	Logger2.log(TAG, strWidthHeight);

            // get json object from strWidthHeight
            JSONObject pictureObject = new JSONObject(strWidthHeight);
            int width = pictureObject.getInt(SetPictureWH_ParaKey_int_width);
            // The JSON key is spelled "heigh", so an argument that uses "height" fails here with a
            // JSONException.
            int heigh = pictureObject.getInt(SetPictureWH_ParaKey_int_heigh);
            SetPictureWH(width, heigh);
        } catch (Exception e) {
        	e.printStackTrace();
        	strJsonReturn = "Exception - " + e.getMessage();
        }

        return strJsonReturn;
    }
    
    private static final String SetPictureWH_ParaKey_int_width = "width";
    private static final String SetPictureWH_ParaKey_int_heigh = "heigh";
	public static void SetPictureWH(int width, int heigh)
	{
        DiagUtils.lock();

        // Only stored, and no message is sent; the UI must read the size through getWidthPic and
        // getHeightPic.
        widthPic = width;
    	heightPic = heigh;
        
        DiagUtils.unlock();
	}
	
    /*
     experiments:
     GetImageViewWH("");
     */
    public static String GetImageViewWH(String strParam) {
        String strJsonReturn = "";

        try {
            // The "width*height" string becomes the "data" field of a {"type","data"} JSON object,
            // which is returned as text.
            String imageWH = GetImageViewWH();

            JSONObject pictureObject = new JSONObject();
            pictureObject.put("type", JsonReturnType.String.toString());
            pictureObject.put("data", imageWH);
            Logger2.log(TAG, pictureObject.toString());
            strJsonReturn = pictureObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            strJsonReturn = "Exception - " + e.getMessage();
        }

        return strJsonReturn;
    }

	/**
	 * Example: for a 1080 x 1920 screen where dpToPx(186) gives 558, the result is "1080*1362".
	 */
	public static String GetImageViewWH() {
		// "width*height" in pixels: screen height minus 186 dp
		return DisplayUtils.displayMetrics.widthPixels + "*" + (DisplayUtils.displayMetrics.heightPixels - DisplayUtils.dpToPx(186.0F));
	}

    /*
     SetPicture(full path);

     experiments:
     SetPicture("{"strPicPath":"FullPath", "nPicShowModule":"0"}");
     */
    public static String SetPicture(String picPath)
    {
        String strJsonReturn = "";

        try {
        	Logger2.log(TAG, picPath);

            // get json object from picPath
            JSONObject pictureObject = new JSONObject(picPath);
            String strPicPath = pictureObject.getString(SetPicture_ParaKey_string_strPicPath);
            int nPicShowModule = pictureObject.getInt(SetPicture_ParaKey_int_nPicShowModule);
            SetPicture(strPicPath, nPicShowModule);
        } catch (Exception e) {
        	e.printStackTrace();
        	strJsonReturn = "Exception - " + e.getMessage();
        }

        return strJsonReturn;
    }

    private static final String SetPicture_ParaKey_string_strPicPath = "strPicPath";
    private static final String SetPicture_ParaKey_int_nPicShowModule = "nPicShowModule";
    public static void SetPicture(String strPicPath, int nPicShowModule) {
    	DiagUtils.lock();
    	
        // The path is kept so that a UI opened later can read it through getPicturePath.
        s_strPicPath = strPicPath;
        
    	if(null != s_curInterface) {
	        Message message = new Message();
	        message.what = MSG_SET_PICTURE_PATH;
	        message.obj = new String(strPicPath);
	        s_curInterface.sendMessage(message);
    	}
    	
        DiagUtils.unlock();
    }

    /*
    SetButtonEnable(BTNTYPE_OK，false);

    experiments:
    SetButtonEnable("{"nBtnType":"1", "bEnable":"true"}");
    */
    public static String SetButtonEnable(String param) {
        String strJsonReturn = "";
        try {
            Logger2.log(TAG, param);

            // get json object from param
            JSONObject pictureObject = new JSONObject(param);
            int nBtnType = pictureObject.getInt(SetButtonEnable_ParaKey_int_nBtnType);
            // getBoolean also accepts the strings "true" and "false", as in the example.
            boolean bEnable = pictureObject.getBoolean(SetButtonEnable_ParaKey_bool_bEnable);
            SetButtonEnable(nBtnType, bEnable);
        } catch (Exception e) {
            e.printStackTrace();
            strJsonReturn = "Exception - " + e.getMessage();
        }

        return strJsonReturn;
    }

    private static final String SetButtonEnable_ParaKey_int_nBtnType = "nBtnType";
    private static final String SetButtonEnable_ParaKey_bool_bEnable = "bEnable";
    public static void SetButtonEnable(int nBtnType, boolean bEnable) {
        DiagUtils.lock();

        // An index outside 0..1 is ignored without any error, and no message is sent.
        if(-1 < nBtnType && nBtnType < 2) {
            s_arrStaticButtonInfo[nBtnType].setEnable(bEnable);

            if(null != s_curInterface) {
	            Message message = new Message();
	            message.what = MSG_SET_STATIC_BUTTON;
	            // The message gets a new Button_Info copied from the stored entry, so later
	            // changes to the stored entry do not change a message that is already queued.
	            message.obj = new DiagUtils.Button_Info(s_arrStaticButtonInfo[nBtnType].getCaption(), s_arrStaticButtonInfo[nBtnType].isEnable(), s_arrStaticButtonInfo[nBtnType].isVisible());
	            message.arg1 = nBtnType;
	            s_curInterface.sendMessage(message);
            }
        }

        DiagUtils.unlock();
    }

    /*
     SetButtonVisible(BTNTYPE_OK, true);

     experiments:
     SetButtonVisible("{"nBtnType":"1", "bVisible":"true"}");
     */
    public static String SetButtonVisible(String param) {
        String strJsonReturn = "";
        try {
            Logger2.log(TAG, param);

            // get json object from param
            JSONObject pictureObject = new JSONObject(param);
            int nBtnType = pictureObject.getInt(SetButtonVisible_ParaKey_int_nBtnType);
            boolean bVisible = pictureObject.getBoolean(SetButtonVisible_ParaKey_bool_bVisible);
            SetButtonVisible(nBtnType, bVisible);
        } catch (Exception e) {
            e.printStackTrace();
            strJsonReturn = "Exception - " + e.getMessage();
        }

        return strJsonReturn;
    }

    private static final String SetButtonVisible_ParaKey_int_nBtnType = "nBtnType";
    private static final String SetButtonVisible_ParaKey_bool_bVisible = "bVisible";
    public static void SetButtonVisible(int nBtnType, boolean bVisible) {
        DiagUtils.lock();

        if(-1 < nBtnType && nBtnType < 2) {
            // Same rule as SetButtonEnable: only slots 0 and 1 are touched, and the enable flag is
            // kept as it was.
            s_arrStaticButtonInfo[nBtnType].setVisible(bVisible);

            if(null != s_curInterface) {
	            Message message = new Message();
	            message.what = MSG_SET_STATIC_BUTTON;
	            message.obj = new DiagUtils.Button_Info(s_arrStaticButtonInfo[nBtnType].getCaption(), s_arrStaticButtonInfo[nBtnType].isEnable(), s_arrStaticButtonInfo[nBtnType].isVisible());
	            message.arg1 = nBtnType;
	            s_curInterface.sendMessage(message);
            }
        }

        DiagUtils.unlock();
    }

    /*
    AddFreeButton(rsString, false, true);

    experiments:
    AddFreeButton("{"strCaption":"aaa", "bEnable":"true", "bVisible":"true"}");
    */
    public static String AddFreeButton(String param) {
        String strJsonReturn = "";
        try {
            Logger2.log(TAG, param);

            // get json object from param
            JSONObject pictureObject = new JSONObject(param);
            String strCaption = pictureObject.getString(AddFreeButton_ParaKey_string_strCaption);
            boolean bEnable = pictureObject.getBoolean(AddFreeButton_ParaKey_bool_bEnable);
            boolean bVisible = pictureObject.getBoolean(AddFreeButton_ParaKey_bool_bVisible);
            AddFreeButton(strCaption, bEnable, bVisible);
        } catch (Exception e) {
            e.printStackTrace();
            strJsonReturn = "Exception - " + e.getMessage();
        }

        return strJsonReturn;
    }

    private static final String AddFreeButton_ParaKey_string_strCaption = "strCaption";
    private static final String AddFreeButton_ParaKey_bool_bEnable = "bEnable";
    private static final String AddFreeButton_ParaKey_bool_bVisible = "bVisible";
    public static void AddFreeButton(String strCaption, boolean bEnable, boolean bVisible) {
        DiagUtils.lock();

        // Each call appends one button, and duplicate captions are allowed, so a button's index is
        // its position in the order of the calls.
        if(null == s_lstFreeButton_Infos) {
            s_lstFreeButton_Infos = new ArrayList<DiagUtils.Button_Info>();
        }

        s_lstFreeButton_Infos.add(new DiagUtils.Button_Info(strCaption, bEnable, bVisible));

        if(null != s_curInterface) {
	        Message message = new Message();
	        message.what = MSG_ADD_FREE_BUTTON;
	        // The UI gets its own copy, separate from the one kept in the list.
	        message.obj = new DiagUtils.Button_Info(strCaption, bEnable, bVisible);
	        s_curInterface.sendMessage(message);
        }

        DiagUtils.unlock();
    }

    public static void OnEscClick() {
    	// The test harness gets the click only when both the global test flag and the picture test
    	// flag are set; otherwise PictureForJni gets it.
    	if (TestUI_Base.Global_TestMode && TestUI_Picture.isTestMode) {
    		TestUI_Picture.getInstance().JniPictureOnEscClick();
    	} else {
    		PictureForJni.JniPictureOnEscClick();
    	}
    }

    public static void OnLastClick() {
    	if (TestUI_Base.Global_TestMode && TestUI_Picture.isTestMode) {
    		TestUI_Picture.getInstance().JniPictureOnLastClick();
    	} else {
    		PictureForJni.JniPictureOnLastClick();
    	}
    }

    public static void OnNextClick() {
    	if (TestUI_Base.Global_TestMode && TestUI_Picture.isTestMode) {
    		TestUI_Picture.getInstance().JniPictureOnNextClick();
    	} else {
    		PictureForJni.JniPictureOnNextClick();
    	}
    }

    /**
     * The index goes through unchanged, so it has to match the position used when the free button
     * was added.
     */
    public static void OnFreeButtonClick(int nBtnIndex) {
    	if (TestUI_Base.Global_TestMode && TestUI_Picture.isTestMode) {
    		TestUI_Picture.getInstance().JniPictureOnFreeButtonClick(nBtnIndex);
    	} else {
    		PictureForJni.JniPictureOnFreeButtonClick(nBtnIndex);
    	}
    }

    public static final int MSG_SET_CONTEXT = -1;
    public static final int MSG_SET_WAITING_MILLSECOND = -2;
    public static final int MSG_SET_PICTURE_PATH = -3;
    public static final int MSG_SET_STATIC_BUTTON = -4;
    public static final int MSG_ADD_FREE_BUTTON = -5;
    public static final int MSG_SET_PICTURE_WH = -6;

    /**
     * The UI that receives messages. setThis sets it, reset clears it, and Show creates it when it
     * is null.
     */
    private static BaseJavaInterface s_curInterface = null;;
    public static void reset() {
    	s_curInterface = null;
    }
    /**
     * An interface that is not a PictureJavaInterface is ignored, and the current one stays
     * registered.
     */
    public static void setThis(BaseJavaInterface baseJavaInterface) {
        if (isBaseInterfaceMatch(baseJavaInterface)) {
        	s_curInterface = (PictureJavaInterface)baseJavaInterface;
        }
    }
    static private boolean isBaseInterfaceMatch(BaseJavaInterface baseJavaInterface) {
        return (baseJavaInterface instanceof PictureJavaInterface);
    }
    
    /**
     * The Activity is finished only when the registered interface is one, and s_curInterface still
     * points to it afterwards until reset is called.
     */
    public static void finish() {
    	if (null != s_curInterface && s_curInterface instanceof Activity) {
    		((Activity)s_curInterface).finish();
    	}
    }
}
