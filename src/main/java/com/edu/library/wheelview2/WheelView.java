/*
 * Wraps a text-only WheelAdapter in a WheelViewAdapter that shows each string in a centred
 * TextView. It also keeps its own lists for the listener types of this package. Each notify
 * override calls the base class first and then this package's listeners, so both kinds receive
 * every change, start and end, with this view passed as the wheel.
 */
package com.edu.library.wheelview2;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edu.library.wheelview.WheelViewAdapter;

/**
 * 文字滚轮：用 wheelview 包的滚轮显示 WheelAdapter 的文字项，回调本包的监听接口
 */
public class WheelView extends com.edu.library.wheelview.WheelView {

	private WheelAdapter adapter;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(final WheelAdapter adapter) {
		this.adapter = adapter;
		// null clears the base view adapter. Each call builds a new wrapper that reads the adapter
		// passed in, so the wrapper never refers to an older adapter.
		setViewAdapter(adapter == null ? null : new WheelViewAdapter() {
			// 文字列表不发变更通知，这里只保存登记的观察者
			private final DataSetObservable observable = new DataSetObservable();

			@Override
			public int getItemsCount() {
				return adapter.getItemsCount();
			}

			@Override
			public View getItem(int index, View convertView, ViewGroup parent) {
				return textItem(convertView, adapter.getItem(index));
			}

			@Override
			public View getEmptyItem(View convertView, ViewGroup parent) {
				// Empty slots get the same padding and text size as real items, only without text.
				return textItem(convertView, "");
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				// Notifications are never sent through this observable, so the base view rebuilds
				// only when it invalidates itself, not when the list changes.
				observable.registerObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				observable.unregisterObserver(observer);
			}
		});
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * These overloads take this package's listener type, so they sit beside the base methods of
	 * the same name and do not replace them.
	 */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	@Override
	protected void notifyChangingListeners(int oldValue, int newValue) {
		// The base lists are notified first, then this package's lists.
		super.notifyChangingListeners(oldValue, newValue);
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	protected void notifyScrollingListenersAboutStart() {
		super.notifyScrollingListenersAboutStart();
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	@Override
	protected void notifyScrollingListenersAboutEnd() {
		super.notifyScrollingListenersAboutEnd();
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	private TextView textItem(View convertView, String text) {
		// Only a TextView can be reused. Any other view from the pool is replaced by a new one.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
		// 8 dp in pixels, for example 16 at a density of 2. The text size of 18 sp also scales
		// with the user's font setting.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		view.setText(text);
		return view;
	}
}
