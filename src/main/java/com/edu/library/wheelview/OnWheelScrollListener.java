package com.edu.library.wheelview;

/**
 * 滚动或停止事件
 */
public interface OnWheelScrollListener {

		/**
		 *滚轮开始滚动调用
		 *
		 * @param wheel 当前滚轮实例调用
		 */
		void onScrollingStarted(WheelView wheel);
		
		/**
		 * 滚轮停止滚动调用
		 *
		 * @param wheel 当前滚轮实例调用
		 */
		void onScrollingFinished(WheelView wheel);
}
