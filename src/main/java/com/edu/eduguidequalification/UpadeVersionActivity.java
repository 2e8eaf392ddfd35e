/*
 * Checks whether a newer app package or newer question banks exist for bought classes, and
 * downloads whichever one the user starts. If the launching intent has "visible" set, it only
 * shows "无更新". Otherwise it asks the upgrade manager for the app version, and replies arrive on
 * the shared handler: message 6 for the package and message 7 for the question banks. The start
 * button either repeats the package check or sends a request that lists the outdated bought
 * classes. When that request succeeds, the question file is fetched with the same handler, message
 * 2 opens a parse dialog, and message 8 arrives two seconds later to run the import and mark the
 * stored versions as current.
 */
package com.edu.eduguidequalification;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.eduguidequalification.conmmon.ActivityHelpers;
import com.edu.eduguidequalification.conmmon.CustomerDialog;
import com.edu.eduguidequalification.conmmon.CustomerToast;
import com.edu.eduguidequalification.conmmon.DownLoadQues;
import com.edu.eduguidequalification.conmmon.DpToPxUtils;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.data.ChapterData;
import com.edu.eduguidequalification.data.ChapterDataDao;
import com.edu.eduguidequalification.data.ClassData;
import com.edu.eduguidequalification.data.ClassDataDao;
import com.edu.eduguidequalification.data.SubjectData;
import com.edu.eduguidequalification.data.SubjectDataDao;
import com.edu.eduguidequalification.dialog.ApkDownloadDialog;
import com.edu.eduguidequalification.dialog.DownLoadQuesDialog;
import com.edu.eduguidequalification.model.ClassDataModel;
import com.edu.eduguidequalification.net.ApkUpgradeManager;
import com.edu.eduguidequalification.net.DownLoadQuesData;
import com.edu.eduguidequalification.net.DownLoadQuesNetManager;
import com.edu.eduguidequalification.net.SubmitEntity;
import com.edu.library.EduBaseActivity;
import com.edu.library.upgrade.ApkDownloadInfo;
import com.edu.library.util.SdcardPathUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新功能
 * 
 */
