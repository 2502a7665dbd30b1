package com.synoria.bean;

/**
 * One transport choice of the locomotion filter.
 */
public class LocomotionFilterBean {

    private int id;
    private String locomotionName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLocomotionName() {
        return locomotionName;
    }

    public void setLocomotionName(String locomotionName) {
        this.locomotionName = locomotionName;
    }
}
