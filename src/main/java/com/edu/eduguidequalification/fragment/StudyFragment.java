/*
 * Shows the chapter list for the current subject and routes taps to practice, error, collection,
 * test, register and shop screens. It also drives the question-bank update flow. On resume, a
 * downloaded bank file whose MD5 matches the stored fmd5 is parsed. A failed check deletes the
 * folder. With no file, a one-time app upgrade check runs, then a check for bought subjects with
 * newer server versions, which may lead to a download request. The handler, the preference keys
 * (subject, subjectName, file_name, fmd5, classVersion, button_go_on, isFirst) and the fields
 * below carry the state between these steps.
 */
package com.edu.eduguidequalification.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.eduguidequalification.ChapterSelectActivity;
import com.edu.eduguidequalification.CollectOrErrorAcivity;
import com.edu.eduguidequalification.LoginActivity;
import com.edu.eduguidequalification.R;
import com.edu.eduguidequalification.RegisterActivity;
import com.edu.eduguidequalification.ShopActivity;
import com.edu.eduguidequalification.SubjectNoticeActivity;
import com.edu.eduguidequalification.TestActivity;
import com.edu.eduguidequalification.adapter.StudyChapterListAdapter;
import com.edu.eduguidequalification.conmmon.ActivityHelpers;
import com.edu.eduguidequalification.conmmon.CustomerDialog;
import com.edu.eduguidequalification.conmmon.CustomerToast;
import com.edu.eduguidequalification.conmmon.DownLoadQues;
import com.edu.eduguidequalification.conmmon.DpToPxUtils;
import com.edu.eduguidequalification.conmmon.GoToSDCard;
import com.edu.eduguidequalification.conmmon.Md5EncryptionUtil;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.constant.Constants;
import com.edu.eduguidequalification.data.ChapterData;
import com.edu.eduguidequalification.data.ChapterDataDao;
import com.edu.eduguidequalification.data.ClassData;
import com.edu.eduguidequalification.data.ClassDataDao;
import com.edu.eduguidequalification.data.SubjectDataDao;
import com.edu.eduguidequalification.dialog.ApkDownloadDialog;
import com.edu.eduguidequalification.dialog.DownLoadQuesDialog;
import com.edu.eduguidequalification.model.ChapterModel;
import com.edu.eduguidequalification.model.ClassDataModel;
import com.edu.eduguidequalification.net.ApkUpgradeManager;
import com.edu.eduguidequalification.net.DownLoadQuesData;
import com.edu.eduguidequalification.net.DownLoadQuesNetManager;
import com.edu.eduguidequalification.net.SubmitEntity;
import com.edu.eduguidequalification.view.PopupWindowsView;
import com.edu.library.BaseFragment;
import com.edu.library.upgrade.ApkDownloadInfo;
import com.edu.library.util.SdcardPathUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习界面
 *
 */
