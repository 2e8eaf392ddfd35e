package com.edu.library.wheelview;

/**
 * 
 *滚轮改变监听事件OnWheelChangedListener
 */
public interface OnWheelChangedListener {

		/**
		 * 当滚轮项改变时调用该回调函数
		 *
		 * @param wheel  当前滚轮实例
		 * @param oldValue 上一个滚轮项
		 * @param newValue 新的滚轮项
		 */
		void onChanged(WheelView wheel, int oldValue, int newValue);
		
}
