/*
 * Holds one list row's views as public fields: chapter, question type, count, an entry image and a
 * delete-selection checkbox.
 */
package com.edu.eduguidequalification.conmmon;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class CollectOrErrorViewHolder {
	/** 章节 */
	public TextView tvChapter;
	/** 题型 */
	public TextView tvXX;
	/** 题目数量 */
	public TextView tvNum;
	/** 进入做题界面 */
	public ImageView image;
	/** 选择删除 */
	public CheckBox box;
}
