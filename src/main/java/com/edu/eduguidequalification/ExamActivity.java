/*
 * Shows a list of SubjectData questions in a ViewPager, one page per question, and moves through
 * them with the left and right buttons, page swipes and a slide-up question card. enterType and
 * testMode come from the launching Intent and decide the title, which buttons show, whether a
 * countdown runs and whether the questions are reloaded from the database by chapter.
 * mCurrentViewID is the shared cursor: every way of moving updates it, then refreshes the collect
 * checkbox and the "n/total" card label from the question at that index. Leaving the screen,
 * whether by the confirm dialog, a timeout, the back button or the back key, packs datas and the
 * score or right count into an Intent for one of two result activities and finishes this one.
 */
package com.edu.eduguidequalification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.eduguidequalification.adapter.ViewPageAdapter;
import com.edu.eduguidequalification.conmmon.ActivityHelpers;
import com.edu.eduguidequalification.conmmon.CountryTestTimer;
import com.edu.eduguidequalification.conmmon.CustomerDialog;
import com.edu.eduguidequalification.conmmon.CustomerToast;
import com.edu.eduguidequalification.conmmon.IOnClickListener;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.data.ErrorAndCollectDataDao;
import com.edu.eduguidequalification.data.SubjectData;
import com.edu.eduguidequalification.data.SubjectDataDao;
import com.edu.eduguidequalification.model.ErrorAndCollectModel;
import com.edu.eduguidequalification.model.SubjectModel;
import com.edu.eduguidequalification.view.CardView;
import com.edu.library.EduBaseFragmentActivity;

import java.io.Serializable;
import java.util.List;

/** 
 * 题目测试类，章节测验，全真考试，模拟考试
 */
