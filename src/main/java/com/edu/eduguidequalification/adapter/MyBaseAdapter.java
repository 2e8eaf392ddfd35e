/*
 * Lists ClassData names in a popup and adds press feedback. Each row's touch listener, on
 * ACTION_DOWN, shows that row's marker view and sets the pressed background. It stores the marker
 * and the row in the shared textView and itemView fields. The ListView's own listener reads those
 * fields on ACTION_UP or ACTION_CANCEL to hide the marker and restore the normal colour. Both
 * listeners return false, so scrolling and item clicks still work.
 */
package com.edu.eduguidequalification.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.eduguidequalification.R;
import com.edu.eduguidequalification.conmmon.CollectOrErrorViewHolder;
import com.edu.eduguidequalification.data.ClassData;

import java.util.List;

public class MyBaseAdapter extends BaseAdapter {
	private List<ClassData> projectsArray;
	/**
	 * Last touched row's marker and row view, written by the row listener and read by the list
	 * listener.
	 */
	private TextView textView;
	private View itemView;
	private Context context;

	public MyBaseAdapter(List<ClassData> projectsArray, Context context, ListView listView) {
		this.projectsArray = projectsArray;
		this.context = context;
		// The touch listener is attached here, so the adapter must be built with the ListView it
		// serves.
		listView.setOnTouchListener(new MyListViewOnTouchListener());
	}

	@Override
	public int getCount() {
		return projectsArray.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself rather than the ClassData.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectOrErrorViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.popup_list_item, null);
			viewHolder = new CollectOrErrorViewHolder();
			viewHolder.tvChapter = (TextView) convertView.findViewById(R.id.tv_popup_item);
			// tvNum holds the view with id image_right, used as the press marker.
			viewHolder.tvNum = (TextView) convertView.findViewById(R.id.image_right);
			convertView.setOnTouchListener(new MyOnTouchListener());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CollectOrErrorViewHolder) convertView.getTag();
		}

		viewHolder.tvChapter.setText(projectsArray.get(position).getName());
		return convertView;
	}

	class MyListViewOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// Does nothing until some row has received a touch.
			if (textView != null) {
				if (action == MotionEvent.ACTION_UP) {
					Log.e("MyBaseAdapter", "ACTION_UP");
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
					if (itemView != null) {
						itemView.setBackgroundColor(context.getResources().getColor(R.color.pop_item_n));
					}
				}
				if (action == MotionEvent.ACTION_CANCEL) {
					Log.e("MyBaseAdapter", "ACTION_CANCEL");
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
					if (itemView != null) {
						itemView.setBackgroundColor(context.getResources().getColor(R.color.pop_item_n));
					}
				}
			}
			return false;
		}

	}

	class MyOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int action = event.getAction();
			// A missing tag, or one that is not a holder, ends the handling before any field is
			// written.
			try {
				CollectOrErrorViewHolder tempHolder = (CollectOrErrorViewHolder) v.getTag();
				if (tempHolder == null) {
					return false;
				}
			} catch (ClassCastException e) {
				e.printStackTrace();
				return false;

			}
			// Reassigned on every event, not only on ACTION_DOWN.
			textView = ((CollectOrErrorViewHolder) v.getTag()).tvNum;
			if (textView != null && action == MotionEvent.ACTION_DOWN) {
				textView.setVisibility(View.VISIBLE);
				itemView = v;
				itemView.setBackgroundColor(context.getResources().getColor(R.color.pop_item_p));
				Log.e("MyBaseAdapter", "ACTION_DOWN");
			}
			return false;
		}

	}

}
