package com.common.beans;

/**
 * Posted on the EventBus when a search result (or a shared hotel search) is picked: the map moves
 * to x, y (Mercator) in package cityId. finish asks the open search screens to close.
 */
public class SearchResultClickEvent {
    private float x;
    private float y;
    private int cityId;
    private boolean finish;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
