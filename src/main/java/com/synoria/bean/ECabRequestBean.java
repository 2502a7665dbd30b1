package com.synoria.bean;

/**
 * One request name and value pair written to the ECab request log.
 */
public class ECabRequestBean {

    private String requestName;
    private String requestValue;

    public String getRequestName() {
        return requestName;
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public String getRequestValue() {
        return requestValue;
    }

    public void setRequestValue(String requestValue) {
        this.requestValue = requestValue;
    }


    @Override
    public String toString() {
        return requestName + "\t" + requestValue;
    }
}
