/*
 * Lets a signed-in user change their password. sendChange checks the three fields, hashes the old
 * and new passwords with MD5, and sends them with the stored usid and ustoken through
 * RegisterNetManager to the uppass path. The manager answers through the three RegisterListener
 * callbacks registered in initView. The plain new password waits in newPass until
 * onRegisterSuccess, which saves its hash in place of the stored password. A failure whose JSON
 * flag is -1 opens the login screen and closes the activities tracked by ActivityHelpers.
 */
package com.edu.eduguidequalification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.edu.eduguidequalification.conmmon.ActivityHelpers;
import com.edu.eduguidequalification.conmmon.CustomerToast;
import com.edu.eduguidequalification.conmmon.Md5EncryptionUtil;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.net.RegisterData;
import com.edu.eduguidequalification.net.RegisterNetManager;
import com.edu.eduguidequalification.net.SubmitEntity;
import com.edu.library.EduBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends EduBaseActivity implements View.OnClickListener,
		RegisterNetManager.RegisterListener {

	private EditText etBefore, etNew, etAfter;
	private Button btnConfirm, btnBack;
	private CustomerToast toast;
	private Md5EncryptionUtil util;
	/**
	 * Registered in initView with this activity as its listener, so every reply from the server
	 * arrives in the callbacks below.
	 */
	private RegisterNetManager manager = new RegisterNetManager().newInstance();
	/** 提交中的新密码，成功后保存 */
	private String newPass;

	/**
	 * Relative server path for the request, handed to SubmitEntity together with the filled
	 * RegisterData.
	 */
	private final static String netMethod = "androidlog/uppass.ashx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update_password);
		initData();
		initView();
	}

	@Override
	protected void initData() {
		toast = new CustomerToast(mContext);
		util = new Md5EncryptionUtil(mContext);
	}

	@Override
	protected void initView() {
		etBefore = (EditText) findViewById(R.id.et_before);
		etNew = (EditText) findViewById(R.id.et_new);
		etAfter = (EditText) findViewById(R.id.et_after);
		btnConfirm = (Button) findViewById(R.id.btn_yes);
		btnBack = (Button) findViewById(R.id.imBtn_back);
		btnConfirm.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		// Without this registration the reply would never reach onRegisterSuccess,
		// onRegisterFailure or onRegisterError.
		manager.setRegisterListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imBtn_back:
			finish();
			break;
		case R.id.btn_yes:
			sendChange();
			break;
		default:
			break;
		}
	}

	/**
	 * 密码与登录时一样去掉首尾空格后做MD5
	 */
	private void sendChange() {
		String oldPass = etBefore.getText().toString().trim();
		String pass = etNew.getText().toString().trim();
		String again = etAfter.getText().toString().trim();
		// The checks run in order, so only the first rule that fails is shown. For example, an
		// empty old password together with mismatched new ones shows only the empty-old message.
		if (oldPass.equals("")) {
			toast.toastShow("原密码不能为空!", null);
		} else if (pass.equals("") || again.equals("")) {
			toast.toastShow("新密码不能为空!", null);
		} else if (!pass.equals(again)) {
			toast.toastShow("两次输入的新密码不一致!", null);
		} else {
			// Kept unhashed so the success callback can hash and store it once the server accepts.
			// A second submit before the reply overwrites it.
			newPass = pass;
			RegisterData data = new RegisterData();
			data.setUsid(PreferenceHelpers.getInstance(mContext).getStringValue("usid"));
			data.setUstoken(PreferenceHelpers.getInstance(mContext).getStringValue("ustoken"));
			data.setUspass(util.getMD5Str(oldPass));
			data.setUsnewpass(util.getMD5Str(pass));
			manager.Send(new SubmitEntity(mContext, data, netMethod), mContext, "请稍后", "正在提交…");
		}
	}

	@Override
	public void onRegisterSuccess(JSONObject json) {
		// 登录界面保存的是密码的MD5，自动登录时直接发送
		PreferenceHelpers.getInstance(mContext).setStringValue(
				PreferenceHelpers.PREFERENCE_PASSWORD, util.getMD5Str(newPass));
		toast.toastShow("密码修改成功！", null);
		finish();
	}

	@Override
	public void onRegisterFailure(String msg, JSONObject json) {
		toast.toastShow(msg, null);
		// getInt throws JSONException when flag is absent. That exception is caught and only
		// printed, so the user stays on this screen after the toast.
		try {
			// flag -1：登录失效，回到登录界面
			if (json.getInt("flag") == -1) {
				Intent intent = new Intent();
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
		// Only the message is shown and the screen stays open, so the user can press confirm
		// again.
		toast.toastShow(msg, null);
	}
}
