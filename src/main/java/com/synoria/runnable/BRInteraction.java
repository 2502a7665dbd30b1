package com.synoria.runnable;

/**
 * Implemented by screens that follow network changes; NetUtil's receiver calls it.
 */
public interface BRInteraction {
    /**
     * @param netMobile 1 Wi-Fi, 0 mobile data, -1 no network
     */
    void onNetChange(int netMobile);
}
