/*
 * Shows the result of a finished test and lets the user review it or upload the score. initData
 * must run first, because setContent, imageContent and setTitle read the score, time and enterType
 * taken from the intent. The review button sends the same question list back to ExamActivity. The
 * send button appears only when the stored status is passed, and it posts the score and test name
 * through RegisterNetManager, whose callbacks return to this activity.
 */
package com.edu.eduguidequalification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.eduguidequalification.conmmon.ActivityHelpers;
import com.edu.eduguidequalification.conmmon.CustomerToast;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.data.SubjectData;
import com.edu.eduguidequalification.net.RegisterData;
import com.edu.eduguidequalification.net.RegisterNetManager;
import com.edu.eduguidequalification.net.SubmitEntity;
import com.edu.library.EduBaseActivity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试结果
 * @ClassName: SubjectResultActivity
 */
public class SubjectResultActivity extends EduBaseActivity implements View.OnClickListener,RegisterNetManager.RegisterListener{

	//--refence
	private Button btnExit;
	private Button btnDetail;
	private Button btnSend;
	private TextView tvTitle;
	private TextView tvUseTime;
	private TextView tvScore;
	private ImageView imageTips;
	private CustomerToast toast;
	/**
	 * initView makes this activity the manager's listener.
	 */
	private RegisterNetManager manager=new RegisterNetManager().newInstance();
	
	private List<SubjectData>datas;
	private float score;
	private int useTimes;
	private int enterType;
	private String testName;
	private Context mContext;
	
	
	//--net
	private final static String netMethod="androidlog/upmark.ashx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_result);
		ActivityHelpers.getInstance().addActivity(this);
		initData();
		initView();
		setContent();
		imageContent();
		isPass();
		setTitle();
	}
	
	@Override
	protected void initData() {
		mContext=this;
		Intent intent=getIntent();
		// Missing extras fall back to the fields' defaults, which are 0 for score, useTimes and
		// enterType.
		score=intent.getFloatExtra("score", score);
		useTimes=intent.getIntExtra("useTimes", useTimes);
		enterType=intent.getIntExtra("enterType", enterType);
		// Unchecked cast of the list passed in under datas; it is forwarded unchanged when the
		// user opens the review.
		datas=(List<SubjectData>) intent.getSerializableExtra("datas");
		testName=intent.getStringExtra("testName");
		
		toast=new CustomerToast(mContext);
		
	
	}

	@Override
	protected void initView() {
		tvTitle=(TextView) findViewById(R.id.tv_select);
		tvUseTime=(TextView) findViewById(R.id.tv_use_time);
		tvScore=(TextView) findViewById(R.id.tv_score);
		imageTips=(ImageView) findViewById(R.id.image_tips);
		btnDetail=(Button) findViewById(R.id.btn_look);
		btnExit=(Button) findViewById(R.id.btn_exit);
		btnSend=(Button) findViewById(R.id.btn_send);
		btnDetail.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		
		manager.setRegisterListener(this);
	}
	
	private void setTitle(){
		// Only enterType 6 gets the mock exam title; every other value, including 5, is labeled a
		// subject test.
		if(enterType==6){ //模拟考试
			tvTitle.setText("模拟考试");
		}else{
			tvTitle.setText("科目测试");
		}
	}
	
	private void setContent(){
		// Adding an empty string turns the numbers into text; because score is a float, 80 is
		// shown as 80.0.
		tvUseTime.setText(useTimes+"");
		tvScore.setText(score+"");
	}
	
	private void isPass(){
		
		// Uploading is offered only for the passed value of usstuflag, the same value that
		// StudentAuthenticateActivity stores and checks.
		if(PreferenceHelpers.getInstance(mContext).getStringValue("usstuflag").equals("已通过")){
			btnSend.setVisibility(View.VISIBLE);
		}else{
			btnSend.setVisibility(View.GONE);
		}
	}
	
	private void imageContent(){
		// Three bands choose the picture: below 60, from 60 to under 90, and 90 or above. A score
		// of 75 gets image_two.
		if(score<60){
			imageTips.setBackgroundResource(R.drawable.image_one);
		}else if(score>=60&&score<90){
			imageTips.setBackgroundResource(R.drawable.image_two);
		}else{
			imageTips.setBackgroundResource(R.drawable.image_three);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_look:
			Intent intent=new Intent();
			intent.putExtra("datas", (Serializable)datas);
			intent.putExtra("enterType", enterType);
			// testMode 2 reopens ExamActivity with the same questions, score and time for review,
			// unlike testMode 1 from SubjectNoticeActivity.
			intent.putExtra("testMode", 2);
			intent.putExtra("testName", testName);
			intent.putExtra("score", score);
			intent.putExtra("useTimes", useTimes);
			intent.setClass(SubjectResultActivity.this, ExamActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_exit:
			finish();
			break;
		case R.id.btn_send:
			sendGrade();
			break;
		}
	}

	private void sendGrade() {
		RegisterData data=new RegisterData();
		data.setUsid(PreferenceHelpers.getInstance(mContext).getStringValue("usid"));
		data.setUstoken(PreferenceHelpers.getInstance(mContext).getStringValue("ustoken"));
		// The score is sent as marknum and the test name as marktitle, together with usid and
		// ustoken from preferences.
		data.setMarknum(score);
		data.setMarktitle(testName);
		
		// The request goes to the upmark path while a waiting dialog shows.
		manager.sendRequest(new SubmitEntity(mContext, data, netMethod), mContext, "请稍候","发送中…");
	}

	@Override
	public void onRegisterSuccess(JSONObject json) {
		toast.toastShow("发送成功！", null);
		
	}

	@Override
	public void onRegisterFailure(String msg,JSONObject json) {
		toast.toastShow(msg, null);
		
		try {
			// As in StudentAuthenticateActivity, a flag of -1 returns to LoginActivity and closes
			// the tracked activities; a missing flag is only logged.
			if(json.getInt("flag")==-1){
				Intent intent=new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				ActivityHelpers.getInstance().exit(mContext);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRegisterError(String msg) {
		toast.toastShow(msg, null);
	}

}