public class UpadeVersionActivity extends EduBaseActivity implements
		View.OnClickListener, DownLoadQuesNetManager.DownLoadListener {
	/**
	 * Created by showParseFilesDialog and dismissed when message 8 is handled.
	 */
	private CustomerDialog parseDialog;
	private TextView tvConten;
	private Button btnUpdate, btnBack;
	private TextView tvVersion;	
	private DownLoadQuesNetManager loadQuesNetManager = new DownLoadQuesNetManager()
			.newInstance();
	private CustomerToast toast;
	/**
	 * A relative server method, sent with every question request through SubmitEntity.
	 */
	private static final String netMethod = "androidlog/gettopicfile.ashx";
	private String fileName;
	/**
	 * Set from the response's "upcode" in onLoadSuccess and passed to the import dialog in message
	 * 8, so it stays null until a request has succeeded.
	 */
	private String classVersion;
	private RelativeLayout layout;
	private Context mContext;
	private DownLoadQuesDialog quesDialog;
	/**
	 * visible is read from the launching intent. isApkOrQues chooses what the start button does:
	 * true repeats the package check, false requests question files.
	 */
	private boolean visible, isApkOrQues = false;
	/**
	 * Created in delay and dismissed by message 1, so message 1 expects delay to have run first.
	 */
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_version);
		// initData must run before initView, because initView builds the toast from mContext.
		initData();
		initView();
		isUpdate();
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// Falls back to the field's current value, which is false.
		visible = intent.getBooleanExtra("visible", visible);
		mContext = this;
	}

	@Override
	protected void initView() {
		tvConten = (TextView) findViewById(R.id.tv_update_content);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		btnUpdate = (Button) findViewById(R.id.btn_start);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnUpdate.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		// Registers this activity so request results reach onLoadSuccess, onLoadFailure or
		// onLoadError.
		loadQuesNetManager.setLoadListener(this);
		toast = new CustomerToast(mContext);
	}

	private void isUpdate() {

		if (visible) {
			visibleView();
		} else {
			// Passes 1 as the flag that checkNewVersion receives; the handler's message 6 treats
			// arg1 == 1 as showing the notes only, with no dialog.
			isNeedUpdateApk(1);
		}
	}

	private void visibleView() {
		tvConten.setVisibility(View.INVISIBLE);
		btnUpdate.setVisibility(View.INVISIBLE);
		tvVersion.setVisibility(View.VISIBLE);
		tvVersion.setText("无更新");
	}

	/**
	 * Copies each class's server subject version into its local version, so isNeedUpdateQues no
	 * longer reports those classes. A null list is skipped.
	 */
	private void updateLocalVersion() {
		List<ClassData> datas = ClassDataDao.getInstance(mContext).getDatas();
		if (datas != null) {
			for (int i = 0; i < datas.size(); i++) {
				ClassDataModel.getInstance(mContext).updateLocalVersion(
						datas.get(i).getId(),
						datas.get(i).getSubjectServerVersion());
			}
		}
	}

	/**
	 * Created when the activity is constructed, so it runs on the main thread. Message 1 follows a
	 * database insert, 2 starts parsing, 8 runs the import, 6 carries the package check and 7
	 * carries the question check.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadingDialog.dismiss();
				PreferenceHelpers.getInstance(mContext).setBooleanValue(
						"isDownLoad", true);
				updateLocalVersion();
				btnUpdate.setVisibility(View.INVISIBLE);
				toast.toastShow("下载成功", null);
				break;
			case 2:
				showParseFilesDialog(8);
				break;
			case 8:
				try {
					if (parseDialog != null && parseDialog.isShowing()) {
						parseDialog.dismiss();
					}
					quesDialog = new DownLoadQuesDialog(mContext,
							"正在优化题库，请稍后...", false, classVersion);
					Window win = quesDialog.getWindow();
					int padding = DpToPxUtils.dip2px(mContext, 20);
					// Horizontal padding of 20dp converted to pixels, combined with MATCH_PARENT
					// width, keeps a 20dp margin on each side of the dialog.
					win.getDecorView().setPadding(padding, 0, padding, 0);
					WindowManager.LayoutParams lp = win.getAttributes();
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					win.setAttributes(lp);
					quesDialog.show();
					ChapterDataDao.getInstance(mContext).deleteAllChapter();
					
					
					quesDialog.delay();
					
					// Runs once the import dialog closes: it refreshes the bought downloads, marks
					// local versions as current, hides the start button and stores "visible" as
					// true.
					quesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							ClassDataModel.getInstance(mContext).downLoadBought();
							updateLocalVersion();
							btnUpdate.setVisibility(View.INVISIBLE);
							PreferenceHelpers.getInstance(mContext).setBooleanValue(
									"visible", true);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 6:
				// arg1 == 1 shows the saved "vrnote" text and arms the start button for the
				// package path. Any other arg1 expects an ApkDownloadInfo in obj and opens the
				// download dialog at once.
				if (msg.arg1 == 1) {
					tvConten.setText(PreferenceHelpers.getInstance(mContext)
							.getStringValue("vrnote"));
					isApkOrQues = true;
					btnUpdate.setVisibility(View.VISIBLE);
				} else {
					final ApkDownloadInfo upInfo = (ApkDownloadInfo) msg.obj;

					ApkDownloadDialog dialog = new ApkDownloadDialog(mContext,
							upInfo, true);
					dialog.show();
				}
				break;
			case 7:
				// Reached after the package check; if no bought class is behind, the screen falls
				// back to the "无更新" view.
				if (isNeedUpdateQues()) {
					tvConten.setText(PreferenceHelpers.getInstance(mContext)
							.getStringValue("vrallnote"));
					isApkOrQues = false;
					btnUpdate.setVisibility(View.VISIBLE);

				} else {
					visibleView();
				}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 检查安装包是否有新版本
	 */
	private void isNeedUpdateApk(int visibleView) {

		String filePath = SdcardPathUtil.getExternalSdCardPath()
				+ "/EduGuideQualification/";
		ApkUpgradeManager upgradeManager = ApkUpgradeManager.getSingleton(
				mContext, filePath, R.drawable.ic_launcher);

		// The flag comes from the caller: isUpdate passes 1 and the start button passes 0, which
		// leads to the dialog branch of message 6.
		upgradeManager.checkNewVersion(95191,
				"https://app.example/androidlog/softup.ashx", handler,
				visibleView);
	}

	/**
	 * True when any bought class (isBuy == 1) has a local subject version below its server
	 * version. Unlike updateLocalVersion, it does not guard against a null list.
	 */
	private boolean isNeedUpdateQues() {
		boolean updateQues = false;
		List<ClassData> datas = ClassDataDao.getInstance(mContext).getDatas();
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getIsBuy() == 1) {
				// 如果是已购买的课程才去进行比较
				if (datas.get(i).getSubjectVersion() < datas.get(i)
						.getSubjectServerVersion()) {
					updateQues = true;
				}
			}
		}
		return updateQues;
	}

	/**
	 * Builds the request key from each outdated bought class as id + "B" + local version, joined
	 * by ";". For example, class 3 at version 2 and class 7 at version 5 give "3B2;7B5;", and
	 * trimming the last character gives "3B2;7B5". If nothing is outdated, no request is sent.
	 */
	private void isNeedUpdate() {
		List<ClassData> datas = ClassDataDao.getInstance(mContext).getDatas();
		String buySubjectTotal = "";
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getIsBuy() == 1) {
				// 如果是已购买的课程才去进行比较
				if (datas.get(i).getSubjectVersion() < datas.get(i)
						.getSubjectServerVersion()) {
					buySubjectTotal = buySubjectTotal + datas.get(i).getId()
							+ "B" + datas.get(i).getSubjectVersion() + ";";
				}

			}
		}
		if (buySubjectTotal.length() != 0) {
			buySubjectTotal = buySubjectTotal.substring(0,
					buySubjectTotal.length() - 1);
			downLoadQues(buySubjectTotal);
		}
	}

	private void downLoadQues(String className) {
		DownLoadQuesData data = new DownLoadQuesData();
		data.setUsid(PreferenceHelpers.getInstance(mContext).getStringValue(
				"usid"));
		data.setUstoken(PreferenceHelpers.getInstance(mContext).getStringValue(
				"ustoken"));
		data.setFunflag(className);
		// Sends the user id, the token and the class key, and shows the two progress texts while
		// connecting.
		loadQuesNetManager.Send(new SubmitEntity(mContext, data, netMethod),
				mContext, "请稍后", "正在连接服务器…");
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_start:
			if (isApkOrQues) {
				
				isNeedUpdateApk(0);
			} else {
				isNeedUpdate();
			}
			break;

		default:

			break;
		}
	}

	/**
	 * Shows a spinner the user cannot cancel, inserts the chapters and subjects on a worker
	 * thread, then posts message 1 so the main thread can dismiss the spinner.
	 */
	private void delay(final List<ChapterData> chapterData,
			final List<SubjectData> subjectDatas) {
		loadingDialog = ProgressDialog.show(this, "", "正在下载中,请稍等...", false,
				false);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {

				ChapterDataDao.getInstance(mContext).insertDataBatch(
						chapterData);
				SubjectDataDao.getInstance(mContext).inSertQues(subjectDatas);
				handler.sendEmptyMessage(1);

			}
		}).start();

	}

	/**
	 * 请求成功后，保存题库信息并下载题库文件
	 */
	@Override
	public void onLoadSuccess(JSONObject json) {
		try {
			String chapterIdsString = String.valueOf(ChapterDataDao.getInstance(mContext).getMaxItemId());
			// getMaxItemId is turned into text and parsed back into an int.
			int chapterMaxId = Integer.valueOf(chapterIdsString);
			// The subject row count is stored as the last subject server id.
			int subjectMaxId = SubjectDataDao.getInstance(mContext).getListCount();
			PreferenceHelpers.getInstance(mContext).setIntValue("chapter_last_serverId", chapterMaxId);
			PreferenceHelpers.getInstance(mContext).setIntValue("subject_last_serverId", subjectMaxId);
			// The "upxml" value is URL-decoded as UTF-8 and appended to the host. A missing key
			// throws JSONException, which is logged, and the download does not start.
			String url = "http://app.example/"
					+ URLDecoder.decode(json.getString("upxml"), "utf-8");
			fileName = json.getString("filename");
			PreferenceHelpers.getInstance(mContext).setStringValue("file_name",
					fileName);
			PreferenceHelpers.getInstance(mContext).setIntValue("button_go_on", 0);
			classVersion = json.getString("upcode");
			PreferenceHelpers.getInstance(mContext).setStringValue(
					"classVersion", classVersion);
			PreferenceHelpers.getInstance(mContext).setStringValue("fmd5",
					json.getString("fmd5"));
			DownLoadQues file = new DownLoadQues();
			file.downLoadQues(url, fileName, mContext, handler);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onLoadFailure(String msg, JSONObject json) {
		toast.toastShow(msg, null);
		try {
			// A flag of -1 sends the user to LoginActivity and closes the tracked activities. A
			// response without "flag" throws JSONException, which is only logged.
			if (json.getInt("flag") == -1) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				ActivityHelpers.getInstance().exit(mContext);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadError(String msg) {
		toast.toastShow(msg, null);

	}

	/**
	 * 显示解析文件对话框
	 * */
	private void showParseFilesDialog(int what) {
		parseDialog = new CustomerDialog(mContext,
				R.layout.dialog_file_parse);
		parseDialog.show();
		TextView tvTip = (TextView) parseDialog.findViewById(R.id.tv_tip);
		tvTip.setText("正在解析文件中,请不要退出…");
		parseDialog.setCancelable(false);
		parseDialog.setCanceledOnTouchOutside(false);
		Message msg = new Message();
		msg.what = what;
		handler.sendMessageDelayed(msg, 2000);
	}
}
