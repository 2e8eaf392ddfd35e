/*
 * Feeds a popup list of security questions, one item_set_pop row per UserSecurity showing its
 * getPassTitle text. The list is supplied after construction through setList, which also refreshes
 * the view.
 */
package com.edu.eduguidequalification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.eduguidequalification.R;
import com.edu.eduguidequalification.data.UserSecurity;

import java.util.List;

/**
 * 密保问题弹出列表的适配器
 */
public class SetPopAdapter extends BaseAdapter {
	private Context context;
	private List<UserSecurity> list;

	public SetPopAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<UserSecurity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Until setList is called the list is null and the count is 0, so getView and getItem are
		// not reached.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is no view to recycle; a recycled row just gets new
		// text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_set_pop, parent, false);
		}
		TextView tvItem = (TextView) convertView.findViewById(R.id.tv_popup_item);
		tvItem.setText(list.get(position).getPassTitle());
		return convertView;
	}
}
