/*
 * Requests the no-title feature in the constructor, so subclasses can call setContentView
 * afterwards.
 */
package com.edu.eduguidequalification.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 对话框基类：无标题栏，子类自己设置内容布局
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
