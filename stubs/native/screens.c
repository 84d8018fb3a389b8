/*
 * Stand-in for the maker's native diagnosis engine (see engine.c): the click natives of the other
 * engine screens (scan select, action test, list, input, message box, multi-select, picture,
 * power balance, timed step, web pages). Each forwards to the engine stand-in's Java side
 * (Engine.event) with engine.h's macros; the screens' handlers are in stubs/java/standin/engine.
 */
#include "engine.h"

/* scan select (auto-scan) */
ENGINE_EVENT(diagnose_ScanSelectForJni, JniScanSelectOnEscClick, "ScanSelect", "Esc")
ENGINE_EVENT(diagnose_ScanSelectForJni, JniScanSelectOnOkClick, "ScanSelect", "Ok")
ENGINE_EVENT(diagnose_ScanSelectForJni, JniScanSelectOnPauseClick, "ScanSelect", "Pause")
ENGINE_EVENT(diagnose_ScanSelectForJni, JniScanSelectOnResumeClick, "ScanSelect", "Resume")
ENGINE_EVENT(diagnose_ScanSelectForJni, JniScanSelectOnSaveClick, "ScanSelect", "Save")
ENGINE_EVENT(diagnose_ScanSelectForJni, JniScanSelectOnEraseClick, "ScanSelect", "Erase")
ENGINE_EVENT(diagnose_ScanSelectForJni, JniScanSelectOnDspDtcClick, "ScanSelect", "DspDtc")
ENGINE_EVENT(diagnose_ScanSelectForJni, JniScanSelectOnReportClick, "ScanSelect", "Report")
ENGINE_EVENT_I(diagnose_ScanSelectForJni, JniScanSelectOnSelItem, "ScanSelect", "SelItem")
ENGINE_EVENT_I(diagnose_ScanSelectForJni, JniScanSelectOnItemSelect, "ScanSelect", "ItemSelect")
ENGINE_EVENT_I(diagnose_ScanSelectForJni, JniScanSelectOnBtnClick, "ScanSelect", "Button")

/* action test */
ENGINE_EVENT_I(diagnose_ActTestForJni, JniActTestOnBtnClick, "ActTest", "Button")
ENGINE_EVENT_I(diagnose_ActTestForJni, JniActTestOnItemSelected, "ActTest", "Select")
ENGINE_EVENT_II(diagnose_ActTestForJni, JniActTestOnVisibleRangeChange, "ActTest", "VisibleRange")
ENGINE_EVENT(diagnose_ActTestForJni, JniActTestOnEscClick, "ActTest", "Esc")

/* list */
ENGINE_EVENT_I(diagnose_ListForJni, JniOnItemSelected, "List", "Select")
ENGINE_EVENT_I(diagnose_ListForJni, JniOnBtnClick, "List", "Button")
ENGINE_EVENT_I(diagnose_ListForJni, JniOnQuickEntranceClick, "List", "QuickEntrance")
ENGINE_EVENT(diagnose_ListForJni, JniOnEscClick, "List", "Esc")

/* input (id 8) and mini input (id 9) */
ENGINE_EVENT(diagnose_InputForJni, JniInputOnOkClick, "Input", "Ok")
ENGINE_EVENT(diagnose_InputForJni, JniInputOnCancelClick, "Input", "Cancel")
ENGINE_EVENT(diagnose_InputForJni, JniInputOnReadClick, "Input", "Read")
ENGINE_EVENT_II(diagnose_InputForJni, JniInputOnItemSelected, "Input", "Select")
ENGINE_EVENT_II(diagnose_InputForJni, JniInputOnItemSelectedOnPop, "Input", "SelectOnPop")
ENGINE_EVENT_IO(diagnose_InputForJni, JniInputOnEditFinish, "Input", "EditFinish")
ENGINE_EVENT(diagnose_MiniInputForJni, JniInputOnOkClick, "Input", "Ok")
ENGINE_EVENT(diagnose_MiniInputForJni, JniInputOnCancelClick, "Input", "Cancel")
ENGINE_EVENT(diagnose_MiniInputForJni, JniInputOnReadClick, "Input", "Read")
ENGINE_EVENT_II(diagnose_MiniInputForJni, JniInputOnItemSelected, "Input", "Select")
ENGINE_EVENT_II(diagnose_MiniInputForJni, JniInputOnItemSelectedOnPop, "Input", "SelectOnPop")
ENGINE_EVENT_IO(diagnose_MiniInputForJni, JniInputOnEditFinish, "Input", "EditFinish")

