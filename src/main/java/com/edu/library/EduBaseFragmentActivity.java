/*
 * Base activity that takes the support FragmentManager in onCreate and tracks which fragment is
 * shown. setFragment replaces a container's contents, while switchFragment hides the current
 * fragment and adds or shows the target, so switched-away fragments stay added. onCreate must run
 * before either method because both use fragmentManager.
 */
package com.edu.library;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public abstract class EduBaseFragmentActivity extends FragmentActivity {
	protected Context mContext;

	private FragmentManager fragmentManager;
	/** 当前显示的Fragment */
	private Fragment mCurrentFragment;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		fragmentManager = getSupportFragmentManager();
	}

	protected abstract void initView();

	protected abstract void initData();

	/**
	 * Replace removes whatever fragments sit in the container, and the fade animations apply to
	 * this transaction only.
	 */
	protected void setFragment(Fragment fragment, int containerId) {
		mCurrentFragment = fragment;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		transaction.replace(containerId, fragment);
		transaction.commit();
	}

	/**
	 * 切换fragment
	 * 
	 * @param targetFragment
	 */
	public void switchFragment(Fragment targetFragment, int containerId) {
		// The first switch falls back to a replace. Later switches skip the transaction when the
		// target is already current, and add the target only if it is not yet added, so it is
		// never added twice.
		if (mCurrentFragment == null) {
			setFragment(targetFragment, containerId);
		} else {
			if (mCurrentFragment != targetFragment) {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				if (!targetFragment.isAdded()) {
					transaction.hide(mCurrentFragment).add(containerId,
							targetFragment).commit();
				} else {
					transaction.hide(mCurrentFragment).show(targetFragment)
							.commit();
				}
			}
		}
		mCurrentFragment = targetFragment;
	}
}
