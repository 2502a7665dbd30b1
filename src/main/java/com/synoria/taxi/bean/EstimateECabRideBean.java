/*
 * Holds the result of one ride estimate between two LatLngPoint values. It carries a success flag
 * and code, a car type and coverage flag, and min/max pairs for cost, duration and meter amount,
 * along with a currency and a date string. It is a plain getter/setter holder. The nested
 * GetEstimateECabRideBean interface lets the code that fills an instance pass it to a receiver
 * through getEstimateCallBack.
 */
package com.synoria.taxi.bean;

import com.synoria.bean.LatLngPoint;

public class EstimateECabRideBean {
    private String code;
    private LatLngPoint depLatLngPoint;
    private LatLngPoint desLatLngPoint;
    /**
     * Defaults to false, so a bean that was never set reads as unsuccessful.
     */
    private boolean isSuccess;

    @Override
    public String toString() {
        // Lists every field, including those declared further down, for logging. The LatLngPoint
        // values print through their own toString.
        return "EstimateECabRideBean{" +
                "code='" + code + '\'' +
                ", depLatLngPoint=" + depLatLngPoint +
                ", desLatLngPoint=" + desLatLngPoint +
                ", isSuccess=" + isSuccess +
                ", eCabCarType=" + eCabCarType +
                ", covered=" + covered +
                ", date='" + date + '\'' +
                ", costMin=" + costMin +
                ", costMax=" + costMax +
                ", currency='" + currency + '\'' +
                ", durationMin=" + durationMin +
                ", durationMax=" + durationMax +
                ", meterAmountMin=" + meterAmountMin +
                ", meterAmountMax=" + meterAmountMax +
                '}';
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * The setter is named setSuccess while the getter is isSuccess, so tools that follow the
     * JavaBeans convention map this pair to a property called success rather than isSuccess.
     */
    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public LatLngPoint getDesLatLngPoint() {
        return desLatLngPoint;
    }

    public void setDesLatLngPoint(LatLngPoint desLatLngPoint) {
        this.desLatLngPoint = desLatLngPoint;
    }

    public LatLngPoint getDepLatLngPoint() {
        return depLatLngPoint;
    }

    public void setDepLatLngPoint(LatLngPoint depLatLngPoint) {
        this.depLatLngPoint = depLatLngPoint;
    }


    /**
     * Numbers default to 0 and strings to null until set, so an unfilled estimate reads as a cost
     * range of 0 to 0 with no currency.
     */
    private int eCabCarType;
    private boolean covered;
    private String date;
    /**
     * Each Min/Max pair is stored as given; nothing here checks that the minimum does not exceed
     * the maximum.
     */
    private double costMin;
    private double costMax;
    private String currency;
    private int durationMin;
    private int durationMax;
    private double meterAmountMin;
    private double meterAmountMax;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int geteCabCarType() {
        return eCabCarType;
    }

    public void seteCabCarType(int eCabCarType) {
        this.eCabCarType = eCabCarType;
    }

    public boolean isCovered() {
        return covered;
    }

    public void setCovered(boolean covered) {
        this.covered = covered;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getCostMin() {
        return costMin;
    }

    public void setCostMin(double costMin) {
        this.costMin = costMin;
    }

    public double getCostMax() {
        return costMax;
    }

    public void setCostMax(double costMax) {
        this.costMax = costMax;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getDurationMin() {
        return durationMin;
    }

    public void setDurationMin(int durationMin) {
        this.durationMin = durationMin;
    }

    public int getDurationMax() {
        return durationMax;
    }

    public void setDurationMax(int durationMax) {
        this.durationMax = durationMax;
    }

    public double getMeterAmountMin() {
        return meterAmountMin;
    }

    public void setMeterAmountMin(double meterAmountMin) {
        this.meterAmountMin = meterAmountMin;
    }

    public double getMeterAmountMax() {
        return meterAmountMax;
    }

    public void setMeterAmountMax(double meterAmountMax) {
        this.meterAmountMax = meterAmountMax;
    }

    /**
     * Has a single method, so it can be supplied as a lambda or an anonymous class that receives
     * the finished bean.
     */
    public interface GetEstimateECabRideBean{
        void getEstimateCallBack(EstimateECabRideBean estimateECabRideBean);
    }
}
