/*
 * Lists the chapters passed in the intent and opens a chapter test for the tapped one when it is
 * unlocked. A chapter is unlocked when it is the first chapter of class 1, or when ClassDataDao
 * reports the class as bought and downloaded. Otherwise visitors are sent to registration and
 * other users to the shop. The title-bar layout is shared with other list screens, so the delete
 * button is hidden here.
 */
package com.edu.eduguidequalification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.eduguidequalification.adapter.ChapterSelectListAdapter;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.data.ChapterData;
import com.edu.eduguidequalification.data.ClassDataDao;
import com.edu.library.EduBaseActivity;

import java.util.List;

/**
 * 章节测试：选择章节
 */
public class ChapterSelectActivity extends EduBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button btnBack, btnDelete;
	private TextView tvTitle;
	private ListView chapterList;
	private ChapterSelectListAdapter adapter;
	private List<ChapterData> chapterDatas;
	private int classId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter_select);
		initData();
		initView();
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// Unchecked cast of the serialized list. If the extra is missing, the list stays null, no
		// adapter is set and the list shows nothing.
		chapterDatas = (List<ChapterData>) intent.getSerializableExtra("chapterDatas");
		classId = intent.getIntExtra("classId", 0);
		// 0 表示未选科目，按全国基础处理
		if (classId == 0) {
			classId = 1;
		}
	}

	@Override
	protected void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		chapterList = (ListView) findViewById(R.id.list_chapter);
		tvTitle.setText("章节测试");
		btnDelete.setVisibility(View.GONE);
		btnBack.setOnClickListener(this);
		if (chapterDatas != null) {
			adapter = new ChapterSelectListAdapter(mContext, chapterDatas);
			chapterList.setAdapter(adapter);
		}
		chapterList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// 与列表的加锁规则一致：科目1的第一章免费，其余章节需已购买并已下载
		if ((classId == 1 && position == 0)
				|| ClassDataDao.getInstance(mContext).isBuyAndDownLoadById(classId)) {
			// enterType 2 with testMode 1 makes ExamActivity start a chapter test for the
			// chapter's server id.
			intent.putExtra("enterType", 2);
			intent.putExtra("testMode", 1);
			intent.putExtra("chapterId", chapterDatas.get(position).getSERVER_ID());
			intent.setClass(mContext, ExamActivity.class);
		} else if (PreferenceHelpers.getInstance(mContext).getBooleanValue("visitor")) {
			intent.setClass(mContext, RegisterActivity.class);
		} else {
			intent.setClass(mContext, ShopActivity.class);
		}
		startActivity(intent);
	}
}
