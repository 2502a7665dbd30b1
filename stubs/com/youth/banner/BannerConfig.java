// Stands in for Banner 1.4's com.youth.banner.BannerConfig (not served): the banner's style and indicator-position constants.
package com.youth.banner;

public final class BannerConfig {
    /** No indicator. */
    public static final int NOT_INDICATOR = 0;
    /** A row of dots, the current one filled. */
    public static final int CIRCLE_INDICATOR = 1;

    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    private BannerConfig() {
    }
}
