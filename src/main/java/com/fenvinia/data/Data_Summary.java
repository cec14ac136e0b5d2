/*
 * A value object for one band summary. Most fields are fixed by the constructor. The latest date
 * and time, the minute pointer and the device id can be replaced through setters, which lets a
 * decoded summary be updated in place. Nothing is validated here; Decode_Summary.isValidate checks
 * the raw bytes.
 */
package com.fenvinia.data;

/**
 * Holds the band's summary: reset count, record totals, ring pointers and the time it was read.
 * LatestDate is "yy-MM-dd", LatestTime "HH:mm:ss"; Device_ID is the band's MAC address.
 */
public class Data_Summary {
    private int ResetTimes;
    private int TotalDaily;
    private int TotalSession;
    private int TotalMinute;
    /**
     * The pointer fields hold positions in the band's record rings, counted separately for daily,
     * session and minute records.
     */
    private int PointerDaily;
    private int PointerSession;
    private int PointerMinute;
    private String LatestTime;
    private String LatestDate;
    private String Device_ID;

    public Data_Summary(int resetTimes, int totalDaily, int totalSession, int totalMinute, int ptrDaily,
                        int ptrSession, int ptrMinute, String latestTime, String latestDate) {
        ResetTimes = resetTimes;
        TotalDaily = totalDaily;
        TotalSession = totalSession;
        TotalMinute = totalMinute;
        PointerDaily = ptrDaily;
        PointerSession = ptrSession;
        PointerMinute = ptrMinute;
        LatestTime = latestTime;
        LatestDate = latestDate;
    }

    public void setDeviceID(String ID) {
        Device_ID = ID;
    }

    public void setLatesDate(String date) {
        LatestDate = date;
    }

    public void setLatestTime(String time) {
        LatestTime = time;
    }

    /**
     * On the band the minute pointer runs within one week of minutes, and this setter accepts any
     * int without checking.
     */
    public void setPointerMinute(int pointer) {
        PointerMinute = pointer;
    }

    public String getDeviceID() {
        return this.Device_ID;
    }

    public int getResetTimes() {
        return this.ResetTimes;
    }

    public int getTotalDaily() {
        return this.TotalDaily;
    }

    public int getTotalSession() {
        return this.TotalSession;
    }

    public int getTotalMinute() {
        return this.TotalMinute;
    }

    public int getPointerDaily() {
        return this.PointerDaily;
    }

    public int getPointerSession() {
        return this.PointerSession;
    }

    public int getPointerMinute() {
        return this.PointerMinute;
    }

    public String getLatestTime() {
        return this.LatestTime;
    }

    public String getLatestDate() {
        return this.LatestDate;
    }
}
