/*
 * A value object for one decoded minute. The constructor fixes the measured values and both flags,
 * and only the start time and device id change afterwards, through their setters. It does no
 * checking or conversion of what it is given.
 */
package com.fenvinia.data;

/**
 * Holds one minute decoded from a 4-byte word. Sleep minutes keep Move in Step_or_Move.
 * StartTime (ms) stays 0 and Device_ID null until they are set.
 */
public class Data_Fourbyte {
    private int Type;
    private int Distance;
    /**
     * Holds a step count, or a movement count for a sleep minute; getSleepStatus tells which one
     * it is.
     */
    private int Step_or_Move;
    private int Calories;
    private boolean SleepStatus;
    private boolean ActiveStatus;
    private long StartTime;
    private String Device_ID;

    public Data_Fourbyte(int type, int distance, int stepOrMove, int calories, boolean sleep, boolean active) {
        Type = type;
        Distance = distance;
        Step_or_Move = stepOrMove;
        Calories = calories;
        SleepStatus = sleep;
        ActiveStatus = active;
    }

    public void setStartTime(long time) {
        StartTime = time;
    }

    public void setDeviceID(String ID) {
        this.Device_ID = ID;
    }

    public String getDeviceID() {
        return this.Device_ID;
    }

    public long getStartTime() {
        return this.StartTime;
    }

    public int getType() {
        return this.Type;
    }

    public int getDistance() {
        return this.Distance;
    }

    public int getStep_or_Move() {
        return this.Step_or_Move;
    }

    public int getCalories() {
        return this.Calories;
    }

    public boolean getSleepStatus() {
        return this.SleepStatus;
    }

    public boolean getActiveStatus() {
        return this.ActiveStatus;
    }
}
