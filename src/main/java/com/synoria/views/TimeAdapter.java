package com.synoria.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.worldlist.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Number wheel adapter
 */
class TimeAdapter extends AbstractWheelTextAdapter {
    
    /**
     * Wheel of numbers from minValue upward in steps of intervalValue.
     */
    private int minValue;
    private int maxValue;
    private int intervalValue;
    private boolean bHour;

    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param intervalValue the step between two items
     * @param b24_hour whether values past 23 wrap to the next day
     * @param textViewWidth the item text view width
     * @param textViewHeight the item text view height
     * @param currentItem the current item index
     */
    protected TimeAdapter(Context context, int minValue, int maxValue, int intervalValue, boolean b24_hour, int textViewWidth, int textViewHeight, int currentItem) {
        super(context, R.layout.wheel_day, NO_RESOURCE, currentItem, 25, 20, textViewWidth, textViewHeight);
        setItemTextResource(R.id.wheel_day_date);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.intervalValue = intervalValue;
        this.bHour = b24_hour;
    }

    
    @Override
    public int getItemsCount() {
        // A zero step becomes 1 and is stored, so getItemText uses 1 too instead of repeating
        // every item.
        if (intervalValue == 0) {
            intervalValue = 1;
        }
        // Counts every step that stays within the range. Examples: 0..23 step 1 gives 24 items; 0..58
        // step 5 gives 58/5 + 1 = 12 items, ending at 55.
        return Math.abs((maxValue - minValue)) / intervalValue + 1;
    }
    
    @Override
    protected CharSequence getItemText(int index) {
        // 0–9 are padded to two digits. In hour mode, 24 and above lose 24 and get the next-day
        // mark: 25 becomes "01(...)". Only one wrap is applied.
        int value = minValue + intervalValue * index;
        if(value >= 0 && value < 10) {
            return "0" + value;
        } else if(bHour){
            if(value > 23) {
                value = value - 24;
                if (value < 10 && value >=0){
                    return "0" + value + "(" + context.getString(com.login.R.string.sNextDay)+")";
                } else {
                    return value + "(" + context.getString(com.login.R.string.sNextDay)+")";
                }
            }
        }
        return "" + value;
    }
    
    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View v = super.getItem(index, cachedView, parent);
        TextView tv = (TextView) v.findViewById(R.id.wheel_day_date);
        // Repeats getItemText's formatting directly on the TextView; keep the two in step.
        int value = minValue + intervalValue * index;
        if(value < 10 && value >= 0) {
            tv.setText("0"+value);
        } else {
            if(bHour){
                if(value > 23) {
                    value = value - 24;
                    if (value < 10 && value >=0){
                        tv.setText("0" + value + "(" + context.getString(com.login.R.string.sNextDay)+")");
                    } else {
                        tv.setText(value + "(" + context.getString(com.login.R.string.sNextDay)+")");
                    }
                }
            } else {
                tv.setText(getItemText(index));
            }
        }
        return v;
    }
}
