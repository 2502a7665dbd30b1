/*
 * Holds one day's step record, a timestamp and a step count, which Gson fills from JSON by
 * matching field names.
 */
package com.synoria.lvtusport;

public class Step {

    private long createdate;//"createdate": 1542470399000,
    private int stepnum;//"stepnum": 13219


    public long getCreateDate() {
        return createdate;
    }

    public void setCreateDate(long createdate) {
        this.createdate = createdate;
    }

    public int getStepNum() {
        return stepnum;
    }

    public void setStepNum(int stepnum) {
        this.stepnum = stepnum;
    }
}
