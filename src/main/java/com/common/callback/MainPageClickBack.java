package com.common.callback;

/**
 * A tap on the main page: what was tapped (a view id or a negative code) and the position.
 */
public interface MainPageClickBack {
    void clickBack(int id, int position);
}
