package com.edu.library;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base activity of the plain (fragment-less) screens; twin of EduBaseFragmentActivity.
 */
public abstract class EduBaseActivity extends Activity {
	protected Context mContext;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so mContext is null until onCreate has run.
		mContext = this;
	}

	protected abstract void initView();

	protected abstract void initData();
}
