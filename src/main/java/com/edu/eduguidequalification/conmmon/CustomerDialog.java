/*
 * An untitled dialog whose content is the layout resource passed in. The no-title feature is
 * requested before setContentView, as Android requires.
 */
package com.edu.eduguidequalification.conmmon;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 自定义对话框：无标题，内容为传入的布局
 */
public class CustomerDialog extends Dialog {

	public CustomerDialog(Context context, int layoutRes) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutRes);
	}
}
