/*
 * A vertical picker that keeps one current item centered between two gray lines. It draws a
 * LinearLayout holding the adapter's views for the current item and a few neighbours, shifted by
 * scrollingOffset. Drags, flings and tap scrolls all go through doScroll, which moves the offset
 * and changes the current item whenever a whole item height is crossed. Every scroll ends in
 * justify, which either animates the leftover offset to the nearest item or, once aligned, tells
 * the scroll listeners it has finished. Changing the adapter, count or cyclic mode marks the views
 * dirty so they are rebuilt at the next measure or draw.
 */
package com.edu.library.wheelview;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 滚轮选择控件：围绕当前项绘制 adapter 的各项，竖直拖动滚动，单击选中
 */
public class WheelView extends View {

	/** 单击滚到某项、松手回正所用的时间(ms) */
	private static final int SCROLL_DURATION = 400;
	/** 滚动动画的帧间隔(ms) */
	private static final int FRAME_DELAY = 10;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/**
	 * Sets both the view's measured height, itemHeight times this value, and through half() how
	 * many neighbour views are built.
	 */
	private int visibleItems = 5;
	private boolean isCyclic = false;

	// 当前项上下各 visibleItems/2+1 项的视图，画在 scrollingOffset 处
	private final LinearLayout itemsLayout;
	private boolean itemsDirty = true;
	private int itemHeight = 0;
	/**
	 * Pixels the drawn items are moved from rest, positive downward. doScroll keeps it below one
	 * item height in size by turning whole heights into item changes.
	 */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed;
	/**
	 * The views from the last build, handed back to the adapter for reuse at the next build. A
	 * separate list holds empty-slot views, so a real item is never built from an empty view.
	 */
	private List<View> recycledItems = new LinkedList<View>();
	private List<View> recycledEmpty = new LinkedList<View>();

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * Scroller positions are absolute from its own start, and this holds the last one read so each
	 * frame applies only the difference.
	 */
	private int lastScrollY;
	private final Handler handler = new Handler();
	private final Paint linePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateItems();
		}

		@Override
		public void onInvalidated() {
			invalidateItems();
		}
	};

	// 惯性滚动、单击滚动和回正的动画帧
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns true while the animation is still running. When it ends,
			// justify either starts a short snap scroll or finishes scrolling, so every fling or
			// tap scroll ends aligned.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				handler.postDelayed(this, FRAME_DELAY);
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling or snap at once, and onSingleTapUp then
				// snaps from wherever it stopped.
				scroller.forceFinished(true);
				handler.removeCallbacks(animation);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Only y moves, and it is unbounded. The non-cyclic ends are enforced in doScroll,
				// which force-finishes the scroller when an end is hit.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				handler.post(animation);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// isScrollingPerformed is still true when a tap interrupts an animation, so that
				// tap snaps the wheel instead of selecting an item.
				if (isScrollingPerformed) {
					justify();
				} else {
					tap(e.getY());
				}
				return true;
			}
		});
		// Turning off long-press keeps a slow, still press from being taken away from scroll and
		// tap handling.
		gestureDetector.setIsLongpressEnabled(false);
		// 连续单击两项时第二下也要当作单击
		gestureDetector.setOnDoubleTapListener(null);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// Leaving the observer on the old adapter would make its later changes rebuild this view.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// 旧 adapter 的视图不能再交给新 adapter 复用
		recycledItems.clear();
		recycledEmpty.clear();
		invalidateItems();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 不带动画地切换当前项；越界的索引在循环模式下取模，否则忽略
	 */
	public void setCurrentItem(int index) {
		// realIndex maps to -1 when there are no items, or in non-cyclic mode when the index is
		// out of range. In both cases nothing happens, and setting the same item again notifies no
		// one.
		index = realIndex(index);
		if (index < 0 || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Any offset is dropped here. doScroll relies on that and sets its own remainder only
		// after this call.
		scrollingOffset = 0;
		// The views around the new item are rebuilt lazily. The number of views does not change,
		// so a redraw is enough and no relayout is requested.
		itemsDirty = true;
		notifyChangingListeners(old, currentItem);
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidateItems();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidateItems();
	}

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

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	protected void notifyClickListenersAboutClick(int item) {
		for (OnWheelClickedListener listener : clickingListeners) {
			listener.onItemClicked(this, item);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * 把列表位置换成 adapter 索引，没有对应项时返回 -1
	 */
	private int realIndex(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return -1;
		}
		if (isCyclic) {
			// Java's % keeps the sign of the dividend, so count is added before a second %. With
			// count 5, index -1 gives (-1 + 5) % 5 = 4 and index 7 gives 2.
			return (index % count + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	private void invalidateItems() {
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	private int half() {
		// With 5 visible items this is 3, so builds hold 7 views and child 3 is the current item.
		// The extra view on each side fills the edges while the items are part-way through a
		// scroll.
		return visibleItems / 2 + 1;
	}

	private void buildItems() {
		List<View> items = new LinkedList<View>();
		List<View> empty = new LinkedList<View>();
		// Views are detached first, because a View can have only one parent and the recycled ones
		// are still children here.
		itemsLayout.removeAllViews();
		// Positions out of range in non-cyclic mode become empty views, so the current item always
		// stays at child index half().
		for (int i = currentItem - half(); i <= currentItem + half(); i++) {
			int index = realIndex(i);
			View view;
			if (index >= 0) {
				view = viewAdapter.getItem(index, recycledItems.isEmpty() ? null : recycledItems.remove(0), itemsLayout);
				items.add(view);
			} else {
				view = viewAdapter.getEmptyItem(recycledEmpty.isEmpty() ? null : recycledEmpty.remove(0), itemsLayout);
				// An adapter may return null for empty slots, and a blank View keeps the child
				// count and positions intact.
				if (view == null) {
					view = new View(getContext());
				}
				empty.add(view);
			}
			itemsLayout.addView(view);
		}
		// This build's views become the reuse pool for the next build, and the pool left from the
		// previous one is dropped.
		recycledItems = items;
		recycledEmpty = empty;
		itemsDirty = false;
	}

	private void layoutItems(int widthSpec) {
		if (itemsDirty) {
			buildItems();
		}
		// An unspecified height lets the column take its natural full height, which can be larger
		// than the view.
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
		// The current item's own height is used as the item height. The minimum of 1 keeps
		// doScroll, tap and justify from dividing by zero.
		itemHeight = Math.max(1, itemsLayout.getChildAt(half()).getMeasuredHeight());
	}

	private int getItemHeight() {
		if (itemsDirty || itemHeight == 0) {
			// Before the first layout getWidth is 0, so an unspecified width is used and the
			// height can be measured early.
			layoutItems(getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (getItemsCount() > 0) {
			layoutItems(widthMeasureSpec);
			width = itemsLayout.getMeasuredWidth();
		}
		// With no items the width is 0 and the height uses the last itemHeight, which is 0 before
		// any layout. For example, 5 visible items of 40 px ask for 200 px.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		// A change in width also needs a new measure, because the items' heights can depend on it.
		if (itemsDirty || itemsLayout.getWidth() != getWidth()) {
			layoutItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
		}
		// Places the current item's slot in the vertical centre. For example, a height of 200 and
		// an item height of 40 give a top of 80.
		int top = getHeight() / 2 - itemHeight / 2;
		canvas.save();
		// Shifts the column so the current child's top lands on that slot, then moves it by
		// scrollingOffset.
		canvas.translate(0, top - itemsLayout.getChildAt(half()).getTop() + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		// 当前项上下的分隔线
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when disabled or empty, so they do not fall through to views
		// behind the wheel.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		int action = event.getAction();
		// Stops a scrolling parent from taking over the vertical drag partway through.
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// 拖动后松手且没有惯性滚动时回正到最近的一项
		if (!gestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	/**
	 * 内容移动 delta 像素（向下为正），每越过一项就切换当前项；非循环时停在两端
	 */
	private void doScroll(int delta) {
		int h = getItemHeight();
		int count = getItemsCount();
		// Integer division truncates toward zero. With h 40, an offset of 10 and a delta of 35,
		// the offset becomes 45, items is 1, pos is currentItem - 1 and the remainder is 5. An
		// offset of -45 gives pos currentItem + 1 and a remainder of -5.
		int offset = scrollingOffset + delta;
		int items = offset / h;
		int pos = currentItem - items;
		if (!isCyclic) {
			// Clamps to the first or last item and counts only the items actually crossed, so the
			// remainder keeps the whole overshoot, which the check below then drops.
			if (pos < 0) {
				items = currentItem;
				pos = 0;
			} else if (pos >= count) {
				items = currentItem - count + 1;
				pos = count - 1;
			}
		}
		setCurrentItem(pos);
		scrollingOffset = offset - items * h;
		// At an end, scrolling further outward is cancelled, including a fling in progress, so the
		// wheel stops flush with the first or last item.
		if (!isCyclic && (currentItem == 0 && scrollingOffset > 0
				|| currentItem == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/**
	 * 单击：通知被点的项，再滚到该项
	 */
	private void tap(float y) {
		int h = getItemHeight();
		// The distance from the centre is rounded to the nearest whole item before dividing. With
		// a height of 200 and h 40, y 170 gives 70 + 20 = 90, which is 2 items. y 110 gives 10 +
		// 20 = 30, which is 0 items, the current item.
		int distance = (int) y - getHeight() / 2;
		distance += distance > 0 ? h / 2 : -h / 2;
		int items = distance / h;
		int index = realIndex(currentItem + items);
		if (index >= 0) {
			notifyClickListenersAboutClick(index);
			if (items != 0) {
				// A tap on the current item only notifies listeners. Any other item is scrolled
				// to, and doScroll makes it current.
				startScroll(-items * h);
			}
		}
	}

	private void startScroll(int distance) {
		scroller.forceFinished(true);
		// The scroller starts at 0, so the frame diff has to start from 0 as well.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		startScrolling();
		// Removing any pending frame first keeps two animation loops from running at the same
		// time.
		handler.removeCallbacks(animation);
		handler.post(animation);
	}

	/**
	 * 把半项的偏移滚到最近的一项，已对齐时结束滚动
	 */
	private void justify() {
		handler.removeCallbacks(animation);
		int h = getItemHeight();
		int delta = -scrollingOffset;
		// Snaps to whichever item is nearer. With h 40, an offset of 25 scrolls 15 on to 40, which
		// doScroll turns into the next item. An offset of 15 scrolls back by 15, and -25 scrolls
		// 15 further to -40.
		if (scrollingOffset > h / 2) {
			delta = h - scrollingOffset;
		} else if (scrollingOffset < -h / 2) {
			delta = -h - scrollingOffset;
		}
		if (delta != 0) {
			startScroll(delta);
		} else {
			// Only the end of an aligned snap reports that scrolling has finished.
			finishScrolling();
		}
	}

	private void startScrolling() {
		// The flag makes the start reported once per scroll, however many drag or animation steps
		// call this.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	/**
	 * The end is reported only after a start, so a tap that moves nothing sends no finish event.
	 */
	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			notifyScrollingListenersAboutEnd();
		}
		invalidate();
	}
}
