package com.common.beans;

/**
 * A route calculation (departure, destination, mode and result), kept in the statistics table until the server takes it.
 */
public class StaticPathCalculationEvenBean extends StaticRouteEventBean {
    private String mode;
    private String pathOption;
    private String result;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getPathOption() {
        return pathOption;
    }

    public void setPathOption(String pathOption) {
        this.pathOption = pathOption;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
