/*
 * Shows a dialog that downloads and then installs an app upgrade, driven by the ApkDownloadInfo
 * passed in. Confirming publishes that info to UpgradeUtil.updateInfo and starts DownLoadService.
 * A receiver registered in init runs updateUI on each "com.edu.action.apkUpgrade.updateui"
 * broadcast, which moves the progress bar or, when the download ends, stops the service. The
 * downloading and secondDialog flags choose the layout in changeUI and what each button does, and
 * most branches also record a "check_version" preference. onStop unregisters the receiver that
 * init registered.
 */
package com.edu.eduguidequalification.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.edu.eduguidequalification.R;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.library.upgrade.ApkDownloadInfo;
import com.edu.library.upgrade.DownLoadService;
import com.edu.library.upgrade.UpgradeUtil;

import java.io.File;

public class ApkDownloadDialog extends Dialog {

	private Button btnCancel;
	private Button btnOK;
	private TextView tvTip;
	private ProgressBar pb;

	private View view;

	private Context mContext;
	/**
	 * True from the moment ok() starts the service until updateUI sees the download end.
	 */
	private boolean downloading = false;
	/**
	 * True while the cancel confirmation is shown; then OK abandons the download and Cancel
	 * returns to the previous view.
	 */
	private boolean secondDialog = false;
	private ApkDownloadInfo downloadInfo;
	private BroadcastReceiver receiver;

	/**
	 * When true, init calls ok() at once, so the download starts without the user pressing OK.
	 */
	private boolean isUpdate; // 是否直接开始下载更新
	
	public ApkDownloadDialog(Context context, ApkDownloadInfo upInfo,
			boolean update) {
		super(context);
		mContext = context;
		downloadInfo = upInfo;
		isUpdate = update;
		init();

	}



	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.layout_upgrade_dialog);
		
		btnCancel = (Button) findViewById(R.id.btn_no);
		btnOK = (Button) findViewById(R.id.btn_yes);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		pb = (ProgressBar) findViewById(R.id.pb_download);
		view = findViewById(R.id.line);
		
		if (isUpdate) {
			// Placed after the views are looked up because ok() can reach changeUI, which uses pb,
			// view and btnOK.
			ok();
		}
		btnOK.setText("下载更新");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateUI();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.edu.action.apkUpgrade.updateui");
		mContext.registerReceiver(receiver, filter);
		// Cancel acts in three steps: from the confirmation it goes back, during a download it
		// opens the confirmation, otherwise it clears "check_version" and closes. For example,
		// pressing Cancel twice mid-download shows the confirmation and then returns to the
		// progress view.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (secondDialog) {
					secondDialog = false;
					changeUI();
				} else if (downloading) {
					secondDialog = true;
					changeUI();
				} else {
					PreferenceHelpers.getInstance(mContext).setBooleanValue(
							"check_version", false);
					dismiss();
				}
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok();
			}
		});
	}

	private void ok() {
		if (secondDialog) {
			// Resets the download state to 0 and clears "check_version" before closing.
			downloadInfo.setDownloadState(0);
			PreferenceHelpers.getInstance(mContext).setBooleanValue(
					"check_version", false);
			dismiss();
		} else {
			// updateUI treats state 2 as a finished download, so the existing file goes straight
			// to the installer instead of being downloaded again.
			if (downloadInfo.getDownloadState() == 2) {
				PreferenceHelpers.getInstance(mContext).setBooleanValue(
						"check_version", true);
				showInstallUI();
			} else {
				// The Intent below carries no extras, so the download info is published through
				// this static field before the service starts.
				UpgradeUtil.updateInfo = downloadInfo;
				downloading = true;
				changeUI();
				Intent intent = new Intent(mContext, DownLoadService.class);
				mContext.startService(intent);
			}
		}
	}

	/**
	 * Chooses one of four layouts: confirmation, in progress, finished or failed. secondDialog is
	 * checked first, so the confirmation wins while a download runs.
	 */
	protected void changeUI() {
		if (secondDialog) {
			setTip("确定要取消?");
			pb.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			btnOK.setVisibility(View.VISIBLE);
			btnOK.setEnabled(true);
			btnOK.setText("确定");
			PreferenceHelpers.getInstance(mContext).setBooleanValue(
					"check_version", false);

		} else {
			if (downloading) {
				setTip("正在下载,请稍等...");
				pb.setVisibility(View.VISIBLE);
				btnOK.setEnabled(false);
				btnOK.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
				PreferenceHelpers.getInstance(mContext).setBooleanValue(
						"check_version", true);
			} else {
				// Reached with downloading false, for example when Cancel returns from the
				// confirmation after the download has ended.
				if (downloadInfo.getDownloadState() == 2) {
					setTip("下载成功");
					pb.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
					btnOK.setEnabled(true);
					btnOK.setText("安装");
					PreferenceHelpers.getInstance(mContext).setBooleanValue(
							"check_version", true);
				} else {
					setTip("下载失败");
					pb.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
					btnOK.setEnabled(true);
					btnOK.setVisibility(View.GONE);
					PreferenceHelpers.getInstance(mContext).setBooleanValue(
							"check_version", false);

				}
			}
		}
	}
		
	
	private void updateUI() {
		// State 1 only moves the bar to getPercent(); state 2 and every other state end the
		// download and stop DownLoadService.
		if (downloadInfo.getDownloadState() == 1) {
			pb.setProgress(downloadInfo.getPercent());
		} else if (downloadInfo.getDownloadState() == 2) {
			pb.setVisibility(View.GONE);
			downloading = false;
			showInstallUI();
			Intent intent = new Intent(mContext, DownLoadService.class);
			mContext.stopService(intent);
		} else {
			// Keeps the confirmation text if the user is looking at it when the download fails.
			if (!secondDialog) {
				setTip("下载失败");
			}
			downloading = false;
			pb.setVisibility(View.GONE);
			btnOK.setEnabled(true);
			Intent intent = new Intent(mContext, DownLoadService.class);
			mContext.stopService(intent);
		}
	}

	private void showInstallUI() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Builds a file Uri from the saved path and hands it to the package installer through an
		// ACTION_VIEW intent, then closes the dialog.
		Uri uri = Uri.fromFile(new File(downloadInfo.getFilePath()));
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(intent);
		dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registerReceiver call in init; otherwise the context would keep
		// delivering update broadcasts to this stopped dialog.
		mContext.unregisterReceiver(receiver);
	}

	private void setTip(String tip) {
		tvTip.setText(tip);
	}
}
