/*
 * Stand-in for the maker's native diagnosis engine (not rebuilt here; see libinfo.c): thin JNI only.
 * DiagnoseForJni.SetOption(0) hands the whole session to the Java class standin.engine.Engine on
 * the calling (diagnose) thread; the JniSet* values go to Engine.set, the getters read Engine.get,
 * and each screen's click natives (...ForJni.Jni...On...) reach Engine.event. engine.h has the
 * one-line macros with which another C file adds its natives.
 */
#include <stdio.h>
#include <string.h>
#include "engine.h"

#define ENGINE_CLASS "standin/engine/Engine"

static jclass engine_class(JNIEnv *env)
{
    return (*env)->FindClass(env, ENGINE_CLASS);
}

jstring engine_event(JNIEnv *env, const char *screen, const char *what, jint a, jint b, jobject data)
{
    jclass cls = engine_class(env);
    if (cls == NULL) {
        return NULL;
    }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "event",
            "(Ljava/lang/String;Ljava/lang/String;IILjava/lang/Object;)Ljava/lang/String;");
    if (m == NULL) {
        return NULL;
    }
    return (jstring) (*env)->CallStaticObjectMethod(env, cls, m, (*env)->NewStringUTF(env, screen),
            (*env)->NewStringUTF(env, what), a, b, data);
}

void engine_set(JNIEnv *env, const char *key, jstring value)
{
    jclass cls = engine_class(env);
    if (cls == NULL) {
        return;
    }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "set", "(Ljava/lang/String;Ljava/lang/String;)V");
    if (m != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, m, (*env)->NewStringUTF(env, key), value);
    }
}

void engine_set_int(JNIEnv *env, const char *key, jlong value)
{
    char text[32];
    snprintf(text, sizeof text, "%lld", (long long) value);
    engine_set(env, key, (*env)->NewStringUTF(env, text));
}

jstring engine_get(JNIEnv *env, const char *key)
{
    jclass cls = engine_class(env);
    if (cls == NULL) {
        return NULL;
    }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "get", "(Ljava/lang/String;)Ljava/lang/String;");
    if (m == NULL) {
        return NULL;
    }
    return (jstring) (*env)->CallStaticObjectMethod(env, cls, m, (*env)->NewStringUTF(env, key));
}

jobject engine_strings2(JNIEnv *env, jstring s1, jstring s2)
{
    jobjectArray pair = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "java/lang/String"), NULL);
    (*env)->SetObjectArrayElement(env, pair, 0, s1);
    (*env)->SetObjectArrayElement(env, pair, 1, s2);
    return pair;
}

jboolean engine_true(JNIEnv *env, jstring s)
{
    if (s == NULL) {
        return JNI_FALSE;
    }
    const char *text = (*env)->GetStringUTFChars(env, s, NULL);
    jboolean yes = text != NULL && strcmp(text, "true") == 0;
    if (text != NULL) {
        (*env)->ReleaseStringUTFChars(env, s, text);
    }
    return yes;
}

/* The session: blocks until it ends. */
JNIEXPORT jint JNICALL
ENGINE_FN(diagnose_DiagnoseForJni, SetOption)(JNIEnv *env, jobject self, jint option)
{
    jclass cls = engine_class(env);
    if (cls == NULL) {
        return -1;
    }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "run", "(I)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, option);
}

/* DiagnoseThread.configureDiagnose: the session's settings */
ENGINE_SET_I(diagnose_DiagnoseForJni, JniSetDiagnoseType, "diagnoseType")
ENGINE_SET_S(diagnose_DiagnoseForJni, JniSetDiagSoRunningPath, "soRunningPath")
ENGINE_SET_S(diagnose_DiagnoseForJni, JniSetAppVersion, "appVersion")
ENGINE_SET_S(diagnose_DiagnoseForJni, JniSetCurrentCarVersion, "carVersion")
ENGINE_SET_I(diagnose_DiagnoseForJni, JniSetServiceFunctionId, "serviceFunctionId")
ENGINE_SET_S(diagnose_DiagnoseForJni, JniSetProductType, "productType")
ENGINE_SET_S(diagnose_DiagnoseForJni, JniSetTpmsMgrVersion, "tpmsMgrVersion")
ENGINE_SET_S(diagnose_DiagnoseForJni, JniSetCurScanPath, "scanPath")
ENGINE_SET_S(diagnose_DiagnoseForJni, JniSetCurExePath, "exePath")
ENGINE_SET_S(diagnose_DiagnoseForJni, JniSetCurVehicle, "vehicle")
ENGINE_SET_S(diagnose_DiagnoseForJni, JniSetCurVehicleFolder, "vehicleFolder")
ENGINE_SET_S(diagnose_DiagnoseForJni, JniSetCurLanguage, "language")
ENGINE_SET_S(diagnose_DiagnoseForJni, JniSetCurUnitType, "unitType")
ENGINE_SET_I(diagnose_DiagnoseForJni, JniSetDiagEnterType, "enterType")
ENGINE_SET_S(diagnose_DiagnoseForJni, JniSetVinCode, "vinCode")
ENGINE_SET_Z(diagnose_DiagnoseForJni, JniSetDiagSysActiveState, "sysActive")

