/*
 * Holds RecListener objects process-wide and passes each SendReviewBean to every one of them
 * through addSendReview. getInstance creates the single instance lazily and locks on the class
 * only while the instance is still null.
 */
package com.synoria.shopplatform.ui.logic;

import com.synoria.shopplatform.bean.SendReviewBean;

import java.util.LinkedList;
import java.util.List;

public class RecommendationLogic {

    public  static  RecommendationLogic instance;
    
    public long poiId;

    public static RecommendationLogic getInstance(){
        if (instance==null){
            synchronized (RecommendationLogic.class){
                if(instance ==null){
                    instance=new RecommendationLogic();
                }
            }

        }
         return instance;
    }
    
    private List<RecListener> listeners = new LinkedList<RecListener>();

    public void addRecListener(RecListener listener) {
        listeners.add(listener);
    }

    public void removeRecListener(RecListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are called in registration order, and a listener added twice is called twice. No
     * listener may add or remove listeners during this loop, or the LinkedList iterator throws
     * ConcurrentModificationException.
     */
    public void notificeChange(SendReviewBean sendReviewBean) {
        for (RecListener listener : listeners){
            listener.addSendReview(sendReviewBean);
        }
    }

    public void flushRecList(SendReviewBean sendReviewBean) {
        notificeChange(sendReviewBean);
    }

}
