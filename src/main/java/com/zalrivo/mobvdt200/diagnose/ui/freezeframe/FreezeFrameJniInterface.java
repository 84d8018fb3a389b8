/*
 * Caches a freeze-frame view's column widths, title and item list in static fields, and forwards
 * each change to a registered UI interface as an Android Message. Native code calls the String
 * overloads with a JSON argument. Each one logs the argument, reads its keys, calls the typed
 * overload and returns an empty string on success or "Exception - " plus the message on any
 * failure. The typed overloads change the cache while DiagUtils.lock is held, then post a MSG_*
 * code with a copied payload if an interface is registered. Show creates that interface through
 * UiManager when none exists; setThis and reset register or drop it.
 */
package com.zalrivo.mobvdt200.diagnose.ui.freezeframe;

import android.app.Activity;
import android.os.Message;

import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Base;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_FreezeFrame;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.diagnose.utils.Unit;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreezeFrameJniInterface implements IPublicConstant {
    private static final String TAG = FreezeFrameJniInterface.class.getSimpleName();

    //region 数据缓存
    private static int[] s_arrColWidth = null;
    /**
     * Starts as the empty string; Uninit sets it to null, so readers must handle both cases.
     */
    private static String s_strTitle = "";
    /**
     * Created lazily by the first AddItem call; Uninit clears it but keeps the list object.
     */
    private static ArrayList<ItemInfo> s_arrItemsInfos = null;
    //endregion

    //region 获取数据
    public static int[] getColWidth() {
        // Returns the cached array itself, so changes made by the caller alter the cache; null
        // before Init, after Uninit, or when Init was given null.
        return s_arrColWidth;
    }

    public static String getTitle() {
        return s_strTitle;
    }

    public static ItemInfo getItemInfo(int nIndex) {
        // Returns null when no item was ever added or the index is negative or at or past the end
        // of the list.
        return s_arrItemsInfos == null ? null : 0 <= nIndex && nIndex < s_arrItemsInfos.size() ? s_arrItemsInfos.get(nIndex) : null;
    }

    public static int getItemCount() {
        // Returns 0 both before any AddItem and after Uninit.
        return s_arrItemsInfos == null ? 0 : s_arrItemsInfos.size();
    }
    //endregion

    //region 数据复位
    public static void reset() {
        // Drops only the UI reference; cached widths, title and items stay, so a later Show can
        // rebuild the view from them.
        s_curInterface = null;
    }
    //endregion

    //region JNI接口
    //region 初始化相关
    private static final String Init_ParaKey_vector_Int_pColWidth = "pColWidth";

    /**
     * JNI接口：初始化冻结数据显示
     *
     * @param jsonPara JSON字符串数据，详见实现
     * @return 空字符串表示执行成功，非空字符串为执行失败的失败原因
     */
    public static String Init(String jsonPara) {
        String strRet = "";
        try {
            Logger2.log(TAG, jsonPara);
            JSONObject jsonObject = new JSONObject(jsonPara);

            // getJSONArray throws if the key is missing or is not an array, so that case ends in
            // the catch and comes back as the returned reason.
            JSONArray jsonColWidth = jsonObject.getJSONArray(Init_ParaKey_vector_Int_pColWidth);
            int[] pColWidth = null;
            if (jsonColWidth != null) {
                int nSize = jsonColWidth.length();
                pColWidth = new int[nSize];
                for (int i = 0; i < nSize; ++i) {
                    pColWidth[i] = jsonColWidth.getInt(i);
                }
            }

            // Called only if the whole array parsed; an entry that is not an int aborts the call
            // with nothing changed.
            Init(pColWidth);
        } catch (Exception e) {
            e.printStackTrace();
            strRet = "Exception - " + e.getMessage();
        }
        return strRet;
    }

    /**
     * JNI接口：初始化冻结数据显示
     *
     * @param pColWidth 每一列的宽度
     */
    public static void Init(int[] pColWidth) {
        // Uninit below takes the same lock again while it is already held here.
        DiagUtils.lock();
        {
            // Clears the old title, items and widths and sends MSG_UNINIT before MSG_INIT, so the
            // UI sees the reset before the new layout.
            Uninit();

            if (pColWidth != null) {
                // Copies the widths, so later writes to the caller's array do not reach the cache;
                // a null argument leaves the widths null after Uninit.
                s_arrColWidth = new int[pColWidth.length];
                for (int i = 0; i < pColWidth.length; ++i) s_arrColWidth[i] = pColWidth[i];
            }

            if (s_curInterface != null) {
                Message msg = new Message();
                msg.what = MSG_INIT;
                // The UI gets its own boxed list, e.g. {120, 80} becomes [120, 80]; a null
                // argument sends an empty list.
                ArrayList<Integer> colWidth = new ArrayList<Integer>();
                if (pColWidth != null) {
                    for (int w : pColWidth) {
                        colWidth.add(w);
                    }
                }
                msg.obj = colWidth;
                s_curInterface.sendMessage(msg);
            }
        }
        DiagUtils.unlock();
    }
    //endregion
    //region 退出相关
    /**
     * JNI接口：反初始化
     */
    public static String Uninit(String jsonPara) {
        String strRet = "";
        // The JSON argument is ignored, and the result is always the empty string.
        Uninit();
        return strRet;
    }

    /**
     * 反初始化
     */
    public static void Uninit() {
        DiagUtils.lock();
        {
            // Items are removed rather than the list being set to null, so getItemCount returns 0
            // afterwards.
            if (s_arrItemsInfos != null) s_arrItemsInfos.clear();

            s_strTitle = null;

            s_arrColWidth = null;

            if (s_curInterface != null) {
                Message msg = new Message();
                msg.what = MSG_UNINIT;
                s_curInterface.sendMessage(msg);
            }
        }
        DiagUtils.unlock();
    }
    //endregion
    //region 设置Title相关
    private static final String SetTitle_ParaKey_string_strTitle = "strTitle";

    /**
     * JNI接口：设置冻结帧的标题
     *
     * @param jsonPara JSON字符串数据，详见实现
     * @return 空字符串表示执行成功，非空字符串为执行失败的失败原因
     */
    public static String SetTitle(String jsonPara) {
        String strRet = "";
        try {
            Logger2.log(TAG, jsonPara);
            JSONObject jsonObject = new JSONObject(jsonPara);

            // getString throws if "strTitle" is missing, and the title stays unchanged.
            String strTitle = jsonObject.getString(SetTitle_ParaKey_string_strTitle);

            SetTitle_inside(strTitle);
        } catch (Exception e) {
            e.printStackTrace();
            strRet = "Exception - " + e.getMessage();
        }
        return strRet;
    }

    /**
     * JNI接口：设置冻结帧的标题
     */
    public static void SetTitle_inside(String strTitle) {
        DiagUtils.lock();
        {
            // equals is called on the new title, so it must not be null; a title equal to the
            // current one sends no message. After Uninit the cached title is null, so any new
            // title counts as a change.
            if (!strTitle.equals(s_strTitle)) {
                s_strTitle = strTitle;

                if (s_curInterface != null) {
                    Message msg = new Message();
                    msg.what = MSG_MODIFY_TITLE;
                    // The message carries a new String instance, not the cached field itself.
                    msg.obj = new String(s_strTitle);
                    s_curInterface.sendMessage(msg);
                }
            }
        }
        DiagUtils.unlock();
    }
    //endregion
    //region 添加条目相关
    private static final String AddItem_ParaKey_string_strName = "strName";
    private static final String AddItem_ParaKey_string_strEnValue = "strEnValue";
    private static final String AddItem_ParaKey_string_strMeValue = "strMeValue";
    private static final String AddItem_ParaKey_string_strUsValue = "strUsValue";
    private static final String AddItem_ParaKey_string_strEnUnit = "strEnUnit";
    private static final String AddItem_ParaKey_string_strMeUnit = "strMeUnit";
    private static final String AddItem_ParaKey_string_strUsUnit = "strUsUnit";

    /**
     * JNI接口：添加一个条目
     *
     * @param jsonPara JSON字符串数据，详见实现
     * @return 空字符串表示执行成功，非空字符串为执行失败的失败原因
     */
    public static String AddItem(String jsonPara) {
        String strRet = "";
        try {
            Logger2.log(TAG, jsonPara);
            JSONObject jsonObject = new JSONObject(jsonPara);

            // Any missing key among the seven makes getString throw before AddItem runs, so no
            // partial item is added.
            String strName = jsonObject.getString(AddItem_ParaKey_string_strName);
            String strEnValue = jsonObject.getString(AddItem_ParaKey_string_strEnValue);
            String strMeValue = jsonObject.getString(AddItem_ParaKey_string_strMeValue);
            String strUsValue = jsonObject.getString(AddItem_ParaKey_string_strUsValue);
            String strEnUnit = jsonObject.getString(AddItem_ParaKey_string_strEnUnit);
            String strMeUnit = jsonObject.getString(AddItem_ParaKey_string_strMeUnit);
            String strUsUnit = jsonObject.getString(AddItem_ParaKey_string_strUsUnit);

            AddItem(strName, strEnValue,
                    strMeValue,
                    strUsValue,
                    strEnUnit,
                    strMeUnit,
                    strUsUnit);
        } catch (Exception e) {
            e.printStackTrace();
            strRet = "Exception - " + e.getMessage();
        }
        return strRet;
    }

    /**
     * JNI接口：添加一个条目
     */
    public static void AddItem(String strName, String strEnValue,
                               String strMeValue,
                               String strUsValue,
                               String strEnUnit,
                               String strMeUnit,
                               String strUsUnit) {
        DiagUtils.lock();
        {
            // The list is created on first use, so items can be added before Init.
            if (s_arrItemsInfos == null) {
                s_arrItemsInfos = new ArrayList<ItemInfo>();
            }

            // Items are only appended, and the position in the list is the index that SetValue's
            // nItem refers to.
            s_arrItemsInfos.add(new ItemInfo(strName, strEnValue,
                    strMeValue,
                    strUsValue,
                    strEnUnit,
                    strMeUnit,
                    strUsUnit));

            if (s_curInterface != null) {
                Message msg = new Message();
                msg.what = MSG_ADD_ITEM;
                // A second ItemInfo is built for the message, so the UI never holds the cached
                // object, and later SetValue writes to the cache do not change what the UI
                // received.
                msg.obj = new ItemInfo(strName, strEnValue,
                        strMeValue,
                        strUsValue,
                        strEnUnit,
                        strMeUnit,
                        strUsUnit);
                s_curInterface.sendMessage(msg);
            }
        }
        DiagUtils.unlock();
    }
    //endregion
    //region 设置条目相关
    private static final String SetValue_ParaKey_int_nItem = "nItem";
    private static final String SetValue_ParaKey_string_strEnValue = "strEnValue";
    private static final String SetValue_ParaKey_string_strMeValue = "strMeValue";
    private static final String SetValue_ParaKey_string_strUsValue = "strUsValue";

    /**
     * JNI接口：设置一个条目的值
     *
     * @param jsonPara JSON字符串数据，详见实现
     * @return 空字符串表示执行成功，非空字符串为执行失败的失败原因
     */
    public static String SetValue(String jsonPara) {
        String strRet = "";
        try {
            Logger2.log(TAG, jsonPara);
            JSONObject jsonObject = new JSONObject(jsonPara);

            // getInt throws if "nItem" is missing or not a number, so no value is changed.
            int nItem = jsonObject.getInt(SetValue_ParaKey_int_nItem);
            String strEnValue = jsonObject.getString(SetValue_ParaKey_string_strEnValue);
            String strMeValue = jsonObject.getString(SetValue_ParaKey_string_strMeValue);
            String strUsValue = jsonObject.getString(SetValue_ParaKey_string_strUsValue);

            SetValue(nItem, strEnValue, strMeValue, strUsValue);
        } catch (Exception e) {
            e.printStackTrace();
            strRet = "Exception - " + e.getMessage();
        }
        return strRet;
    }

    /**
     * JNI接口：设置一个条目的值
     */
    public static void SetValue(int nItemId, String strEnValue, String strMeValue, String strUsValue) {
        DiagUtils.lock();
        {
            // An index outside the list is silently ignored: with 3 items, nItem 3 or -1 returns
            // null and nothing is updated or sent.
            if (getItemInfo(nItemId) != null) {
                if (DiagnoseLauncher.getInstance().getUnit() == Unit.English) {
                    // The value chosen by the current unit is written to the cached item, and its
                    // separate En, Me and Us fields take the new values as well.
                    getItemInfo(nItemId).setValue(strEnValue);
                } else if (DiagnoseLauncher.getInstance().getUnit() == Unit.American) {
                    getItemInfo(nItemId).setValue(strUsValue);
                } else {
                    getItemInfo(nItemId).setValue(strMeValue);
                }
                // All three stored values are replaced, so getValue still returns the right one if
                // the unit setting changes later.
                getItemInfo(nItemId).setEnValue(strEnValue);
                getItemInfo(nItemId).setMeValue(strMeValue);
                getItemInfo(nItemId).setUsValue(strUsValue);

                if (s_curInterface != null) {
                    Message msg = new Message();
                    // arg1 gives the UI the list index to update; the message object is a new copy
                    // that keeps the cached name and units.
                    msg.arg1 = nItemId;
                    msg.arg2 = 1;
                    msg.what = MSG_MODIFY_ITEM;
                    msg.obj = new ItemInfo(getItemInfo(nItemId).getName(), strEnValue, strMeValue, strUsValue,
                            getItemInfo(nItemId).getEnUnit(),
                            getItemInfo(nItemId).getMeUnit(),
                            getItemInfo(nItemId).getUsUnit());
                    s_curInterface.sendMessage(msg);
                }
            }
        }
        DiagUtils.unlock();
    }
    //endregion

    //region 使能保存功能相关
    //使能保存功能，目前没有作用
    private static final String SetValue_ParaKey_bool_bEnable = "bEnable";

    /**
     * JNI接口：使能保存功能
     *
     * @param jsonPara JSON字符串数据，详见实现
     * @return 空字符串表示执行成功，非空字符串为执行失败的失败原因
     */
    public static String EnableSave(String jsonPara) {
        String strRet = "";
        try {
            Logger2.log(TAG, jsonPara);
            JSONObject jsonObject = new JSONObject(jsonPara);

            // The key is still read, so a missing or non-boolean "bEnable" is reported as a
            // failure, although the typed overload does nothing.
            boolean bEnable = jsonObject.getBoolean(SetValue_ParaKey_bool_bEnable);

            EnableSave(bEnable);
        } catch (Exception e) {
            e.printStackTrace();
            strRet = "Exception - " + e.getMessage();
        }
        return strRet;
    }

    /**
     * JNI接口：使能保存功能
     */
    public static void EnableSave(boolean bEnable) {
    }
    //endregion
    //region 显示
    public static final String SHOW_PARA_KEY_bool_bWAIT = "bWait";

    /**
     * JNI接口：显示该功能界面
     *
     * @param bMode    未使用
     * @param jsonPara JSON字符串数据，详见实现
     * @return 空字符串表示执行成功，非空字符串为执行失败的失败原因
     */
    public static String Show(int bMode, String jsonPara) {
        String strRet = "";
        try {
            Logger2.log(TAG, jsonPara);
            JSONObject jsonObject = new JSONObject(jsonPara);

            boolean bWaitBack = jsonObject.getBoolean(SHOW_PARA_KEY_bool_bWAIT);

            // The value of bMode is not passed on.
            Show(bWaitBack);
        } catch (Exception e) {
            e.printStackTrace();
            strRet = "Exception - " + e.getMessage();
        }
        return strRet;
    }

    /**
     * 显示该功能界面
     *
     * @param bWaitBack 未使用
     */
    public static void Show(boolean bWaitBack) {
        // The UI is started only once; later calls reuse the registered interface and only send
        // MSG_SHOW again.
        DiagUtils.lock();
        {
            if (s_curInterface == null) {
                // The interface returned here is kept as the current one, and every later cache
                // change is forwarded to it.
                s_curInterface = UiManager.getInstance().startFunctionUi(6);
            }
        }
        // The reference is read while locked, and the message is sent after unlocking, using that
        // local copy.
        BaseJavaInterface curInterface = s_curInterface;
        DiagUtils.unlock();

        // 显示界面
        {
            Message msg = new Message();
            msg.what = MSG_SHOW;
            curInterface.sendMessage(msg);
        }
    }
    //endregion

    // 按ESC时调用，测试模式下交给测试用例处理，否则交给JNI端
    public static void OnEscClick() {
        // Both the global and the freeze-frame test flags must be set; otherwise the key press
        // goes to the native side.
        if (TestUI_Base.Global_TestMode && TestUI_FreezeFrame.isTestMode) {
            TestUI_FreezeFrame.getInstance().JniFreezeFrameOnEscClick();
        } else {
            com.zalrivo.mobvdt200.jnilibs.diagnose.FreezeFrameForJni.JniFreezeFrameOnEscClick();
        }
    }
    //endregion

    //region FreezeFrameJavaInterface相关
    private static BaseJavaInterface s_curInterface = null;

    /**
     * Accepts only a FreezeFrameJavaInterface; any other type is ignored and the previous
     * registration stays.
     */
    public static void setThis(BaseJavaInterface diagBase) {
        if (isBaseInterfaceMatch(diagBase)) {
            s_curInterface = (FreezeFrameJavaInterface) diagBase;
        }
    }

    private static boolean isBaseInterfaceMatch(BaseJavaInterface diagBase) {
        return diagBase instanceof FreezeFrameJavaInterface;
    }
    //endregion

    public static void finish(){
        // Does nothing when no interface is registered or when it is not an Activity.
        if (s_curInterface != null && s_curInterface instanceof Activity) {
            ((Activity)s_curInterface).finish();
        }
    }

    //region ItemInfo
    public static class ItemInfo extends DiagUtils.Name_Value_Unit_Item_Info {
        /**
         * One value per unit system; the value and unit in the base class hold the copy picked by
         * the unit that was active when it was last set.
         */
        private String strEnValue;
        private String strMeValue;
        private String strUsValue;

        private String strEnUnit;
        private String strMeUnit;
        private String strUsUnit;

        public String getEnValue() {
            return strEnValue;
        }

        public void setEnValue(String strEnValue) {
            this.strEnValue = strEnValue;
        }

        public String getMeValue() {
            return strMeValue;
        }

        public void setMeValue(String strMeValue) {
            this.strMeValue = strMeValue;
        }

        public String getEnUnit() {
            return strEnUnit;
        }

        public void setEnUnit(String strEnUnit) {
            this.strEnUnit = strEnUnit;
        }

        public String getMeUnit() {
            return strMeUnit;
        }

        public void setMeUnit(String strMeUnit) {
            this.strMeUnit = strMeUnit;
        }

        public String getUsValue() {
            return strUsValue;
        }

        public void setUsValue(String strUsValue) {
            this.strUsValue = strUsValue;
        }

        public String getUsUnit() {
            return strUsUnit;
        }

        public void setUsUnit(String strUsUnit) {
            this.strUsUnit = strUsUnit;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // Calls Object.clone through the base class, so the copy shares the String fields with
            // the original.
            return super.clone();
        }

        @Override
        public String getValue() {
            // Chosen each time it is called from the current unit, not the one used at
            // construction: English gives the En value, American the Us value, and any other unit
            // the Me value.
            return DiagnoseLauncher.getInstance().getUnit() == Unit.English ? strEnValue : (DiagnoseLauncher.getInstance().getUnit() == Unit.American ? strUsValue : strMeValue);
        }

        @Override
        public String getUnit() {
            // Uses the same choice as getValue, so the value and unit shown always belong to the
            // same system.
            return DiagnoseLauncher.getInstance().getUnit() == Unit.English ? strEnUnit : (DiagnoseLauncher.getInstance().getUnit() == Unit.American ? strUsUnit : strMeUnit);
        }

        /**
         * Stores all three variants and also sets the base value and unit from the unit active
         * now. For example, with Unit.American the base value becomes strUsValue and the base unit
         * strUsUnit.
         */
        public ItemInfo(String strName, String strEnValue,
                        String strMeValue,
                        String strUsValue,
                        String strEnUnit,
                        String strMeUnit,
                        String strUsUnit) {
            setName(strName);

            // The check is read again for each branch; any unit other than English or American
            // falls to the metric branch.
            if (DiagnoseLauncher.getInstance().getUnit() == Unit.English) {
                setValue(strEnValue);
                setUnit(strEnUnit);
            } else if (DiagnoseLauncher.getInstance().getUnit() == Unit.American) {
                setValue(strUsValue);
                setUnit(strUsUnit);
            } else {
                setValue(strMeValue);
                setUnit(strMeUnit);
            }

            setEnUnit(strEnUnit);
            setMeUnit(strMeUnit);
            setUsUnit(strUsUnit);

            setEnValue(strEnValue);
            setMeValue(strMeValue);
            setUsValue(strUsValue);
        }

        public ItemInfo() {
            // The base name, value and unit start empty, while all six per-unit fields stay null,
            // so getValue and getUnit return null until they are set.
            super("", "", "");
        }
    }
    //endregion
}
