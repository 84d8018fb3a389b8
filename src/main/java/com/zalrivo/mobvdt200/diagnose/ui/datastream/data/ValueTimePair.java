/*
 * Holds one data value together with the time it was taken, both fixed at construction.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

//数据和时间绑定
public class ValueTimePair {
    private double dValue;
    private long lTime;

    public ValueTimePair(double value, long curTime){
        dValue = value;
        lTime = curTime;
    }

    public double getValue(){ return dValue;}

    public long getTime(){return lTime;}
}
