package com.synoria.bean;

/**
 * EventBus event of the driver screen's timer, carrying the elapsed time.
 */
public class DriverTimer {

    private long time;

    public long getTime() {
        return time;
    }


    public DriverTimer(long time) {
        this.time = time;
    }
}