JNIEXPORT void JNICALL
ENGINE_FN(diagnose_DiagnoseForJni, JniSetReuseValues)(JNIEnv *env, jclass cls, jstring v1, jstring v2)
{
    engine_set(env, "reuseValue1", v1);
    engine_set(env, "reuseValue2", v2);
}

ENGINE_EVENT(diagnose_DiagnoseForJni, JniStopScanThread, "Engine", "Stop")
ENGINE_EVENT(diagnose_DiagnoseForJni, JniClearVehicleInfo, "Engine", "ClearVehicleInfo")

/* what the session found out about the vehicle */
ENGINE_GET_S(diagnose_DiagnoseForJni, JniGetVinCode, "vehicle.vin")
ENGINE_GET_S(diagnose_DiagnoseForJni, JniGetVehicleMake, "vehicle.make")
ENGINE_GET_S(diagnose_DiagnoseForJni, JniGetVehicleModel, "vehicle.model")
ENGINE_GET_S(diagnose_DiagnoseForJni, JniGetVehicleYear, "vehicle.year")
ENGINE_GET_S(diagnose_DiagnoseForJni, JniGetVehicleSubModel, "vehicle.subModel")
ENGINE_GET_S(diagnose_DiagnoseForJni, JniGetVehicleEngine, "vehicle.engine")
ENGINE_GET_S(diagnose_DiagnoseForJni, JniGetDiagnosePath, "diagnosePath")

/* menu */
ENGINE_EVENT_I(diagnose_MenuForJni, JniMenuOnItemClick, "Menu", "Item")
ENGINE_EVENT(diagnose_MenuForJni, JniMenuOnSpecialClick, "Menu", "Special")
ENGINE_EVENT(diagnose_MenuForJni, JniMenuOnVideoHelpClick, "Menu", "VideoHelp")
ENGINE_EVENT(diagnose_MenuForJni, JniMenuOnEscClick, "Menu", "Esc")
ENGINE_EVENT(diagnose_MenuForJni, JniOnDisclaimerOk, "Menu", "DisclaimerOk")
ENGINE_EVENT(diagnose_MenuForJni, JniOnDisclaimerCancel, "Menu", "DisclaimerCancel")

/* trouble codes */
ENGINE_EVENT_I(diagnose_TroubleCodeForJni, JniTroubleCodeOnFreeButtonClick, "TroubleCode", "FreeButton")
ENGINE_EVENT(diagnose_TroubleCodeForJni, JniTroubleCodeOnPrevClick, "TroubleCode", "Prev")
ENGINE_EVENT(diagnose_TroubleCodeForJni, JniTroubleCodeOnNextClick, "TroubleCode", "Next")
ENGINE_EVENT_I(diagnose_TroubleCodeForJni, JniTroubleCodeOnFreezeFrameClick, "TroubleCode", "FreezeFrame")
ENGINE_EVENT(diagnose_TroubleCodeForJni, JniTroubleCodeOnSaveClick, "TroubleCode", "Save")
ENGINE_EVENT(diagnose_TroubleCodeForJni, JniTroubleCodeOnPrintClick, "TroubleCode", "Print")
ENGINE_EVENT(diagnose_TroubleCodeForJni, JniTroubleCodeOnClearDtcClick, "TroubleCode", "ClearDtc")
ENGINE_EVENT_I(diagnose_TroubleCodeForJni, JniTroubleCodeOnHelpClick, "TroubleCode", "Help")
ENGINE_EVENT(diagnose_TroubleCodeForJni, JniTroubleCodeOnEscClick, "TroubleCode", "Esc")
ENGINE_EVENT_I(diagnose_TroubleCodeForJni, setCurrentSelected, "TroubleCode", "Select")

/* freeze frame */
ENGINE_EVENT(diagnose_FreezeFrameForJni, JniFreezeFrameOnEscClick, "FreezeFrame", "Esc")
ENGINE_EVENT(diagnose_FreezeFrameForJni, JniFreezeFrameOnSaveClick, "FreezeFrame", "Save")
ENGINE_EVENT(diagnose_FreezeFrameForJni, JniFreezeFrameOnPrintClick, "FreezeFrame", "Print")

