/*
 * Builds the answer-sheet grid: one button per SubjectData, labelled "第N题" from getIndexQues,
 * which reports a zero-based question index to the supplied IOnClickListener when tapped.
 * enterType and testMode are fixed at construction and decide which correctness field is read and
 * how it is coloured. While answering, rows get a done or undone style; once testMode is 2, they
 * get right or error styles.
 */
package com.edu.eduguidequalification.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.edu.eduguidequalification.R;
import com.edu.eduguidequalification.conmmon.IOnClickListener;
import com.edu.eduguidequalification.data.SubjectData;

import java.util.List;

public class CardAdapter extends BaseAdapter {
	private List<SubjectData> datas;
	private Context context;
	private IOnClickListener iOnClickListener;
	private int enterType;
	private int testMode;
	
	public CardAdapter(Context context,List<SubjectData> datas,IOnClickListener iOnClickListener,int enterType,int testMode){
		this.datas = datas;
		this.context = context;
		this.iOnClickListener = iOnClickListener;
		this.enterType = enterType;
		this.testMode = testMode;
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	@SuppressLint("ViewHolder") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new button is inflated on every call and convertView is ignored, so no earlier row's
		// background or text colour can carry over.
		View v = LayoutInflater.from(context).inflate(R.layout.btn_card, parent, false);
		final Button btnCard = (Button) v;
		
		btnCard.setText("第"+ datas.get(position).getIndexQues() +"题");
		btnCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// getIndexQues is one-based, so question 3 ("第3题") is reported as index 2.
				iOnClickListener.ionClick(datas.get(position).getIndexQues()-1);
			}
		});
		
		// With enterType 1 the style comes from getIsCorrect: 1 or 2 counts as answered and gets
		// the done shape with white text, and any other value gets the plain shape with the text
		// selector.
		if(enterType == 1){
			
			if(datas.get(position).getIsCorrect() == 1 || datas.get(position).getIsCorrect() == 2){
				btnCard.setBackgroundResource(R.drawable.btn_card_done_shape);
				btnCard.setTextColor(Color.WHITE);
			}else{
				btnCard.setBackgroundResource(R.drawable.btn_card_shape);
				btnCard.setTextColor(context.getResources().getColorStateList(R.drawable.btn_card_text_selector));
			}
			
		}else{
			// Outside testMode 2 the same answered/unanswered split is applied to
			// getChapterExamIsCorrect instead.
			if(testMode != 2){
				
				if(datas.get(position).getChapterExamIsCorrect() == 1 || datas.get(position).getChapterExamIsCorrect() == 2){
					btnCard.setBackgroundResource(R.drawable.btn_card_done_shape);
					btnCard.setTextColor(Color.WHITE);
				}else{
					btnCard.setBackgroundResource(R.drawable.btn_card_shape);
					btnCard.setTextColor(context.getResources().getColorStateList(R.drawable.btn_card_text_selector));
				}
				
			}else{//交卷模式
				
				if(testMode == 2){
					if(datas.get(position).getChapterExamIsCorrect() == 1){//回答正确
						btnCard.setBackgroundResource(R.drawable.btn_card_right);
						btnCard.setTextColor(Color.WHITE);
					}else if(datas.get(position).getChapterExamIsCorrect() == 2){//回答错误
						btnCard.setBackgroundResource(R.drawable.btn_card_error);
						btnCard.setTextColor(Color.WHITE);
					}else{
						btnCard.setBackgroundResource(R.drawable.btn_card_error);
						btnCard.setTextColor(Color.WHITE);
					}
				}
				
				
			}
		}
		
		
		return v;
	}

}
