// Stands in for android-wheel 2's kankan.wheel.widget.adapters.NumericWheelAdapter with the fork's extras (not served): rows of the
// whole numbers minValue..maxValue.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, int currentItem, int maxsize, int minsize,
                               int currentColor, int defaultColor) {
        super(context, currentItem, maxsize, minsize, currentColor, defaultColor);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return Integer.toString(minValue + index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
}