/* message box (id 12) and mini message box (id 13) */
ENGINE_EVENT(diagnose_MessageBoxForJni, JniMessageBoxOnOkClick, "MessageBox", "Ok")
ENGINE_EVENT(diagnose_MessageBoxForJni, JniMessageBoxOnYesClick, "MessageBox", "Yes")
ENGINE_EVENT(diagnose_MessageBoxForJni, JniMessageBoxOnTimerReturn, "MessageBox", "Timer")
ENGINE_EVENT(diagnose_MessageBoxForJni, JniMessageBoxOnNoClick, "MessageBox", "No")
ENGINE_EVENT(diagnose_MessageBoxForJni, JniMessageBoxOnCancelClick, "MessageBox", "Cancel")
ENGINE_EVENT(diagnose_MessageBoxForJni, JniMessageBoxOnEscClick, "MessageBox", "Esc")
ENGINE_EVENT_I(diagnose_MessageBoxForJni, JniMessageBoxOnFreeBtnClick, "MessageBox", "FreeButton")
ENGINE_EVENT(diagnose_MessageBoxForJni, JniMessageBoxOnStartClick, "MessageBox", "Start")
ENGINE_EVENT(diagnose_MiniMessageBoxForJni, JniMessageBoxOnOkClick, "MessageBox", "Ok")
ENGINE_EVENT(diagnose_MiniMessageBoxForJni, JniMessageBoxOnYesClick, "MessageBox", "Yes")
ENGINE_EVENT(diagnose_MiniMessageBoxForJni, JniMessageBoxOnTimerReturn, "MessageBox", "Timer")
ENGINE_EVENT(diagnose_MiniMessageBoxForJni, JniMessageBoxOnNoClick, "MessageBox", "No")
ENGINE_EVENT(diagnose_MiniMessageBoxForJni, JniMessageBoxOnCancelClick, "MessageBox", "Cancel")
ENGINE_EVENT(diagnose_MiniMessageBoxForJni, JniMessageBoxOnEscClick, "MessageBox", "Esc")
ENGINE_EVENT_I(diagnose_MiniMessageBoxForJni, JniMessageBoxOnFreeBtnClick, "MessageBox", "FreeButton")
ENGINE_EVENT(diagnose_MiniMessageBoxForJni, JniMessageBoxOnStartClick, "MessageBox", "Start")

/* multi-select */
ENGINE_EVENT(diagnose_MultiSelectForJni, JniMultiSelectOnOkClick, "MultiSelect", "Ok")
ENGINE_EVENT_I(diagnose_MultiSelectForJni, JniMultiSelectOnFocusItemChange, "MultiSelect", "Focus")
ENGINE_EVENT_I(diagnose_MultiSelectForJni, JniMultiSelectOnSelItem, "MultiSelect", "SelItem")
ENGINE_EVENT(diagnose_MultiSelectForJni, JniMultiSelectOnEscClick, "MultiSelect", "Esc")

/* pictures */
ENGINE_EVENT(diagnose_PictureForJni, JniPictureOnNextClick, "Picture", "Next")
ENGINE_EVENT(diagnose_PictureForJni, JniPictureOnLastClick, "Picture", "Last")
ENGINE_EVENT_I(diagnose_PictureForJni, JniPictureOnFreeButtonClick, "Picture", "FreeButton")
ENGINE_EVENT(diagnose_PictureForJni, JniPictureOnEscClick, "Picture", "Esc")

/* power balance */
ENGINE_EVENT_I(diagnose_PowerBalanceForJni, JniPowerBalanceOnBtnClick, "PowerBalance", "Button")
ENGINE_EVENT(diagnose_PowerBalanceForJni, JniPowerBalanceOnEscClick, "PowerBalance", "Esc")

/* timed step */
ENGINE_EVENT(diagnose_TimeProgressForJni, JniTimeProgressOnOkClicked, "TimeProgress", "Ok")
ENGINE_EVENT_J(diagnose_TimeProgressForJni, JniTimeProgressOnPosChanged, "TimeProgress", "Pos")
ENGINE_EVENT(diagnose_TimeProgressForJni, JniTimeProgressOnEscClicked, "TimeProgress", "Esc")

/* web pages (id 17) and web pages with keys (id 20) */
ENGINE_EVENT_RS_SS(diagnose_WebForJni, JniOnSetParam, "Web", "SetParam")
ENGINE_EVENT_O(diagnose_WebForJni, JniOnResult, "Web", "Result")
ENGINE_EVENT_I(diagnose_WebForJni, JniOnBtnClick, "Web", "Button")
ENGINE_EVENT_RS_SS(diagnose_WebExForJni, JniOnSetParam, "WebEx", "SetParam")
ENGINE_EVENT_O(diagnose_WebExForJni, JniOnResult, "WebEx", "Result")
ENGINE_EVENT_I(diagnose_WebExForJni, JniOnBtnClick, "WebEx", "Button")
ENGINE_EVENT(diagnose_WebExForJni, JniOnEscClick, "WebEx", "Esc")
