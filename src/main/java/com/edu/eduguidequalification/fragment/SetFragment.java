/*
 * Builds the settings screen: it inflates a layout, caches its rows and paints the account badges
 * (verification status, security question, user name, gender) from values kept in
 * PreferenceHelpers. onCreateView paints the badges once, and onResume repaints them so changes
 * made in other screens show on return. onResume also starts a version check whose replies arrive
 * as Messages on the Handler, which shows or hides a marker view. Row clicks pass through onClick
 * to toActivity, which sends visitor accounts to registration and everyone else to the matching
 * screen or to a share action. The gender check box writes its choice back to preferences.
 */
package com.edu.eduguidequalification.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.eduguidequalification.ChangePasswordActivity;
import com.edu.eduguidequalification.R;
import com.edu.eduguidequalification.RegisterActivity;
import com.edu.eduguidequalification.SecurityActivity;
import com.edu.eduguidequalification.ShopActivity;
import com.edu.eduguidequalification.StudentAuthenticateActivity;
import com.edu.eduguidequalification.UpadeVersionActivity;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.conmmon.ShareHelper;
import com.edu.eduguidequalification.data.ClassData;
import com.edu.eduguidequalification.data.ClassDataDao;
import com.edu.eduguidequalification.net.ApkUpgradeManager;
import com.edu.library.BaseFragment;
import com.edu.library.util.SdcardPathUtil;

import java.util.List;

/**
 * 设置fragment
 * 
 */
