package com.common.utils.youdao;

/**
 * Result of a YouDaoTranslate.translate call, given on the main thread.
 */
public interface YouDaoTranslateListener {
    void translateSuccess(String result);

    void translateFailure();
}
