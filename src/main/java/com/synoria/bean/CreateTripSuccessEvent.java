package com.synoria.bean;

import com.dorlanor.bean.OnlineBatchFavoriteBean;

/**
 * EventBus event posted when a new trip was created; finish asks the trip pickers to close.
 */
public class CreateTripSuccessEvent {

    private boolean finish;
    private OnlineBatchFavoriteBean onlineBatchFavoriteBean;

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public OnlineBatchFavoriteBean getOnlineBatchFavoriteBean() {
        return onlineBatchFavoriteBean;
    }

    public void setOnlineBatchFavoriteBean(OnlineBatchFavoriteBean onlineBatchFavoriteBean) {
        this.onlineBatchFavoriteBean = onlineBatchFavoriteBean;
    }
}
