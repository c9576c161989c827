/*
 * Stand-in for the kankan android-wheel library (not served by any registry): only what this app
 * calls.
 */
package kankan.wheel.widget;

/**
 * Told when the current item of a {@link WheelView} changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
