package com.edu.eduguidequalification.dialog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.edu.eduguidequalification.R;
import com.edu.eduguidequalification.conmmon.CustomerToast;
import com.edu.eduguidequalification.conmmon.DownLoadQues;
import com.edu.eduguidequalification.conmmon.GoToSDCard;
import com.edu.eduguidequalification.conmmon.JSONKit;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.constant.Constants;
import com.edu.eduguidequalification.data.ChapterData;
import com.edu.eduguidequalification.data.ChapterDataDao;
import com.edu.eduguidequalification.data.ClassDataDao;
import com.edu.eduguidequalification.data.SubjectData;
import com.edu.eduguidequalification.data.SubjectDataDao;
import com.edu.eduguidequalification.model.ClassDataModel;
import com.edu.library.data.DBHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 题库下载
 * 
 */

public class DownLoadQuesDialog extends BaseDialog {

	/**
	 * 提示
	 */
	private TextView tvTips;
	private Context mContext;

	/**
	 * 章节数据
	 */
	private List<ChapterData> chapterDatas;

	/**
	 * 题库数据
	 */
	private List<SubjectData> subjectDatas;

	/**
	 * 下载的题库及章节JSON
	 */
	private String stringQues;
	private String stringSeclist;
	private ProgressBar bar;

	private String classVersion;

	private String title;
	public SQLiteDatabase mDb;

	private TextView tvProgress;
	/**
	 * Folder holding the downloaded file named by the "file_name" preference; it is deleted after
	 * a successful import.
	 */
	private String filePath = Constants.FILE_PATH + "/UserQuesBases/";

	private int index = 0;

	/**
	 * Number of worker steps; each step inserts at most one chapter and one subject.
	 */
	private int total = 0;

	/**
	 * 删除的题库
	 */
	private String stringDelQuesIds;

	/**
	 * 游标
	 */
	private int chapterIndex = 0;
	private int subjectIndex = 0;

	/**
	 * 判断是否已经下载过文件，进行续传
	 */
	private boolean isContinue;
	/**
	 * 总数的textView
	 */
	private TextView tvTotal;
	/**
	 * 续传的Subject开始的ID
	 */
	private int subjectGoOnId;
	private int chapterGoOnId;

	/**
	 * toast对象
	 */
	private CustomerToast toast;

	/**
	 * dialog
	 * @param context
	 * @param titles
	 * @param isContinues
	 * @param classVersions
	 * @throws JSONException
	 */
	public DownLoadQuesDialog(Context context, String titles,
			boolean isContinues, String classVersions) throws JSONException {
		super(context);
		this.mContext = context;
		this.title = titles;
		this.isContinue = isContinues;
		this.classVersion = classVersions;
		// The layout must be set before initView, and initView must run before initDialogState,
		// which uses bar and toast; setText needs total.
		super.setContentView(R.layout.dilog_download);
		initView();
		initDialogState();
		setText();
		setCanceledOnTouchOutside(false);// 不能点击其他地方取消

		setCancelable(false);// 返回键不能取消
	}

	/**
	 * dialog状态
	 * @throws JSONException
	 */
	private void initDialogState() throws JSONException {
		// Fresh download: 10 chapters and 40 subjects give total 50.
		if (isContinue == false) {
			parseJson();
			chapterDatas = JSONKit.deserializeList(stringSeclist,
					ChapterData.class);

			/**
			 * 获取下载题库
			 */

			subjectDatas = JSONKit.deserializeList(stringQues,
					SubjectData.class);

			/**
			 * 总数为章节数加题目数
			 */
			total = chapterDatas.size() + subjectDatas.size();
			bar.setMax(total);
		} else {
			parseFile();
		}
	}

	/**
	 * 更新code
	 */
	private void upCode() {
		// classVersion holds "idBversion" pairs separated by ';'. For example, "3B12;5B7" sets
		// both the local and server versions of class 3 to 12 and of class 5 to 7. A part that is
		// not a number throws NumberFormatException.
		String[] code = classVersion.split(";");
		for (int i = 0; i < code.length; i++) {
			String[] codeChildArry = code[i].split("B");
			ClassDataModel.getInstance(mContext).updateLocalVersion(
					Integer.valueOf(codeChildArry[0]),
					Integer.valueOf(codeChildArry[1]));
			ClassDataModel.getInstance(mContext).updateServerVersion(
					Integer.valueOf(codeChildArry[0]),
					Integer.valueOf(codeChildArry[1]));
		}
	}

	/**
	 * 更新本地版本号
	 */
	private void updateLocalVersion() {
	}

	/**
	 * 分析Json格式
	 * @throws JSONException
	 */
	private void parseJson() throws JSONException {
		DownLoadQues file = new DownLoadQues();
		// 获取文件内容
		String json = file.readFiles(PreferenceHelpers.getInstance(mContext)
				.getStringValue("file_name"));

		// An empty or unreadable file shows a toast and throws, which aborts the constructor.
		if (json != null && !json.equals("")) {
			JSONObject jsonObject = new JSONObject(json);
			stringSeclist = jsonObject.getString("seclist");
			stringQues = jsonObject.getString("topicinfo");
			stringDelQuesIds = jsonObject.getString("deltopic");
		} else {
			toast.toastShow("文件不存在", null);
			throw new JSONException("文件不存在");
		}

	}

