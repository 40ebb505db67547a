/*
 * Holds one price point: the record time, the average price and a formatted time string.
 */
package com.oblalor.android.data.datamodel;

public class XiaoquPriceEntity {
    public long recordTime;

    public int avgPrive;
    
    //formatTime 当前时间点
    public String formatTime;
}
