// Stands in for android-wheel 2's kankan.wheel.widget.OnWheelClickedListener (not served).
package kankan.wheel.widget;

public interface OnWheelClickedListener {
    /** A tap landed on the item at itemIndex. */
    void onItemClicked(WheelView wheel, int itemIndex);
}
