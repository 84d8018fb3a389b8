/*
 * Routes calls that native code names by string to static methods of per-screen Java interface
 * classes and of a few utility classes. Each nested enum lists the exact names one target class
 * accepts. Its static invoke resolves the name with valueOf, switches to the matching static call,
 * passes the string argument through and returns the target's string result unchanged. Only Show
 * calls also receive the view handle. The enums keep no state and share only the outer TAG and
 * METHOD_NO_FOUND constants, and this layer enforces no order between calls.
 */
package com.zalrivo.customannotation.JniCallableDispatcher;

import android.util.Log;

import com.zalrivo.mobvdt200.diagnose.ui.acttest.ActTestJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.autoscan.ScanSelectJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.ecuinfo.EcuInfoJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.freezeframe.FreezeFrameJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.input.InputJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.list.ListJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.menu.MenuJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.messagebox.MessageBoxJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.multiselect.MultiSelectJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.picture.PictureJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.powerbalance.PowerBalanceJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.timeprogress.TimeProgressJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.troublecode.TroubleCodeJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.web.WebJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.webex.WebExJniInterface;
import com.zalrivo.mobvdt200.jnilibs.utils.DiagUtilsForJni;
import com.zalrivo.mobvdt200.jnilibs.utils.FileLoadSaveInterface;
import com.zalrivo.mobvdt200.jnilibs.utils.NetInterfaceForJni;

/*
* Each enum maps a method name coming from native code to the matching Java interface call.
* Unknown names return METHOD_NO_FOUND; failures inside a call return null.
* */

public class JniCallableDispatcher {

    /**
     * Names accepted for the action-test screen. Each constant's spelling, case included, is the
     * exact string native code must send, so renaming a constant such as AddButton_Ex changes what
     * callers must pass. The constants carry no data and serve only as switch keys.
     */
    public static enum ActTestDispatcher{
        Init,
        Uninit,
        SetTitle,
        AddItem,
        ModifyItem,
        SetCurSelItem,
        EnableItemClick,
        DelItem,
        SetLockFirstItem,
        QueryItemVisible,
        Show,
        ShowEnd,
        AddButton,
        AddButton_Ex,
        SetButtonCaption,
        SetButtonEnable,
        EnableEsc,
        SetColWidth;
        /**
         * Resolves functionName and forwards para to the ActTestJniInterface method of the same
         * name, returning whatever string that method returns. For example, invoke(7, "Show", p)
         * returns ActTestJniInterface.Show(7, p), while invoke(7, "SetTitle", p) does not pass the
         * 7 on and returns SetTitle(p). A null result can mean either that the target returned
         * null or that it threw.
         */
        public static String invoke(int ViewHandle,String functionName,String para)
        {
            // fun is assigned only by valueOf. The early return in the catch ensures it is set
            // before the switch, which Java's definite-assignment rule requires.
            ActTestDispatcher fun;
            try {
                // valueOf matches exactly and is case-sensitive. "settitle", or "SetTitle" with a
                // trailing space, throws IllegalArgumentException, and a null functionName throws
                // NullPointerException; both are handled by the catch below.
                fun = ActTestDispatcher.valueOf(functionName);
            }catch (Exception e)
            {
                e.printStackTrace();
                // The sentinel is returned before any target call is made, so an unknown name
                // leaves the screen untouched. Callers can tell it apart from a real result only
                // by comparing strings, so a target that returned this same text would look like
                // an unknown name.
                return METHOD_NO_FOUND;
            }

                // This second try covers only the target call. Any Exception the call throws,
                // including a RuntimeException from handling para, is caught here and becomes null
                // instead of reaching the native caller. Errors such as OutOfMemoryError are not
                // Exceptions and still propagate.
                try{
                switch (fun)
                {
                    case Init: return ActTestJniInterface.Init(para);
                    case Uninit: return ActTestJniInterface.Uninit(para);
                    case SetTitle: return ActTestJniInterface.SetTitle(para);
                    case AddItem: return ActTestJniInterface.AddItem(para);
                    case ModifyItem: return ActTestJniInterface.ModifyItem(para);
                    case SetCurSelItem: return ActTestJniInterface.SetCurSelItem(para);
                    case EnableItemClick: return ActTestJniInterface.EnableItemClick(para);
                    case DelItem: return ActTestJniInterface.DelItem(para) ;
                    case SetLockFirstItem: return ActTestJniInterface.SetLockFirstItem(para);
                    case QueryItemVisible: return ActTestJniInterface.QueryItemVisible(para);
                    // Show is the only call in this enum that receives ViewHandle; every other
                    // case forwards para alone.
                    case Show: return ActTestJniInterface.Show(ViewHandle,para);
                    case ShowEnd: return ActTestJniInterface.ShowEnd(para);
                    case AddButton: return ActTestJniInterface.AddButton(para);
                    case AddButton_Ex: return ActTestJniInterface.AddButton_Ex(para);
                    case SetButtonCaption: return ActTestJniInterface.SetButtonCaption(para);
                    case SetButtonEnable: return ActTestJniInterface.SetButtonEnable(para);
                    case EnableEsc: return ActTestJniInterface.EnableEsc(para);
                    case SetColWidth: return ActTestJniInterface.SetColWidth(para);
                    // Every constant has its own case, so this branch runs only if a constant is
                    // added to the enum without a matching case. It logs the name and then falls
                    // through to the null return.
                    default: Log.e(TAG, "can not find method [" + functionName + "]"); break;
                }
                }catch (Exception e)
                {
                    // The stack trace goes to standard error and the caller sees only null;
                    // nothing else records which call failed.
                    e.printStackTrace();
                }
            // Reached only after a caught exception or the default branch; every successful case
            // returns from inside the switch.
            return null;
        }

    };

