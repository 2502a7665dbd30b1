// Stands in for android-wheel 2's kankan.wheel.widget.OnWheelScrollListener (not served).
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    /** The wheel stopped, with its current item centred. */
    void onScrollingFinished(WheelView wheel);
}
