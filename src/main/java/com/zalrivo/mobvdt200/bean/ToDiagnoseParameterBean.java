/*
 * Holds the inputs for launching diagnosis in public mutable fields, built either around a
 * DiagSwInfo or around a MinSaleUnitEntity with a run language and a PrepareEnterListener.
 */
package com.zalrivo.mobvdt200.bean;

import android.app.Activity;

import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;

public class ToDiagnoseParameterBean {
    public Activity activity;
    public MinSaleUnitEntity msu;
    public DiagSwInfo carInfo;
    public String vinCode,realRunLanguage;
    public int diagType;
    public DiagnoseLauncher.PrepareEnterListener prepareEnterListener;
    /**
     * Leaves msu, realRunLanguage and prepareEnterListener null.
     */
    public ToDiagnoseParameterBean(Activity activity,DiagSwInfo carInfo,String vinCode,int diagType){
        this.activity = activity;
        this.carInfo = carInfo;
        this.vinCode = vinCode;
        this.diagType = diagType;
    }

    /**
     * Leaves carInfo null.
     */
    public ToDiagnoseParameterBean(Activity activity,MinSaleUnitEntity msu,String vinCode,int diagType,String realRunLanguage,final DiagnoseLauncher.PrepareEnterListener prepareEnterListener){
        this.activity = activity;
        this.msu = msu;
        this.vinCode = vinCode;
        this.diagType = diagType;
        this.realRunLanguage = realRunLanguage;
        this.prepareEnterListener = prepareEnterListener;
    }

}
