/*
 * Supplies one ViewpageFragment per question to a ViewPager. Each page is built from the question
 * at its position plus the test mode and enter type, which all pages share.
 */
package com.edu.eduguidequalification.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.edu.eduguidequalification.data.SubjectData;
import com.edu.eduguidequalification.fragment.ViewpageFragment;

import java.util.List;

/**
 * 题目翻页适配器：每页是一道题的ViewpageFragment
 */
public class ViewPageAdapter extends FragmentStatePagerAdapter {
	private List<SubjectData> datas;
	private int testMode;
	private int enterType;

	public ViewPageAdapter(FragmentManager fm, List<SubjectData> datas,
			int testMode, int enterType) {
		super(fm);
		// The list is stored by reference, so removing a question from it and then calling
		// notifyDataSetChanged changes the page count.
		this.datas = datas;
		this.testMode = testMode;
		this.enterType = enterType;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentStatePagerAdapter may destroy pages that are off screen and call this again, so
		// each fragment is rebuilt from the data.
		return ViewpageFragment.newInstance(datas.get(position), testMode,
				enterType);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	/**
	 * 数据删除后notifyDataSetChanged时重建所有页面
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
