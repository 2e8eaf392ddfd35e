/*
 * Registers a new user account from a three-field form and, on success, saves the account locally
 * and opens the security setup screen. A click on the register button runs validation, then
 * sendRegister builds a RegisterData and hands it to RegisterNetManager. The manager reports back
 * through the onRegister callbacks because initView sets this activity as its listener. The "main"
 * intent extra decides where the cancel button leads.
 */
package com.edu.eduguidequalification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.edu.eduguidequalification.conmmon.CustomerToast;
import com.edu.eduguidequalification.conmmon.Md5EncryptionUtil;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.net.RegisterData;
import com.edu.eduguidequalification.net.RegisterNetManager;
import com.edu.eduguidequalification.net.SubmitEntity;
import com.edu.library.EduBaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends EduBaseActivity implements View.OnClickListener, RegisterNetManager.RegisterListener{

	/**
	 * Relative service path passed with each SubmitEntity, so every registration request goes to
	 * this one endpoint.
	 */
	private static final String netMethod="androidlog/getuserinfo.ashx";
	private Context mContext;
	private EditText etUserName,etUserPassWord,etYesPassWord;
	private Button btnRegisger,btnCancel;
	private CustomerToast toast;
	private Md5EncryptionUtil util;
	/**
	 * True only when the starting intent carries "main" as true; cancel then opens LoginActivity
	 * instead of just closing.
	 */
	private boolean main;
	private RegisterNetManager registerNetManager = new RegisterNetManager().newInstance();
	private String userID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		initData();
		initView();
	}
	protected void initData() {
		mContext = RegisterActivity.this;
		toast = new CustomerToast(mContext);
		util = new Md5EncryptionUtil(mContext);
		Intent intent = getIntent();
		// Passing the field as the default keeps it false when the extra is absent.
		main = intent.getBooleanExtra("main", main);
	}

	protected void initView() {
		etUserName = (EditText) findViewById(R.id.et_user_name);
		etUserPassWord = (EditText) findViewById(R.id.et_pass_word);
		etYesPassWord = (EditText) findViewById(R.id.et_re_pass_word);
		btnRegisger = (Button) findViewById(R.id.btn_register);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnRegisger.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		registerNetManager.setRegisterListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			isInputNull();
			break;
		case R.id.btn_cancel:
			if(main){
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in a fixed order (username, password, confirmation); the first failure shows its
	 * message and stops, and sendRegister runs only when every check passes.
	 */
	private void isInputNull() {
		String userName=etUserName.getText().toString();
		if(isStringEmpty(userName)){
			toast.toastShow("请输入用户名", null);
		}else if(userName.length()>10){
			toast.toastShow("用户名输入过长", null);
		}else if(!userName.equals(stringFilterPassWord(userName))){
			toast.toastShow("请输入合法的用户名", null);
		}else{
			String psw =etUserPassWord.getText().toString();
			if(isStringEmpty(psw)){
				toast.toastShow("请输入密码", null);
			}else if(psw.length()>16){
				toast.toastShow("密码输入过长", null);
			}else if(!psw.equals(stringFilterPassWord(psw))){
				toast.toastShow("请输入合法的密码", null);
			}else {
				String verifyPsw =etYesPassWord.getText().toString();
				if(isStringEmpty(verifyPsw)){
					toast.toastShow("请输入确认密码", null);
				}else if(verifyPsw.equals(psw)){
					sendRegister();
				}else{
					toast.toastShow("两次密码不一致，请重新输入!", null);
					// Only the confirmation box is cleared and focused, so the user keeps the
					// first password and retypes just the second.
					etYesPassWord.setText("");
					etYesPassWord.requestFocus();
				}
			}
		}
	}
	
	private void sendRegister() {
		RegisterData registerData = new RegisterData();
		registerData.setUslogname(etUserName.getText().toString().trim());
		// The password is sent as its MD5 digest; trimming changes nothing here because validation
		// already rejected spaces.
		registerData.setUspass(util.getMD5Str(etUserPassWord.getText().toString().trim()));
		// Reads the token saved under the "ustoken" preference key.
		registerData.setUstoken(PreferenceHelpers.getInstance(mContext).getStringValue("ustoken"));
		registerNetManager.Send(new SubmitEntity(mContext, registerData, netMethod), 
				mContext,"请稍候","注册中...");
		
	}
	public void onRegisterSuccess(JSONObject json) {
		toast.toastShow("注册成功", null);
		try {
			// If "usid" is missing, the exception is printed and userID keeps its earlier value,
			// which is null on a first registration.
			userID = json.getString("usid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
			// Stores the new identity and marks the user as logged in, registered and not a
			// visitor, with security not yet set, before opening SecurityActivity with register
			// set to true.
			PreferenceHelpers.getInstance(mContext).setStringValue("usid", userID);
			PreferenceHelpers.getInstance(mContext).setStringValue("usname", etUserName.getText().toString());
			PreferenceHelpers.getInstance(mContext).setStringValue("password", util.getMD5Str(etUserPassWord.getText().toString().trim()));
			PreferenceHelpers.getInstance(mContext).setBooleanValue("visitor",false);
			PreferenceHelpers.getInstance(mContext).setBooleanValue("isRegister",true);
			PreferenceHelpers.getInstance(mContext).setBooleanValue("isDownLoad",false);
			PreferenceHelpers.getInstance(mContext).setBooleanValue("login_flag",true);
			PreferenceHelpers.getInstance(mContext).setStringValue("usstuflag", "未认证");
			PreferenceHelpers.getInstance(mContext).setBooleanValue("is_set_security", false);
			Intent intent = new Intent();
			intent.putExtra("register", true);
			intent.setClass(mContext, SecurityActivity.class);
			startActivity(intent);
			finish();

	}

	public void onRegisterFailure(String msg, JSONObject json) {
		toast.toastShow(msg, null);
	}

	public void onRegisterError(String msg) {
		toast.toastShow(msg, null);
	}
	/**
	 * Removes every character that is not an ASCII letter or digit, then trims. Callers compare
	 * the result with the input to detect illegal characters.
	 */
	public static String  stringFilterPassWord(String str) throws PatternSyntaxException{
           //只允许字母和数字       
           String   regEx  =  "[^a-zA-Z0-9]";                     
           Pattern   p   =   Pattern.compile(regEx);
           Matcher   m   =   p.matcher(str);
           return   m.replaceAll("").trim();     
	}
	/**
	 * Whitespace-only text counts as non-empty here, but it then fails the stringFilterPassWord
	 * check.
	 */
	private boolean isStringEmpty(String str) {
		return str == null || str.equals("") || str.length() == 0 ? true : false;
	}
	
}
