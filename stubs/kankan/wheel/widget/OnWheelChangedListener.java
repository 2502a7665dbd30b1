// Stands in for android-wheel 2's kankan.wheel.widget.OnWheelChangedListener (not served).
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    /** The wheel's current item changed from oldValue to newValue. */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
