/*
 * Shows collected-question or wrong-question groups as numbered rows with a question count and an
 * optional delete checkbox. deleteVis toggles whether the checkboxes are shown, and each row's
 * checked state comes from its isCheckDel flag. Views are recycled through the holder stored as
 * the view tag.
 */
package com.edu.eduguidequalification.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.eduguidequalification.R;
import com.edu.eduguidequalification.conmmon.CollectOrErrorViewHolder;
import com.edu.eduguidequalification.data.ErrorAndCollectNumData;

import java.util.List;

public class CollectionOrErrorAdapter extends BaseAdapter {
	private Context mContext;
	private List<ErrorAndCollectNumData> chapterList;
	/**
	 * Defaults to false, so checkboxes stay hidden until deleteVis(true) is called.
	 */
	private boolean visflag;

	public CollectionOrErrorAdapter(Context context, List<ErrorAndCollectNumData> arrayList) {
		mContext = context;
		chapterList = arrayList;
	}

	/**
	 * Replaces the list without notifying; callers must call notifyDataSetChanged for the change
	 * to show.
	 */
	public void setList(List<ErrorAndCollectNumData> arrayList) {
		this.chapterList = arrayList;
	}

	public void deleteVis(boolean flag) {
		this.visflag = flag;
	}

	@Override
	public int getCount() {
		return chapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return chapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CollectOrErrorViewHolder holder;

		// Recycled views keep their previous row's state, which is why text colours and the
		// checked state are set unconditionally below.
		if (convertView == null) {
			holder = new CollectOrErrorViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_collect, null);
			holder.tvChapter = (TextView) convertView.findViewById(R.id.tv_chapter_name);
			holder.tvNum = (TextView)convertView.findViewById(R.id.tv_num);
			holder.image = (ImageView) convertView.findViewById(R.id.image_ut);
			holder.box = (CheckBox) convertView.findViewById(R.id.check_delete);
			convertView.setTag(holder);
		} else {
			holder = (CollectOrErrorViewHolder) convertView.getTag();
		}
		
		holder.tvChapter.setText(position + 1 + "." + chapterList.get(position).getChapterName());
		
		// Shows the total count followed by "题", e.g. "12题".
		holder.tvNum.setText(chapterList.get(position).getTotalNum() + "题");
		holder.tvChapter.setTextColor(Color.BLACK);
		holder.tvNum.setTextColor(Color.BLACK);
		
		
		holder.box.setChecked(chapterList.get(position).isCheckDel());
		
		
		// While the checkboxes are shown, every row is drawn with its isCheckDel state.
		if (visflag) {
			holder.box.setVisibility(View.VISIBLE);
			holder.box.setChecked(chapterList.get(position).isCheckDel());
		} else {
			// Hidden checkboxes still carry the checked state set above.
			holder.box.setVisibility(View.GONE);
		}

		return convertView;
	}

}
