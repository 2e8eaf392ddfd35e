/*
 * Runs the login screen: it sends the typed user name and the MD5 of the password, plus a stored
 * token, through RegisterNetManager, and the replies come back through the listener callbacks. A
 * "login_flag" preference, set after the first successful login, makes onCreate resend the saved
 * credentials and open MainActivity straight away. onRegisterSuccess copies the reply's user id,
 * flags, notes and security question titles into PreferenceHelpers and updates bought courses
 * through ClassDataModel. onRegisterFailure can open a dialog that leads either to
 * SecurityActivity or to a bind request. A forgot-password lookup by user name goes through
 * ForgotPassWordNetManager, and its reply opens SecurityActivity.
 */
package com.edu.eduguidequalification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.eduguidequalification.conmmon.ActivityHelpers;
import com.edu.eduguidequalification.conmmon.CustomerDialog;
import com.edu.eduguidequalification.conmmon.CustomerToast;
import com.edu.eduguidequalification.conmmon.DBCopyUtils;
import com.edu.eduguidequalification.conmmon.JSONKit;
import com.edu.eduguidequalification.conmmon.Md5EncryptionUtil;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.model.ClassDataModel;
import com.edu.eduguidequalification.net.ForgotPassWordNetManager;
import com.edu.eduguidequalification.net.RegisterData;
import com.edu.eduguidequalification.net.RegisterNetManager;
import com.edu.eduguidequalification.net.SubmitEntity;
import com.edu.eduguidequalification.net.UserBuyData;
import com.edu.library.EduBaseActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends EduBaseActivity implements
		View.OnClickListener, RegisterNetManager.RegisterListener ,
		ForgotPassWordNetManager.ForgotListener {

	/**
	 * Relative endpoint paths. sendLogin and sendLogins both post to the login one, sendNew posts
	 * to the bind one, and findScurity posts to the forgot one.
	 */
	private static final String netMethod = "androidlog/userlogin.ashx";
	private static final String netMethodBind = "androidlog/cksecans.ashx";
	private static final String netMethodForgot = "androidlog/getpq.ashx";
	private EditText etUserName, etUserPassWord;
	private Button btnRegisger, btnLogin;
	private TextView btnFogot , btnVisitor;
	private Md5EncryptionUtil util;
	private Context mContext;
	private CustomerToast toast;
	/**
	 * Set to 1 when the reply carries security questions. If getInt fails, it keeps its earlier
	 * value, which starts at 0.
	 */
	private int isSetScurity;
	private JSONArray scurityQus;
	private String userBuy ; //用户购买的课程
	private String userId ;
	private String authentication ;
	private String vrnote ,vrallnote ;
	/**
	 * Both managers exist from construction, but their listeners are attached only in initView.
	 */
	private RegisterNetManager registerNetManager = new RegisterNetManager()
			.newInstance();
	private ForgotPassWordNetManager forgotPassWordNetManager = new ForgotPassWordNetManager().newInstance();
	/**
	 * Parsed from the usbuy reply field and read by setVersion.
	 */
	private List<UserBuyData> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		mContext = this ;
		ActivityHelpers.getInstance().addActivity(this);
		initData();
		// After an earlier successful login, this resends the saved credentials and opens
		// MainActivity. finish does not return, so initView below still runs.
		if(PreferenceHelpers.getInstance(mContext).getBooleanValue("login_flag")){
			sendLogins();
			goMainActivity();
		}
		initView();

	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		toast = new CustomerToast(mContext);
		util = new Md5EncryptionUtil(mContext);
	}

	@Override
	protected void initView() {
		btnFogot = (TextView)findViewById(R.id.btn_forgot);
		btnVisitor = (TextView)findViewById(R.id.brn_visitor);
		etUserName = (EditText) findViewById(R.id.et_user_name);
		etUserPassWord = (EditText) findViewById(R.id.et_pass_word);
		btnRegisger = (Button) findViewById(R.id.btn_register);
		btnLogin = (Button) findViewById(R.id.btn_longin);
		btnRegisger.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		registerNetManager.setRegisterListener(this);
		forgotPassWordNetManager.setForgotListener(this);
		btnFogot.setOnClickListener(this);
		btnVisitor.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_longin:
			// Nothing is sent and no message is shown when either field is empty. Only the
			// untrimmed text is checked.
			if(!etUserName.getText().toString().equals("")&&!etUserPassWord.getText().toString().equals("")){
				sendLogin();
			}
			break;
		case R.id.btn_register:
			Intent intent = new Intent();
			// Carries the typed name over to RegisterActivity, and this screen then closes.
			intent.putExtra("Uslogname",etUserName.getText().toString());
			intent.putExtra("main",true);
			intent.setClass(mContext, RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_forgot:
			findScurity();
			break;
		case R.id.brn_visitor:
			Intent ints = new Intent();
			ints.setClass(mContext,MainActivity.class);
			// Guest entry sets "visitor" to true. A later successful login in onRegisterSuccess
			// sets it back to false.
			PreferenceHelpers.getInstance(mContext).setBooleanValue("visitor",true);
			startActivity(ints);
			finish();
			break;
		}
	}



	/**
	 * 登陆
	 */
	private void sendLogin() {
		// The preferences keep the untrimmed name and the hash of the untrimmed password, and
		// sendLogins resends these later. The request itself uses trimmed values.
		PreferenceHelpers.getInstance(mContext).setStringValue("password",util.getMD5Str(etUserPassWord.getText().toString()));
		PreferenceHelpers.getInstance(mContext).setStringValue("usname",etUserName.getText().toString());
		RegisterData registerData = new RegisterData();
		registerData.setUslogname(etUserName.getText().toString().trim());
		registerData.setUspass(util.getMD5Str(etUserPassWord.getText().toString().trim()));
		registerData.setUstoken(PreferenceHelpers.getInstance(mContext).getStringValue("ustoken"));
		// The reply arrives in onRegisterSuccess, onRegisterFailure or onRegisterError.
		registerNetManager.Send(new SubmitEntity(mContext, registerData,
						netMethod), mContext, "请稍候", "登录中...");
	}

	@Override
	public void onRegisterSuccess(JSONObject json) {
		// This callback serves manual login, auto-login and bind replies alike. A bind reply is
		// recognised only by flag 1 together with this exact message text; it then triggers a
		// login with the saved credentials and stops here.
		try {
			String msg = json.getString("msginfo");
			int flag = json.getInt("flag");
			if (flag == 1 && msg.equals("绑定成功！")) {
				toast.toastShow(msg, null);
				sendLogins();
				return;
			}
			// login_flag is still false only on a first manual login, so auto-login shows no
			// toast.
			if(!PreferenceHelpers.getInstance(mContext).getBooleanValue("login_flag")){
				toast.toastShow("登录成功", null);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// If any key is missing, the assignments after it are skipped and the fields keep their
		// earlier values (null on the first run), but the preference writes below still run.
		try {
			isSetScurity = json.getInt("issecurity");
			userId = json.getString("usid");
			authentication  =json.getString("usstuflag");
			userBuy = json.getString("usbuy");
			vrnote = json.getString("vrnote");
			vrallnote =json.getString("vrallnote");
			datas = JSONKit.deserializeList(userBuy, UserBuyData.class);
			// Titles are stored by position: index 0 goes to one, index 1 to two, and every later
			// index to three. With four entries, the fourth overwrites the third.
			if (isSetScurity == 1) {
				scurityQus = json.getJSONArray("usecurity");
				for (int i = 0; i < scurityQus.length(); i++) {
					JSONObject object = (JSONObject) scurityQus.get(i);
					if (i == 0) {
						PreferenceHelpers
								.getInstance(mContext)
								.setStringValue("user_ques_one",
										object.getString("title"));
					} else if (i == 1) {
						PreferenceHelpers
								.getInstance(mContext)
								.setStringValue("user_ques_two",
										object.getString("title"));
					}else{
						PreferenceHelpers
								.getInstance(mContext)
								.setStringValue("user_ques_three",
										object.getString("title"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (isSetScurity == 1) {
			PreferenceHelpers.getInstance(mContext).setBooleanValue(
					"is_set_security", true);
		} else {
			PreferenceHelpers.getInstance(mContext).setBooleanValue(
					"is_set_security", false);
		}
		PreferenceHelpers.getInstance(mContext).setStringValue("usstuflag",authentication);
		PreferenceHelpers.getInstance(mContext).setBooleanValue("visitor",false);
		PreferenceHelpers.getInstance(mContext).setBooleanValue("isRegister",true);
		PreferenceHelpers.getInstance(mContext).setBooleanValue("isDownLoad",false);
		PreferenceHelpers.getInstance(mContext).setStringValue("vrnote",vrnote);
		PreferenceHelpers.getInstance(mContext).setStringValue("vrallnote",vrallnote);
		// Runs only on a manual login, because auto-login already opened MainActivity in onCreate.
		// An empty stored usid, or one equal to the new id, keeps local data. A different id first
		// calls deleteData and then stores the new id.
		if(!PreferenceHelpers.getInstance(mContext).getBooleanValue("login_flag")){
			String userID = PreferenceHelpers.getInstance(mContext).getStringValue("usid");
			if(userID.equals("")|| userID.equals(userId)){

				PreferenceHelpers.getInstance(mContext).setStringValue("usid",userId);
				goMainActivity();
			}
			else{
				deleteData();
				PreferenceHelpers.getInstance(mContext).setStringValue("usid",userId);
				goMainActivity();
			}
		}
		// Course updates run on every successful login. login_flag is written last so that the
		// checks above still see the state from before this login.
		setVersion();
		PreferenceHelpers.getInstance(mContext).setBooleanValue("login_flag",true);
	}

	/**
	 * 清除数据库信息
	 */
	private void deleteData() {
		new DBCopyUtils(mContext).checkDBVersion("GuideTest.db");
	}

	/**
	 * 跳转到主页
	 */
	private void goMainActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 登陆之后更新已购课程的服务器版本和购买状态
	 */
	private void setVersion() {
		// An empty course list, or one whose parsing failed, leaves the course data untouched.
		if(datas==null ||datas.size()==0){
			return;
		}
		for (int i = 0; i < datas.size(); i++) {
			// For each bought course_id, the server version is set to its updatenum and the course
			// is marked as bought.
			ClassDataModel.getInstance(mContext).updateServerVersion(datas.get(i).getCourse_id(),datas.get(i).getUpdatenum());
			ClassDataModel.getInstance(mContext).updateIsBuyById(datas.get(i).getCourse_id());

		}
	}


	@Override
	public void onRegisterFailure(String msg, JSONObject json) {
		// Only flag -1 opens the dialog. srflag 1 also passes the three questions from uspqa,
		// uspqb and uspqc, and any other srflag passes empty strings. A missing key shows nothing.
		try {
			int flag = json.getInt("flag");
			int srflag = json.getInt("srflag");
			if (srflag == 1 && flag == -1) {
				String quesOne = json.getString("uspqa");
				String quesTwo = json.getString("uspqb");
				String quesThree= json.getString("uspqc");
				showDialog(msg,srflag ,quesOne,quesTwo,quesThree);
			} else if (flag == -1) {
				showDialog(msg,srflag,"","","");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRegisterError(String msg) {
		// If a login had already succeeded, a fresh LoginActivity is started, ActivityHelpers exit
		// is called, and this screen finishes. The toast is shown in either case.
		if(PreferenceHelpers.getInstance(mContext).getBooleanValue("login_flag")){
			Intent intent = new Intent();
			intent.setClass(mContext,LoginActivity.class);
			startActivity(intent);
			ActivityHelpers.getInstance().exit(mContext);
			finish();
		}
		toast.toastShow(msg,null);
	}

	/**
	 * 显示是否设置密保
	 * */
	private void showDialog(String msg,final int srflag,final String quesOne,final String quesTwo,final String quesThree) {
		// "Yes" passes the captured srflag and questions to isNew. "No", or a touch outside the
		// dialog, just closes it.
		final CustomerDialog dialog = new CustomerDialog(mContext,
				R.layout.dialog_tips);
		dialog.show();
		Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
		Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
		TextView tvTips = (TextView) dialog.findViewById(R.id.tv_tip);
		tvTips.setText(msg);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNew(srflag,quesOne,quesTwo,quesThree);
				dialog.dismiss();
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 发送绑定请求
	 */
	private void sendNew() {
		// Unlike sendLogin, the password is hashed untrimmed here. The reply goes to
		// onRegisterSuccess, which recognises a successful bind by its message.
		RegisterData data = new RegisterData();
		data.setUslogname(etUserName.getText().toString());
		data.setUspass(util.getMD5Str(etUserPassWord.getText().toString()));
		data.setUstoken(PreferenceHelpers.getInstance(mContext).getStringValue("ustoken"));
		data.setFunflag(0);
		registerNetManager.Send(new SubmitEntity(mContext, data, netMethodBind),
				mContext, "请稍候", "绑定中...");
	}

	/**
	 * 问题是否设置过密保，如设置过，跳到其他界面。
	 * */
	private void isNew(int srflag ,String quesOne,String quesTwo , String quesThree) {
		// srflag 1 opens SecurityActivity with the name, the plain typed password, isNew and the
		// questions, then closes this screen. Any other value sends the bind request instead.
		if (srflag == 1) {
			Intent intent = new Intent();
			intent.putExtra("Uslogname",
					etUserName.getText().toString());
			intent.putExtra("Uspass",
					etUserPassWord.getText().toString());
			intent.putExtra("isNew", true);
			intent.putExtra("quesOne",quesOne);
			intent.putExtra("quesTwo",quesTwo);
			intent.putExtra("quesThree",quesThree);
			intent.setClass(mContext, SecurityActivity.class);
			startActivity(intent);
			finish();
		} else {
			sendNew();
		}
	}

	/**
	 * 忘记密码，根据用户名查找密保
	 */
	private void findScurity() {
		// An empty name shows a prompt and sends nothing.
		if (!etUserName.getText().toString().equals("")) {
			RegisterData data = new RegisterData();
			data.setUslogname(etUserName.getText().toString().trim());
			forgotPassWordNetManager.Send(new SubmitEntity(mContext, data, netMethodForgot),
					mContext, "请稍等", "正在请求密保…");
		}else{
			toast.toastShow("请输入用户名", null);
		}
	}

	@Override
	public void onRequesSuccess(JSONObject json) {
		// The toast appears before parsing. If any question key is missing, nothing opens. This
		// screen is not finished, so going back returns here.
		toast.toastShow("密保问题请求成功！",null);
		try {
			String quesOne = json.getString("uspqa");
			String quesTwo = json.getString("uspqb");
			String quesThree= json.getString("uspqc");
			Intent intent = new Intent();
			intent.putExtra("quesOne",quesOne);
			intent.putExtra("quesTwo",quesTwo);
			intent.putExtra("quesThree",quesThree);
			intent.putExtra("Uslogname",
					etUserName.getText().toString());
			intent.putExtra("forgot",true);
			intent.setClass(mContext, SecurityActivity.class);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequesFailure(String msg, JSONObject json) {
		toast.toastShow(msg,null);
	}

	@Override
	public void onRequesError(String msg) {
		toast.toastShow(msg,null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Ends the whole process after the normal back handling.
		System.exit(0);
	}
	/**
	 * 使用保存的账号自动登陆
	 */
	private void sendLogins() {
		// Reuses the name and password hash that sendLogin saved. It goes through SendNo rather
		// than Send.
		RegisterData registerData = new RegisterData();
		registerData.setUslogname(PreferenceHelpers.getInstance(mContext).getStringValue("usname"));
		registerData.setUspass(PreferenceHelpers.getInstance(mContext).getStringValue("password"));
		registerData.setUstoken(PreferenceHelpers.getInstance(mContext).getStringValue("ustoken"));
		registerNetManager.SendNo(new SubmitEntity(mContext, registerData,netMethod), mContext, "请稍候", "登录中...");
	}

}
