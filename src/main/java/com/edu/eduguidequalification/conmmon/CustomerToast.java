/*
 * Shows short toasts with a custom layout. The last Toast is kept so that a new message can cancel
 * the one still on screen.
 */
package com.edu.eduguidequalification.conmmon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.eduguidequalification.R;

/**
 * 自定义Toast
 * 
 */
public class CustomerToast {
	private Context mContext;
	private Toast toast;

	public CustomerToast(Context context) {
		mContext = context;
	}

	/**
	 * 自定义Toast显示内容
	 * 
	 * @param msg
	 */
	public void toastShow(String msg, ViewGroup viewGroup) {
		// viewGroup only supplies layout parameters; the toast's own layout is not attached to it.
		View layoutView = LayoutInflater.from(mContext).inflate(
				R.layout.toast_error_success, viewGroup, false);
		TextView tv = (TextView) layoutView.findViewById(R.id.tv_msg);
		tv.setText(msg);
		// Only one toast from this instance shows at a time, so rapid calls replace the earlier
		// message instead of queuing behind it.
		if (toast == null) {
			toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		} else {
			toast.cancel();
			toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		}
		// The text given to makeText is dropped once this view replaces the default one, so msg
		// reaches the screen through tv.
		toast.setView(layoutView);
		toast.show();
	}
}
