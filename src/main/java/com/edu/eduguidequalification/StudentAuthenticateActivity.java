/*
 * Lets a student submit a name, a student number and a teacher passphrase for authentication. Once
 * the stored status is in review or passed, it shows a message in place of the form. onCreate runs
 * initData, then initView, then isPass, because isPass needs both the context and the views.
 * Confirm checks the fields, then sends them with the stored usid and ustoken through
 * RegisterNetManager, whose callbacks return here. On success the in-review value is saved under
 * usstuflag, so a later visit opens straight to the waiting message.
 */
package com.edu.eduguidequalification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.eduguidequalification.conmmon.ActivityHelpers;
import com.edu.eduguidequalification.conmmon.CustomerToast;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.data.StudentData;
import com.edu.eduguidequalification.net.RegisterNetManager;
import com.edu.eduguidequalification.net.SubmitEntity;
import com.edu.library.EduBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新生认证方式
 * @ClassName: StudentAuthenticateActivity
 */
public class StudentAuthenticateActivity extends EduBaseActivity implements View.OnClickListener, RegisterNetManager.RegisterListener{

	//---reference
	private Button btnBack;
	private Button btnConfirm;
	private EditText etName;
	private EditText etNo;
	private EditText etTeacherPass;
	private TextView tvTips;
	private TextView tvText; //认证中或者已通过
	private LinearLayout llOne;
	private LinearLayout llTwo;
	private LinearLayout llThree;
	private Context mContext;
	/**
	 * initView registers this activity as the listener, so responses arrive at onRegisterSuccess,
	 * onRegisterFailure or onRegisterError.
	 */
	private RegisterNetManager manager=new RegisterNetManager().newInstance();
	private CustomerToast toast;
	
	//--net
	private final static String netMethod="androidlog/ckstu.ashx"; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_student_authenticate);
		initData();
		initView();
		isPass();
	}
	
	@Override
	protected void initData() {
		mContext=this;
		toast=new CustomerToast(mContext);
	
	}
	
	@Override
	protected void initView() {
		tvTips=(TextView) findViewById(R.id.text_tips);
		tvText=(TextView) findViewById(R.id.text);
		llOne=(LinearLayout) findViewById(R.id.ll_one);
		llTwo=(LinearLayout) findViewById(R.id.ll_two);
		llThree=(LinearLayout) findViewById(R.id.ll_three);
		etName=(EditText) findViewById(R.id.et_name);
		etNo=(EditText) findViewById(R.id.et_no);
		etTeacherPass=(EditText) findViewById(R.id.et_teacher_pass);
		
		btnConfirm=(Button) findViewById(R.id.btn_yes);
		btnConfirm.setOnClickListener(this);
		
		btnBack=(Button) findViewById(R.id.imBtn_back);
		btnBack.setOnClickListener(this);
		
		manager.setRegisterListener(this);
		
	}
	
	/**
	 * The form is hidden only for the in-review or passed value, each with its own text; any other
	 * stored value leaves the form in place.
	 */
	private void isPass(){
		String pass=PreferenceHelpers.getInstance(mContext).getStringValue("usstuflag");
		if(pass.equals("认证中")){
			inVisibleViews();
			tvText.setText("认证中,请耐心等待");
		}else if(pass.equals("已通过")){
			inVisibleViews();
			tvText.setText("您已认证成功");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imBtn_back: //返回
			finish();
			break;
		case R.id.btn_yes:
			sendConfirm();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The three input rows are removed from the layout, while the tips and the confirm button only
	 * turn invisible and keep their space.
	 */
	private void inVisibleViews(){
		llOne.setVisibility(View.GONE);
		llTwo.setVisibility(View.GONE);
		llThree.setVisibility(View.GONE);
		tvTips.setVisibility(View.INVISIBLE);
		btnConfirm.setVisibility(View.INVISIBLE);
		tvText.setVisibility(View.VISIBLE);
	}

	private void sendConfirm() {
		// Fields are checked in the order name, number, passphrase, and only the first blank one
		// is reported; input of only spaces counts as blank because of trim.
		if(etName.getText().toString().trim().equals("")){
			toast.toastShow("姓名不能为空!", null);
		}else if(etNo.getText().toString().trim().equals("")){
			toast.toastShow("学号不能为空!", null);
		}else if(etTeacherPass.getText().toString().trim().equals("")){
			toast.toastShow("教师口令不能为空!", null);
		}else{
			StudentData data=new StudentData();
			data.setUsid(PreferenceHelpers.getInstance(mContext).getStringValue("usid"));
			data.setUstoken(PreferenceHelpers.getInstance(mContext).getStringValue("ustoken"));
			data.setUsname(etName.getText().toString().trim());
			data.setUsstunum(etNo.getText().toString().trim());
			// The teacher passphrase is sent in the funflag field.
			data.setFunflag(etTeacherPass.getText().toString().trim());
			
			manager.Send(new SubmitEntity(mContext, data, netMethod), mContext, "请稍后","正在提交…");
		}
	}

	@Override
	public void onRegisterSuccess(JSONObject json) {
		toast.toastShow("认证资料已成功提交，待系统审核。", null);
		inVisibleViews();
		tvText.setText("认证中,请耐心等待");
		// Saving the status lets isPass hide the form on later launches, not only on this screen.
		PreferenceHelpers.getInstance(mContext).setStringValue("usstuflag", "认证中");
	}

	@Override
	public void onRegisterFailure(String msg,JSONObject json) {
		toast.toastShow(msg, null);
		
		try {
			// A flag of -1 opens LoginActivity and closes the activities tracked by
			// ActivityHelpers. A reply without an integer flag throws JSONException, which is only
			// logged, so the toast is the only effect.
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
