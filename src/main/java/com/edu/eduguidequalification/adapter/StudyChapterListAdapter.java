/*
 * Shows study progress per chapter: name, done count over total, and a progress bar. Rows are
 * drawn open or locked from the "subject" preference and the purchase flag passed to setList. A
 * reset button in each row reports the row position and the chapter's server id to the listener
 * set through setOnResetClickListener.
 */
package com.edu.eduguidequalification.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.eduguidequalification.R;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.data.ChapterData;

import java.util.List;

public class StudyChapterListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ChapterData> chapterList;
	private onResetClickListener resetClickListener;//回调
	/**
	 * Only the two-argument setList changes this; the one-argument setList keeps the earlier
	 * value.
	 */
	private boolean mIsBuy;
	
	/**
	 * chapterList stays null until setList is called, so getCount would throw if the list is shown
	 * before then.
	 */
	public StudyChapterListAdapter(Context context) {
		mContext = context;
	}
	
	public void setList(List<ChapterData> list,boolean isBuy) {
		this.chapterList = list;
		this.mIsBuy = isBuy;
	}
	
	public void setList(List<ChapterData> list) {
		this.chapterList = list;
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
		// Inflated anew on every call, so the styles below always start from the layout's
		// defaults.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_study, null);
		ImageView ut = (ImageView) convertView.findViewById(R.id.image_ut);
		TextView tvChapter = (TextView) convertView.findViewById(R.id.tv_chapter_name);
		TextView tv_totalnum = (TextView) convertView.findViewById(R.id.tv_totalnum);
		TextView tv_num = (TextView)convertView.findViewById(R.id.tv_num);
		Button btn_reset = (Button) convertView.findViewById(R.id.btn_reset);//重置按钮
		ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);//进度条
		final RelativeLayout rl_bg = (RelativeLayout) convertView.findViewById(R.id.bg);
		
		tvChapter.setText(position + 1 + "." + chapterList.get(position).getChapterName());
		// Shown beside the done count, e.g. "5" and "/20".
		tv_totalnum.setText("/"+chapterList.get(position).getSubjectCount());
		tv_num.setText(chapterList.get(position).getDoneGount()+"");
		
		int type = PreferenceHelpers.getInstance(mContext).getIntValue("subject");
		
		// A stored value of 0 is treated as subject 1.
		if(type == 0){
			type = 1;
		}
		
		// Rows open when they are the first row of subject 1 or when mIsBuy is true. In the open
		// branch tv_totalnum keeps its layout colour, while the locked branch greys it.
		if((position == 0 && type == 1) || mIsBuy){
			ut.setBackgroundResource(R.drawable.open_chapter_n);
			tvChapter.setTextColor(mContext.getResources().getColor(R.color.blue));
			tv_num.setTextColor(mContext.getResources().getColor(R.color.blue));
			rl_bg.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}else{
			ut.setBackgroundResource(R.drawable.image_close);
			tvChapter.setTextColor(mContext.getResources().getColor(R.color.gray));
			tv_num.setTextColor(mContext.getResources().getColor(R.color.gray));
			tv_totalnum.setTextColor(mContext.getResources().getColor(R.color.gray));
			rl_bg.setBackgroundColor(mContext.getResources().getColor(R.color.not_buy_bg));
		}
		// The bar is scaled to the chapter's question count, so 5 done out of 20 fills a quarter.
		progress.setMax(chapterList.get(position).getSubjectCount());
		progress.setProgress(chapterList.get(position).getDoneGount());
		
		//按钮点击事件，传列表position位置
		btn_reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a listener set, taps on reset are ignored.
				if(resetClickListener!=null){
					//回调，传position和章节的服务器ID
					resetClickListener.onResetClick(position,chapterList.get(position).getSERVER_ID());
				}
			}
		});
		return convertView;
	}
	
	//设置回调
	public void setOnResetClickListener(onResetClickListener listener){
		// Replaces any earlier listener; rows drawn before this call still reach the new one,
		// because the click handler reads the field at tap time.
		this.resetClickListener = listener;
	}	
	//重置按钮回调接口
	public interface onResetClickListener{
		/**
		 * chapterId is the chapter's getSERVER_ID value, not its list position.
		 */
		public void onResetClick(int listPosition,int chapterId);
	}
	
}
