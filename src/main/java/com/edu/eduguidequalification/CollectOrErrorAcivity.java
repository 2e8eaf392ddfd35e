/*
 * Lists the chapters from the intent with how many wrong-answer or bookmarked questions each
 * holds, counted by ErrorAndCollectModel. The user can practise a chapter or delete its records.
 * practiseMode from the intent picks which list is shown and is mapped once to the table type used
 * for counting and deleting. The delete button toggles a mode in which taps tick chapters instead
 * of opening them, and the second press removes the ticked chapters. Opening a chapter starts
 * TestActivity for a result; result code 1 replaces the whole count list with the one sent back.
 */
package com.edu.eduguidequalification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.eduguidequalification.adapter.CollectionOrErrorAdapter;
import com.edu.eduguidequalification.conmmon.CollectOrErrorViewHolder;
import com.edu.eduguidequalification.conmmon.CustomerToast;
import com.edu.eduguidequalification.data.ChapterData;
import com.edu.eduguidequalification.data.ErrorAndCollectDataDao;
import com.edu.eduguidequalification.data.ErrorAndCollectNumData;
import com.edu.eduguidequalification.data.SubjectData;
import com.edu.eduguidequalification.data.SubjectDataDao;
import com.edu.eduguidequalification.model.ErrorAndCollectModel;
import com.edu.eduguidequalification.model.SubjectModel;
import com.edu.library.EduBaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 错题本 / 收藏本：按章节列出题数，可进入练习或按章节删除
 */
public class CollectOrErrorAcivity extends EduBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button btnBack, btnDelete;
	private TextView tvTitle;
	private ListView chapterList;
	private CollectionOrErrorAdapter adapter;
	private CustomerToast toast;
	/**
	 * One entry per chapter, in the same order as chapterDatas, so list positions map directly to
	 * entries.
	 */
	private List<ErrorAndCollectNumData> numDatas;
	/** 3 错题，4 收藏（即进入做题界面的 enterType） */
	private int practiseMode;
	/** TB_ERROR_COLLECT 的类型：1 错题，2 收藏 */
	private int type;
	/**
	 * Starts false and flips on each press of the delete button. The adapter is told about it so
	 * the check boxes show or hide.
	 */
	private boolean deleteMode;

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
		List<ChapterData> chapterDatas = (List<ChapterData>) intent
				.getSerializableExtra("chapterDatas");
		practiseMode = intent.getIntExtra("practiseMode", 3);
		// Any value other than 4 counts as wrong answers. For example, a missing extra gives
		// practiseMode 3 and type 1.
		type = practiseMode == 4 ? 2 : 1;
		int classId = intent.getIntExtra("classId", 0);
		// 0 means no class was given and falls back to 1, as on the chapter-select screen. The id
		// is stored on each entry.
		if (classId == 0) {
			classId = 1;
		}
		numDatas = new ArrayList<ErrorAndCollectNumData>();
		if (chapterDatas != null) {
			for (int i = 0; i < chapterDatas.size(); i++) {
				ErrorAndCollectNumData num = new ErrorAndCollectNumData();
				num.setChapterId(chapterDatas.get(i).getSERVER_ID());
				num.setChapterName(chapterDatas.get(i).getChapterName());
				num.setClassId(classId);
				// Each chapter gets its own count query, so n chapters cost n lookups when the
				// screen opens.
				num.setTotalNum(ErrorAndCollectModel.getInstance(mContext).getchaptertTotal(
						num.getChapterId(), type));
				numDatas.add(num);
			}
		}
		toast = new CustomerToast(mContext);
	}

	@Override
	protected void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		chapterList = (ListView) findViewById(R.id.list_chapter);
		tvTitle.setText(practiseMode == 4 ? "我的收藏" : "我的错题");
		btnDelete.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		adapter = new CollectionOrErrorAdapter(mContext, numDatas);
		chapterList.setAdapter(adapter);
		chapterList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_delete:
			// 第一次点击进入删除模式，再次点击删除勾选的章节并退出删除模式
			if (deleteMode) {
				deleteChecked();
			} else {
				// Clears ticks left from an earlier round before the boxes appear.
				for (int i = 0; i < numDatas.size(); i++) {
					numDatas.get(i).setCheckDel(false);
				}
			}
			// Flipped after deleteChecked, so the deletion runs while the screen is still in
			// delete mode. Leaving delete mode then hides the boxes through the adapter.
			deleteMode = !deleteMode;
			adapter.deleteVis(deleteMode);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * 删除勾选章节的错题或收藏记录
	 */
	private void deleteChecked() {
		// Set only when at least one chapter was ticked, so pressing the button with nothing
		// ticked leaves delete mode without a toast.
		boolean deleted = false;
		for (int i = 0; i < numDatas.size(); i++) {
			ErrorAndCollectNumData num = numDatas.get(i);
			if (num.isCheckDel()) {
				if (type == 2) {
					// 与做题界面删除收藏一致，同时清除题目自身的收藏标记
					List<SubjectData> subjects = SubjectDataDao.getInstance(mContext)
							.getDatasByChapterCollect(num.getChapterId(), 2);
					// Each bookmarked question's own flag is reset to 0 before deleteData removes
					// the chapter's rows.
					for (int j = 0; j < subjects.size(); j++) {
						SubjectModel.getInstance(mContext).updateCollect(subjects.get(j).getId(), 0);
					}
				}
				ErrorAndCollectDataDao.getInstance(mContext).deleteData(num.getChapterId(), type);
				// The entry stays in the list with a count of 0 instead of being removed, so
				// positions still match the chapters.
				num.setTotalNum(0);
				num.setCheckDel(false);
				deleted = true;
			}
		}
		if (deleted) {
			toast.toastShow("删除成功！", null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ErrorAndCollectNumData num = numDatas.get(position);
		if (deleteMode) {
			// In delete mode a tap only toggles the tick and updates that row's box in place,
			// without refreshing the whole list.
			num.setCheckDel(!num.isCheckDel());
			((CollectOrErrorViewHolder) view.getTag()).box.setChecked(num.isCheckDel());
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("chapterId", num.getChapterId());
		intent.putExtra("enterType", practiseMode);
		intent.putExtra("testMode", 1);
		intent.putExtra("chapterName", num.getChapterName());
		// The full count list is sent so the practice screen can return it updated with result
		// code 1.
		intent.putExtra("numDatas", (Serializable) numDatas);
		intent.setClass(mContext, TestActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 做题界面返回结果码1，带回各章节最新题数
		if (resultCode == 1) {
			// The returned list replaces the field, so the adapter is pointed at the new list. Any
			// other result code keeps the old counts.
			numDatas = (List<ErrorAndCollectNumData>) data.getSerializableExtra("numDatas");
			adapter.setList(numDatas);
			adapter.notifyDataSetChanged();
		}
	}
}