/* live data */
ENGINE_EVENT(diagnose_DataStreamForJni, JniDataStreamOnOkClick, "DataStream", "Ok")
ENGINE_EVENT(diagnose_DataStreamForJni, JniDataStreamOnLastChannelClick, "DataStream", "LastChannel")
ENGINE_EVENT(diagnose_DataStreamForJni, JniDataStreamOnNextChannelClick, "DataStream", "NextChannel")
ENGINE_EVENT_II(diagnose_DataStreamForJni, JniDataStreamOnVisibleRangeChange, "DataStream", "VisibleRange")
ENGINE_EVENT(diagnose_DataStreamForJni, JniDataStreamOnSaveClick, "DataStream", "Save")
ENGINE_EVENT(diagnose_DataStreamForJni, JniDataStreamOnPrintClick, "DataStream", "Print")
ENGINE_EVENT_I(diagnose_DataStreamForJni, JniDataStreamOnHelpClick, "DataStream", "Help")
ENGINE_EVENT_I(diagnose_DataStreamForJni, JniDataStreamOnFreeBtnClick, "DataStream", "FreeButton")
ENGINE_EVENT(diagnose_DataStreamForJni, JniDataStreamOnEscClick, "DataStream", "Esc")

/* ECU information */
ENGINE_EVENT(diagnose_EcuInfoForJni, JniEcuInfoOnOkClick, "EcuInfo", "Ok")
ENGINE_EVENT_I(diagnose_EcuInfoForJni, JniEcuInfoOnItemClick, "EcuInfo", "Item")
ENGINE_EVENT(diagnose_EcuInfoForJni, JniEcuInfoOnClearClick, "EcuInfo", "Clear")
ENGINE_EVENT(diagnose_EcuInfoForJni, JniEcuInfoOnSaveClick, "EcuInfo", "Save")
ENGINE_EVENT(diagnose_EcuInfoForJni, JniEcuInfoOnPrintClick, "EcuInfo", "Print")
ENGINE_EVENT(diagnose_EcuInfoForJni, JniEcuInfoOnEscClick, "EcuInfo", "Esc")

/*
 * Natives of other areas that DiagnoseThread calls on every session (VCI versions, VIN type, the
 * data-log stop, history replay): weak, so the strong definition of that area's C file wins.
 */
ENGINE_WEAK ENGINE_SET_S(vci_VciForJni, JniSetVCIVersion, "vci.version")
ENGINE_WEAK ENGINE_SET_S(vci_VciForJni, JniSetVCIFirmwareVersion, "vci.firmwareVersion")
ENGINE_WEAK ENGINE_SET_S(vci_VciForJni, JniSetVCISoftwareVersion, "vci.softwareVersion")
ENGINE_WEAK ENGINE_GET_S(vci_VciForJni, JniGetVCIInfoName, "vci.name")
ENGINE_WEAK ENGINE_GET_S(vci_VciForJni, JniGetVCIInfoFirmwareVersion, "vci.infoFirmwareVersion")
ENGINE_WEAK ENGINE_GET_S(vci_VciForJni, JniGetVCIInfoPassthruVersion, "vci.infoPassthruVersion")
ENGINE_WEAK ENGINE_GET_S(vci_VciForJni, JniGetVCIInfoCommVersion, "vci.infoCommVersion")
ENGINE_WEAK ENGINE_SET_I(vin_VinForJni, JniVinSetDiagnoseType, "vinDiagnoseType")
ENGINE_WEAK ENGINE_EVENT(datalog_DatalogForJni, JniStopAllDataLog, "Datalog", "StopAll")
ENGINE_WEAK ENGINE_SET_I(historyrecord_HistoryRecordForJni, JniSetHistoryID, "history.id")

ENGINE_WEAK JNIEXPORT void JNICALL
ENGINE_FN(historyrecord_HistoryRecordForJni, JniSetHistoryVehicleInfo)(JNIEnv *env, jclass cls,
        jbyteArray name, jbyteArray model, jbyteArray year, jbyteArray vin, jbyteArray engine)
{
    engine_event(env, "History", "VehicleInfo", 0, 0, name);
    engine_event(env, "History", "VehicleInfo", 1, 0, model);
    engine_event(env, "History", "VehicleInfo", 2, 0, year);
    engine_event(env, "History", "VehicleInfo", 3, 0, vin);
    engine_event(env, "History", "VehicleInfo", 4, 0, engine);
}

ENGINE_WEAK JNIEXPORT void JNICALL
ENGINE_FN(historyrecord_HistoryRecordForJni, JniSetHistoryDtc)(JNIEnv *env, jclass cls, jbyteArray system,
        jbyteArray codes, jbyteArray names, jbyteArray status, jbyteArray descriptions, jbyteArray freeze)
{
    engine_event(env, "History", "Dtc", 0, 0, system);
    engine_event(env, "History", "Dtc", 1, 0, codes);
    engine_event(env, "History", "Dtc", 2, 0, names);
    engine_event(env, "History", "Dtc", 3, 0, status);
    engine_event(env, "History", "Dtc", 4, 0, descriptions);
    engine_event(env, "History", "Dtc", 5, 0, freeze);
}

/* the VCI's link type: 2 (Bluetooth) */
ENGINE_WEAK JNIEXPORT jint JNICALL
ENGINE_FN(vci_VciForJni, JniGetVCIInfoCommModel)(JNIEnv *env, jclass cls)
{
    return 2;
}
