package com.edu.library.wheelview;

/**
 * Reports a single click on a wheel item together with its index.
 */
public interface OnWheelClickedListener {
	
		/**
		 * 当滚轮项被单击时调用此回调函数
		 *
		 * @param wheel the wheel view
		 * @param itemIndex the index of clicked item
		 */
		void onItemClicked(WheelView wheel, int itemIndex);
}
