/*
 * Supplies the seven weekday rows of a wheel picker. The base adapter inflates each row and fills
 * its text view from getItemText, a 1-based number. getItem then overwrites that text with the
 * localized day name, so index 0 shows Monday and index 6 shows Sunday.
 */
package com.synoria.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.worldlist.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 *  @description: wheelview adapter
 */
class WeekAdapter extends AbstractWheelTextAdapter{

    protected WeekAdapter(Context context, int current, int maxsize) {
        super(context, R.layout.wheel_day, 0, 0, 20, 20, current, maxsize);
        // Tells the base adapter which TextView in each row receives the item text.
        setItemTextResource(R.id.wheel_day_date);
    }

    @Override
    protected CharSequence getItemText(int index) {
        // The numeric label, for example index 0 gives "1". getItem replaces it.
        return (index+1) + "";
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View itemView = super.getItem(index, convertView, parent);
        TextView dayTextView = (TextView) itemView.findViewById(R.id.wheel_day_date);
        // getStringId expects 1 to 7, hence index + 1.
        dayTextView.setText(getStringId(index + 1));
        return itemView;
    }

    @Override
    public int getItemsCount() {
        // Fixed at seven, which keeps index + 1 within the cases handled by getStringId.
        return 7;
    }

    /**
     * Maps 1 to Monday through 7 to Sunday. Any other value returns 0.
     */
    public int getStringId(int index) {
        switch (index) {
            case 1:
                return com.login.R.string.sMonday;
            case 2:
                return com.login.R.string.sTuesday;
            case 3:
                return com.login.R.string.sWednesday;
            case 4:
                return com.login.R.string.sThursday;
            case 5:
                return com.login.R.string.sFriday;
            case 6:
                return com.login.R.string.sSaturday;
            case 7:
                return com.login.R.string.sSunday;
            default:
                return 0;
        }
    }
}
