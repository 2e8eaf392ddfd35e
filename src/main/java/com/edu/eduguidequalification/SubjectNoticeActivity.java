/*
 * Shows the test notice and, when start is pressed, builds a question list from SubjectDataDao on
 * a worker thread. initData reads enterType, testName and testNo from the intent, and these choose
 * how many single and multiple choice questions come from which subjects. The worker fills datas,
 * opens ExamActivity and finishes this screen, then posts a message whose handler closes the
 * progress dialog. Each DAO call receives datas.size()+1, so the questions from successive calls
 * follow on one after another.
 */
package com.edu.eduguidequalification;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.edu.eduguidequalification.conmmon.ActivityHelpers;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.data.SubjectData;
import com.edu.eduguidequalification.data.SubjectDataDao;
import com.edu.library.EduBaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 测试注意事项
 * @ClassName: SubjectNoticeActivity
 */
public class SubjectNoticeActivity extends EduBaseActivity implements View.OnClickListener{

	//--refence
	private Button btnBack;
	private Button btnStart;
	
	private Context mContext;
	private ProgressDialog loadingDialog;
	
	private List<SubjectData>datas;
	/**
	 * These limits apply to enterType 5 only; the enterType 6 branches declare their own local
	 * counts.
	 */
	private int singelNum=60; //单选题
	private int multiNum=70; //多选
	private int enterType;
	private String testName;
	private int testNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_notice);
		ActivityHelpers.getInstance().addActivity(this);
		initView();
		initData();
		
	}
	
	
	
	
	@Override
	protected void initData() {
		mContext=this;
		Intent intent=getIntent();
		// A missing extra falls back to the field's current value, which is still 0 here.
		enterType=intent.getIntExtra("enterType", enterType);
		testName=intent.getStringExtra("testName");
		testNo=intent.getIntExtra("testNo", testNo);
		
	}







	@Override
	protected void initView() {
		btnBack=(Button) findViewById(R.id.btn_back);
		btnStart=(Button) findViewById(R.id.btn_start);
		btnStart.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	
	private void delay(){
		//对话框
		loadingDialog = ProgressDialog.show(mContext, "", "正在出题中,请稍等...",false, false);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.show();
		
		new Thread(new Runnable() {
			
			public void run() {
				getDatas();
				handler.sendEmptyMessage(0);
			}
		}).start();
		
	} 
	
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may close the dialog; any message closes it.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
		}
	};

	private void getDatas() {
		datas=new ArrayList<SubjectData>();
		int id=PreferenceHelpers.getInstance(mContext).getIntValue("subject");
		// A stored 0 is treated as subject 1.
		if(id==0){
			id=1;
		}
		
		// Up to 60 single choice questions come from the stored subject, followed by up to 70
		// multiple choice ones; if 60 singles return, the multiples start at 61. A null from
		// either call returns early, and the exam is not started.
		if(enterType==5){
			List<SubjectData> singelDatas=SubjectDataDao.getInstance(mContext).getSubjectData(singelNum, 1,id, 1);
			if(singelDatas==null){
				return ;
			}
			datas.addAll(singelDatas);
			
			List<SubjectData> multiDatas=SubjectDataDao.getInstance(mContext).getSubjectData(multiNum, 2, id, singelDatas.size()+1);
			if(multiDatas==null){
				return;
			}
			datas.addAll(multiDatas);
			
			
			
		}else if(enterType==6){ //模拟考试
			if(testNo==1){
				// These locals shadow the fields. With 30 singles and 35 multiples per subject,
				// full calls give 130 questions, starting at 1, 31, 61 and 96.
				int singelNum=30;
				int multiNum=35;
				
				//法律出题
				List<SubjectData> singelDatasLaw=SubjectDataDao.getInstance(mContext).getSubjectData(singelNum, 1, 4, 1);
				datas.addAll(singelDatasLaw);
				
				//旅游出题
				List<SubjectData> singelDatasTravel=SubjectDataDao.getInstance(mContext).getSubjectData(singelNum, 1, 3, datas.size()+1);
				datas.addAll(singelDatasTravel);
				
				//多选出题
				List<SubjectData>multiDatasLaw=SubjectDataDao.getInstance(mContext).getSubjectData(multiNum, 2, 4, datas.size()+1);
				datas.addAll(multiDatasLaw);
				
				List<SubjectData>multiDatasTravel=SubjectDataDao.getInstance(mContext).getSubjectData(multiNum, 2, 3, datas.size()+1);
				datas.addAll(multiDatasTravel);
				
			}else{
				//---------------------模拟测试------------------------//
				int singelNumAll=24;
				int multiNumAll=28;
				
				int singelNumBasic=36;
				int multiNumBasic=42;
				
				//-----------全部考核-------------//
				List<SubjectData> singelNumAlls=SubjectDataDao.getInstance(mContext).getSubjectData(singelNumAll, 1, 1, 1);
				datas.addAll(singelNumAlls);
				
				//------------基础理论------------//
				List<SubjectData> singelDatasBasics=SubjectDataDao.getInstance(mContext).getSubjectData(singelNumBasic, 1, 2, datas.size()+1);
				datas.addAll(singelDatasBasics);
				
				//--------------全部考核多选-----------//
				List<SubjectData>multiNumAlls=SubjectDataDao.getInstance(mContext).getSubjectData(multiNumAll, 2, 1, datas.size()+1);
				datas.addAll(multiNumAlls);
				
				//-------------多选---基础理论-----------//
				List<SubjectData>multiNumBasics=SubjectDataDao.getInstance(mContext).getSubjectData(multiNumBasic, 2, 2, datas.size()+1);
				datas.addAll(multiNumBasics);
			}
		}
		startActivity();
	}
	
	private void startActivity(){
		Intent intent=new Intent();
		// The whole list goes as a Serializable extra. testMode 1 marks a new test, unlike the
		// review mode 2 sent by SubjectResultActivity.
		intent.putExtra("datas", (Serializable)datas);
		intent.putExtra("testMode", 1);
		intent.putExtra("enterType", enterType);
		intent.putExtra("testName", testName);
		intent.putExtra("testNo", testNo);
		intent.setClass(SubjectNoticeActivity.this, ExamActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_start:
			delay();
			break;
		default:
			break;
		}
	}

}
