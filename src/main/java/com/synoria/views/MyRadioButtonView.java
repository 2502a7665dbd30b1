package com.synoria.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio button of the sharing forms; its label turns bold while it is the checked choice.
 */
public class MyRadioButtonView extends RadioButton {

    public MyRadioButtonView(Context context) {
        super(context);
    }

    public MyRadioButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRadioButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setTypeface(null, checked ? Typeface.BOLD : Typeface.NORMAL);
    }
}
