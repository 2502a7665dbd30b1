package com.synoria.utils;

/**
 * The app's log helper under the name most of the code imports. The logging itself (d, i, e, v,
 * w, show) lives in com.synoria.shopplatform.utils.Debuglog; this class only gives it the
 * com.synoria.utils name, so both names write through the same switch.
 */
public class Debuglog extends com.synoria.shopplatform.utils.Debuglog {
}