public class ExamActivity extends EduBaseFragmentActivity implements View.OnClickListener,
		CardView.onClickListenersForHide, IOnClickListener, CountryTestTimer.OnTimeOutListener,
		CompoundButton.OnCheckedChangeListener {
	private TextView tvTimer;
	private ViewPager vpSubject;
	private RelativeLayout llTimerLayout;
	private RelativeLayout cardLayout;
	private TextView tvChapter;
	/**
	 * 题库数据集合
	 */
	private List<SubjectData> datas;
	/**
	 * Built in setContent only when there are questions, so the pager stays empty otherwise.
	 */
	private ViewPageAdapter adapter;
	/**
	 * 题卡切换按钮
	 */
	private Button btnCard;
	/**
	 * 上一题和，下一题，提交试卷等按钮
	 */
	private Button btnLeft, btnRight, btnConfirm, btnBack;// btnLeft上一題，btnRight下一题
	/**
	 * 收藏题目按钮
	 */
	private CheckBox checkBox;
	/**
	 * 传进来的值
	 */
	private int enterType;
	/**
	 * Read back only by testNames() when enterType is 6, where it becomes the result screen's
	 * title extra.
	 */
	private String testName;
	/**
	 * Used only when enterType is 2 and testMode is 1, to query that chapter's questions in
	 * setContent.
	 */
	private int chapterId;
	/**
	 * 测试模式
	 */
	private int testMode;
	/**
	 * 模拟考试编号
	 */
	private int testNo;
	/**
	 * 答对题目数量，在章节测验中使用
	 */
	private int rightNum;
	/**
	 * Replaced by a new AnimatorSet each time the card is shown or hidden.
	 */
	private AnimatorSet animationCard;
	/**
	 * 自定义布局
	 */
	private View view;
	/**
	 * 自定义对话框和提示信息
	 */
	private CustomerDialog dialog;
	private CustomerToast toast;
	/**
	 * 自定义计时器
	 */
	private CountryTestTimer timer;
	/**
	 * 当前页面位置和考试时间
	 */
	private int mCurrentViewID = 0, totalTime = 90;
	/** 考试用时（分钟），查看详情后带回结果界面 */
	private int useTimes;
	/**
	 * 考试得分
	 */
	private float score = 0.0f; 
	/**
	 * The order matters. initView binds the views the later steps touch. initData sets enterType,
	 * testMode and datas before setContent may replace datas. setCardContent and isCheckCollect
	 * then read the final list at index 0.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam);
		ActivityHelpers.getInstance().addActivity(this);
		initView();
		initData();
		setTextContent();
		setContent();
		visiableTimeLayout();
		setCardContent();
		isCheckCollect();
	}

	@Override
	protected void initData() {
		// With no bundle every mode field stays 0. That matches none of the 2, 5 or 6 branches, so
		// the screen gets the default buttons, no timer and an unchanged title.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			chapterId = bundle.getInt("chapterId");
			testMode = bundle.getInt("testMode");
			enterType = bundle.getInt("enterType");
			testName = bundle.getString("testName");
			testNo = bundle.getInt("testNo");
			rightNum = bundle.getInt("rightNum");
			// score, rightNum and useTimes start from the values handed in, and goResult passes
			// them on to the result screens.
			score = bundle.getFloat("score");
			useTimes = bundle.getInt("useTimes");
			datas = (List<SubjectData>) bundle.getSerializable("datas");
		}
	}

	@Override
	protected void initView() {
		tvTimer = (TextView) findViewById(R.id.tv_timer);
		llTimerLayout = (RelativeLayout) findViewById(R.id.ll_timer);
		btnCard = (Button) findViewById(R.id.btn_card);
		cardLayout = (RelativeLayout) findViewById(R.id.card);
		tvChapter = (TextView) findViewById(R.id.tv_chapter);
		vpSubject = (ViewPager) findViewById(R.id.vp_content);
		btnLeft = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		checkBox = (CheckBox) findViewById(R.id.check_collect);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnCard.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		// The listener is registered before isCheckCollect sets the checked state, so it also
		// fires for those programmatic changes. Its database writes are guarded by the stored
		// flag, so a matching state does nothing.
		checkBox.setOnCheckedChangeListener(this);
		toast = new CustomerToast(mContext);
	}

	/**
	 * 根据不同的模式显示不同按钮，和倒计时时间
	 */
	private void visiableTimeLayout() {
		// Timed modes (enterType 5 or 6 with testMode 1) count down totalTime minutes, 90 * 60 *
		// 1000 = 5,400,000 ms, ticking every 1000 ms into tvTimer, and report to onTimeOut here.
		if ((enterType == 5) && testMode == 1) {
			btnConfirm.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.GONE);
			btnBack.setVisibility(View.GONE);
			llTimerLayout.setVisibility(View.VISIBLE);
			timer = new CountryTestTimer(tvTimer, 1000, totalTime * 60 * 1000, mContext);
			timer.setOnTimeOutListener(this);
			timer.start();
		} else if ((enterType == 2) && testMode == 1) {
			llTimerLayout.setVisibility(View.GONE);
			btnConfirm.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.GONE);
			btnBack.setVisibility(View.GONE);
		} else if ((enterType == 6) && testMode == 1) {
			llTimerLayout.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
			btnConfirm.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.GONE);
			timer = new CountryTestTimer(tvTimer, 1000, totalTime * 60 * 1000, mContext);
			timer.setOnTimeOutListener(this);
			timer.start();
		} else {
			llTimerLayout.setVisibility(View.GONE);
			btnBack.setVisibility(View.VISIBLE);
			btnConfirm.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 是否已经收藏，checkbox显示
	 */
	private void isCheckCollect() {
		// Any non-zero collect flag on the question at mCurrentViewID shows as checked.
		if (datas != null && datas.size() != 0) {
			if (datas.get(mCurrentViewID).getIsCollect() == 0) {
				checkBox.setChecked(false);
			} else {
				checkBox.setChecked(true);
			}
		}
	}

	/**
	 * 根据不同的模块来显示不同模式的试题，章节测试时根据章节Id从数据库获取试题
	 */
	private void setContent() {
		// For enterType 2 with testMode 1 the list passed in is thrown away, and the chapter's
		// questions are loaded again by chapterId.
		if (enterType == 2 && testMode == 1) {
			datas = SubjectDataDao.getInstance(mContext).getDatasByChapter(chapterId);
		}
		if (datas != null && datas.size() != 0) {
			adapter = new ViewPageAdapter(getSupportFragmentManager(), datas, testMode, enterType);
			vpSubject.setAdapter(adapter);
			vpSubject.setOnPageChangeListener(mPageChangeListener);
		}
	}

	/**
	 * 根据不同的模式来设置标题显示的内容
	 */
	private void setTextContent() {
		if (enterType == 2 && testMode == 1) {//章节测试
			tvChapter.setText("章节测试");
		} else if (enterType == 2 && testMode == 2 || enterType == 5 && testMode == 2) {//章节测试查看详情 ,全科考试查看详情
			tvChapter.setText(PreferenceHelpers.getInstance(mContext).getStringValue("subjectName"));
		} else if (enterType == 5 && testMode == 1) {//全科考试
			tvChapter.setText(PreferenceHelpers.getInstance(mContext).getStringValue("subjectName"));
		} else if (enterType == 6 && testMode == 1) {//模拟考试
			tvChapter.setText("模拟考试");
		} else if (enterType == 6 && testMode == 2) {//模拟考试查看详情
			tvChapter.setText("模拟考试-查看详情");
		}
	}

	private void setCardContent() {
		if (datas != null && datas.size() != 0) {
			// The label uses the question's own index field, not mCurrentViewID + 1. A question
			// whose getIndexQues is 5 in a list of 20 reads "5/20".
			btnCard.setText(datas.get(mCurrentViewID).getIndexQues() + "/" + datas.size());
		} else {
			btnCard.setText("0/0");
		}
	}
	//翻页后更新收藏状态和题卡
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(final int item) {
			// Swipes, setCurrentItem calls from the buttons and picks from the card all land here,
			// which keeps mCurrentViewID in step with the visible page.
			mCurrentViewID = item;
			isCheckCollect();
			setCardContent();
		}

		@Override
		public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(final int state) {

		}

	};

	@Override
	protected void onResume() {
		// The countdown is paused in onPause and resumed here, so time in the background is not
		// counted. Both checks skip the modes that have no timer.
		if (timer != null && !timer.isRunning()) {
			timer.resume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (timer != null && timer.isRunning()) {
			timer.pause();
		}
		super.onPause();
	}

	/**
	 * 计算考试分数
	 */
	private void caculateScore() {
		if (datas != null && datas.size() != 0) {
			if (enterType == 2 && testMode == 1) {
				// Chapter tests recount rightNum from zero, counting each question whose getAnswer
				// equals getErrorOrCollectUanswer.
				rightNum = 0;
				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).getAnswer().equals(datas.get(i).getErrorOrCollectUanswer())) {
						rightNum += 1;
					}
				}
			} else if ((enterType == 5 && testMode == 1) || enterType == 6) {
				// Timed exams and every enterType 6 screen add to score, not reset it. A correct
				// type-1 question adds 0.5 and any other type adds 1. For example, 10 correct
				// type-1 and 20 other correct questions add 5 + 20 = 25.
				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).getChapterExamIsCorrect() == 1) {
						if (datas.get(i).getType() == 1) {
							score += 0.5;
						} else {
							score += 1;
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_back: //跳转到结果界面
			// Chapter-test details go to the chapter result screen (type 1); every other case goes
			// to the exam result screen.
			if (testMode == 2 && enterType == 2) {
				goResult(1);
			} else {
				goResult(2);
			}

			break;
		case R.id.btn_confirm:
			// Submitting is offered only when questions are loaded; the dialog's yes button leads
			// to startAcitivity.
			if (datas != null && datas.size() != 0) {
				showDialog();
			}
			break;
		case R.id.btn_left:
			// At index 0 the page does not move; only a toast is shown.
			if (mCurrentViewID != 0) {
				mCurrentViewID--;
				vpSubject.setCurrentItem(mCurrentViewID, true);
				isCheckCollect();
				setCardContent();
			} else {
				toast.toastShow("已经是第一题!", null);
			}
			break;
		case R.id.btn_card:
			showQuestionCard();
			break;
		case R.id.btn_right:
			// Moving stops at the last index, datas.size() - 1. With no data the last-question
			// toast is shown too.
			if (datas != null && datas.size() != 0 && mCurrentViewID != datas.size() - 1) {
				mCurrentViewID++;
				vpSubject.setCurrentItem(mCurrentViewID, true);
				isCheckCollect();
				setCardContent();
			} else {
				toast.toastShow("已经是最后一题!", null);
			}
			break;
		default:
			break;
		}
	}

	private void startAcitivity() {
		// Scoring runs first so that the rightNum or score put in the extras reflects the answers
		// stored in datas.
		caculateScore();
		Intent intent = new Intent();
		intent.putExtra("testName", testNames());
		// Chapter tests go to ChapterTestResultActivity with rightNum. All other modes pause the
		// countdown and go to SubjectResultActivity with the score and the minutes used.
		if (enterType == 2) {
			intent.putExtra("datas", (Serializable) datas);
			intent.putExtra("rightNum", rightNum);
			intent.setClass(ExamActivity.this, ChapterTestResultActivity.class);
		} else {
			timer.pause();
			// Whole minutes of the used time (getUsedTime returns seconds): 4000 s gives 66.
			intent.putExtra("useTimes", timer.getUsedTime() / 60);
			intent.putExtra("datas", (Serializable) datas);
			intent.putExtra("enterType", enterType);
			intent.putExtra("score", score);
			intent.setClass(ExamActivity.this, SubjectResultActivity.class);
		}
		startActivity(intent);
		// finish() removes this exam from the back stack, so going back from the results does not
		// return to it.
		finish();
	}

	private void showQuestionCard() {
		if (datas != null && datas.size() != 0) {
			// A fresh card is built on each open. ionClick receives the question index picked on
			// it, and onClicksHide closes it.
			CardView viewForPractice = new CardView(mContext, datas, this, vpSubject, enterType, testMode);
			viewForPractice.onClickListenForHide(this);
			view = viewForPractice.init();
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			showCard(view);
		}
	}

	@SuppressLint("NewApi")
	private void showCard(final View view) {

		// The old card is removed first, so repeated opens do not stack views.
		cardLayout.removeAllViews();
		cardLayout.addView(view);
		cardLayout.setVisibility(View.VISIBLE);
		animationCard = new AnimatorSet();
		ViewTreeObserver observer = cardLayout.getViewTreeObserver();
		// The slide-in needs the measured height, so it waits for the next layout pass. The
		// listener is removed so the animation plays once, moving Y from the layout's height up to
		// -2.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				cardLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				animationCard.play(ObjectAnimator.ofFloat(cardLayout, View.Y, cardLayout.getHeight(), -2));
				animationCard.setDuration(200);
				animationCard.setInterpolator(new DecelerateInterpolator());
				animationCard.start();
			}
		});
	}

	private void hideCard() {
		animationCard = new AnimatorSet();
		// Slides from the layout's scroll offset down to its own height, then sets the layout GONE
		// when the animation ends or is cancelled.
		animationCard.play(ObjectAnimator.ofFloat(cardLayout, View.Y, cardLayout.getScrollY(), cardLayout.getHeight()));
		animationCard.setDuration(200);
		animationCard.setInterpolator(new DecelerateInterpolator());
		animationCard.start();
		animationCard.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(final Animator animation) {
				cardLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(final Animator animation) {
				cardLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClicksHide(final View view) {
		hideCard();
	}

	@Override
	public void ionClick(final int iCurrentQuestion) {
		// Jumping through the pager fires onPageSelected, which updates mCurrentViewID, the
		// checkbox and the card label.
		vpSubject.setCurrentItem(iCurrentQuestion);
		hideCard();
	}

	@Override
	public void onTimeOut() {
		// Running out of time submits directly, without the confirm dialog.
		startAcitivity();
	}

	/**
	 * 收藏题目数据库操作
	 */
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		if (datas != null && datas.size() != 0) {
			// Only testMode 2 screens write collect changes; in testMode 1 the checkbox is hidden
			// and this handler does nothing.
			if (testMode == 2) {
				if (isChecked) {
					if (datas.get(mCurrentViewID).getIsCollect() != 1) {
						datas.get(mCurrentViewID).setIsCollect(1);
						SubjectModel.getInstance(mContext).updateCollect(datas.get(mCurrentViewID).getId(), 1);
						// A collect row of type 2 is inserted only when getDataId returns a
						// negative value for this question and chapter, which avoids a duplicate
						// row.
						if ((ErrorAndCollectDataDao.getInstance(mContext).getDataId(datas.get(mCurrentViewID).getId(),
								2, datas.get(mCurrentViewID).getChapterId())) < 0) {
							ErrorAndCollectModel.getInstance(mContext).insertSetCollect(2,
									datas.get(mCurrentViewID).getId(), datas.get(mCurrentViewID).getChapterId());
						}
						toast.toastShow("已收藏", null);
					}
				} else {
					// Unchecking clears the flag in memory and in the database, and deletes the
					// question's row of type 2.
					if (datas.get(mCurrentViewID).getIsCollect() == 1) {
						datas.get(mCurrentViewID).setIsCollect(0);
						SubjectModel.getInstance(mContext).updateCollect(datas.get(mCurrentViewID).getId(), 0);
						ErrorAndCollectModel.getInstance(mContext).deleteDataBySubjectId(
								datas.get(mCurrentViewID).getId(), 2);
						toast.toastShow("已取消收藏", null);
					}
				}
			}
		}
	}

	private void showDialog() {
		// The dialog is built and its buttons wired once; later calls only show it again.
		if (dialog == null) {
			dialog = new CustomerDialog(mContext, R.layout.dialog_tips);
			dialog.show();
			Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
			Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
			btnYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					dialog.dismiss();
					startAcitivity();
				}
			});
			btnNo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialog.show();
		}
		dialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onBackPressed() {
		// The back key first closes an open card. Otherwise only details screens (testMode 2 with
		// enterType 2, 5 or 6) leave, and tests in progress ignore the key.
		if (cardLayout.getVisibility() == View.VISIBLE) {
			hideCard();
		} else {
			if (testMode == 2 && enterType == 2) {
				goResult(1);
			} else if ((testMode == 2 && enterType == 6) || (testMode == 2 && enterType == 5)) {
				goResult(2);
			}
		}
	}

	private String testNames() {
		String name = "";
		// enterType 5 uses the stored subject name, or "全国基础" when none is stored. enterType 6
		// uses testName, and any other type gives an empty string.
		if (enterType == 5) {
			name = PreferenceHelpers.getInstance(mContext).getStringValue("subjectName");
			if (name == null || name.equals("")) {
				name = "全国基础";
			}
		} else if (enterType == 6) {
			name = testName;
		}
		return name;
	}

	/**
	 * 传入部分值，跳转到结果界面
	 * 
	 * @param type 1跳转到章节测试结果界面，其他跳转到考试结果界面
	 */
	private void goResult(final int type) {
		Intent intent = new Intent();
		// Unlike startAcitivity this does not rescore. rightNum, score and useTimes are sent
		// exactly as received in initData.
		intent.putExtra("datas", (Serializable) datas);
		intent.putExtra("testName", testNames());
		if (type == 1) {
			intent.putExtra("rightNum", rightNum);
			intent.setClass(mContext, ChapterTestResultActivity.class);
		} else {
			intent.putExtra("score", score);
			intent.putExtra("useTimes", useTimes);
			intent.putExtra("enterType", enterType);
			intent.setClass(mContext, SubjectResultActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
