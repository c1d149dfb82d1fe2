/*
 * Listener interface receiving the wheel view and the index of its clicked item.
 */
package com.lanletec.cestlavie.widget.wheel.widget;

public interface OnWheelClickedListener {
	
	void onItemClicked(WheelView wheel, int itemIndex);
    
}