    /**
     * Names accepted for the scan-select screen. Similar-looking names are spelled differently in
     * sibling enums, for instance AddButtonEx here and AddButton_Ex in ActTestDispatcher, so each
     * native caller must use the spelling of the enum it targets.
     */
    public static enum ScanSelectDispatcher {
        Init ,
        Uninit ,
        SetTitle ,
        AddItem ,
        ModifyItem ,
        DelItem ,
        SetItemDTC ,
        SetDiagSystemType ,
        SetDiagSystemMode ,
        SetErasing ,
        SetScanCurItem ,
        SetScanItemCount ,
        SetScanFinish ,
        SetScanPause ,
        SetShowMsgWhenOpr ,
        SetPauseBtnEnable ,
        SetOkBtnEnable ,
        SetEraseBtnEnable ,
        SetDspDtcBtnEnable ,
        SetSaveBtnEnable ,
        SetPauseBtnVisible ,
        SetOkBtnVisible ,
        SetEraseBtnVisible ,
        SetDspDtcBtnVisible ,
        SetSaveBtnVisible ,
        SetPauseBtnText ,
        SetOkBtnText ,
        SetEraseBtnText ,
        SetDspDtcBtnText ,
        SetSaveBtnText ,
        Show ,
        SetButtonType ,
        AddButton ,
        AddButtonEx ,
        SetButtonCaption ,
        SetButtonEnable ,
        SetButtonVisible ;
        /**
         * Uses the same two steps as the other dispatchers, lookup and then forwarding to
         * ScanSelectJniInterface. Example: invoke(3, "SetScanItemCount", "10") returns
         * ScanSelectJniInterface.SetScanItemCount("10"); the handle 3 is not passed on, because
         * only Show takes it.
         */
        public static String invoke(int ViewHandle,String FunctionName,String para)
        {
            ScanSelectDispatcher fun;
            try {
                // A FunctionName that matches none of these constants exactly, or a null one,
                // throws here and yields METHOD_NO_FOUND.
                fun = ScanSelectDispatcher.valueOf(FunctionName);
            }catch (Exception e)
            {
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }
            try{
                // fun cannot be null at this point, because valueOf either returns a constant or
                // throws, so the enum switch cannot fail with a NullPointerException.
                switch (fun){
                    case Init: return ScanSelectJniInterface.Init(para);
                    case Uninit : return ScanSelectJniInterface.Uninit(para);
                    case SetTitle : return ScanSelectJniInterface.SetTitle(para);
                    case AddItem : return ScanSelectJniInterface.AddItem(para);
                    case ModifyItem : return ScanSelectJniInterface.ModifyItem(para);
                    case DelItem : return ScanSelectJniInterface.DelItem(para);
                    case SetItemDTC : return ScanSelectJniInterface.SetItemDTC(para);
                    case SetDiagSystemType : return ScanSelectJniInterface.SetDiagSystemType(para);
                    case SetDiagSystemMode : return ScanSelectJniInterface.SetDiagSystemMode(para);
                    case SetErasing : return ScanSelectJniInterface.SetErasing(para);
                    case SetScanCurItem : return ScanSelectJniInterface.SetScanCurItem(para);
                    case SetScanItemCount : return ScanSelectJniInterface.SetScanItemCount(para);
                    case SetScanFinish : return ScanSelectJniInterface.SetScanFinish(para);
                    case SetScanPause : return ScanSelectJniInterface.SetScanPause(para);
                    case SetShowMsgWhenOpr : return ScanSelectJniInterface.SetShowMsgWhenOpr(para);
                    case SetPauseBtnEnable : return ScanSelectJniInterface.SetPauseBtnEnable(para);
                    case SetOkBtnEnable : return ScanSelectJniInterface.SetOkBtnEnable(para);
                    case SetEraseBtnEnable : return ScanSelectJniInterface.SetEraseBtnEnable(para);
                    case SetDspDtcBtnEnable : return ScanSelectJniInterface.SetDspDtcBtnEnable(para);
                    case SetSaveBtnEnable : return ScanSelectJniInterface.SetSaveBtnEnable(para);
                    case SetPauseBtnVisible : return ScanSelectJniInterface.SetPauseBtnVisible(para);
                    case SetOkBtnVisible : return ScanSelectJniInterface.SetOkBtnVisible(para);
                    case SetEraseBtnVisible : return ScanSelectJniInterface.SetEraseBtnVisible(para);
                    case SetDspDtcBtnVisible : return ScanSelectJniInterface.SetDspDtcBtnVisible(para);
                    case SetSaveBtnVisible : return ScanSelectJniInterface.SetSaveBtnVisible(para);
                    case SetPauseBtnText : return ScanSelectJniInterface.SetPauseBtnText(para);
                    case SetOkBtnText : return ScanSelectJniInterface.SetOkBtnText(para);
                    case SetEraseBtnText : return ScanSelectJniInterface.SetEraseBtnText(para);
                    case SetDspDtcBtnText : return ScanSelectJniInterface.SetDspDtcBtnText(para);
                    case SetSaveBtnText : return ScanSelectJniInterface.SetSaveBtnText(para);
                    // Show passes the view handle together with para; every other case passes para
                    // only.
                    case Show : return ScanSelectJniInterface.Show(ViewHandle,para);
                    case SetButtonType : return ScanSelectJniInterface.SetButtonType(para);
                    case AddButton : return ScanSelectJniInterface.AddButton(para);
                    case AddButtonEx : return ScanSelectJniInterface.AddButtonEx(para);
                    case SetButtonCaption : return ScanSelectJniInterface.SetButtonCaption(para);
                    case SetButtonEnable : return ScanSelectJniInterface.SetButtonEnable(para);
                    case SetButtonVisible : return ScanSelectJniInterface.SetButtonVisible(para);
                    default : Log.e(TAG, "can not find method [" + FunctionName + "]"); break;
                }
            }catch (Exception e)
            {
                // An exception from any of the forwarded calls ends here and the method returns
                // null, so the native side sees the same value for a failed call as for a target
                // that returned null itself.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Names accepted for the data-stream screen, including the SetUs group next to SetUnit,
     * SetValue and SetRef. Each name is forwarded to the DataStreamJniInterface method of the same
     * name.
     */
    public static enum DataStreamDispatcher{
        Init,
        Uninit,
        SetTitle,
        AddItem,
        SetItemInfoEx,
        SetValue,
        EnableRefCol,
        SetUnit,
        SetRef,
        Show,
        QueryItemVisible,
        EnableOkBtn,
        SetOkBtnText,
        EnableDtcEraseRecording,
        SetDTC,
        SetUsUnit,
        SetUsValue,
        SetUsRef,
        SetUsMinMax,
        AddButton,
        SetButtonCaption,
        SetButtonEnable,
        EnableEsc,
        SetPageType;

        /**
         * Returns the target's string unchanged, METHOD_NO_FOUND when the name does not match a
         * constant exactly, or null when the target throws. Example: invoke(0, "SetValue", p)
         * returns DataStreamJniInterface.SetValue(p), and invoke(0, "setValue", p) returns
         * METHOD_NO_FOUND because of the lower-case s.
         */
        public static String invoke(int ViewHandle,String FunctionName,String para){
            DataStreamDispatcher fun;
            try {
                // The lookup sits outside the try that wraps the call, so a bad name and a failing
                // call produce different results.
                fun=DataStreamDispatcher.valueOf(FunctionName);
            }catch (Exception e){
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }
            try {
                switch (fun){
                    case Init : return DataStreamJniInterface.Init(para);
                    case Uninit : return DataStreamJniInterface.Uninit(para);
                    case SetTitle : return DataStreamJniInterface.SetTitle(para);
                    case AddItem : return DataStreamJniInterface.AddItem(para);
                    case SetItemInfoEx : return DataStreamJniInterface.SetItemInfoEx(para);
                    case SetValue : return DataStreamJniInterface.SetValue(para);
                    case EnableRefCol : return DataStreamJniInterface.EnableRefCol(para);
                    case SetUnit : return DataStreamJniInterface.SetUnit(para);
                    case SetRef : return DataStreamJniInterface.SetRef(para);
                    // Show is the only data-stream call that also gets the handle.
                    case Show : return DataStreamJniInterface.Show(ViewHandle,para);
                    case QueryItemVisible : return DataStreamJniInterface.QueryItemVisible(para);
                    case EnableOkBtn : return DataStreamJniInterface.EnableOkBtn(para);
                    case SetOkBtnText : return DataStreamJniInterface.SetOkBtnText(para);
                    case EnableDtcEraseRecording : return DataStreamJniInterface.EnableDtcEraseRecording(para);
                    case SetDTC : return DataStreamJniInterface.SetDTC(para);
                    case SetUsUnit : return DataStreamJniInterface.SetUsUnit(para);
                    case SetUsValue : return DataStreamJniInterface.SetUsValue(para);
                    case SetUsRef : return DataStreamJniInterface.SetUsRef(para);
                    case SetUsMinMax : return DataStreamJniInterface.SetUsMinMax(para);
                    case AddButton : return DataStreamJniInterface.AddButton(para);
                    case SetButtonCaption : return DataStreamJniInterface.SetButtonCaption(para);
                    case SetButtonEnable : return DataStreamJniInterface.SetButtonEnable(para);
                    case EnableEsc : return DataStreamJniInterface.EnableEsc(para);
                    case SetPageType : return DataStreamJniInterface.SetPageType(para);
                    default : Log.e(TAG, "can not find method [" + FunctionName + "]"); break;

                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Returned after a caught exception from the target or after the default branch.
            return  null;
        }
    }

    /**
     * Names accepted for the ECU information screen. The trailing comma before the semicolon is
     * legal Java and adds no constant.
     */
    public static enum EcuInfoDispatcher{
        Init,
        Uninit,
        SetTitle,
        AddRow,
        ModifyRow,
        Show,
        EnableMenu,
        SetButtonCaption,
        ;

        /**
         * Forwards to EcuInfoJniInterface. A name such as "AddItem" that works for other screens
         * is not a constant here and returns METHOD_NO_FOUND, because each enum knows only its own
         * target's calls.
         */
        public static String invoke(int ViewHandle, String FunctionName,String para){
            EcuInfoDispatcher fun;
            try {
                fun=EcuInfoDispatcher.valueOf(FunctionName);
            }catch (Exception e)
            {
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }
            try{
                switch (fun){
                    case Init: return EcuInfoJniInterface.Init(para);
                    case Uninit : return EcuInfoJniInterface.Uninit(para);
                    case SetTitle : return EcuInfoJniInterface.SetTitle(para);
                    case AddRow : return EcuInfoJniInterface.AddRow(para);
                    case ModifyRow : return EcuInfoJniInterface.ModifyRow(para);
                    // Only Show gets ViewHandle here.
                    case Show : return EcuInfoJniInterface.Show(ViewHandle,para);
                    case EnableMenu : return EcuInfoJniInterface.EnableMenu(para);
                    case SetButtonCaption  : return EcuInfoJniInterface.SetButtonCaption(para);
                    default : Log.e(TAG, "can not find method [" + FunctionName + "]"); break;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Names accepted for the freeze-frame screen, each forwarded to the FreezeFrameJniInterface
     * method of the same name.
     */
    public static enum FreezeFrameDispatcher {
        Init,
        Uninit,
        SetTitle,
        AddItem,
        SetValue,
        EnableSave,
        Show

        ;
        /**
         * Forwards to FreezeFrameJniInterface and handles unknown names and failures the same way
         * as the other enums. For example, invoke(4, "EnableSave", p) returns
         * FreezeFrameJniInterface.EnableSave(p).
         */
        public static String invoke(int ViewHandle, String FunctionName,String para)
        {
            FreezeFrameDispatcher fun;
            try {
                fun=FreezeFrameDispatcher.valueOf(FunctionName);
            }catch (Exception e)
            {
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }
            try{
                switch (fun){
                    case Init: return FreezeFrameJniInterface.Init(para);
                    case Uninit : return FreezeFrameJniInterface.Uninit(para);
                    case SetTitle : return FreezeFrameJniInterface.SetTitle(para);
                    case AddItem :  return FreezeFrameJniInterface.AddItem(para);
                    case SetValue :  return FreezeFrameJniInterface.SetValue(para);
                    case EnableSave :  return FreezeFrameJniInterface.EnableSave(para);
                    case Show :  return FreezeFrameJniInterface.Show(ViewHandle,para);
                    default : Log.e(TAG, "can not find method [" + FunctionName + "]"); break;
                }
            }catch (Exception e){
                // A throw from any freeze-frame target ends here, and null is returned below.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Names accepted for the input screen. SetCancleBtnCaption and SetCancelButton are separate
     * constants with separate spellings, and native code must send each one exactly as written.
     */
    public static enum InputDispatcher {
        Init,
        Uninit,
        SetTitle,
        AddItem,
        Show,
        SetCanInputNull,
        SetReturnWhenSelOneItem,
        SetSaveToFile,
        SetPromptFormat,
        DrawUserText,
        SetReadButton,
        SetCancelButton,
        SetCancleBtnCaption,
        SetOkBtnCaption,
        SetReadBtnCaption,
        SetTopText,
        SetInputMode;

        /**
         * Forwards to InputJniInterface. For example, invoke(2, "SetInputMode", p) returns
         * InputJniInterface.SetInputMode(p), and invoke(2, "Show", p) returns
         * InputJniInterface.Show(2, p).
         */
        public static String invoke(int ViewHandle,String FunctionName,String para)
        {
            InputDispatcher fun;
            try {
                // A lookup miss returns METHOD_NO_FOUND before InputJniInterface is called at all.
                fun = InputDispatcher.valueOf(FunctionName);
            }catch (Exception e)
            {
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }

            try {
                switch (fun){
                    case Init: return InputJniInterface.Init(para);
                    case Uninit:  return InputJniInterface.Uninit(para);
                    case SetTitle : return InputJniInterface.SetTitle(para);
                    case AddItem : return InputJniInterface.AddItem(para);
                    case Show : return InputJniInterface.Show(ViewHandle,para);
                    case SetCanInputNull : return InputJniInterface.SetCanInputNull(para);
                    case SetReturnWhenSelOneItem : return InputJniInterface.SetReturnWhenSelOneItem(para);
                    case SetSaveToFile : return InputJniInterface.SetSaveToFile(para);
                    case SetPromptFormat: return InputJniInterface.SetPromptFormat(para);
                    case DrawUserText:  return InputJniInterface.DrawUserText(para);
                    case SetReadButton: return InputJniInterface.SetReadButton(para);
                    case SetCancelButton: return InputJniInterface.SetCancelButton(para);
                    case SetCancleBtnCaption: return InputJniInterface.SetCancleBtnCaption(para);
                    case SetOkBtnCaption: return InputJniInterface.SetOkBtnCaption(para);
                    case SetReadBtnCaption: return InputJniInterface.SetReadBtnCaption(para);
                    case SetTopText: return InputJniInterface.SetTopText(para);
                    case SetInputMode: return InputJniInterface.SetInputMode(para);
                    default: Log.e(TAG, "can not find method [" + FunctionName + "]"); break;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Log tag used by every nested enum's default branch. It evaluates to the outer class's simple
     * name, JniCallableDispatcher.
     */
    public static final String TAG=JniCallableDispatcher.class.getSimpleName();
    /**
     * Sentinel that every invoke returns when the requested name matches no constant. It is a
     * compile-time constant String, so uses of it are inlined; changing its text changes what
     * native code must compare against.
     */
    public static final String METHOD_NO_FOUND="METHOD_NO_FOUND";

    /**
     * Names accepted for the list screen. getFocusItem and getFirstVisibleItem start with a
     * lower-case g while their setters start with S, and the lookup matches case exactly.
     */
    public static enum ListDispatcher {
        Init,
        Uninit,
        SetTitle,
        AddRow,
        ModifyRow,
        EnableItemQuickEntrance,
        EnableItemSelect,
        SetItemCheckBoxVisible,
        SetItemTextCenter,
        SetItemHeight,
        DeleteRow,
        DeleteAllRow,
        LockFirstRow,
        AddButton,
        SetButtonCaption,
        SetButtonEnable,
        SetButtonVisible,
        SetEscBtn,
        EnableEsc,
        Show,
        SetFocusItem,
        SetFirstVisibleItem,
        getFocusItem,
        getFirstVisibleItem
        ;

        /**
         * Forwards to ListJniInterface. invoke(1, "getFocusItem", p) returns
         * ListJniInterface.getFocusItem(p), whereas "GetFocusItem" returns METHOD_NO_FOUND.
         */
        public static String invoke(int ViewHandle,String functionName,String para)
        {
            ListDispatcher fun;
            try {
                fun = ListDispatcher.valueOf(functionName);
            }catch (Exception e)
            {
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }

            try{
                switch (fun)
                {
                    case Init: return ListJniInterface.Init(para);
                    case Uninit: return ListJniInterface.Uninit(para);
                    case SetTitle: return ListJniInterface.SetTitle(para);
                    case AddRow: return ListJniInterface.AddRow(para);
                    case ModifyRow: return ListJniInterface.ModifyRow(para);
                    case EnableItemQuickEntrance: return ListJniInterface.EnableItemQuickEntrance(para);
                    case EnableItemSelect: return ListJniInterface.EnableItemSelect(para);
                    case SetItemCheckBoxVisible: return ListJniInterface.SetItemCheckBoxVisible(para);
                    case SetItemTextCenter: return ListJniInterface.SetItemTextCenter(para);
                    case SetItemHeight: return ListJniInterface.SetItemHeight(para);
                    case DeleteRow: return ListJniInterface.DeleteRow(para);
                    case DeleteAllRow: return ListJniInterface.DeleteAllRow(para);
                    case LockFirstRow: return ListJniInterface.LockFirstRow(para);
                    case AddButton: return ListJniInterface.AddButton(para);
                    case SetButtonCaption: return ListJniInterface.SetButtonCaption(para);
                    case SetButtonEnable: return ListJniInterface.SetButtonEnable(para);
                    case SetButtonVisible: return ListJniInterface.SetButtonVisible(para);
                    case SetEscBtn:  return ListJniInterface.SetEscBtn(para);
                    case EnableEsc: return ListJniInterface.EnableEsc(para);
                    // Show is the only list call that is given ViewHandle.
                    case Show: return ListJniInterface.Show(ViewHandle,para);
                    case SetFocusItem: return ListJniInterface.SetFocusItem(para);
                    case SetFirstVisibleItem: return ListJniInterface.SetFirstVisibleItem(para);
                    case getFocusItem: return ListJniInterface.getFocusItem(para);
                    case getFirstVisibleItem: return ListJniInterface.getFirstVisibleItem(para);
                    default: Log.e(TAG, "can not find method [" + functionName + "]"); break;
                }

            }catch (Exception e){
                // Any exception from a list call ends here; the row or button state that the
                // target may already have changed is not undone by this method.
                e.printStackTrace();
            }

            return  null;
        }
    };

    /**
     * Names accepted for the menu screen, forwarded to MenuJniInterface. EnableEsc and ShowEsc are
     * distinct constants that map to distinct methods.
     */
    public static enum MenuDispatcher {
        Init,
        Uninit,
        SetTitle,
        AddItem,
        ModifyItem,
        DelItem,
        SetCurSelectItem,
        SetHeaderType,
        SetSpecialBtn,
        ShowVideoHelpBtn,
        EnableEsc,
        ShowEsc,
        ShowProgramDisclaimer,
        Show
        ;
        /**
         * Follows the same contract as the other dispatchers: the target's result, METHOD_NO_FOUND
         * for an unknown or null name, or null when the target throws. Example: invoke(9,
         * "SetCurSelectItem", p) returns MenuJniInterface.SetCurSelectItem(p). The menu accepts
         * SetCurSelectItem, while the action-test and trouble-code enums accept SetCurSelItem.
         */
        public static String invoke(int ViewHandle,String functionName,String para)
        {
            MenuDispatcher fun;
            try {
                fun = MenuDispatcher.valueOf(functionName);
            }catch (Exception e)
            {
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }

            try {
                switch (fun){
                    case Init: return MenuJniInterface.Init(para);
                    case Uninit: return MenuJniInterface.Uninit(para);
                    case SetTitle: return MenuJniInterface.SetTitle(para);
                    case AddItem: return MenuJniInterface.AddItem(para);
                    case ModifyItem: return MenuJniInterface.ModifyItem(para);
                    case DelItem: return MenuJniInterface.DelItem(para);
                    case SetCurSelectItem: return MenuJniInterface.SetCurSelectItem(para);
                    case SetHeaderType: return MenuJniInterface.SetHeaderType(para);
                    case SetSpecialBtn: return MenuJniInterface.SetSpecialBtn(para);
                    case ShowVideoHelpBtn: return MenuJniInterface.ShowVideoHelpBtn(para);
                    case EnableEsc: return MenuJniInterface.EnableEsc(para);
                    case ShowEsc: return MenuJniInterface.ShowEsc(para);
                    case ShowProgramDisclaimer: return MenuJniInterface.ShowProgramDisclaimer(para);
                    // Show receives the handle; the other menu calls do not.
                    case Show: return MenuJniInterface.Show(ViewHandle,para);
                    default: Log.e(TAG, "can not find method [" + functionName + "]"); break;
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            return  null;
        }
    };

    /**
     * Names accepted for the message box. showDrawer begins with a lower-case s, unlike its
     * neighbours, and must be sent that way.
     */
    public static enum MessageBoxDispatcher {
        Init,
        Uninit,
        SetFontWidthAlign,
        SetTitle,
        SetContext,
        SetMsgType,
        SetContextColor,
        SetStaticButtonCaption,
        SetIcon,
        SetAutoClose,
        SetBusy,
        SetPercent,
        Show,
        showDrawer,
        AddButton,
        AddSpecialTypeBtn,
        SetBtnCaption,
        SetBtnEnable,
        SetBtnVisible,
        SetBtnFocus,
        ClearAllBtn
        ;

        /**
         * Forwards to MessageBoxJniInterface. invoke(0, "SetPercent", "50") returns
         * MessageBoxJniInterface.SetPercent("50"); this layer passes the text through without
         * parsing it.
         */
        public static String invoke(int ViewHandle,String functionName,String para)
        {
            MessageBoxDispatcher fun;
            try {
                fun = MessageBoxDispatcher.valueOf(functionName);
            }catch (Exception e)
            {
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }

            try {
                switch (fun){
                    case Init: return MessageBoxJniInterface.Init(para);
                    case Uninit: return MessageBoxJniInterface.Uninit(para);
                    case SetFontWidthAlign: return MessageBoxJniInterface.SetFontWidthAlign(para);
                    case SetTitle: return MessageBoxJniInterface.SetTitle(para);
                    case SetContext: return MessageBoxJniInterface.SetContext(para);

                    case SetMsgType: return MessageBoxJniInterface.SetMsgType(para);
                    case SetContextColor: return MessageBoxJniInterface.SetContextColor(para);
                    case SetStaticButtonCaption: return MessageBoxJniInterface.SetStaticButtonCaption(para);
                    case SetIcon: return MessageBoxJniInterface.SetIcon(para);
                    case SetAutoClose: return MessageBoxJniInterface.SetAutoClose(para);
                    case SetBusy: return MessageBoxJniInterface.SetBusy(para);
                    case SetPercent: return MessageBoxJniInterface.SetPercent(para);
                    // Show is the only message-box call that is given ViewHandle.
                    case Show: return MessageBoxJniInterface.Show(ViewHandle,para);
                    case showDrawer: return MessageBoxJniInterface.showDrawer(para);
                    case AddButton: return MessageBoxJniInterface.AddButton(para);
                    case AddSpecialTypeBtn: return MessageBoxJniInterface.AddSpecialTypeBtn(para);
                    case SetBtnCaption: return MessageBoxJniInterface.SetBtnCaption(para);
                    case SetBtnEnable: return MessageBoxJniInterface.SetBtnEnable(para);
                    case SetBtnVisible: return MessageBoxJniInterface.SetBtnVisible(para);
                    case SetBtnFocus: return MessageBoxJniInterface.SetBtnFocus(para);
                    case ClearAllBtn: return MessageBoxJniInterface.ClearAllBtn(para);
                    default: Log.e(TAG, "can not find method [" + functionName + "]"); break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }; //提示框；

    /**
     * Five names, for setup, teardown, title, items and Show, each forwarded to the
     * MultiSelectJniInterface method of the same name.
     */
    public static enum MultiSelectDispatcher {
        Init,
        Uninit,
        SetTitle,
        AddItem,
        Show
        ;

        /**
         * invoke(6, "AddItem", p) returns MultiSelectJniInterface.AddItem(p). An unknown name
         * returns METHOD_NO_FOUND, and a target that throws yields null.
         */
        public static String invoke(int ViewHandle,String functionName,String para) {
            MultiSelectDispatcher fun;
            try {
                fun = MultiSelectDispatcher.valueOf(functionName);
            }catch (Exception e)
            {
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }

            try {
                switch (fun){
                    case Init: return MultiSelectJniInterface.Init(para);
                    case Uninit: return MultiSelectJniInterface.Uninit(para);
                    case SetTitle: return MultiSelectJniInterface.SetTitle(para);
                    case AddItem: return MultiSelectJniInterface.AddItem(para);
                    case Show: return MultiSelectJniInterface.Show(ViewHandle,para);
                    default: Log.e(TAG, "can not find method [" + functionName + "]"); break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

    }; //多选框；

    /**
     * Names accepted for the picture screen, forwarded to PictureJniInterface. Every result,
     * including the one from GetImageViewWH, is returned as the target's string without
     * conversion.
     */
    public static enum PictureDispatcher {
        Init,
        Uninit,
        SetTitle,
        Show,
        AddData,
        SetAutoClose,
        SetPictureWH,
        GetImageViewWH,
        SetPicture,
        SetButtonEnable,
        SetButtonVisible,
        AddFreeButton
        ;

        /**
         * Example: invoke(2, "SetPictureWH", p) returns PictureJniInterface.SetPictureWH(p), and
         * invoke(2, "Show", p) returns PictureJniInterface.Show(2, p).
         */
        public static String invoke(int ViewHandle,String functionName,String para)
        {
            PictureDispatcher fun;
            try {
                fun=PictureDispatcher.valueOf(functionName);
            }catch (Exception e)
            {
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }

            try {
                switch (fun){
                    case Init: return PictureJniInterface.Init(para);
                    case Uninit: return PictureJniInterface.Uninit(para);
                    case SetTitle: return PictureJniInterface.SetTitle(para);
                    case Show: return PictureJniInterface.Show(ViewHandle,para);
                    case AddData: return PictureJniInterface.AddData(para);
                    case SetAutoClose: return PictureJniInterface.SetAutoClose(para);
                    case SetPictureWH: return PictureJniInterface.SetPictureWH(para);
                    case GetImageViewWH: return PictureJniInterface.GetImageViewWH(para);
                    case SetPicture: return PictureJniInterface.SetPicture(para);
                    case SetButtonEnable: return PictureJniInterface.SetButtonEnable(para);
                    case SetButtonVisible: return PictureJniInterface.SetButtonVisible(para);
                    case AddFreeButton: return PictureJniInterface.AddFreeButton(para);
                    default: Log.e(TAG, "can not find method [" + functionName + "]"); break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

    };

    /**
     * Names accepted for the power-balance screen. SetPower and SetPower_EX are separate constants
     * that forward to separate methods.
     */
    public static enum PowerBalanceDispatcher {
        Init,
        Uninit,
        SetTitle,
        AddPower,
        ModifyPower,
        SetPower,
        SetPower_EX,
        UpdateYValues,
        AddButton,
        SetButtonCaption,
        SetButtonEnable,
        SetButtonVisible,
        Show
        ;

        /**
         * Forwards to PowerBalanceJniInterface under the shared rules for unknown names and
         * failures. For example, invoke(0, "UpdateYValues", p) returns
         * PowerBalanceJniInterface.UpdateYValues(p).
         */
        public static String invoke(int ViewHandle,String functionName,String para) {
            PowerBalanceDispatcher fun;
            try {
                fun = PowerBalanceDispatcher.valueOf(functionName);
            }catch (Exception e)
            {
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }
            try {
                switch (fun){
                    case Init: return PowerBalanceJniInterface.Init(para);
                    case Uninit: return PowerBalanceJniInterface.Uninit(para);
                    case SetTitle: return PowerBalanceJniInterface.SetTitle(para);
                    case AddPower: return PowerBalanceJniInterface.AddPower(para);
                    case ModifyPower: return PowerBalanceJniInterface.ModifyPower(para);
                    case SetPower: return PowerBalanceJniInterface.SetPower(para);
                    case SetPower_EX: return PowerBalanceJniInterface.SetPower_EX(para);
                    case UpdateYValues: return PowerBalanceJniInterface.UpdateYValues(para);
                    case AddButton: return PowerBalanceJniInterface.AddButton(para);
                    case SetButtonCaption: return PowerBalanceJniInterface.SetButtonCaption(para);
                    case SetButtonEnable:return PowerBalanceJniInterface.SetButtonEnable(para);
                    case SetButtonVisible: return PowerBalanceJniInterface.SetButtonVisible(para);
                    case Show:  return PowerBalanceJniInterface.Show(ViewHandle,para);
                    default: Log.e(TAG, "can not find method [" + functionName + "]"); break;
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Names accepted for the time-progress screen. The button constants here are SetESCBtnEnable
     * and SetOKBtnEnable in upper case, not the EnableEsc form used elsewhere, and only these
     * exact spellings match.
     */
    public static enum TimeProgressDispatcher {
        Init,
        Uninit,
        SetTitle,
        SetUpText,
        SetDownText,
        SetCurPos,
        SetCountDownFlag,
        SetCountDownSeconds,
        Show,
        SetESCBtnEnable,
        SetOKBtnEnable

        ;

        /**
         * invoke(0, "SetCountDownSeconds", "30") returns
         * TimeProgressJniInterface.SetCountDownSeconds("30"); the number stays a string at this
         * layer.
         */
        public static String invoke(int ViewHandle,String functionName,String para){
            TimeProgressDispatcher fun;

            try {
                fun = TimeProgressDispatcher.valueOf(functionName);
            }catch (Exception e)
            {
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }

            try {
                switch (fun){
                    case Init: return TimeProgressJniInterface.Init(para);
                    case Uninit: return TimeProgressJniInterface.Uninit(para);
                    case SetTitle: return TimeProgressJniInterface.SetTitle(para);
                    case SetUpText: return TimeProgressJniInterface.SetUpText(para);
                    case SetDownText: return TimeProgressJniInterface.SetDownText(para);
                    case SetCurPos: return TimeProgressJniInterface.SetCurPos(para);
                    case SetCountDownFlag: return TimeProgressJniInterface.SetCountDownFlag(para);
                    case SetCountDownSeconds: return TimeProgressJniInterface.SetCountDownSeconds(para);
                    case Show: return TimeProgressJniInterface.Show(ViewHandle,para);
                    case SetESCBtnEnable: return TimeProgressJniInterface.SetESCBtnEnable(para);
                    case SetOKBtnEnable:  return TimeProgressJniInterface.SetOKBtnEnable(para);
                    default: Log.e(TAG, "can not find method [" + functionName + "]"); break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Names accepted for the trouble-code screen. SetOnlyCodeColum matches only when it is sent
     * exactly as spelled here.
     */
    public static enum TroubleCodeDispatcher {
        Init,
        Uninit,
        SetTitle,
        AddRow,
        SetItemHelp,
        SetItemFreezeFrame,
        SetOnlyCodeColum,
        SetColWidth,
        SetItemSelected,
        SetCurSelItem,
        SetButtonCaption,
        SetButtonEnable,
        SetButtonVisible,
        Show,
        AddButton

        ;
        /**
         * Forwards to TroubleCodeJniInterface. This switch puts each return on its own line but
         * behaves the same as the others.
         */
        public static String invoke(int ViewHandle,String functionName,String para)
        {
            TroubleCodeDispatcher fun;
            try{
                fun=TroubleCodeDispatcher.valueOf(functionName);
            }catch(Exception e)
            {
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }

            try{
                switch(fun){
                    case Init:
                        return TroubleCodeJniInterface.Init(para);
                    case Uninit:
                        return TroubleCodeJniInterface.Uninit(para);
                    case SetTitle:
                        return TroubleCodeJniInterface.SetTitle(para);
                    case AddRow:
                        return TroubleCodeJniInterface.AddRow(para);
                    case SetItemHelp:
                        return TroubleCodeJniInterface.SetItemHelp(para);
                    case SetItemFreezeFrame:
                        return TroubleCodeJniInterface.SetItemFreezeFrame(para);
                    case SetOnlyCodeColum:
                        return TroubleCodeJniInterface.SetOnlyCodeColum(para);
                    case SetColWidth:
                        return TroubleCodeJniInterface.SetColWidth(para);
                    case SetItemSelected:
                        return TroubleCodeJniInterface.SetItemSelected(para);
                    case SetCurSelItem:
                        return TroubleCodeJniInterface.SetCurSelItem(para);
                    case SetButtonCaption:
                        return TroubleCodeJniInterface.SetButtonCaption(para);
                    case SetButtonEnable:
                        return TroubleCodeJniInterface.SetButtonEnable(para);
                    case SetButtonVisible:
                        return TroubleCodeJniInterface.SetButtonVisible(para);
                    case Show:
                        // Only Show receives ViewHandle.
                        return TroubleCodeJniInterface.Show(ViewHandle,para);
                    case AddButton:
                        return TroubleCodeJniInterface.AddButton(para);
                    default:
                        Log.e(TAG, "can not find method [" + functionName + "]");
                        break;
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Names accepted for the web screen. Teardown here is UnInit with a capital I, so a native
     * call of "Uninit", which works on most other screens, returns METHOD_NO_FOUND here.
     */
    public static enum WebDispatcher {
        Init,
        InitEx,
        InitUrl,
        SetTitle,
        Show,
        CallJavaScriptFunction,
        LoadHtmlData,
        AddButton,
        UnInit

        ;
        /**
         * Example: invoke(0, "CallJavaScriptFunction", p) returns
         * WebJniInterface.CallJavaScriptFunction(p) unchanged. Init, InitEx and InitUrl are three
         * distinct names, each with its own target method.
         */
        public static String invoke(int ViewHandle,String functionName,String para)
        {
            WebDispatcher fun;
            try {
                fun = WebDispatcher.valueOf(functionName);
            }catch (Exception e)
            {
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }
            try {
                switch (fun){
                    case Init: return WebJniInterface.Init(para);
                    case InitEx:  return WebJniInterface.InitEx(para);
                    case InitUrl: return WebJniInterface.InitUrl(para);
                    case SetTitle: return WebJniInterface.SetTitle(para);
                    case Show: return WebJniInterface.Show(ViewHandle,para);
                    case CallJavaScriptFunction: return WebJniInterface.CallJavaScriptFunction(para);
                    case LoadHtmlData: return WebJniInterface.LoadHtmlData(para);
                    case AddButton: return WebJniInterface.AddButton(para);
                    case UnInit: return WebJniInterface.UnInit(para);
                    default: Log.e(TAG, "can not find method [" + functionName + "]"); break;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Names accepted for the extended web screen, which also uses UnInit. It accepts names such as
     * GetKeyId, BlockWindow, CloseWindow and CallHtmlFunc that WebDispatcher does not.
     */
    public static enum WebExDispatcher {
        Init,
        InitEx,
        InitUrl,
        UnInit,
        SetTitle,
        GetKeyId,
        Show,
        BlockWindow,
        CloseWindow,
        LoadHtmlData,
        LoadHtmlFile,
        CallHtmlFunc,
        AddButton,
        EnableButton,
        SetWaitMsgTip
        ;
        /**
         * Forwards to WebExJniInterface. invoke(0, "CallJavaScriptFunction", p) returns
         * METHOD_NO_FOUND here, because this enum has CallHtmlFunc and not that name.
         */
        public static String invoke(int ViewHandle,String functionName,String para)
        {
            WebExDispatcher fun;
            try{
                fun=WebExDispatcher.valueOf(functionName);
            }catch (Exception e)
            {
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }
            try {
                switch (fun){
                    case Init: return WebExJniInterface.Init(para);
                    case InitEx: return WebExJniInterface.InitEx(para);
                    case InitUrl: return WebExJniInterface.InitUrl(para);
                    case UnInit: return WebExJniInterface.UnInit(para);
                    case SetTitle: return WebExJniInterface.SetTitle(para);
                    case GetKeyId: return WebExJniInterface.GetKeyId(para);
                    case Show: return WebExJniInterface.Show(ViewHandle,para);
                    case BlockWindow: return WebExJniInterface.BlockWindow(para);
                    case CloseWindow: return WebExJniInterface.CloseWindow(para);
                    case LoadHtmlData: return WebExJniInterface.LoadHtmlData(para);
                    case LoadHtmlFile: return WebExJniInterface.LoadHtmlFile(para);
                    case CallHtmlFunc: return WebExJniInterface.CallHtmlFunc(para);
                    case AddButton: return WebExJniInterface.AddButton(para);
                    case EnableButton: return WebExJniInterface.EnableButton(para);
                    case SetWaitMsgTip: return WebExJniInterface.SetWaitMsgTip(para);
                    default: Log.e(TAG, "can not find method [" + functionName + "]"); break;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Names for device and file utility calls, forwarded to DiagUtilsForJni. The casing is mixed,
     * as in IsWifiEnable, openSwap and toPlayVideo, and each name must be sent exactly as written.
     */
    public static enum DiagUtilsDispatcher {
        IsWifiEnable,
        SetWifiEnableStatus,
        IsBlueToothEnable,
        SetBlueToothEnableStatus,
        IsEthernetConfigured,
        Unzip,
        DelFolder,
        DelFile,
        openSwap,
        closeSwap,
        openWithThirdParty,
        openPdfFile,
        openUrlWithBrower,
        IsNetworkAvailable,
        getLicenceStatus,
        toPlayVideo,
        PlayVideo,
        PlaySoundEx,
        PlaySoundStop,
        getExtraAPPInfo,
        setMileage,
        SetHelpUrls,
        GetMachineSerialNumber,
        GetVehicleCode
        ;
        /**
         * Uses the same lookup-and-call pattern, and every case here forwards para alone. Example:
         * invoke(0, "DelFile", path) returns DiagUtilsForJni.DelFile(path); if that call throws,
         * the result is null.
         */
        public static String invoke(int ViewHandle,String functionName,String para)
        {
            DiagUtilsDispatcher fun;
            try{
                fun=DiagUtilsDispatcher.valueOf(functionName);
            }catch (Exception e){
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }

            try {
                switch (fun){
                    case IsWifiEnable: return DiagUtilsForJni.IsWifiEnable(para);
                    case SetWifiEnableStatus: return DiagUtilsForJni.SetWifiEnableStatus(para);
                    case IsBlueToothEnable: return DiagUtilsForJni.IsBlueToothEnable(para);
                    case SetBlueToothEnableStatus: return DiagUtilsForJni.SetBlueToothEnableStatus(para);
                    case IsEthernetConfigured: return DiagUtilsForJni.IsEthernetConfigured(para);
                    case Unzip: return DiagUtilsForJni.Unzip(para);
                    case DelFolder: return DiagUtilsForJni.DelFolder(para);
                    case DelFile: return DiagUtilsForJni.DelFile(para);
                    case openSwap: return DiagUtilsForJni.openSwap(para);
                    case closeSwap: return DiagUtilsForJni.closeSwap(para);
                    case openWithThirdParty: return DiagUtilsForJni.openWithThirdParty(para);
                    case openPdfFile: return DiagUtilsForJni.openPdfFile(para);
                    case openUrlWithBrower: return DiagUtilsForJni.openUrlWithBrower(para);
                    case IsNetworkAvailable: return DiagUtilsForJni.IsNetworkAvailable(para);
                    case getLicenceStatus: return DiagUtilsForJni.getLicenceStatus(para);
                    case toPlayVideo: return DiagUtilsForJni.toPlayVideo(para);
                    case PlayVideo: return DiagUtilsForJni.PlayVideo(para);
                    case PlaySoundEx: return DiagUtilsForJni.PlaySoundEx(para);
                    case PlaySoundStop: return DiagUtilsForJni.PlaySoundStop(para);
                    case getExtraAPPInfo: return DiagUtilsForJni.getExtraAPPInfo(para);
                    case setMileage: return DiagUtilsForJni.setMileage(para);
                    case SetHelpUrls: return DiagUtilsForJni.SetHelpUrls(para);
                    case GetMachineSerialNumber: return DiagUtilsForJni.GetMachineSerialNumber(para);
                    case GetVehicleCode: return DiagUtilsForJni.GetVehicleCode(para);
                    default: Log.e(TAG, "can not find method [" + functionName + "]"); break;
                }
            }catch (Exception e){
                // A failure inside any utility call, such as Unzip or DelFolder, returns null, and
                // any work the target finished before throwing is not undone here.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Two names, for file open and save dialogs, forwarded to FileLoadSaveInterface.
     */
    public static enum FileDialogDispatcher {
        OpenFileWithDialog,
        SaveFileWithDialog
        ;
        /**
         * invoke(0, "SaveFileWithDialog", p) returns FileLoadSaveInterface.SaveFileWithDialog(p).
         * Any other name, including "OpenFile", returns METHOD_NO_FOUND.
         */
        public static String invoke(int ViewHandle,String functionName,String para)
        {
            FileDialogDispatcher fun;
            try{
                fun=FileDialogDispatcher.valueOf(functionName);
            }catch (Exception e){
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }

            try {
                switch (fun){
                    case OpenFileWithDialog: return FileLoadSaveInterface.OpenFileWithDialog(para);
                    case SaveFileWithDialog: return FileLoadSaveInterface.SaveFileWithDialog(para);
                    default: Log.e(TAG, "can not find method [" + functionName + "]"); break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Names for network and download calls, forwarded to NetInterfaceForJni. Each constant,
     * including the one whose identifier begins with non-ASCII characters, matches only the
     * identical string from native code.
     */
    public static enum NetCallDispatcher {
        DownLoadFile,
        DownLoadFiles,
        DownLoadFilesEx,
        RpcDownLoadFiles,
        GetRpcServerAddress,
        GetRpcServerPort,
        GetCurUserLicenceStatus,
        改名GetDiagRemoteProgramSvrInfo,
        getAuthoriseSvrAddressAndSvrPort
        ;
        /**
         * Example: invoke(0, "GetRpcServerPort", p) returns NetInterfaceForJni.GetRpcServerPort(p)
         * as a string. An exception thrown by one of the download calls becomes null here.
         */
        public static String invoke(int ViewHandle,String functionName,String para)
        {
            NetCallDispatcher fun;
            try{
                fun=NetCallDispatcher.valueOf(functionName);
            }catch (Exception e){
                e.printStackTrace();
                return METHOD_NO_FOUND;
            }

            try {
                switch (fun){
                    case DownLoadFile: return NetInterfaceForJni.DownLoadFile(para);
                    case DownLoadFiles: return NetInterfaceForJni.DownLoadFiles(para);
                    case DownLoadFilesEx: return NetInterfaceForJni.DownLoadFilesEx(para);
                    case RpcDownLoadFiles: return NetInterfaceForJni.RpcDownLoadFiles(para);
                    case GetRpcServerAddress: return NetInterfaceForJni.GetRpcServerAddress(para);
                    case GetRpcServerPort: return NetInterfaceForJni.GetRpcServerPort(para);
                    case GetCurUserLicenceStatus: return NetInterfaceForJni.GetCurUserLicenceStatus(para);
                    // The case label and the target method share one identifier. Renaming the
                    // constant changes the string native code must send, and renaming the method
                    // alone stops this line from compiling.
                    case 改名GetDiagRemoteProgramSvrInfo: return NetInterfaceForJni.改名GetDiagRemoteProgramSvrInfo(para);
                    case getAuthoriseSvrAddressAndSvrPort: return NetInterfaceForJni.getAuthoriseSvrAddressAndSvrPort(para);
                    default: Log.e(TAG, "can not find method [" + functionName + "]"); break;

                }
            }catch (Exception e){
                // The stack trace is printed, and the method then returns null below.
                e.printStackTrace();
            }

            return null;
        }
    }


}
