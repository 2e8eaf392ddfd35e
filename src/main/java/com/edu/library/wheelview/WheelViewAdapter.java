package com.edu.library.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * WheelView可以使用的抽象适配器
 */
public interface WheelViewAdapter {

	/**
	 * 返回项目的总数
	 * @return 项目总数
	 */
	public int getItemsCount();

	/**
	 * 返回特定索引的项目对应的视图
	 * @param index 项的索引
	 * @param convertView 可重用视图对象，在不再使用该视图的情况下，可以将其用于创建新视图。确保对convertView进行空检查以检查是否为null，因为这不能保证在第一次时始终有视图
	 * @param parent 包含此视图的父视图
	 * @return 指定位置的项的视图
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 返回一个空视图项
	 * @param convertView 可重用视图对象，在不再使用该视图的情况下，可以将其用于创建新视图，如果无法转换，则返回null
	 * @param parent 包含此视图的父视图
	 * @return 空的项
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册dataset观察的观察者
	 * @param observer 要注册的观察者
	 * @see #unregisterDataSetObserver
	*/
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 取消注册dataset观察的观察者。当适配器不再对此特定观察者感兴趣时，应始终调用它。
	 * @param observer 要取消注册的观察者
	 * @see #registerDataSetObserver
	*/
	public void unregisterDataSetObserver(DataSetObserver observer);
}
