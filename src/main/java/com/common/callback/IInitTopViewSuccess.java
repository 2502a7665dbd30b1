/*
 * Callback given the root view and an image view once a top view initializes.
 */
package com.common.callback;

import android.view.View;
import android.widget.ImageView;

public interface IInitTopViewSuccess {
    void initTopViewSuccess(View rootView, ImageView img);
}
