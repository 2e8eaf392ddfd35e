/*
 * Shows the totals of a finished test: questions, right answers, wrong answers and a percentage
 * score, all derived from the question list and rightNum in the intent. The look button reopens
 * ExamActivity in review mode with the same list and count, then closes this screen; exit just
 * closes it. The activity is added to ActivityHelpers so it can be closed along with the others.
 */
package com.edu.eduguidequalification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.edu.eduguidequalification.conmmon.ActivityHelpers;
import com.edu.eduguidequalification.data.SubjectData;
import com.edu.library.EduBaseActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 章节测试结果
 */
public class ChapterTestResultActivity extends EduBaseActivity implements View.OnClickListener {

	private TextView tvTitle, tvTotal, tvRight, tvError, tvScore;
	private Button btnLook, btnExit;
	private List<SubjectData> datas;
	private String testName;
	private int rightNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chaptertest_result);
		ActivityHelpers.getInstance().addActivity(this);
		initData();
		initView();
		setContent();
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		testName = intent.getStringExtra("testName");
		rightNum = intent.getIntExtra("rightNum", 0);
		datas = (List<SubjectData>) intent.getSerializableExtra("datas");
	}

	@Override
	protected void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTotal = (TextView) findViewById(R.id.tv_total);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvError = (TextView) findViewById(R.id.tv_error);
		tvScore = (TextView) findViewById(R.id.tv_score);
		btnLook = (Button) findViewById(R.id.btn_look);
		btnExit = (Button) findViewById(R.id.btn_exit);
		btnLook.setOnClickListener(this);
		btnExit.setOnClickListener(this);
	}

	/**
	 * 得分为答对题数的百分比，如 10 题对 8 题得 80 分
	 */
	private void setContent() {
		int total = datas.size();
		// 章节测试传来的 testName 为空时保留布局中的标题
		if (!"".equals(testName)) {
			tvTitle.setText(testName);
		}
		// Appending an empty string turns the int into text. setText(int) would instead be read as
		// a string resource id.
		tvTotal.setText(total + "");
		tvRight.setText(rightNum + "");
		// Wrong answers are derived rather than passed in. For example, 10 questions with 8 right
		// shows 2.
		tvError.setText((total - rightNum) + "");
		// Integer division truncates: 3 right out of 7 gives 300 / 7 = 42, not 43.
		tvScore.setText(rightNum * 100 / total + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_look:
			// 查看详情：以查看模式重新打开试题，返回时考试界面会重新打开本界面
			Intent intent = new Intent();
			intent.putExtra("datas", (Serializable) datas);
			intent.putExtra("enterType", 2);
			intent.putExtra("testMode", 2);
			// The count goes along with the questions so that the result screen reopened after the
			// review can show the same numbers.
			intent.putExtra("rightNum", rightNum);
			intent.setClass(mContext, ExamActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_exit:
			finish();
			break;
		default:
			break;
		}
	}
}
