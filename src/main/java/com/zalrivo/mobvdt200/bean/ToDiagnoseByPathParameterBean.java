/*
 * Carries the arguments for starting a diagnosis from a path: the calling activity, vehicle
 * description strings, reused values and DTC strings, each group with its own separator string,
 * plus a record id, VIN, unit code and diagnosis type. The fields are public and mutable, and the
 * constructor only copies its arguments.
 */
package com.zalrivo.mobvdt200.bean;

import android.app.Activity;

public class ToDiagnoseByPathParameterBean {
    public Activity  activity;
    public String  path,
                   strVehicleYear,
                   strVehicleMake,
                   strVehicleModel,
                   strVehicleSubModel,
                   strEngineType,
                   strReuseValues,
                   strReuseValueSep,
                   strDtcCodes,
                   strDtcStatus,
                   strDtcDescriptions,
                   strDtcSys,
                   strDtcActive,
                   strDtcSep,vinCode,
                    msuEntityCode;
    public long id;
    public int diagType;
    /**
     * The arguments are positional and mostly String, so swapping two of them still compiles. Here
     * id comes right after strDtcSep and ahead of vinCode, which differs from the order in which
     * the fields are declared.
     */
    public ToDiagnoseByPathParameterBean(Activity activity,String path,String  strVehicleYear,String  strVehicleMake,String  strVehicleModel,String  strVehicleSubModel,String  strEngineType,String  strReuseValues,
                                         String  strReuseValueSep, String  strDtcCodes,String  strDtcStatus,String  strDtcDescriptions,String  strDtcSys,String  strDtcActive,String  strDtcSep,long id,String vinCode,String  msuEntityCode,int diagType){
        this.activity = activity;
        this.path = path;
        this.strVehicleYear = strVehicleYear;
        this.strVehicleMake = strVehicleMake;
        this.strVehicleModel = strVehicleModel;
        this.strVehicleSubModel = strVehicleSubModel;
        this.strEngineType = strEngineType;
        this.strReuseValues = strReuseValues;
        this.strReuseValueSep = strReuseValueSep;
        this.strDtcCodes = strDtcCodes;
        this.strDtcStatus = strDtcStatus;
        this.strDtcDescriptions = strDtcDescriptions;
        this.strDtcSys = strDtcSys;
        this.strDtcActive = strDtcActive;
        this.strDtcSep = strDtcSep;
        this.id = id;
        this.vinCode = vinCode;
        this.msuEntityCode = msuEntityCode;
        this.diagType = diagType;
    }
}
