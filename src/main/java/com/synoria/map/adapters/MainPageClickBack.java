/*
 * Callback reporting a click on a view at a given list position.
 */
package com.synoria.map.adapters;

import android.view.View;

public  interface MainPageClickBack {
    public void clickBack(View view, int position);
}
