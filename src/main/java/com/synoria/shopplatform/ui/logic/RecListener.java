/*
 * Receives review beans from RecommendationLogic through addSendReview; flushRecList takes a kind
 * and a flag.
 */
package com.synoria.shopplatform.ui.logic;

import com.synoria.shopplatform.bean.SendReviewBean;

public interface RecListener {
    void flushRecList(long kind, boolean mQueryCommentListParam);

    void addSendReview(SendReviewBean sendReviewBean);
}
