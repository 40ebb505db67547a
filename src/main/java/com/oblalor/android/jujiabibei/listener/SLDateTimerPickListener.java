/*
 * Reports a picked date, either whole or split into year, month and day.
 */
package com.oblalor.android.jujiabibei.listener;

public interface SLDateTimerPickListener {

    void onAction(String date);

    void onSelected(String formattedDate, String year, String month, String day);
}
