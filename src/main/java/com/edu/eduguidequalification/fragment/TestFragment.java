/*
 * Shows the mock exam list: two fixed exam titles become TestListData rows numbered 1 and 2 in a
 * ListView. Tapping a row sends visitors to registration; for everyone else it asks ClassDataDao
 * whether both subjects that exam needs are bought and downloaded, then either opens the subject
 * notice screen with the exam's name and number or shows a toast naming the subjects to buy. The
 * tips button opens a separate notice screen.
 */
package com.edu.eduguidequalification.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.edu.eduguidequalification.R;
import com.edu.eduguidequalification.RegisterActivity;
import com.edu.eduguidequalification.SubjectNoticeActivity;
import com.edu.eduguidequalification.TestNoticeActivity;
import com.edu.eduguidequalification.adapter.TestListAdapter;
import com.edu.eduguidequalification.conmmon.CustomerToast;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.data.ClassDataDao;
import com.edu.eduguidequalification.data.TestListData;
import com.edu.library.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟考试界面
 * 
 */
public class TestFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "TestFragment";
	private View view;
	private Context mContext;
	private ImageButton iButtonNotice;
	private ListView testListView;
	/**
	 * The order of these titles sets the list position tested in onItemClick and the testNo each
	 * row gets.
	 */
	private String[] testList = {"2016法律法规+导游业务模拟考试",
			"2016全国基础+地方基础模拟考试"};
	private List<TestListData> datas ;
	private CustomerToast toast;
	private TestListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_test, container, false);
		// initData runs first because the toast and the adapter both need mContext.
		initData();
		initView();
		setListContent();
		return view;
	}

	// 初始化数据
	protected void initData() {
		mContext = getActivity();
		toast = new CustomerToast(mContext);
	}

	// 初始化控件
	protected void initView() {
		testListView = (ListView) view.findViewById(R.id.list_test);
		iButtonNotice = (ImageButton) view.findViewById(R.id.image_tips);
		testListView.setOnItemClickListener(this);
		iButtonNotice.setOnClickListener(this);
	}

	// 设置列表内容
	private void setListContent() {
		datas = new ArrayList<TestListData>();
		// testNo is the index plus one, so index 0 becomes exam 1 and index 1 becomes exam 2.
		for (int i = 0; i < testList.length; i++) {
			TestListData data = new TestListData();
			data.setName(testList[i]);
			data.setTestNo(i + 1);
			datas.add(data);
		}
		adapter = new TestListAdapter(mContext, datas);
		testListView.setAdapter(adapter);
	}

	// 列表的item点击监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		boolean isVisitor = PreferenceHelpers.getInstance(mContext)
				.getBooleanValue("visitor");
		if (isVisitor) {
			goRegister();
		} else {
			// Position 0 needs subject ids 3 and 4; any other position needs ids 1 and 2.
			if (position == 0) {
				boolean flag1 = ClassDataDao.getInstance(mContext)
						.isBuyAndDownLoadById(3);
				boolean flag2 = ClassDataDao.getInstance(mContext)
						.isBuyAndDownLoadById(4);
				if (flag1 && flag2) {
					startActivity(2, datas.get(position)
							.getName(), datas.get(position).getTestNo());
				} else if (!flag1 && !flag2) {
					toast.toastShow("请购买导游业务、法律法规科目以解锁本功能", null);
				} else if (!flag2) {
					toast.toastShow("请购买法律法规科目以解锁本功能", null);
				} else {
					toast.toastShow("请购买导游业务科目以解锁本功能", null);
				}
			} else {
				boolean flag3 = ClassDataDao.getInstance(mContext)
						.isBuyAndDownLoadById(1);
				boolean flag4 = ClassDataDao.getInstance(mContext)
						.isBuyAndDownLoadById(2);
				if (flag3 && flag4) {
					startActivity(2, datas.get(position)
							.getName(), datas.get(position).getTestNo());
				} else if (!flag3 && !flag4) {
					toast.toastShow("请购买全国基础、地方基础科目以解锁本功能", null);
				} else if (!flag3) {
					toast.toastShow("请购买全国基础科目以解锁本功能", null);
				} else {
					toast.toastShow("请购买地方基础科目以解锁本功能", null);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_tips:
			startActivity(1, "", 0);
			break;

		default:
			break;
		}
	}

	private void goRegister() {
		Intent intent = new Intent();
		intent.setClass(mContext, RegisterActivity.class);
		startActivity(intent);
	}

	// 跳转界面的方法
	private void startActivity(int intentType, String name, int testNo) {
		Intent intent = new Intent();
		if (intentType == 1) {
			intent.setClass(mContext, TestNoticeActivity.class);
		} else {
			intent.setClass(mContext, SubjectNoticeActivity.class);
			intent.putExtra("enterType", 6);
			intent.putExtra("testName", name);
			intent.putExtra("testNo", testNo);
		}
		startActivity(intent);
	}
}
