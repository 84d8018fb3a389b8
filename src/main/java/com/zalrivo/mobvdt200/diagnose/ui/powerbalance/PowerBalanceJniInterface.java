/*
 * Keeps a power-balance chart's state in static fields (X labels, Y range, power bars, buttons)
 * and mirrors each change to the current screen as an Android Message. Each String entry point
 * parses JSON with org.json, calls a typed overload and returns "" or "Exception - " plus the
 * message. Most typed overloads change state between DiagUtils.lock() and unlock(), and the update
 * methods send only when s_curInterface is set, so changes made before Show stay readable through
 * the getters. Init first calls Uninit, which drops title, bars and buttons, so those must be
 * added after it. OnEscClick and OnBtnClick pass user actions to PowerBalanceForJni.
 */
package com.zalrivo.mobvdt200.diagnose.ui.powerbalance;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.diagnose.PowerBalanceForJni;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PowerBalanceJniInterface implements IPublicConstant {

    public static final int BUTTON_CHANGE_TYPE_CAPTION = 0;
    public static final int BUTTON_CHANGE_TYPE_ENABLE = 1;
    public static final int BUTTON_CHANGE_TYPE_VISIVLE = 2;

    public static final String SHOW_PARA_KEY_bool_bWAIT = "bWait";

    public static final String AddButton_ParaKey_string_strCaption = "strCaption";

    public static final String SetButtonCaption_ParaKey_int_nBtnID = "nID";
    public static final String SetButtonCaption_ParaKey_string_strCaption = "strCaption";

    public static final String SetButtonEnable_ParaKey_int_nBtnID = "nID";
    public static final String SetButtonEnable_ParaKey_bool_bEnable = "bEnable";

    public static final String SetButtonVisible_ParaKey_int_nBtnID = "nID";
    public static final String SetButtonVisible_ParaKey_bool_bVisible = "bVisible";

    /**
     * Placed in msg.what: MSG_ADD_POWER by AddPower, MSG_CHANGE_POWER by ModifyPower, SetPower and
     * setStrPower, and MSG_UPDATE_VALUE by both UpdateYValues overloads.
     */
    public static final int MSG_ADD_POWER = -1;
    public static final int MSG_CHANGE_POWER = -2;
    public static final int MSG_UPDATE_VALUE = -3;


    /**
     * Returns "" before any SetTitle, and null after Uninit until SetTitle runs again.
     */
    public static String getTitle()
    {
        return s_strTitle;
    }

    /**
     * Returns null when no button has been added or nID is at or past the end; nID must be zero or
     * more, because a negative index reaches ArrayList.get and throws, which is why the SetButton*
     * methods check nID > -1 first.
     */
    public static DiagUtils.Button_Info getButton_Info(int nID)
    {
        if (s_arrButton_Infos != null && nID < s_arrButton_Infos.size())
            return s_arrButton_Infos.get(nID);
        return null;
    }

    /**
     * Zero both before the first AddButton and after Uninit, since the list is created on the
     * first add and set to null by Uninit.
     */
    public static int getButtonCount()
    {
        if (s_arrButton_Infos == null) return 0;
        return s_arrButton_Infos.size();
    }

    /**
     * Label at X position nID as given to Init; null before Init, after Uninit, or at or past the
     * end, and like getButton_Info it needs nID to be zero or more.
     */
    public static String GetXPiex(int nID)
    {
        if (s_arrXPiex != null && nID < s_arrXPiex.size())
            return s_arrXPiex.get(nID);

        return null;
    }

    /**
     * Number of X labels from the last Init; zero when there are none.
     */
    public static int getXPiexCount()
    {
        if (s_arrXPiex == null) return 0;
        return s_arrXPiex.size();
    }

    /**
     * The four Y settings are written only by Init and reset to 0 by Uninit; the five-argument
     * UpdateYValues sends its range but never stores it here.
     */
    public static double getMinY()
    {
        return s_dMinY;
    }

    public static double getMaxY()
    {
        return s_dMaxY;
    }

    public static double getBalanceY()
    {
        return s_dBalanceY;
    }

    public static double getIntervalY()
    {
        return s_dIntervalY;
    }

    /**
     * Holds the array from the last UpdateYValues call made while no screen was attached; null
     * until such a call. Uninit does not clear it, and calls made with a screen attached leave it
     * unchanged.
     */
    public static double[] getFirstValueY()
    {
        return firstValueY;
    }

    /**
     * Unlike getButton_Info it checks both bounds, so an nID of -1 or of getPowerCount() gives
     * null; ModifyPower, SetPower and setStrPower rely on this to ignore unknown IDs.
     */
    public static PowerInfo getPowerInfo(int nID)
    {
        if (s_arrPowersInfos != null && 0 <= nID && nID < s_arrPowersInfos.size())
            return s_arrPowersInfos.get(nID);

        return null;
    }

    /**
     * Counts bars added since the last Init or Uninit; a bar's ID is its position, 0 for the first
     * AddPower.
     */
    public static int getPowerCount()
    {
        if (s_arrPowersInfos == null) return 0;
        return s_arrPowersInfos.size();
    }

    private final static String TAG = PowerBalanceJniInterface.class.getSimpleName();


    /**
     * JSON keys read by Init(String), in the format shown below.
     */
    private static final String Init_ParaKey_vector_string_pXPiex = "pXPiex";
    private static final String Init_ParaKey_double_dMinY = "dMinY";
    private static final String Init_ParaKey_double_dMaxY = "dMaxY";
    private static final String Init_ParaKey_double_dBalanceY = "dBalanceY";
    private static final String Init_ParaKey_double_dIntervalY = "dIntervalY";

    /*
        格式：{
            "pXPiex": ["aaa","bbb","ccc"]
            , "dMinY":5.0, "dMaxY":10.0, "dBalanceY":7.5, "dIntervalY":0.5
        }
     */
    public static String Init(String sPara)
    {
        // Every key is read before the typed Init runs, so bad JSON, a missing key or a
        // non-numeric Y value returns "Exception - " plus the message and leaves the chart state
        // as it was.
        String sRet = "";
        try
        {
            Logger2.log(TAG, sPara);
            JSONObject oPara = new JSONObject(sPara);
            JSONArray pXPiex = oPara.getJSONArray(Init_ParaKey_vector_string_pXPiex);
            String[] xPiexArray = null;
            if(pXPiex != null)
            {
                int nCount = pXPiex.length();
                // Copies the strings in order, so label i is element i; e.g. ["aaa","bbb","ccc"]
                // gives three labels and GetXPiex(1) returns "bbb".
                xPiexArray = new String[nCount];

                for (int i = 0; i < nCount; i++)
                {
                    xPiexArray[i] = pXPiex.getString(i);
                }
            }
            double dMinY = oPara.getDouble(Init_ParaKey_double_dMinY);
            double dMaxY = oPara.getDouble(Init_ParaKey_double_dMaxY);
            double dBalanceY = oPara.getDouble(Init_ParaKey_double_dBalanceY);
            double dIntervalY = oPara.getDouble(Init_ParaKey_double_dIntervalY);
            Init(xPiexArray, dMinY, dMaxY, dBalanceY, dIntervalY);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sRet = "Exception - " + e.getMessage();
        }
        return sRet;
    }

    /**
     * Replaces the whole chart setup: Uninit clears title, labels, bars and buttons and sends
     * MSG_UNINIT, then the labels and Y values are stored and MSG_INIT is sent. pXPiex must not be
     * null, since its length is read.
     */
    public static void Init(String[] pXPiex, double dMinY, double dMaxY, double dBalanceY, double dIntervalY)
    {

        DiagUtils.lock();

        // Must come before storing the new values, because it zeros the Y fields and nulls the
        // label list; after it s_arrXPiex is always null, so a new list is built below.
        Uninit();
        if (s_arrXPiex == null)
            s_arrXPiex = new ArrayList<String>();
        else
            s_arrXPiex.clear();

        for (int i = 0; i < pXPiex.length; i++) {
            s_arrXPiex.add(pXPiex[i]);
        }
        s_dMaxY = dMaxY;
        s_dMinY = dMinY;
        s_dBalanceY = dBalanceY;
        s_dIntervalY = dIntervalY;

        // The screen gets the caller's array object itself as obj, while the stored labels sit in
        // a separate list.
        if (s_curInterface != null) {
            Message msg = new Message();
            msg.what = MSG_INIT;
            msg.obj = pXPiex;
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    /**
     * sPara is ignored and the result is always "".
     */
    public static String Uninit(String sPara)
    {
        Uninit();
        return "";
    }

    /**
     * Leaves firstValueY, mStrCurPower and s_curInterface as they are, so the attached screen
     * still receives MSG_UNINIT; afterwards getTitle returns null and every count is zero.
     */
    public static void Uninit()
    {

        DiagUtils.lock();

        s_strTitle = null;
        s_dMaxY = 0;
        s_dMinY = 0;
        s_dBalanceY = 0;
        s_dIntervalY = 0;

        s_arrXPiex = null;
        s_arrButton_Infos = null;
        s_arrPowersInfos = null;

        if (s_curInterface != null) {
            Message msg = new Message();
            msg.what = MSG_UNINIT;
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    /**
     * Current-power text from the last setStrPower call, shared by all bars: AddPower and
     * ModifyPower copy it onto the bar they touch. Starts as "".
     */
    private static String mStrCurPower="";
    private final static String SetTitle_ParaKey_string_strTitle = "strTitle";
    /**
     * Needs the "strTitle" key; without it the exception text is returned and the title is not
     * touched.
     */
    public static String SetTitle(String sPara)
    {
        String sRet = "";
        try
        {
            Logger2.log(TAG, sPara);
            JSONObject oPara = new JSONObject(sPara);
            String strTitle = oPara.getString(SetTitle_ParaKey_string_strTitle);
            SetTitle_inside(strTitle);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sRet = "Exception - " + e.getMessage();
        }
        return sRet;
    }

    /**
     * Sends MSG_MODIFY_TITLE only when the title really changes, e.g. calling it twice with
     * "Balance" sends once. After Uninit the stored title is null, so any title counts as a
     * change. strTitle must not be null because equals is called on it.
     */
    public static void SetTitle_inside(String strTitle)
    {
        DiagUtils.lock();

        if (!strTitle.equals(s_strTitle)) {
            s_strTitle = strTitle;

            if (s_curInterface != null) {
                Message msg = new Message();
                msg.what = MSG_MODIFY_TITLE;
                // The message carries its own String object rather than the stored reference.
                msg.obj = new String(s_strTitle);
                s_curInterface.sendMessage(msg);
            }
        }

        DiagUtils.unlock();
    }

    /**
     * JSON keys read by AddPower(String); all four are required.
     */
    private static final String AddPower_ParaKey_string_strName = "strName";
    private static final String AddPower_ParaKey_string_strUnit = "strUnit";
    private static final String AddPower_ParaKey_int_nMin = "nMin";
    private static final String AddPower_ParaKey_int_nMax = "nMax";

    /**
     * A missing or non-numeric key returns the exception text and adds no bar.
     */
    public static String AddPower(String sPara)
    {
        String sRet = "";
        try
        {
            Logger2.log(TAG, sPara);
            JSONObject oPara = new JSONObject(sPara);
            int nMin = oPara.getInt(AddPower_ParaKey_int_nMin);
            int nMax = oPara.getInt(AddPower_ParaKey_int_nMax);
            String strName = oPara.getString(AddPower_ParaKey_string_strName);
            String strUnit = oPara.getString(AddPower_ParaKey_string_strUnit);


            AddPower(nMin, nMax, strName, strUnit);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sRet = "Exception - " + e.getMessage();
        }
        return sRet;
    }

    /**
     * Appends a bar whose ID is its list position: the first call after Init gets 0, the next 1.
     * The value starts at 0 and the bar is visible. The message carries the stored object itself,
     * so the screen and this class share one PowerInfo.
     */
    public static void AddPower(int nMin, int nMax, String strName, String strUnit)
    {
        DiagUtils.lock();

        if (s_arrPowersInfos == null)
            s_arrPowersInfos = new ArrayList<PowerInfo>();

        PowerInfo item = new PowerInfo(strName, strUnit, 0, nMin, nMax, true);
        // Stamps the bar with the latest setStrPower text, or "" if setStrPower has not been
        // called.
        item.setnStrCurPower(mStrCurPower);
        s_arrPowersInfos.add(item);

        if (s_curInterface != null) {
            Message msg = new Message();
            msg.what = MSG_ADD_POWER;
            msg.obj = item;
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    /**
     * JSON keys read by ModifyPower(String); all six are required.
     */
    private static final String ModifyPower_ParaKey_int_nID = "nID";
    private static final String ModifyPower_ParaKey_bool_bVisible = "bVisible";
    private static final String ModifyPower_ParaKey_string_strName = "strName";
    private static final String ModifyPower_ParaKey_string_strUnit = "strUnit";
    private static final String ModifyPower_ParaKey_int_nMin = "nMin";
    private static final String ModifyPower_ParaKey_int_nMax = "nMax";

    public static String ModifyPower(String sPara)
    {
        String sRet = "";
        try
        {
            Logger2.log(TAG, sPara);
            JSONObject oPara = new JSONObject(sPara);

            int nID = oPara.getInt(ModifyPower_ParaKey_int_nID);
            boolean bVisible = oPara.getBoolean(ModifyPower_ParaKey_bool_bVisible);
            String strName = oPara.getString(ModifyPower_ParaKey_string_strName);
            String strUnit = oPara.getString(ModifyPower_ParaKey_string_strUnit);
            int nMin = oPara.getInt(ModifyPower_ParaKey_int_nMin);
            int nMax = oPara.getInt(ModifyPower_ParaKey_int_nMax);

            ModifyPower(nID, bVisible, strName, strUnit, nMin, nMax);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sRet = "Exception - " + e.getMessage();
        }
        return sRet;
    }

    /**
     * Overwrites every field of bar nID except its value and colour, then sends a fresh PowerInfo
     * snapshot with the current value; an unknown nID is ignored and no message goes out. The
     * snapshot's colour is the int default 0 because setColor is not called on it.
     */
    public static void ModifyPower(int nID, boolean bVisible, String strName, String strUnit, int nMin, int nMax)
    {
        DiagUtils.lock();

        if (getPowerInfo(nID) != null)
        {
            getPowerInfo(nID).setVisible(bVisible);
            getPowerInfo(nID).setName(strName);
            getPowerInfo(nID).setUnit(strUnit);
            getPowerInfo(nID).setMax(nMax);
            getPowerInfo(nID).setMin(nMin);
            getPowerInfo(nID).setnStrCurPower(mStrCurPower);

            if (s_curInterface != null) {
                Message msg = new Message();
                msg.what = MSG_CHANGE_POWER;
                msg.arg1 = nID;
                PowerInfo powerInfo = new PowerInfo(strName, strUnit, getPowerInfo(nID).getValueI(), nMin, nMax, bVisible);
                powerInfo.setnStrCurPower(mStrCurPower);
                msg.obj = powerInfo;
                s_curInterface.sendMessage(msg);
            }
        }

        DiagUtils.unlock();
    }

    /**
     * clrPower is read as a long and narrowed later.
     */
    private static final String SetPower_ParaKey_int_nID = "nID";
    private static final String SetPower_ParaKey_int_nCurPower = "nCurPower";
    private static final String SetPower_ParaKey_long_clrPower = "clrPower";

    public static String SetPower(String sPara)
    {
        String sRet = "";
        try
        {
            Logger2.log(TAG, sPara);
            JSONObject oPara = new JSONObject(sPara);
            int nID = oPara.getInt(SetPower_ParaKey_int_nID);
            int nCurPower = oPara.getInt(SetPower_ParaKey_int_nCurPower);
            long clrPower = oPara.getLong(SetPower_ParaKey_long_clrPower);

            SetPower(nID, nCurPower, clrPower);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sRet = "Exception - " + e.getMessage();
        }
        return sRet;
    }

    /**
     * Stores only the new value on bar nID; the colour goes on the message copy alone, never on
     * the stored bar. An unknown nID stores nothing and sends nothing.
     */
    public static void SetPower(int nID, int nCurPower, long clrPower)
    {
        DiagUtils.lock();
        System.out.println("222222:nCurPower"+nCurPower);
        if (getPowerInfo(nID) != null)
        {
            getPowerInfo(nID).setValueI(nCurPower);

            if (s_curInterface != null) {
                // Built from the stored fields after the update, so it carries nCurPower. It gets
                // no current-power text, so its getnStrCurPower() returns null.
                PowerInfo item = new PowerInfo(getPowerInfo(nID).getName()
                                                , getPowerInfo(nID).getUnit()
                                                , getPowerInfo(nID).getValueI()
                                                , getPowerInfo(nID).getMin()
                                                , getPowerInfo(nID).getMax()
                                                , getPowerInfo(nID).isVisible());

                // The long is narrowed to its low 32 bits; e.g. 4294901760 (0xFFFF0000) becomes
                // -65536.
                item.setColor((int)clrPower);
                Message msg = new Message();
                msg.what = MSG_CHANGE_POWER;
                msg.arg1 = nID;
                msg.obj = item;
                s_curInterface.sendMessage(msg);
            }

        }

        DiagUtils.unlock();
    }

    private static final String SetPower_EX_ParaKey_int_nID = "nID";
    private static final String SetPower_EX_ParaKey_int_nCurPower = "nCurPower";
    private static final String SetPower_EX_ParaKey_long_clrPower = "clrPower";
    private static final String SetPower_EX_ParaKey_string_strCurPower = "strCurPower";
    /**
     * Needs all four keys, then passes them to setStrPower.
     */
    public static String SetPower_EX(String sPara)
    {
        String sRet = "";
        try
        {
            Logger2.log(TAG, sPara);
            JSONObject oPara = new JSONObject(sPara);
            int nID = oPara.getInt(SetPower_EX_ParaKey_int_nID);
            int nCurPower = oPara.getInt(SetPower_EX_ParaKey_int_nCurPower);
            long clrPower = oPara.getLong(SetPower_EX_ParaKey_long_clrPower);
            String nStrCurPower = oPara.getString(SetPower_EX_ParaKey_string_strCurPower);
            setStrPower(nID, nCurPower, clrPower,nStrCurPower);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sRet = "Exception - " + e.getMessage();
        }
        return sRet;
    }
    /**
     * Like SetPower, but also records strCurPower on bar nID and in mStrCurPower. The shared field
     * is written before the lock and even when nID matches no bar, so later AddPower and
     * ModifyPower calls pick it up.
     */
    public static void setStrPower(int nID, int nCurPower, long clrPower,String strCurPower)
    {
        System.out.println("2222266666---strCurPower:"+strCurPower+"   nCurPower:"+nCurPower);
        mStrCurPower=strCurPower;

        DiagUtils.lock();

        if (getPowerInfo(nID) != null)
        {
            getPowerInfo(nID).setValueI(nCurPower);
            getPowerInfo(nID).setnStrCurPower(strCurPower);

            if (s_curInterface != null) {
                PowerInfo item = new PowerInfo(getPowerInfo(nID).getName()
                        , getPowerInfo(nID).getUnit()
                        , getPowerInfo(nID).getValueI()
                        , getPowerInfo(nID).getMin()
                        , getPowerInfo(nID).getMax()
                        , getPowerInfo(nID).isVisible());

                item.setColor((int)clrPower);
                // Unlike SetPower's snapshot, this one carries the text as well.
                item.setnStrCurPower(strCurPower);
                Message msg = new Message();
                msg.what = MSG_CHANGE_POWER;
                msg.arg1 = nID;
                msg.obj = item;
                s_curInterface.sendMessage(msg);
            }

        }

        DiagUtils.unlock();
    }
    /**
     * JSON keys used by UpdateYValues(String).
     */
    private static final String UpdateYValues_EX_ParaKey_vector_double_pYValues = "pYValues";
    private static final String UpdateYValues_EX_ParaKey_int_nCount = "nCount";
    private static final String UpdateYValues_EX_ParaKey_double_dMinY = "dMinY";
    private static final String UpdateYValues_EX_ParaKey_double_dMaxY = "dMaxY";
    private static final String UpdateYValues_EX_ParaKey_double_dBalanceY = "dBalanceY";
    private static final String UpdateYValues_EX_ParaKey_double_dIntervalY = "dIntervalY";

    /**
     * pYValues and the four Y keys are required; entries are read with getDouble, so both 1 and
     * 1.5 are accepted.
     */
    public static String UpdateYValues(String sPara)
    {
        String sRet = "";
        try
        {
            Logger2.log(TAG, sPara);
            JSONObject oPara = new JSONObject(sPara);
            JSONArray pYValues = oPara.getJSONArray(UpdateYValues_EX_ParaKey_vector_double_pYValues);
            double[] yValueArray = null;
            if (pYValues != null) {
                int nCount = pYValues.length();
                yValueArray = new double[nCount];
                for (int i = 0; i < nCount; i++)
                {
                    yValueArray[i] = pYValues.getDouble(i);
                }
            }
            double dMinY = oPara.getDouble(UpdateYValues_EX_ParaKey_double_dMinY);
            double dMaxY = oPara.getDouble(UpdateYValues_EX_ParaKey_double_dMaxY);
            double dBalanceY = oPara.getDouble(UpdateYValues_EX_ParaKey_double_dBalanceY);
            double dIntervalY = oPara.getDouble(UpdateYValues_EX_ParaKey_double_dIntervalY);

            UpdateYValues(yValueArray,dMinY,dMaxY,dBalanceY,dIntervalY);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sRet = "Exception - " + e.getMessage();
        }
        return sRet;
    }

    /**
     * With a screen attached, sends the array both as obj and under the Bundle key "arrValues";
     * with none, keeps it in firstValueY. The stored Y range is not touched.
     */
    public static void UpdateYValues(double[] pYValues)
    {
        DiagUtils.lock();


        if (s_curInterface != null) {
            Message msg = new Message();
            msg.what = MSG_UPDATE_VALUE;
            Bundle data=new Bundle();
            data.putDoubleArray("arrValues",pYValues);
            msg.obj = pYValues;
            msg.setData(data);
            s_curInterface.sendMessage(msg);
        }
        else
        {
            firstValueY = pYValues;
        }

        DiagUtils.unlock();
    }

    /**
     * Routes the array the same way and adds "yValues" in the order min, max, balance, interval,
     * e.g. (5.0, 10.0, 7.5, 0.5) becomes [5.0, 10.0, 7.5, 0.5]. With no screen the range is
     * dropped while pYValues is cached.
     */
    public static void UpdateYValues(double[] pYValues,double dMinY, double dMaxY, double dBalanceY, double dIntervalY)
    {
        DiagUtils.lock();

        if (s_curInterface != null) {
            Message msg = new Message();
            msg.what = MSG_UPDATE_VALUE;
            Bundle data=new Bundle();
            double yValueArr[]={dMinY,dMaxY,dBalanceY,dIntervalY};
            data.putDoubleArray("arrValues",pYValues);
            data.putDoubleArray("yValues",yValueArr);

            msg.obj = pYValues;
            msg.setData(data);
            s_curInterface.sendMessage(msg);
        }
        else
        {
            firstValueY = pYValues;
        }

        DiagUtils.unlock();
    }

    public static String AddButton(String sPara)
    {
        String sRet = "";
        try
        {
            Logger2.log(TAG, sPara);
            JSONObject oPara = new JSONObject(sPara);
            String strCaption = oPara.getString(AddButton_ParaKey_string_strCaption);
            AddButton_Inside(strCaption);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sRet = "Exception - " + e.getMessage();
        }
        return sRet;
    }

    /**
     * Appends a button with both flags true; its ID for the SetButton* methods is its list
     * position. The stored and sent Button_Info are separate objects, so later changes to the
     * stored one do not reach the message object.
     */
    public static void AddButton_Inside(String strCaption)
    {
        DiagUtils.lock();

        if (s_arrButton_Infos == null)
            s_arrButton_Infos = new ArrayList<DiagUtils.Button_Info>();

        s_arrButton_Infos.add(new DiagUtils.Button_Info(strCaption, true, true));

        if (s_curInterface != null) {
            Message msg = new Message();
            msg.what = MSG_ADD_BUTTON;
            msg.obj = new DiagUtils.Button_Info(strCaption, true, true);
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    public static String SetButtonCaption(String sPara)
    {
        String sRet = "";
        try
        {
            Logger2.log(TAG, sPara);
            JSONObject oPara = new JSONObject(sPara);
            int nID = oPara.getInt(SetButtonCaption_ParaKey_int_nBtnID);
            String caption = oPara.getString(SetButtonCaption_ParaKey_string_strCaption);
            SetButtonCaption(nID, caption);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sRet = "Exception - " + e.getMessage();
        }
        return sRet;
    }

    /**
     * The range check runs first, so getButton_Info is only called with a valid index. The message
     * goes out only when the caption differs, so setting the same caption twice sends once.
     * caption must not be null.
     */
    public static void SetButtonCaption(int nID, String caption)
    {
        DiagUtils.lock();

        if (-1 < nID && nID < getButtonCount() && !caption.equals(getButton_Info(nID).getCaption()))
        {
            getButton_Info(nID).setCaption(caption);

            if (s_curInterface != null) {
                Message msg = new Message();
                msg.what = MSG_MODIFY_BUTTON_CAPTION;
                msg.arg1 = nID;
                msg.obj = new String(caption);
                s_curInterface.sendMessage(msg);
            }
        }

        DiagUtils.unlock();
    }

    public static String SetButtonEnable(String sPara)
    {
        String sRet = "";
        try
        {
            Logger2.log(TAG, sPara);
            JSONObject oPara = new JSONObject(sPara);
            int nID = oPara.getInt(SetButtonEnable_ParaKey_int_nBtnID);
            boolean bEnable = oPara.getBoolean(SetButtonEnable_ParaKey_bool_bEnable);
            SetButtonEnable(nID, bEnable);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sRet = "Exception - " + e.getMessage();
        }
        return sRet;
    }

    /**
     * Same pattern as SetButtonCaption; arg2 carries the flag as 1 or 0, so the message needs no
     * obj.
     */
    public static void SetButtonEnable(int nID, boolean bEnable)
    {
        DiagUtils.lock();

        if (-1 < nID && nID < getButtonCount() && bEnable != getButton_Info(nID).isEnable())
        {
            getButton_Info(nID).setEnable(bEnable);
            if (s_curInterface != null) {
                Message msg = new Message();
                msg.what = MSG_MODIFY_BUTTON_ENABLE;
                msg.arg1 = nID;
                msg.arg2 = bEnable ? 1 : 0;
                s_curInterface.sendMessage(msg);
            }
        }

        DiagUtils.unlock();
    }

    public static String SetButtonVisible(String sPara)
    {
        String sRet = "";
        try
        {
            Logger2.log(TAG, sPara);
            JSONObject oPara = new JSONObject(sPara);
            int nID = oPara.getInt(SetButtonVisible_ParaKey_int_nBtnID);
            boolean bVisible = oPara.getBoolean(SetButtonVisible_ParaKey_bool_bVisible);
            SetButtonVisible(nID, bVisible);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sRet = "Exception - " + e.getMessage();
        }
        return sRet;
    }

    /**
     * Works like SetButtonEnable for visibility, sending MSG_MODIFY_BUTTON_VISIVLE.
     */
    public static void SetButtonVisible(int nID, boolean bVisible)
    {
        DiagUtils.lock();

        if (-1 < nID && nID < getButtonCount() && bVisible != getButton_Info(nID).isVisible())
        {
            getButton_Info(nID).setVisible(bVisible);
            if (s_curInterface != null) {
                Message msg = new Message();
                msg.what = MSG_MODIFY_BUTTON_VISIVLE;
                msg.arg1 = nID;
                msg.arg2 = bVisible ? 1 : 0;
                s_curInterface.sendMessage(msg);
            }
        }

        DiagUtils.unlock();
    }

    /**
     * nThreadID and sPara are ignored.
     */
    public static String Show(int nThreadID, String sPara)
    {
        Show();
        return "";
    }

    /**
     * Opens the screen through UiManager with code 15 only when none is attached, then sends it
     * MSG_SHOW.
     */
    public static void Show()
    {
        DiagUtils.lock();

        if (s_curInterface == null) {
            s_curInterface = UiManager.getInstance().startFunctionUi(15);
        }
        // The reference is copied while locked and the message is sent after unlock, so a reset()
        // that nulls s_curInterface in between does not affect this send.
        BaseJavaInterface curInterface = s_curInterface;

        DiagUtils.unlock();

        Message msg = new Message();
        msg.what = MSG_SHOW;
        curInterface.sendMessage(msg);
    }

    /**
     * Passes the Esc action to native code; no state in this class changes.
     */
    public static void OnEscClick()
    {
        PowerBalanceForJni.JniPowerBalanceOnEscClick();
    }

    /**
     * Passes the pressed button's ID to native code unchanged.
     */
    public static void OnBtnClick(int nBtnID)
    {
        PowerBalanceForJni.JniPowerBalanceOnBtnClick(nBtnID);
    }


    private static double[] firstValueY = null;
    /**
     * Starts as "", while Uninit leaves it null.
     */
    private static String s_strTitle = "";

    private static ArrayList<String> s_arrXPiex = null;
    private static double s_dMinY = 0;
    private static double s_dMaxY = 0;
    private static double s_dBalanceY = 0;
    private static double s_dIntervalY = 0;
    /**
     * Bars and buttons in ID order; both lists are created on the first add and set to null by
     * Uninit.
     */
    private static ArrayList<PowerInfo> s_arrPowersInfos = null;
    private static ArrayList<DiagUtils.Button_Info> s_arrButton_Infos = null;



    /**
     * The attached screen; while it is null, updates change only the fields. Set by setThis and
     * Show, cleared by reset; finish leaves it set.
     */
    private static BaseJavaInterface s_curInterface = null;
    public static void reset() {
        s_curInterface = null;
    }

    /**
     * Accepts only a PowerBalanceJavaInterface; any other screen is ignored and the previous one
     * kept.
     */
    public static void setThis(BaseJavaInterface baseInterface) {
        if (isBaseInterfaceMatch(baseInterface)) {
            s_curInterface = (PowerBalanceJavaInterface)baseInterface;
        }
    }

    private static boolean isBaseInterfaceMatch(BaseJavaInterface baseInterface) {
        if (baseInterface instanceof PowerBalanceJavaInterface) {
            return true;
        }
        return false;
    }

    /**
     * Closes the screen only when it is an Activity; s_curInterface stays set until reset is
     * called.
     */
    public static void finish() {
        if (s_curInterface != null && s_curInterface instanceof Activity) {
            ((Activity)s_curInterface).finish();
        }
    }


    /**
     * One bar: name and unit go to the base class, while the integer value, range, visibility,
     * colour and current-power text live here. Colour defaults to 0 and the text to null until
     * they are set.
     */
    public static class PowerInfo extends DiagUtils.Name_Value_Unit_Item_Info
    {
        private String mStrCurPower;
        private int nValue;
        public void setnStrCurPower(String strCurPower) {
            this.mStrCurPower = strCurPower;
        }
        public String getnStrCurPower() {
            return mStrCurPower;
        }
        public void setValueI(int nValue) {
            this.nValue = nValue;
        }
        public int getValueI() {
            return nValue;
        }
        private int nMin;
        public void setMin(int nMin) {
            this.nMin = nMin;
        }
        public int getMin() {
            return nMin;
        }
        private int nMax;
        public void setMax(int nMax) {
            this.nMax = nMax;
        }
        public int getMax() {
            return nMax;
        }




        private boolean bVisible;
        public void setVisible(boolean bVisible) {
            this.bVisible = bVisible;
        }
        public boolean isVisible() {
            return bVisible;
        }

        private int nColor;
        public void setColor(int nColor) {
            this.nColor = nColor;
        }
        public int getColor() {
            return nColor;
        }


        /**
         * Stores max and min as given with no order check, so nMin greater than nMax is kept.
         */
        public PowerInfo(String strName, String strUnit, int nValue, int nMin, int nMax, boolean bVisible)
        {
            super(strName, "", strUnit);

            setMax(nMax);
            setMin(nMin);
            setValueI(nValue);
            setVisible(bVisible);
        }
    }
}
