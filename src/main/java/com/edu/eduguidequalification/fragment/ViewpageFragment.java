/*
 * Shows one question as a page: newInstance packs the question and two mode values into the
 * fragment arguments, and onCreateView reads them back and builds a single-choice or multi-choice
 * view according to the question's type.
 */
package com.edu.eduguidequalification.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edu.eduguidequalification.constant.Constants;
import com.edu.eduguidequalification.data.SubjectData;
import com.edu.eduguidequalification.view.MultiSelectView;
import com.edu.eduguidequalification.view.SingelSelectView;

public class ViewpageFragment extends Fragment {

	private View mView;
	private SubjectData mData;
	private int testMode;
	private int mEnterType;

	/**
	 * The values are held in arguments, so a fragment rebuilt by the system keeps its question.
	 */
	public static ViewpageFragment newInstance(SubjectData data, int testMode,
			int enterType) {
		ViewpageFragment viewpageFragment = new ViewpageFragment();
		Bundle args = new Bundle();
		args.putSerializable("data", data);
		args.putInt("testMode", testMode);
		args.putInt("enterType", enterType);
		viewpageFragment.setArguments(args);
		return viewpageFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The new question view takes its context from the container rather than from the hosting
		// activity.
		Context ctx = container.getContext();
		mData = (SubjectData) getArguments().getSerializable("data");
		testMode = getArguments().getInt("testMode");
		mEnterType = getArguments().getInt("enterType");

		int type = mData.getType();

		Log.d("aaa", "subjectId==  " + mData.getId());

		// A type that is neither SINGLE_TYPE nor MULTI_TYPE leaves mView unassigned, so the
		// fragment returns whatever mView already holds, which is null on the first call.
		switch (type) {
		case Constants.SINGLE_TYPE:
			mView = new SingelSelectView(ctx, mData, testMode, mEnterType);
			break;
		case Constants.MULTI_TYPE:
			mView = new MultiSelectView(ctx, mData, testMode, mEnterType);
			break;

		default:
			break;
		}

		return mView;
	}

}
