/*
 * Lists chapters for selection, numbering each row and drawing it as open or locked. Whether a row
 * is open depends on the "subject" preference and on ClassDataDao's bought-and-downloaded check
 * for that subject. Each row view is rebuilt from scratch on every getView call.
 */
package com.edu.eduguidequalification.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.eduguidequalification.R;
import com.edu.eduguidequalification.conmmon.CollectOrErrorViewHolder;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.data.ChapterData;
import com.edu.eduguidequalification.data.ClassDataDao;

import java.util.List;

public class ChapterSelectListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ChapterData> chapterList;
	/**
	 * Overwritten on every getView call, so it only ever holds the holder of the most recently
	 * drawn row.
	 */
	private CollectOrErrorViewHolder holder;

	public ChapterSelectListAdapter(Context context,
			List<ChapterData> arrayList) {
		mContext = context;
		chapterList = arrayList;
	}

	/**
	 * Only swaps the list reference; the list view redraws only after notifyDataSetChanged is
	 * called.
	 */
	public void setList(List<ChapterData> arrayList) {
		this.chapterList = arrayList;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		holder = new CollectOrErrorViewHolder();
		// convertView is replaced by a fresh inflation each time, so both the open and locked
		// styles are always applied to a clean view.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chapter_select, null);
		holder.tvChapter = (TextView) convertView.findViewById(R.id.tv_chapter_name);
		holder.image = (ImageView) convertView.findViewById(R.id.image_ut);
		holder.tvXX = (TextView)convertView.findViewById(R.id.tv_xx);
		final RelativeLayout rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
		convertView.setTag(holder);
		
		// A stored value of 0 is treated as subject 1.
		int type = PreferenceHelpers.getInstance(mContext).getIntValue("subject");
		
		if(type == 0){
			type = 1;
		}

		// The first row of subject 1 is always open. Every other row is open only if the whole
		// subject is bought and downloaded, so for subject 3, row 0 is locked unless that check
		// passes.
		if ((position == 0 && type == 1) || ClassDataDao.getInstance(mContext).isBuyAndDownLoadById(type)) {
			holder.image.setBackgroundResource(R.drawable.open_chapter_n);
			holder.tvChapter.setTextColor(mContext.getResources().getColor(
					R.color.blue));
			holder.tvXX.setTextColor(mContext.getResources().getColor(R.color.blue));
			rl_bg.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		} else {
			holder.image.setBackgroundResource(R.drawable.image_close);
			holder.tvChapter.setTextColor(mContext.getResources().getColor(
					R.color.gray));
			holder.tvXX.setTextColor(mContext.getResources().getColor(R.color.gray));
			rl_bg.setBackgroundColor(mContext.getResources().getColor(R.color.not_buy_bg));
		}

		// The int addition runs before string concatenation, so position 0 yields "1." followed by
		// the chapter name.
		holder.tvChapter.setText(position + 1 + "." + chapterList.get(position).getChapterName());

		return convertView;
	}

}
