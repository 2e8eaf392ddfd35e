/*
 * Callbacks marking when a wheel starts scrolling and when it stops.
 */
package com.edu.library.wheelview2;

/**
 * 滚动或停止事件
 */
public interface OnWheelScrollListener {

		void onScrollingStarted(WheelView wheel);


		void onScrollingFinished(WheelView wheel);
}