	/**
	 * 
	 * 初始化
	 */
	private void initView() {
		tvTips = (TextView) this.findViewById(R.id.tv_tip);
		tvProgress = (TextView) this.findViewById(R.id.tv_progress);
		tvTotal = (TextView) this.findViewById(R.id.tv_total);
		bar = (ProgressBar) this.findViewById(R.id.progress);
		toast = new CustomerToast(mContext);
	}

	/**
	 * 设置文本
	 */
	private void setText() {
		tvTotal.setText(total + "");
		tvTips.setText(title);
	}

	/**
	 * 解析文件
	 * @throws JSONException
	 */
	private void parseFile() throws JSONException {

		// Counted before anything changes. All chapters are deleted and rewritten, so they count
		// fully in the remaining total.
		int subjectMax = SubjectDataDao.getInstance(mContext).getListCount();
		ChapterDataDao.getInstance(mContext).deleteAllChapter();

		parseJson();
		chapterDatas = JSONKit.deserializeList(stringSeclist, ChapterData.class);
		int chapterFile = chapterDatas.size();
		subjectDatas = JSONKit.deserializeList(stringQues, SubjectData.class);
		int subjectFile = subjectDatas.size();
		int chapterGoOnNum = 0;
		int subjectGoOnNum = 0;

		// 计算出已经下载的个数
		subjectGoOnId = subjectMax
				- PreferenceHelpers.getInstance(mContext).getIntValue(
						"subject_last_serverId");

		// 剩余未下载的章节数
		chapterGoOnNum = chapterFile;
		// When the offset equals the file size, no subjects remain, so subjectGoOnNum stays 0 and
		// only chapters are counted.
		if (subjectGoOnId == subjectDatas.size()) {
			subjectGoOnId = 0;
		} else {
			subjectGoOnNum = subjectFile - subjectGoOnId;
		}

		total = chapterGoOnNum + subjectGoOnNum;
		bar.setMax(total);

	}

	/**
	 * 启动线程写入章节和题库数据
	 */
	public void delay() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					DBHelper mDbHelper;
					mDbHelper = new DBHelper(mContext, "GuideTest.db", null);
					mDb = mDbHelper.getWritableDatabase();

					// Runs on a worker thread; progress reaches the views only through handlers.
					while ((index < total)) {

						checkChapter(mDb);
						checkSubject(mDb);
						index = index + 1;

						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = index;
						handlers.sendMessage(msg);
					}

				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.d("aaa", e + "");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mDb.close();
				}
			}

		}).start();
	}

	/**
	 * Binds to the looper of the thread that builds the dialog, so the dialog must be created on
	 * the UI thread.
	 */
	private Handler handlers = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				int indexs = msg.arg1;
				bar.setProgress(indexs);
				tvProgress.setText(indexs + "/");
				// After the last step, finishing waits 300 ms by way of message 200.
				if (indexs == total) {
					handlers.sendEmptyMessageDelayed(200, 300);
				}
				break;

			// Versions are updated, deleted questions are removed and the file is dropped before
			// the dialog closes.
			case 200:
				mDb.close();
				upCode();
				updateLocalVersion();
				SubjectDataDao.getInstance(mContext).delByIDques(
						stringDelQuesIds);
				GoToSDCard.delFile(filePath
						+ PreferenceHelpers.getInstance(mContext)
								.getStringValue("file_name"));

				// 查询下载完成课程的数量
				getDoneCount();
				toast.toastShow("下载成功！", null);
				dismiss();

				break;
			default:
				break;
			}
		};
	};

	/**
	 * 检测章节
	 * @param mDb
	 */
	private void checkChapter(SQLiteDatabase mDb) {
		// chapterIndex runs one ahead of index, so step n inserts chapter n.
		if (chapterIndex < chapterDatas.size()) {
			chapterIndex++;
			chapterInsert(index, mDb);
		}
	}

	/**
	 * 章节数据库操作
	 * @param index
	 * @param mDb
	 */
	private void chapterInsert(int index, SQLiteDatabase mDb) {
		ChapterDataDao.getInstance(mContext)
				.insertDataById(chapterDatas.get(index), mDb);
	}

	/**
	 * 题库数据库操作
	 * @param index
	 * @param mDb
	 */
	private void subjectInsert(int index, SQLiteDatabase mDb) {
		SubjectDataDao.getInstance(mContext).inSertQuesById(
				subjectDatas.get(index), mDb);
	}

	/**
	 * 检测题库
	 * @param mDb
	 */
	private void checkSubject(SQLiteDatabase mDb) {

		int subjectjIndex = 0;
		if (isContinue) {
			if (subjectGoOnId == 0) {
				subjectjIndex = index;
			} else {
				// Resuming with offset 30 means step 5 writes subject 35.
				subjectjIndex = subjectGoOnId + index;
			}
		} else {
			subjectjIndex = 0;
		}
		if (subjectjIndex < subjectDatas.size()) {

			if (isContinue) {
				// Subjects are written only when the total includes some, that is, when it exceeds
				// the chapter count.
				if (total > chapterDatas.size())

					subjectInsert(subjectjIndex, mDb);
			} else {
				if (subjectIndex < subjectDatas.size()) {

					subjectInsert(subjectIndex, mDb);
					subjectIndex++;
				}
			}

		}
	}

	/**
	 * 获取下载完的数据
	 */
	private void getDoneCount() {

		ClassDataDao.getInstance(mContext).updateDoneCounts();
	}
}
