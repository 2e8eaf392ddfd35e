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
		// Inflating with viewGroup as root returns the root when viewGroup is non-null, so
		// findViewById then searches the parent.
		View layoutView = LayoutInflater.from(mContext).inflate(
				R.layout.toast_error_success, viewGroup);
		TextView tv = (TextView) layoutView.findViewById(R.id.tv_msg);
		tv.setText(msg);
		if (toast == null) {
			toast = Toast.makeText(mContext, msg, 1000);
		} else {
			// Cancelling the previous toast makes a fast second message replace the first instead
			// of queuing behind it.
			toast.cancel();
			toast = Toast.makeText(mContext, msg, 1000);
		}
		toast.setView(layoutView);
		toast.show();
	}
}
