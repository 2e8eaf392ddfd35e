package com.edu.library;

import android.support.v4.app.Fragment;

/**
 * Base fragment of the main tabs; subclasses call initData and initView themselves.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Only declared here; nothing in this base class calls it.
	 */
	protected abstract void initData();

	protected abstract void initView();
}
