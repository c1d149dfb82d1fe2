package com.lanletec.cestlavie.widget.wheel.widget;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {
	/**
	 * Receives the position before and after the change; the wheel itself is passed, so one
	 * listener can serve several wheels.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
