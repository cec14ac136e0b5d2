/*
 * Keeps a countdown of summary indexes and a list of saved reset times. GetSelectSummary and
 * AllSent share Pointer, so each index is handed out by exactly one call, and the caller stops
 * once AllSent is true. SaveDateTime appends one map per summary received.
 */
package com.fenvinia.ulity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Steps through the band's reset summaries and keeps their date, time and minute pointer.
 * GetSelectSummary gives the k for the request [0x05, k], counting down from Start to End+1;
 * k means "the summary saved k resets ago", so the summaries arrive oldest first.
 * getDataTime keeps insertion order: the baseline, the reset summaries, then the current summary.
 */
public class SummaryDataSeperator {

    private int Start;
    private int End;
    private int Pointer;
    private boolean RowOver;
    private ArrayList<HashMap<String, Object>> DataTime;

    public SummaryDataSeperator(int start, int end) {
        Start = start;
        End = end;
        Pointer = Start;
        DataTime = new ArrayList<HashMap<String, Object>>();
    }

    public void SaveDateTime(String date, String time, int pointer) {
        HashMap<String, Object> one = new HashMap<String, Object>();
        one.put("Data_Reset_Date", date);
        one.put("Data_Reset_Time", time);
        one.put("Data_Reset_Minute_Pointer", Integer.valueOf(pointer));
        // Keys are the three Data_Reset_* names, and the pointer is stored boxed as an Integer.
        DataTime.add(one);
    }

    public ArrayList<HashMap<String, Object>> getDataTime() {
        return DataTime;
    }

    public int GetSelectSummary() {
        // Returns the value, then decrements it: Start 3 and End 0 yield 3, 2 and 1, after which
        // AllSent is true.
        return Pointer--;
    }

    public boolean AllSent() {
        // With Start <= End this is already true, so no index is requested.
        return Pointer <= End;
    }

    public void setRowOver(boolean rowOver) {
        // Only stored for the caller; nothing in this class reads RowOver.
        RowOver = rowOver;
    }

    public boolean getRowOver() {
        return RowOver;
    }
}