public class SetFragment extends BaseFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "SetFragment";
	private View view;
	private Context mContext;
	private TextView tvStudy;
	private TextView tvChangePassWord;
	private TextView tvSetPassWord;
	private TextView tvShare;
	private TextView tvAbout;
	private RelativeLayout shopLayout;
	private TextView tvShop;
	private ImageView imgArrowShop;
	private ImageView imgTitleStudy;
	private ImageView imgTitleChangePassWord;
	private ImageView imgTitleSetPassWord;
	private ImageView imgTitleShare;
	private ImageView imgTitleAbout;
	private ImageView imgTitleShop;
	private ImageView imgArrowStudy;
	private ImageView imgArrowChangePassWord;
	private ImageView imgArrowSetPassWord;
	private ImageView imgArrowShare;
	private ImageView imgArrowAbout;
	private RelativeLayout studyLayout;
	private RelativeLayout changePassWordLayout;
	private RelativeLayout setPassWordLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout aboutLayout;
	private CheckBox checkSex;
	private TextView tvUsrName;
	private TextView tvRenZheng;
	private TextView tvMiBao;
	/**
	 * Marker whose visibility the handler sets; toActivity later reads that visibility to decide
	 * the extra it passes to the about screen.
	 */
	private ImageView imageNew;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_set, container, false);
		// initData must run first because every later step reads mContext, and initView must run
		// before the setters because they write into the views it looks up.
		initData();
		initView();
		// The check-box listener is already attached by initView, so if setChecked(true) here
		// changes the state it calls onCheckedChanged, which stores the same value 1 again.
		changeUserSex();
		setAuthentication();
		setScurity();
		setUserName();
		return view;
	}

	// 初始化数据
	protected void initData() {
		mContext = getActivity();
	}

	@Override
	public void onResume() {
		// Repeats the badge setup from onCreateView so values changed in other screens show when
		// the user comes back.
		setScurity();
		setUserName();
		setAuthentication();
		// Runs a version check on each resume; the answer arrives later on handler, not as a
		// return value.
		isNeedUpdateApk();
		super.onResume();
	}

	// 初始化控件
	protected void initView() {
		imageNew = (ImageView) view.findViewById(R.id.img_new);
		studyLayout = (RelativeLayout) view.findViewById(R.id.lay_study);
		studyLayout.setOnClickListener(this);
		tvStudy = (TextView) view.findViewById(R.id.tv_study);
		imgTitleStudy = (ImageView) view.findViewById(R.id.img_title_study);
		imgArrowStudy = (ImageView) view.findViewById(R.id.img_arrow_study);
		shopLayout = (RelativeLayout) view.findViewById(R.id.lay_shop);
		shopLayout.setOnClickListener(this);
		tvShop = (TextView) view.findViewById(R.id.tv_shop);
		imgTitleShop = (ImageView) view.findViewById(R.id.img_title_shop);
		imgArrowShop = (ImageView) view.findViewById(R.id.img_arrow_shop);

		changePassWordLayout = (RelativeLayout) view
				.findViewById(R.id.lay_change_password);
		changePassWordLayout.setOnClickListener(this);
		tvChangePassWord = (TextView) view
				.findViewById(R.id.tv_change_password);
		imgTitleChangePassWord = (ImageView) view
				.findViewById(R.id.img_title_change_password);
		imgArrowChangePassWord = (ImageView) view
				.findViewById(R.id.img_arrow_change_password);

		setPassWordLayout = (RelativeLayout) view
				.findViewById(R.id.lay_set_password);
		setPassWordLayout.setOnClickListener(this);
		tvSetPassWord = (TextView) view.findViewById(R.id.tv_set_password);
		imgTitleSetPassWord = (ImageView) view
				.findViewById(R.id.img_title_set_password);
		imgArrowSetPassWord = (ImageView) view
				.findViewById(R.id.img_arrow_set_password);

		shareLayout = (RelativeLayout) view.findViewById(R.id.lay_share);
		shareLayout.setOnClickListener(this);
		tvShare = (TextView) view.findViewById(R.id.tv_share);
		imgTitleShare = (ImageView) view.findViewById(R.id.img_title_share);
		imgArrowShare = (ImageView) view.findViewById(R.id.img_arrow_share);
		aboutLayout = (RelativeLayout) view.findViewById(R.id.lay_about);
		aboutLayout.setOnClickListener(this);
		tvAbout = (TextView) view.findViewById(R.id.tv_about);
		imgTitleAbout = (ImageView) view.findViewById(R.id.img_title_about);
		imgArrowAbout = (ImageView) view.findViewById(R.id.img_arrow_about);
		tvUsrName = (TextView) view.findViewById(R.id.tv_user_name);
		tvRenZheng = (TextView) view.findViewById(R.id.tv_renzheng);
		tvMiBao = (TextView) view.findViewById(R.id.tv_mibao);
		checkSex = (CheckBox) view.findViewById(R.id.user_sex);
		checkSex.setOnCheckedChangeListener(this);
		tvUsrName.setOnClickListener(this);
	}

	// 设置学员认证
	private void setAuthentication() {
		// Maps the stored verification status to a label and background: the two recognised status
		// strings are shown as they are, and any other value falls through to the unverified label
		// and shape.
		String flag = PreferenceHelpers.getInstance(mContext).getStringValue(
				"usstuflag");
		if (flag.equals("已通过")) {
			tvRenZheng.setText("已通过");
			tvRenZheng.setBackgroundResource(R.drawable.set_pass);
		} else if (flag.equals("认证中")) {
			tvRenZheng.setText("认证中");
			tvRenZheng.setBackgroundResource(R.drawable.set_user_renzheng);
		} else {
			tvRenZheng.setText("未认证");
			tvRenZheng.setBackgroundResource(R.drawable.set_user_shape);
		}
	}

	// 判断版本是否要更新
	private void isNeedUpdateApk() {
		String apkPath = SdcardPathUtil.getExternalSdCardPath()
				+ "/EduGuideQualification/";
		// Files fetched by the upgrade manager go into a folder on external storage; the manager
		// is shared through getSingleton rather than created per call.
		ApkUpgradeManager upgradeManager = ApkUpgradeManager.getSingleton(
				mContext, apkPath, R.drawable.ic_launcher);
		String url = "https://update.example/androidlog/softup.ashx";
		final int what = 1;
		upgradeManager.checkNewVersion(95191, url, handler,
				what);
	}

	/**
	 * 判断题库是否需要更新
	 * 
	 * @return
	 */
	private boolean isNeedUpdateQues() {
		// Returns true if any bought subject (isBuy == 1) has a local version below its server
		// version; for example isBuy 1, version 2, server 3 gives true, while an unbought subject
		// or an empty list gives false.
		List<ClassData> datas = ClassDataDao.getInstance(mContext).getDatas();
		boolean flag = false;
		// The loop does not stop at the first match; it only needs one match to make the result
		// true.
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getIsBuy() == 1
					&& datas.get(i).getSubjectVersion() < datas.get(i)
							.getSubjectServerVersion()) {
				flag = true;
			}
		}
		return flag;
	}

	// 设置密保状态
	private void setScurity() {
		// Security badge comes from a boolean flag; when the flag is false the not-set label and
		// shape are shown.
		boolean isSet = PreferenceHelpers.getInstance(mContext)
				.getBooleanValue("is_set_security");
		if (isSet) {
			tvMiBao.setText("已设置");
			tvMiBao.setBackgroundResource(R.drawable.set_pass);
		} else {
			tvMiBao.setText("未设置");
			tvMiBao.setBackgroundResource(R.drawable.set_user_shape);
		}
	}

	// 设置用户名
	private void setUserName() {
		boolean isVisitor = PreferenceHelpers.getInstance(mContext)
				.getBooleanValue("visitor");
		// Visitors get an enabled name view showing a register prompt that onClick sends to
		// registration; signed-in users see their stored name and the view is disabled.
		if (isVisitor) {
			tvUsrName.setEnabled(true);
			tvUsrName.setText("立即注册");
		} else {
			tvUsrName.setEnabled(false);
			tvUsrName.setText(PreferenceHelpers.getInstance(mContext)
					.getStringValue("usname"));
		}
	}

	/**
	 * A Handler built with no Looper argument uses the Looper of the thread that creates the
	 * fragment, so the marker changes below run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Kind 6 can only show the marker when arg1 is 1; it never hides it.
			case 6: {
				if (msg.arg1 == 1) {
					imageNew.setVisibility(View.VISIBLE);
				}
			}
				break;
			// Kind 7 with arg1 1 defers to isNeedUpdateQues: the marker becomes visible when a
			// bought subject is behind its server version and INVISIBLE otherwise; any other arg1
			// leaves the marker as it was.
			case 7: {
				if (msg.arg1 == 1) {
					if (isNeedUpdateQues()) {
						imageNew.setVisibility(View.VISIBLE);
					} else {
						imageNew.setVisibility(View.INVISIBLE);
					}
				}
			}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		// Turns each clicked view id into a code from 1 to 7 for toActivity; ids not listed do
		// nothing.
		switch (v.getId()) {
		case R.id.tv_user_name:
			toActivity(7);
			break;
		case R.id.lay_study:
			toActivity(1);
			break;
		case R.id.lay_shop:
			toActivity(2);
			break;
		case R.id.lay_change_password:
			toActivity(3);
			break;
		case R.id.lay_set_password:
			toActivity(4);
			break;
		case R.id.lay_share:
			toActivity(5);
			break;
		case R.id.lay_about:
			toActivity(6);
			break;

		default:
			break;
		}
	}

	// 设置性别
	private void changeUserSex() {
		// A stored value of 1 checks the box and shows the boy image; any other value, including 2
		// written by onCheckedChanged, leaves the check state untouched and shows the girl image.
		int sex = PreferenceHelpers.getInstance(mContext).getIntValue("user");
		if (sex == 1) {
			checkSex.setChecked(true);
			checkSex.setBackgroundResource(R.drawable.image_boy);
		} else {
			checkSex.setBackgroundResource(R.drawable.image_girl);
		}
	}

	// 跳转到各个页面
	private void toActivity(int type) {
		// Every case reads the visitor flag again; for a visitor it calls goRegister and leaves
		// this intent without a target class.
		Intent intent = new Intent();
		boolean isShare = false;
		switch (type) {
		case 1:
			boolean isVisitor = PreferenceHelpers.getInstance(mContext)
					.getBooleanValue("visitor");
			if (isVisitor) {
				goRegister();
			} else {
				intent.setClass(mContext, StudentAuthenticateActivity.class);
			}
			break;
		case 2:
			boolean isShopVisitor = PreferenceHelpers.getInstance(mContext)
					.getBooleanValue("visitor");
			if (isShopVisitor) {
				goRegister();
			} else {
				intent.setClass(mContext, ShopActivity.class);
			}
			break;
		case 3:
			boolean isChanPassVisitor = PreferenceHelpers.getInstance(mContext)
					.getBooleanValue("visitor");
			if (isChanPassVisitor) {
				goRegister();
			} else {
				intent.setClass(mContext, ChangePasswordActivity.class);
			}
			break;
		case 4:
			boolean isMibaoVisitor = PreferenceHelpers.getInstance(mContext)
					.getBooleanValue("visitor");
			if (isMibaoVisitor) {
				goRegister();
			} else {
				intent.setClass(mContext, SecurityActivity.class);
				intent.putExtra("register", false);
			}
			break;
		case 5:
			boolean isShareVisitor = PreferenceHelpers.getInstance(mContext)
					.getBooleanValue("visitor");
			if (isShareVisitor) {
				goRegister();
			} else {
				// Setting isShare keeps the final step from starting this intent, since sharing
				// goes through ShareHelper instead.
				isShare = true;
				ShareHelper.share(mContext, "导游资格证考试神器", "悄悄给你介绍一款导游资格证考试神器，"
						+ "相当好用的，一般人我不告诉她哦！", getProductWechatUrl());
			}
			break;
		case 6:
			boolean isAboutVisitor = PreferenceHelpers.getInstance(mContext)
					.getBooleanValue("visitor");
			if (isAboutVisitor) {
				goRegister();
			} else {
				// The "visible" extra is added only when the marker is exactly INVISIBLE, which
				// the handler sets when no bought subject needs an update; a VISIBLE or GONE
				// marker adds nothing.
				if (imageNew.getVisibility() == View.INVISIBLE) {
					intent.putExtra("visible", true);
				}
				intent.setClass(mContext, UpadeVersionActivity.class);
			}
			break;
		case 7:
			goRegister();
			break;
		}
		// Visitors were already sent to registration inside the switch and sharing needs no
		// screen, so both skip this launch.
		if (!isShare && !PreferenceHelpers.getInstance(mContext)
				.getBooleanValue("visitor")) {
			startActivity(intent);
		}
	}

	/**
	 * Link handed to ShareHelper together with the share title and message.
	 */
	private String getProductWechatUrl() {
		return "http://update.example/dl/app.html";
	}

	private void goRegister() {
		Intent intent = new Intent();
		intent.setClass(mContext, RegisterActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked stores 1 and unchecked stores 2, and the background image is changed in the same
		// step so it matches the stored value.
		if (isChecked) {
			PreferenceHelpers.getInstance(mContext).setIntValue("user", 1);
			checkSex.setBackgroundResource(R.drawable.image_boy);
		} else {
			PreferenceHelpers.getInstance(mContext).setIntValue("user", 2);
			checkSex.setBackgroundResource(R.drawable.image_girl);
		}
	}

}
