package com.synoria.utils;

/**
 * The app's short toasts under the name the app's screens import: the same class as
 * com.common.utils.tools.ToastUtils (showToast with a text or a string resource).
 */
public class ToastUtils extends com.common.utils.tools.ToastUtils {
}
