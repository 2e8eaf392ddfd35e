/*
 * Callback receiving a wheel together with its previous and new values.
 */
package com.edu.library.wheelview2;

/**
 * 滚轮改变监听事件OnWheelChangedListener
 */
public interface OnWheelChangedListener {


		void onChanged(WheelView wheel, int oldValue, int newValue);




}