public class StudyFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, StudyChapterListAdapter.onResetClickListener,
		PopupWindowsView.onSelectClickListener, DownLoadQuesNetManager.DownLoadListener{

	private static final String TAG = "StudyFragment";
	private View view;
	private RelativeLayout rlTitle;
	private TextView tvSelect;
	private ListView chapterList;
	private Button btnChapterTest, btnError, btnCollect, btnProject;
	/**
	 * Replaced by every setChapterList call and cleared and refilled in place after a reset; item
	 * clicks index it by list position, and the launched activities receive it as a Serializable
	 * extra.
	 */
	private List<ChapterData> chapterDatas;
	/**
	 * A new adapter is built on every setChapterList call; the reset handler only swaps its list.
	 */
	private StudyChapterListAdapter chapterListAdapter;
	private Context mContext;
	private PopupWindowsView mPopupWindow;
	private CustomerToast toast;
	/**
	 * Created by delay and dismissed by handler message 0, so it must exist before the background
	 * reset posts that message.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Both are reassigned on each show; parseDialog is dismissed by handler messages 5 and 8 after
	 * the 2000 ms parse delay.
	 */
	private CustomerDialog dialog, parseDialog;
	private Md5EncryptionUtil mdUtils;
	/**
	 * Its callbacks reach onLoadSuccess, onLoadFailure and onLoadError because initView registers
	 * this fragment as the listener.
	 */
	private DownLoadQuesNetManager loadQuesNetManager = new DownLoadQuesNetManager()
			.newInstance();
	private String fileName;
	private DownLoadQuesDialog quesDialog;
	/**
	 * Server path appended by SubmitEntity for the bank download request.
	 */
	private static final String netMethod = "androidlog/gettopicfile.ashx";
	/**
	 * Set from the server's upcode in onLoadSuccess and passed to the dialog in message 8; message
	 * 5 reads the stored preference copy instead, because it resumes a file from an earlier run.
	 */
	private String classVersion;
	/**
	 * Main-thread dispatcher for the bank and upgrade steps: 0 finishes a chapter reset, 2 picks
	 * the parse path, 5 and 8 parse a bank file, 6 shows an upgrade dialog, and 7 checks subject
	 * versions.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				// arg1 9 marks a verified file left from before (from needContiOrUpdateQues), so
				// it resumes with the stored version (5); any other value takes the fresh-download
				// path (8).
				if (msg.arg1 == 9) {
					showParseFilesDialog(5);
				} else {
					showParseFilesDialog(8);
				}
				break;
			case 7:
				isNeedUpdate();
				// Setting isFirst to 1 here and in message 6 stops needContiOrUpdateQues from
				// repeating the upgrade check.
				PreferenceHelpers.getInstance(mContext).setIntValue("isFirst",
						1);
				break;
			case 0:
				int classIds = PreferenceHelpers.getInstance(mContext)
						.getIntValue("subject");
				// An unset subject (0) falls back to class 1, the same default used throughout.
				if (classIds == 0) {
					classIds = 1;
				}
				List<ChapterData> newChapterDatas = ChapterModel
						.getInstance(mContext).getClassDatas(classIds);
				// The list is refilled in place rather than replaced, so later clicks and intents
				// see the reset chapter data.
				chapterDatas.clear();
				chapterDatas.addAll(newChapterDatas);
				chapterListAdapter.setList(newChapterDatas);
				chapterListAdapter.notifyDataSetChanged();
				loadingDialog.dismiss();
				toast.toastShow("清除成功！", null);
				break;
			case 5:
				try {
					quesDialog = new DownLoadQuesDialog(mContext,
							"正在优化题库，请稍后…", true,
							PreferenceHelpers.getInstance(mContext)
									.getStringValue("classVersion"));
					// The parse notice from showParseFilesDialog closes once the bank dialog takes
					// over.
					parseDialog.dismiss();
					dialogSet();
					quesDialog.show();
					quesDialog.delay();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				quesDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								int goOn = PreferenceHelpers.getInstance(
										mContext).getIntValue("button_go_on");
								// A button_go_on value of 0 (as stored by onLoadSuccess) or 5 and
								// above marks every bought subject downloaded; values 1 to 4 are
								// passed to downLoad as they are.
								if (goOn >= 5 || goOn == 0) {
									Log.e(TAG, " 把已经买的科目设置为已下载");
									ClassDataModel.getInstance(mContext)
											.downLoadBought();
								} else {
									ClassDataModel.getInstance(mContext)
											.downLoad(
													PreferenceHelpers
															.getInstance(
																	mContext)
															.getIntValue(
																	"button_go_on"));
								}
								// Rebuilds the list so chapters parsed into the database appear,
								// defaulting to class 1 and its default title.
								int classIds = PreferenceHelpers.getInstance(
										mContext).getIntValue("subject");
								if (classIds == 0) {
									classIds = 1;
									setChapterList(classIds);
								} else {
									setChapterList(classIds);
								}
								String title = PreferenceHelpers.getInstance(
										mContext).getStringValue("subjectName");
								if (!title.equals("")) {
									tvSelect.setText(title);
								} else {
									tvSelect.setText("全国基础");
								}
							}
						});
				break;
			case 6:
				// The upgrade info arrives as the message object; the false flag is passed through
				// to ApkDownloadDialog.
				ApkDownloadInfo upInfo = (ApkDownloadInfo) msg.obj;
				ApkDownloadDialog dialog = new ApkDownloadDialog(mContext,
						upInfo, false);
				dialog.show();
				PreferenceHelpers.getInstance(mContext).setIntValue("isFirst",
						1);
				break;
			case 8:
				try {
					if (parseDialog != null && parseDialog.isShowing()) {
						parseDialog.dismiss();
					}
					quesDialog = new DownLoadQuesDialog(mContext,
							"正在优化题库，请稍后...", false, classVersion);
					dialogSet();
					quesDialog.show();
					// A fresh download clears all stored chapters before the new bank is parsed
					// in.
					ChapterDataDao.getInstance(mContext).deleteAllChapter();
					quesDialog.delay();
					quesDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									ClassDataModel.getInstance(mContext)
											.downLoadBought();
									PreferenceHelpers.getInstance(mContext)
											.setBooleanValue("visible", true);
									// Unlike message 5, this reads subject directly;
									// setChapterList maps 0 to class 1 itself.
									setChapterList(PreferenceHelpers
											.getInstance(mContext)
											.getIntValue("subject"));
									String title = PreferenceHelpers
											.getInstance(mContext)
											.getStringValue("subjectName");
									if (!title.equals("")) {
										tvSelect.setText(title);
									} else {
										tvSelect.setText("全国基础");
									}
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// Passing the message on keeps the base Handler behaviour after each case.
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_study, container, false);
		// initData must run first, since initView needs mContext to build the toast.
		initData();
		initView();
		Log.d("aaa", "StudyFragment");
		return view;
	}

	@Override
	protected void initData() {
		mContext = getActivity();
		mdUtils = new Md5EncryptionUtil(mContext);
	}

	@Override
	protected void initView() {
		rlTitle = (RelativeLayout) view.findViewById(R.id.title);
		tvSelect = (TextView) view.findViewById(R.id.tv_select);

		chapterList = (ListView) view.findViewById(R.id.list_chapter);

		btnChapterTest = (Button) view.findViewById(R.id.btn_chapter);
		btnError = (Button) view.findViewById(R.id.btn_error);
		btnCollect = (Button) view.findViewById(R.id.btn_collect);
		btnProject = (Button) view.findViewById(R.id.btn_test);

		btnChapterTest.setOnClickListener(this);
		btnError.setOnClickListener(this);
		btnCollect.setOnClickListener(this);
		btnProject.setOnClickListener(this);
		chapterList.setOnItemClickListener(this);
		rlTitle.setOnClickListener(this);
		toast = new CustomerToast(mContext);
		loadQuesNetManager.setLoadListener(this);
	}

	@Override
	public void onResume() {
		// Reloading on every resume picks up subject or purchase changes made in other screens.
		setChapterList(PreferenceHelpers.getInstance(mContext).getIntValue(
				"subject"));

		// Visitors skip the bank check, since downloads need a usid and token.
		if (!PreferenceHelpers.getInstance(mContext).getBooleanValue("visitor")) {
			try {
				needContiOrUpdateQues();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onResume();
	}

	/**
	 * 若已下载的题库文件校验通过则继续解析，校验失败则删除；没有题库文件时首次检查新版本
	 * */
	private void needContiOrUpdateQues() throws JSONException {
		GoToSDCard sdCard = new GoToSDCard();
		// Only a non-empty bank folder counts as a pending parse; the stored fmd5 from the last
		// successful request must match the file's MD5 checksum.
		if (sdCard.hasFiles(Constants.FILE_PATH + "/UserQuesBases/")) {
			String filename = Constants.FILE_PATH
					+ "/UserQuesBases/"
					+ PreferenceHelpers.getInstance(mContext).getStringValue(
							"file_name");
			if (PreferenceHelpers.getInstance(mContext).getStringValue("fmd5")
					.equals(mdUtils.md5sum(filename))) {
				Message msg = new Message();
				msg.arg1 = 9;
				msg.what = 2;
				// Called directly instead of sent, so message 2 runs at once on the current
				// thread; it then posts 5 after the parse delay.
				handler.handleMessage(msg);
			} else {
				GoToSDCard card = new GoToSDCard();
				// A checksum mismatch deletes the whole folder, so the next resume falls through
				// to the version checks.
				card.deleteFiles(Constants.FILE_PATH + "/UserQuesBases/");
			}
		} else if (PreferenceHelpers.getInstance(mContext).getIntValue("isFirst") == 0) {
			// Runs only while isFirst is 0; messages 6 and 7 set it to 1.
			isNeedUpdateApk();
		}
	}

	/**
	 * Downloads go to an EduGuideQualification folder on external storage; results come back
	 * through handler, where messages 6 and 7 are handled.
	 */
	private void isNeedUpdateApk() {
		String filePath = SdcardPathUtil.getExternalSdCardPath()
				+ "/EduGuideQualification/";
		ApkUpgradeManager upgradeManager = ApkUpgradeManager.getSingleton(
				mContext, filePath, R.drawable.ic_launcher);
		upgradeManager.checkNewVersion(95191,
				"https://questions.example/androidlog/softup.ashx", handler, 0);
	}

	/**
	 * Builds the funflag for the bank request from bought subjects whose local version is below
	 * the server version, as id, "B", version, joined by semicolons. Example: ids 3 (v1) and 5
	 * (v2) give "3B1;5B2;", trimmed to "3B1;5B2". With none, no dialog is shown.
	 */
	private void isNeedUpdate() {
		List<ClassData> datas = ClassDataDao.getInstance(mContext)
				.getDatas();
		String buySubjectTotal = "";
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getIsBuy() == 1) {
				if (datas.get(i).getSubjectVersion() < datas.get(i)
						.getSubjectServerVersion()) {
					buySubjectTotal += datas.get(i).getId() + "B"
							+ datas.get(i).getSubjectVersion() + ";";
				}
			}
		}
		if (buySubjectTotal.length() != 0) {
			buySubjectTotal = buySubjectTotal.substring(0,
					buySubjectTotal.length() - 1);
			showDialog("是否立即下载题库？", true, buySubjectTotal, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Type 1 opens chapter selection, 2 the error book, 3 the collection, and 4 the subject
		// test notice.
		int type;
		switch (v.getId()) {
		case R.id.title:
			setProjectsList();
			break;
		case R.id.btn_chapter:
			type = 1;
			startActivity(type);
			break;
		case R.id.btn_error:
			type = 2;
			startActivity(type);
			break;
		case R.id.btn_collect:
			type = 3;
			startActivity(type);
			break;
		case R.id.btn_test:
			type = 4;
			startActivity(type);
			break;
		default:
			break;
		}
	}

	/**
	 * Overloads the Fragment method with a type code; only type 1 is open to visitors, and the
	 * others send visitors to registration.
	 */
	private void startActivity(int type) {
		Intent intent = new Intent();
		switch (type) {
		case 1:
			intent.putExtra("enterType", 5);
			String names = PreferenceHelpers.getInstance(mContext)
					.getStringValue("subjectName");
			// Stores the default subject name when none is saved, so the chapter screen has a
			// title to read.
			if (names.equals("") || names == null) {
				PreferenceHelpers.getInstance(mContext).setStringValue(
						"subjectName", "全国基础");
			}
			intent.putExtra("chapterDatas", (Serializable) chapterDatas);
			intent.putExtra("practiseMode", 2);
			intent.putExtra("classId", PreferenceHelpers.getInstance(mContext)
					.getIntValue("subject"));
			intent.setClass(mContext, ChapterSelectActivity.class);
			startActivity(intent);
			break;
		case 2:
			if (PreferenceHelpers.getInstance(mContext).getBooleanValue(
					"visitor")) {
				goRegister();
			} else {
				intent.putExtra("chapterDatas", (Serializable) chapterDatas);
				// practiseMode 3 opens the error list and 4 (below) the collected list in the same
				// activity.
				intent.putExtra("practiseMode", 3);
				intent.putExtra("classId", PreferenceHelpers.getInstance(
						mContext).getIntValue("subject"));
				intent.setClass(mContext, CollectOrErrorAcivity.class);
				startActivity(intent);
			}
			break;
		case 3:
			if (PreferenceHelpers.getInstance(mContext).getBooleanValue(
					"visitor")) {
				goRegister();
			} else {
				intent.putExtra("chapterDatas", (Serializable) chapterDatas);
				intent.putExtra("practiseMode", 4);
				intent.putExtra("classId", PreferenceHelpers.getInstance(
						mContext).getIntValue("subject"));
				intent.setClass(mContext, CollectOrErrorAcivity.class);
				startActivity(intent);
			}
			break;
		case 4:
			if (PreferenceHelpers.getInstance(mContext).getBooleanValue(
					"visitor")) {
				goRegister();
			} else {
				intent.putExtra("enterType", 5);
				String testName = PreferenceHelpers.getInstance(mContext)
						.getStringValue("subjectName");
				if (!testName.equals("") && testName != null) {
					intent.putExtra("testName", testName);
				} else {
					PreferenceHelpers.getInstance(mContext).setStringValue(
							"subjectName", "全国基础");
					intent.putExtra("testName", "全国基础");
				}
				intent.setClass(mContext, SubjectNoticeActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * An unset id 0 is shown as class 1 with the default title; otherwise the saved subjectName is
	 * shown. If the model returns null, the previous adapter and list stay on screen.
	 */
	private void setChapterList(int classId) {
		// 获取当前的考试科目
		if (classId == 0) {
			classId = 1;
			tvSelect.setText("全国基础");
		} else {
			tvSelect.setText(PreferenceHelpers.getInstance(mContext)
					.getStringValue("subjectName"));
		}
		chapterDatas = ChapterModel.getInstance(mContext).getClassDatas(
				classId);
		// isBuy tells the adapter whether the whole subject is unlocked.
		boolean isBuy = ClassDataDao.getInstance(mContext)
				.isBuyAndDownLoadById(classId);
		if (chapterDatas != null) {
			chapterListAdapter = new StudyChapterListAdapter(mContext);
			chapterListAdapter.setList(chapterDatas, isBuy);
			chapterList.setAdapter(chapterListAdapter);
			chapterListAdapter.setOnResetClickListener(this);
			chapterListAdapter.notifyDataSetChanged();
		}
	}

	private void setProjectsList() {
		List<ClassData> dataClass = ClassDataModel.getInstance(mContext)
				.getAllDatas();
		mPopupWindow = new PopupWindowsView(mContext, true, R.layout.view_popup);
		mPopupWindow.setData(dataClass);
		mPopupWindow.setOnSelectClick(this);
		mPopupWindow.showWindow(rlTitle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int classIds = PreferenceHelpers.getInstance(mContext).getIntValue(
				"subject");
		if (classIds == 0) {
			classIds = 1;
		}
		// The first chapter of class 1 is free; every other chapter needs a subject that is bought
		// and downloaded. Example: class 1 at position 2 without a purchase goes to the shop, or
		// to registration for a visitor.
		if ((classIds == 1 && position == 0)
				|| ClassDataDao.getInstance(mContext)
						.isBuyAndDownLoadById(classIds)) {
			Intent intent = new Intent();
			// The server id, not the local one, identifies the chapter to TestActivity.
			intent.putExtra("chapterId", this.chapterDatas.get(position)
					.getSERVER_ID());
			intent.putExtra("testMode", 1);
			intent.putExtra("enterType", 1);
			intent.putExtra("chapterName", this.chapterDatas.get(position)
					.getChapterName());
			intent.setClass(mContext, TestActivity.class);
			startActivity(intent);
		} else if (PreferenceHelpers.getInstance(mContext).getBooleanValue(
				"visitor")) {
			goRegister();
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, ShopActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onSelectClick(String name, int classIds, EditText view) {
		if (PreferenceHelpers.getInstance(mContext).getBooleanValue("visitor")) {
			goRegister();
		} else {
			/** 设置科目 */
			tvSelect.setText(name);
			PreferenceHelpers.getInstance(mContext).setStringValue(
					"subjectName", name);
			PreferenceHelpers.getInstance(mContext).setIntValue("subject",
					classIds);
			setChapterList(classIds);
		}
	}

	/**
	 * 跳转到注册页面
	 */
	private void goRegister() {
		Intent intent = new Intent();
		intent.setClass(mContext, RegisterActivity.class);
		startActivity(intent);
	}

	/**
	 * 延迟清除，供清除按钮调用
	 * */
	private void delay(final int chapterId) {
		loadingDialog = ProgressDialog
				.show(mContext, "", "正在清除中,请稍等...", false, false);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChapterModel.getInstance(mContext).updateDoneGount(chapterId, 0);
				SubjectDataDao.getInstance(mContext).resetData(chapterId);
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	public void onResetClick(int position, int chapterId) {
		int classId = PreferenceHelpers.getInstance(mContext).getIntValue(
				"subject");
		if (classId == 0) {
			classId = 1;
		}
		if ((classId == 1 && position == 0)
				|| ClassDataDao.getInstance(mContext)
						.isBuyAndDownLoadById(classId)) {
			showDialog("清除本章答题记录？", false, "", chapterId);
		}

	}

	/**
	 * One confirm dialog serves two uses: isUpdate true downloads the banks named in
	 * buySubjectTotal, and false clears the chapterId history.
	 */
	private void showDialog(String tip, final boolean isUpdate,
			final String buySubjectTotal, final int chapterId) {
		dialog = new CustomerDialog(mContext, R.layout.dialog_tips);
		dialog.show();
		Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
		Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
		TextView tvTips = (TextView) dialog.findViewById(R.id.tv_tip);
		tvTips.setText(tip);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isUpdate) {
					downLoadQues(buySubjectTotal);
				} else {
					delay(chapterId);
				}
				dialog.dismiss();
			}

		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Joins the ids of bought subjects with commas, for example ids 2 and 4 give "2,4"; a null or
	 * empty list gives an empty string.
	 */
	private String buyClass() {
		List<ClassData> classDatas = ClassDataDao.getInstance(mContext)
				.getDatas();
		String string = "";
		if (classDatas != null) {
			for (int i = 0; i < classDatas.size(); i++) {
				if (classDatas.get(i).getIsBuy() == 1) {
					string += classDatas.get(i).getId() + ",";
				}

			}
		}
		if (string.length() != 0) {
			string = string.substring(0, string.length() - 1);
		}
		return string;
	}

	/**
	 * Sends the user's usid and token with the subject list as funflag; the reply reaches
	 * onLoadSuccess, onLoadFailure or onLoadError.
	 */
	private void downLoadQues(String className) {
		DownLoadQuesData data = new DownLoadQuesData();
		data.setUsid(PreferenceHelpers.getInstance(mContext).getStringValue(
				"usid"));
		data.setUstoken(PreferenceHelpers.getInstance(mContext).getStringValue(
				"ustoken"));
		data.setFunflag(className);
		loadQuesNetManager.Send(new SubmitEntity(mContext, data, netMethod),
				mContext, "请稍后", "正在连接服务器…");
	}

	@Override
	public void onLoadSuccess(JSONObject json) {
		// The highest chapter id and the subject count are saved before the new bank is parsed.
		String chapterIdsString = String.valueOf(ChapterDataDao.getInstance(
				mContext).getMaxItemId());
		int chapterMaxId = Integer.valueOf(chapterIdsString);
		int subjectMaxId = SubjectDataDao.getInstance(mContext).getListCount();
		PreferenceHelpers.getInstance(mContext).setIntValue(
				"chapter_last_serverId", chapterMaxId);
		PreferenceHelpers.getInstance(mContext).setIntValue(
				"subject_last_serverId", subjectMaxId);
		try {
			// The server returns a URL-encoded relative path in upxml, which is decoded and joined
			// to the download host.
			String url = "http://questions.example/"
					+ URLDecoder.decode(json.getString("upxml"), "utf-8");
			String fileNames = json.getString("filename");
			// A name that resolves outside the bank folder stops the download before any
			// preference is written.
			if (!isInsideQuesFolder(fileNames)) {
				Log.e(TAG, "invalid file name: " + fileNames);
				return;
			}
			fileName = fileNames;
			PreferenceHelpers.getInstance(mContext).setStringValue("file_name",
					fileName);
			// Resetting button_go_on to 0 makes a later resumed parse mark every bought subject
			// downloaded.
			PreferenceHelpers.getInstance(mContext).setIntValue("button_go_on", 0);
			classVersion = json.getString("upcode");
			PreferenceHelpers.getInstance(mContext).setStringValue(
					"classVersion", classVersion);
			// The stored fmd5 is what needContiOrUpdateQues compares against the file on the next
			// resume.
			PreferenceHelpers.getInstance(mContext).setStringValue("fmd5",
					json.getString("fmd5"));
			DownLoadQues file = new DownLoadQues();
			file.downLoadQues(url, fileName, mContext, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Canonical paths resolve ".." and links before the prefix test. The appended separator stops
	 * a sibling such as UserQuesBasesX from matching, and a name resolving to the folder itself
	 * fails. Example: "../a.zip" resolves above the base and returns false.
	 */
	private boolean isInsideQuesFolder(String name) throws IOException {
		File base = new File(Constants.FILE_PATH + "/UserQuesBases/")
				.getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		return target.getPath().startsWith(base.getPath() + File.separator);
	}

	@Override
	public void onLoadFailure(String msg, JSONObject json) {
		toast.toastShow(msg, null);
		try {
			// Flag -1 sends the user to login and closes all open activities.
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
	 * Must run after quesDialog is created: the dialog gets full width with 20 dp side padding and
	 * content height.
	 */
	private void dialogSet() {
		Window win = quesDialog.getWindow();
		int padding = DpToPxUtils.dip2px(mContext, 20f);
		win.getDecorView().setPadding(padding, 0, padding, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	}

	/**
	 * The parse notice cannot be dismissed by the user; after 2000 ms the given message (5 or 8)
	 * closes it and starts the bank dialog.
	 */
	private void showParseFilesDialog(int what) {
		parseDialog = new CustomerDialog(mContext, R.layout.dialog_file_parse);
		parseDialog.show();
		TextView textView = (TextView) parseDialog.findViewById(R.id.tv_tip);
		textView.setText("正在解析文件中,请不要退出…");
		parseDialog.setCancelable(false);
		parseDialog.setCanceledOnTouchOutside(false);
		Message msg = new Message();
		msg.what = what;
		handler.sendMessageDelayed(msg, 2000);
	}
}
