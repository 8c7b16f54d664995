// Stand-in for the jzxiang TimePickerDialog library (not served): told when a wheel's selected entry changes.
package com.jzxiang.pickerview.wheel;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
