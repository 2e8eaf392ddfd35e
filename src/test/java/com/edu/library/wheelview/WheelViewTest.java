package com.edu.library.wheelview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.edu.library.wheelview2.StringWheelAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two wheel pickers: their adapter's items around the current one are drawn; a drag or a tap changes the item and tells the listeners. */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
	private final List<String> events = new ArrayList<String>();
	private final TreeSet<Integer> shown = new TreeSet<Integer>();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void wheelviewShowsItemsAndDragOrTapChangesIt() {
		WheelView wheel = new WheelView(activity);
		wheel.setViewAdapter(new WheelViewAdapter() {
			public int getItemsCount() {
				return 10;
			}

			public View getItem(int index, View convertView, ViewGroup parent) {
				shown.add(index);
				TextView view = convertView != null ? (TextView) convertView : new TextView(activity);
				view.setText("第" + index + "项");
				return view;
			}

			public View getEmptyItem(View convertView, ViewGroup parent) {
				return null;
			}

			public void registerDataSetObserver(DataSetObserver observer) {
			}

			public void unregisterDataSetObserver(DataSetObserver observer) {
			}
		});
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				events.add(oldValue + ">" + newValue);
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
				events.add("started");
			}

			public void onScrollingFinished(WheelView w) {
				events.add("finished");
			}
		});
		wheel.addClickingListener(new OnWheelClickedListener() {
			public void onItemClicked(WheelView w, int itemIndex) {
				events.add("clicked " + itemIndex);
			}
		});
		dragAndTap(wheel);
	}

	@Test
	public void wheelview2ShowsStringsAndDragOrTapChangesIt() {
		com.edu.library.wheelview2.WheelView wheel = new com.edu.library.wheelview2.WheelView(activity);
		wheel.setAdapter(new StringWheelAdapter(Arrays.asList("北京", "上海", "广州", "深圳", "杭州", "南京", "成都")) {
			public String getItem(int index) {
				shown.add(index);
				return super.getItem(index);
			}
		});
		wheel.addChangingListener(new com.edu.library.wheelview2.OnWheelChangedListener() {
			public void onChanged(com.edu.library.wheelview2.WheelView w, int oldValue, int newValue) {
				events.add(oldValue + ">" + newValue);
			}
		});
		wheel.addScrollingListener(new com.edu.library.wheelview2.OnWheelScrollListener() {
			public void onScrollingStarted(com.edu.library.wheelview2.WheelView w) {
				events.add("started");
			}

			public void onScrollingFinished(com.edu.library.wheelview2.WheelView w) {
				events.add("finished");
			}
		});
		dragAndTap(wheel);
	}

	/** Drags the wheel up by 2.2 items, then taps the item below the middle; checks the items drawn and the callbacks. */
	private void dragAndTap(WheelView wheel) {
		activity.setContentView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		shadowOf(Looper.getMainLooper()).idle();
		int h = wheel.getHeight() / 5;
		int middle = wheel.getHeight() / 2;
		draw(wheel);
		assertEquals("[0, 1, 2, 3]", shown.toString());
		shown.clear();

		long t = SystemClock.uptimeMillis();
		touch(wheel, MotionEvent.ACTION_DOWN, t, middle);
		touch(wheel, MotionEvent.ACTION_MOVE, t + 200, middle - h);
		touch(wheel, MotionEvent.ACTION_MOVE, t + 400, middle - h * 22 / 10);
		touch(wheel, MotionEvent.ACTION_MOVE, t + 1900, middle - h * 22 / 10);
		touch(wheel, MotionEvent.ACTION_UP, t + 2000, middle - h * 22 / 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, wheel.getCurrentItem());
		draw(wheel);
		assertEquals("[0, 1, 2, 3, 4, 5]", shown.toString());

		t = SystemClock.uptimeMillis();
		touch(wheel, MotionEvent.ACTION_DOWN, t, middle + h);
		touch(wheel, MotionEvent.ACTION_UP, t + 50, middle + h);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, wheel.getCurrentItem());
		String clicked = wheel instanceof com.edu.library.wheelview2.WheelView ? "" : "clicked 3, ";
		assertEquals("[started, 0>1, 1>2, finished, " + clicked + "started, 2>3, finished]", events.toString());
	}

	private void draw(View view) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private void touch(View view, int action, long time, float y) {
		MotionEvent event = MotionEvent.obtain(time, time, action, view.getWidth() / 2, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
