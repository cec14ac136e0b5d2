/*
 * Holds one day's activity and sleep totals for a device, with no validation, so values are stored
 * exactly as given; the constructor fills every measure, the device ID is set afterwards and the
 * date can be replaced.
 */
package com.fenvinia.data;

public class Data_Daily {
    private String Date;
    private int Distance;
    private int Step;
    private int Calories;
    private int DeepSleepTime;
    private int LightSleepTime;
    private int WakeUpTime;
    private int ActiveTime;
    /**
     * The constructor leaves this null, so getDeviceID returns null until setDeviceID is called.
     */
    private String Device_ID;

    /**
     * Arguments map in order to the date, distance, steps and calories, then the deep sleep, light
     * sleep, wake-up and active times; units are whatever the caller supplies.
     */
    public Data_Daily(String date, int dist, int step, int cal, int deep, int light, int wake, int active) {
        Date = date;
        Distance = dist;
        Step = step;
        Calories = cal;
        DeepSleepTime = deep;
        LightSleepTime = light;
        WakeUpTime = wake;
        ActiveTime = active;
    }

    public void setDeviceID(String ID) {
        this.Device_ID = ID;
    }

    /**
     * Besides the device ID, only the date can change after construction; every count keeps its
     * constructed value.
     */
    public void setDate(String date) {
        Date = date;
    }

    public String getDeviceID() {
        return this.Device_ID;
    }

    public String getDate() {
        return this.Date;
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

    public int getDeepSleepTime() { return this.DeepSleepTime; }

    public int getLightSleepTime() {
        return this.LightSleepTime;
    }

    public int getWakeUpTime() {
        return this.WakeUpTime;
    }

    public int getActiveTime() {
        return this.ActiveTime;
    }
}
