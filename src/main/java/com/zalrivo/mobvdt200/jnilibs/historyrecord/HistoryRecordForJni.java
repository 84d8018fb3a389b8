/*
 * Records diagnose history rows through VehicleHistoryDao from two static methods whose long
 * parameter lists mirror the DAO calls. AddDiagnoseRecord inserts a row and returns its id, and
 * UpdateDiagnoseRecord rewrites the row with a given id. Both first require a non-null vehicle
 * make and a DiagSwInfo from the DiagnoseLauncher singleton. They then take the software type from
 * it and, for type 4, the current function id from ServiceTool. The class also declares three
 * native methods that take a record id, vehicle fields and DTC fields as byte arrays.
 */
package com.zalrivo.mobvdt200.jnilibs.historyrecord;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.database.VehicleHistoryDao;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.diagservice.ServiceTool;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;

/**
 * Holds no instance state; every field and method is static.
 */
public class HistoryRecordForJni {
    private static final String TAG = HistoryRecordForJni.class.getSimpleName();

    /**
     * 添加诊断记录
     *
     * @param strVehicleName 车辆名称
     * @param strVehicleMake 车辆品牌, 为null时不添加
     * @param strDtcCodes DTC码
     * @param nDtcCount DTC数量
     * @return 诊断记录id, 未添加时返回-1
     */
    public static int AddDiagnoseRecord(String strVehicleName, String strVehicleModel, String strVehicleMake,
                                        String strVin, String strEngine, String strVehicleExtra, String strRecordExtra,
                                        int nRecordFlag, String strDtcCodes, String strDiagDate, String strDiagTime, String strDiagUnit,
                                        String strDiagUnitCode, String strSwVer, String strHwVer, String strLanguage, int nDtcCount) {
        Logger.log(TAG, "AddDiagnoseRecord strVehicleName=" + strVehicleName + " strVehicleMake=" + strVehicleMake + " nDtcCount=" + nDtcCount + " strDtcCodes=" + strDtcCodes);
        // Starts at -1 and is replaced only by the id insertHistory returns, so a missing
        // DiagSwInfo also yields -1, not only a null make; the long is narrowed to int on return.
        long lReturn = -1;
        // The make gates the insert but is not among the values handed to insertHistory.
        if (strVehicleMake != null) {
            // Passed to the DAO as an empty string; nothing in this method assigns another value.
            String stateName = "";
            DiagSwInfo diagSwInfo = DiagnoseLauncher.getInstance().getDiagSwInfo();
            if (diagSwInfo == null) {
                return (int) lReturn;
            }

            // The type is stored with the row and also decides whether a function id goes with it;
            // for any type other than 4 the function id stays an empty string.
            int diagnoseStateType = diagSwInfo.getType();
            String strFunctionId = "";
            // 类型4时附带功能id
            if (diagnoseStateType == 4) {
                strFunctionId = String.valueOf(ServiceTool.getFunctionId());
            }

            lReturn = VehicleHistoryDao.insertHistory(strVehicleName, strVehicleModel, strVin, strEngine, strVehicleExtra,
                    strRecordExtra, nRecordFlag, strDtcCodes, strDiagDate, strDiagTime, strDiagUnit, strDiagUnitCode, strSwVer, strHwVer,
                    strLanguage, nDtcCount, diagnoseStateType, strFunctionId, stateName);
        }
        return (int) lReturn;
    }

    /**
     * 更新诊断记录
     * @param nID 诊断记录id
     * @param strVehicleName 车辆名称
     * @param strVehicleMake 车辆品牌, 为null时不更新
     * @param strDtcCodes DTC码
     * @param nDtcCount DTC数量
     */
    public static void UpdateDiagnoseRecord(final int nID, String strVehicleName, String strVehicleModel,
                                            String strVehicleMake, String strVin, String strEngine, String strVehicleExtra,
                                            String strRecordExtra, int nRecordFlag, String strDtcCodes, String strDiagDate,
                                            String strDiagTime, String strDiagUnit, String strDiagUnitCode, String strSwVer,
                                            String strHwVer, String strLanguage, int nDtcCount) {
        Logger.log(TAG, "UpdateDiagnoseRecord start nID=" + nID + " strVehicleName="
                + strVehicleName + " strVehicleMake=" + strVehicleMake + " nDtcCount=" + nDtcCount + " strDtcCodes=" + strDtcCodes);

        // Same gate as AddDiagnoseRecord; since this method returns nothing, a skipped update
        // looks the same to the caller as one that ran.
        if (strVehicleMake != null) {

            String stateName = "";
            DiagSwInfo diagSwInfo = DiagnoseLauncher.getInstance().getDiagSwInfo();
            if (diagSwInfo == null) {
                return;
            }

            // Here the type only selects whether a function id is sent; unlike the insert,
            // updateHistory is not given the type itself.
            int diagnoseStateType = diagSwInfo.getType();
            String strFunctionId = "";
            // 类型4时附带功能id
            if (diagnoseStateType == 4) {
                strFunctionId = String.valueOf(ServiceTool.getFunctionId());
            }

            VehicleHistoryDao.updateHistory(nID, strVehicleName, strVehicleModel, strVin, strEngine,
                    strVehicleExtra, strRecordExtra, nRecordFlag, strDiagUnit, strDtcCodes, strDiagDate, strDiagTime,
                    strDiagUnitCode, strSwVer, strHwVer, strLanguage, nDtcCount, strFunctionId, stateName);
        }
    }

    public native static void JniSetHistoryID(int nID);

    public native static void JniSetHistoryVehicleInfo(
            byte[] nameIsoUtf8Array,
            byte[] modelIsoUtf8Array,
            byte[] yearIsoUtf8Array,
            byte[] vinIsoUtf8Array,
            byte[] engineIsoUtf8Array);

    public native static void JniSetHistoryDtc(
            byte[] dtcCodesIsoUtf8Array,
            byte[] ratioOrSwIsoUtf8Array,
            byte[] dtcStatusIsoUtf8Array,
            byte[] dtcNameIsoUtf8Array,
            byte[] dtcDateIsoUtf8Array,
            byte[] dtcFreezeFrameIsoUtf8Array);

}
