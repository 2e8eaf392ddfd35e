/*
 * Lists tests by name, recycling row views through the holder kept in each view's tag. The list is
 * fixed at construction with no setter.
 */
package com.edu.eduguidequalification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.eduguidequalification.R;
import com.edu.eduguidequalification.conmmon.CollectOrErrorViewHolder;
import com.edu.eduguidequalification.data.TestListData;

import java.util.List;

public class TestListAdapter extends BaseAdapter {
	
	private List<TestListData> datas;
	private Context mContext;
	

	public TestListAdapter(Context mContext,List<TestListData> datas){
		
		this.datas = datas;
		this.mContext = mContext;
		
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectOrErrorViewHolder holder;
		
		// On reuse the holder comes from the tag; image and tvXX are looked up but never updated,
		// so they keep their layout defaults.
		if(convertView == null){
			holder = new CollectOrErrorViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_test_select, null);
			holder.tvChapter = (TextView) convertView.findViewById(R.id.tv_chapter_name);
			holder.image = (ImageView) convertView.findViewById(R.id.image_ut);
			holder.tvXX = (TextView) convertView.findViewById(R.id.tv_xx);
			
			convertView.setTag(holder);
			
		}else{
			holder = (CollectOrErrorViewHolder) convertView.getTag();
		}
		// Only the name changes per row, so recycled rows need no other reset.
		holder.tvChapter.setText(datas.get(position).getName());
		
		return convertView;
	}

}
