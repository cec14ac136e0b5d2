/*
 * A value object for one workout session whose timing and totals are fixed by the constructor;
 * only the device id can be set afterwards. Start and end are each split into a minute of the day
 * plus a second.
 */
package com.fenvinia.data;

/**
 * Holds one workout session. Date is "yy-MM-dd"; start and end are a minute of the day and a
 * second. Date, Start_Minute and Start_Second identify a session. Device_ID stays null until
 * setDeviceID is called.
 */
public class Data_Session {
    private String Date;
    private int Start_Minute;
    /**
     * For example, Start_Minute 485 with Start_Second 30 is 08:05:30, since 485 = 8 x 60 + 5.
     */
    private int Start_Second;
    private int End_Minute;
    private int End_Second;
    /**
     * Distance, Step and Calories are kept exactly as the decoder read them, with no unit
     * conversion.
     */
    private int Distance;
    private int Step;
    private int Calories;
    private String Device_ID;

    public Data_Session(String date, int startMin, int startSec, int endMin, int endSec, int dist, int step, int cal) {
        Date = date;
        Start_Minute = startMin;
        Start_Second = startSec;
        End_Minute = endMin;
        End_Second = endSec;
        Distance = dist;
        Step = step;
        Calories = cal;
    }

    public void setDeviceID(String ID) {
        this.Device_ID = ID;
    }

    public String getDeviceID() {
        return this.Device_ID;
    }

    public String getDate() {
        return this.Date;
    }

    public int getStart_Minute() {
        return this.Start_Minute;
    }

    public int getStart_Second() {
        return this.Start_Second;
    }

    public int getEnd_Minute() {
        return this.End_Minute;
    }

    public int getEnd_Second() {
        return this.End_Second;
    }

    public int getDistance() {
        return this.Distance;
    }

    public int getStep() {
        return this.Step;
    }

    public int getCalories() {
        return this.Calories;
    }
}
