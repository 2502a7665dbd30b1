package com.synoria.utils;

import android.util.TypedValue;
import android.widget.TextView;

public class UnReadUtils {

    public static String adjustUnReadCount(long unReadCount){
        if(unReadCount>999){
            return "999+";
        }else if(unReadCount>0){
            return unReadCount+"";
        }else {
            return "";
        }
    }

    public static void adjustUnReadCount(long unReadCount,TextView tvUnRead){
        if(unReadCount>999){
            tvUnRead.setText("999+");
            tvUnRead.setTextSize(TypedValue.COMPLEX_UNIT_DIP,6);
        }else if(unReadCount>99&&unReadCount<1000){
            tvUnRead.setText(unReadCount+"");
            tvUnRead.setTextSize(TypedValue.COMPLEX_UNIT_DIP,6);

        }else {
            tvUnRead.setText(unReadCount+"");
            tvUnRead.setTextSize(TypedValue.COMPLEX_UNIT_DIP,6);
        }
    }
}
