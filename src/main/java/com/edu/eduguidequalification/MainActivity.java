/*
 * Hosts three tab fragments, study, test and settings, switched by a RadioGroup. The study tab
 * starts checked and is placed with a replace transaction. Later switches hide the current
 * fragment and then add or show the target, so each instance is added once and stays attached
 * while hidden. currentFragment records which one is visible. On destroy, the "isFirst" preference
 * is reset to 0, and back presses go to DoubleClickExitUtil.
 */
package com.edu.eduguidequalification;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.edu.eduguidequalification.conmmon.ActivityHelpers;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.fragment.SetFragment;
import com.edu.eduguidequalification.fragment.StudyFragment;
import com.edu.eduguidequalification.fragment.TestFragment;
import com.edu.library.EduBaseFragmentActivity;
import com.edu.library.util.DoubleClickExitUtil;

public class MainActivity extends EduBaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
	
	private RadioGroup radioGroup;
	private FragmentManager fragmentManager;
	private StudyFragment studyFragment;
	private TestFragment testFragment;
	private SetFragment setFragment;
	private Fragment currentFragment;
	private RadioButton rtnStudy;
	private boolean visitor ;
	private Context mContext ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActivityHelpers.getInstance().addActivity(this);
        initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData(){
		mContext = this ;
	}
	@Override
	protected void initView() {
		radioGroup = (RadioGroup)findViewById(R.id.rg_tabs);
		rtnStudy = (RadioButton)findViewById(R.id.radio_study);
		// The check is made before the listener is registered, so it fires no onCheckedChanged.
		// The study fragment is placed directly below.
		rtnStudy.setChecked(true);
		radioGroup.setOnCheckedChangeListener(this);
		fragmentManager = getSupportFragmentManager();
		studyFragment = new StudyFragment();
		testFragment = new TestFragment();
		setFragment = new SetFragment();
		setFragment(studyFragment);
		currentFragment = studyFragment;
	}

	/**
	 * replace clears whatever sits in rl_content. It is used only for the first fragment, or when
	 * there is no current one.
	 */
	protected void setFragment(Fragment fragment){
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(R.id.rl_content,fragment);
		ft.commit();
	}

	/**
	 * Switching to the fragment already shown does nothing. For example, study to test the first
	 * time hides study and adds test; going back to study shows it again, because replace already
	 * added it.
	 */
	public void switchFragment(Fragment from, Fragment to) {
		if (from == null) {
			setFragment(to);
		} else {
			if (from != to) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				if (!to.isAdded()) {
					transaction.hide(from).add(R.id.rl_content, to).commit();
				} else {
					transaction.hide(from).show(to).commit();
				}
			}
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
			case R.id.radio_study:
				switchFragment(currentFragment, studyFragment);
				// Updated after each switch so that the next switch hides the right fragment.
				currentFragment = studyFragment;
				break;
			case R.id.radio_test:
				switchFragment(currentFragment, testFragment);
				currentFragment = testFragment;
				break;
			case R.id.radio_set:
				switchFragment(currentFragment, setFragment);
				currentFragment = setFragment;
				break;
			default:
				break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stored as 0 whenever this activity is destroyed.
		PreferenceHelpers.getInstance(mContext).setIntValue("isFirst",0);
	}
	@Override
	public void onBackPressed() {
		DoubleClickExitUtil.doubleClickExit(this);
	}


}
