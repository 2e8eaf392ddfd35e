/*
 * Runs a question-practice screen. It reads a chapter id, mode and entry type from the launching
 * intent and loads that chapter's questions into a ViewPager: all of them, only favourites, or
 * only wrong answers. It keeps a favourite checkbox and an "index/total" card button in step with
 * the current page. mCurrentViewID is the shared cursor: the arrow buttons, page swipes, the
 * slide-up answer card and deletions all move it, then refresh the checkbox and counter. In
 * favourite and wrong-answer modes the current question can be deleted, and leaving returns
 * updated per-chapter counts to the caller.
 */
package com.edu.eduguidequalification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.edu.eduguidequalification.conmmon.CustomerToast;
import com.edu.eduguidequalification.conmmon.IOnClickListener;
import com.edu.eduguidequalification.data.ErrorAndCollectDataDao;
import com.edu.eduguidequalification.data.ErrorAndCollectNumData;
import com.edu.eduguidequalification.data.SubjectData;
import com.edu.eduguidequalification.data.SubjectDataDao;
import com.edu.eduguidequalification.model.ErrorAndCollectModel;
import com.edu.eduguidequalification.model.SubjectModel;
import com.edu.eduguidequalification.view.CardView;
import com.edu.library.EduBaseFragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TestActivity extends EduBaseFragmentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, IOnClickListener,
		CardView.onClickListenersForHide {
	private ViewPageAdapter adapter;
	private ViewPager vpSubject;

	private RelativeLayout cardLayout;

	private TextView tvChapter;

	private Button btnLeft, btnRight, btnBack, btnCard, btnDelete;

	private CheckBox checkBox;

	/**
	 * Index of the shown question in datas; 0 before any paging, and -1 once deletions have
	 * emptied the list.
	 */
	private int mCurrentViewID = 0;
	private int chapterId;// 章节Id
	/**
	 * 4 shows favourites, 3 shows wrong answers, and any other value shows the whole chapter;
	 * onBackPressed also treats 1 specially.
	 */
	private int enterType;// 进入的方式
	private int testMode;
	private boolean checkFlag;

	private String chapterName;// 章节名
	private CustomerToast toast;
	private List<SubjectData> datas;

	private AnimatorSet animationCard;

	/**
	 * Per-chapter counts passed in by the caller; back() copies them back with the current
	 * chapter's total replaced.
	 */
	private List<ErrorAndCollectNumData> collectNumDatas;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practise);
		// initView must run first so the widgets exist; initData then fills enterType and
		// chapterId, which setTextContent and setContent branch on.
		initView();
		initData();
		setTextContent();
		setContent();
		setCardContent();
		isCheckCollect();
	}

	@Override
	protected void initData() {

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			chapterId = bundle.getInt("chapterId");
			testMode = bundle.getInt("testMode");
			enterType = bundle.getInt("enterType");
			chapterName = bundle.getString("chapterName");
			collectNumDatas = (List<ErrorAndCollectNumData>) bundle
					.getSerializable("numDatas");
		}
	}

	@Override
	protected void initView() {
		btnCard = (Button) findViewById(R.id.btn_card);
		cardLayout = (RelativeLayout) findViewById(R.id.card);

		checkBox = (CheckBox) findViewById(R.id.check_collect);
		tvChapter = (TextView) findViewById(R.id.tv_chapter);

		vpSubject = (ViewPager) findViewById(R.id.vp_content);

		btnLeft = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnDelete = (Button) findViewById(R.id.btn_delete);

		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnCard.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(this);

		toast = new CustomerToast(mContext);
	}

	/**
	 * 设置用户做题区
	 */
	private void setContent() {
		// Type 4 asks for kind 2 (favourites) and type 3 for kind 1 (wrong answers), the same
		// kinds deleteCurrentQues removes records of.
		if (enterType == 4) {
			datas = SubjectDataDao.getInstance(mContext).getDatasByChapterCollect(
					chapterId, 2);
		} else if (enterType == 3) {
			datas = SubjectDataDao.getInstance(mContext).getDatasByChapterCollect(
					chapterId, 1);
		} else {
			datas = SubjectDataDao.getInstance(mContext)
					.getDatasByChapter(chapterId);
		}
		// With no questions, no adapter or page listener is set, so adapter stays null and the
		// card button reads 0/0.
		if (datas == null || datas.size() == 0) {
			return;
		}
		adapter = new ViewPageAdapter(getSupportFragmentManager(), datas,
				testMode, enterType);
		vpSubject.setAdapter(adapter);
		vpSubject.setOnPageChangeListener(mPageChangeListener);
	}

	/**
	 * 设置答题卡区
	 */
	private void setCardContent() {

		if (datas == null || datas.size() == 0) {
			btnCard.setText("0/0");
		} else {
			// Shows the question's stored number over the count; for the third of ten questions
			// this gives "3/10".
			btnCard.setText(datas.get(mCurrentViewID).getIndexQues() + "/"
					+ datas.size());
		}
	}

	/**
	 * 设置文字控件内容
	 */
	private void setTextContent() {
		if (enterType == 4) {
			tvChapter.setText("收藏练习");
			checkBox.setVisibility(View.GONE);
			btnDelete.setVisibility(View.VISIBLE);
		} else if (enterType == 3) {
			tvChapter.setText("错题练习");
			checkBox.setVisibility(View.GONE);
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			// Titles longer than eight characters switch to a smaller size; unit 0 is pixels,
			// which matches getDimension's pixel result.
			if (chapterName.length() > 8) {
				tvChapter.setTextSize(0, mContext.getResources().getDimension(
						R.dimen.title_change));
			}
			tvChapter.setText(chapterName);
			checkBox.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_delete:
			deleteCurrentQues();
			break;
		case R.id.btn_left:
			// -1 means every question has been deleted.
			if (mCurrentViewID == -1) {
				toast.toastShow("无题目!", null);
			} else if (mCurrentViewID == 0) {
				toast.toastShow("已经是第一题!", null);
			} else {
				// The cursor is moved and refreshed here; the pager's onPageSelected then repeats
				// the same refresh for the new page.
				mCurrentViewID--;
				vpSubject.setCurrentItem(mCurrentViewID, true);
				isCheckCollect();
				setCardContent();
			}
			break;
		case R.id.btn_card:
			if (datas != null && datas.size() != 0) {
				showQuestionCard();
			}
			break;
		case R.id.btn_right:

			if (mCurrentViewID == -1) {
				toast.toastShow("无题目!", null);
			} else if (datas != null && datas.size() != 0) {
				if (mCurrentViewID == datas.size() - 1) {
					toast.toastShow("已经是最后一题!", null);
				} else {
					mCurrentViewID++;
					vpSubject.setCurrentItem(mCurrentViewID, true);
					isCheckCollect();
					setCardContent();
				}
			} else {
				toast.toastShow("已经是最后一题!", null);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 点击返回按钮的处理方法
	 */
	private void back() {
		if (enterType == 4 || enterType == 3) {

			List<ErrorAndCollectNumData> resultNumDatas = new ArrayList<ErrorAndCollectNumData>();

			// Copies every entry, giving the current chapter the number of questions left; a
			// chapter that listed 5 and had 2 deleted returns 3.
			for (int i = 0; i < collectNumDatas.size(); i++) {
				ErrorAndCollectNumData num = new ErrorAndCollectNumData();
				num.setChapterId(collectNumDatas.get(i).getChapterId());
				num.setChapterName(collectNumDatas.get(i).getChapterName());
				num.setClassId(collectNumDatas.get(i).getClassId());
				if (chapterId == collectNumDatas.get(i).getChapterId())
					num.setTotalNum(datas.size());
				else
					num.setTotalNum(collectNumDatas.get(i).getTotalNum());
				resultNumDatas.add(num);
			}

			Intent intent = new Intent();
			intent.putExtra("numDatas", (Serializable) resultNumDatas);
			// Result code 1 carries the rebuilt counts under the same "numDatas" key the caller
			// passed in.
			setResult(1, intent);
		}
		finish();
	}

	/**
	 * 删除收藏或者错题
	 */
	private void deleteCurrentQues() {
		if (datas != null && datas.size() != 0) {
			// Favourites also clear the question's collect flag, while wrong answers only lose
			// their kind-1 record.
			if (enterType == 4) {
				SubjectModel.getInstance(mContext).updateCollect(
						datas.get(mCurrentViewID).getId(), 0);
				ErrorAndCollectDataDao.getInstance(mContext).deleteData(
						ErrorAndCollectModel.getInstance(mContext).getId(
								datas.get(mCurrentViewID).getId(),2));
			} else {
				ErrorAndCollectDataDao.getInstance(mContext).deleteData(
						ErrorAndCollectModel.getInstance(mContext).getId(
								datas.get(mCurrentViewID).getId(),1));
			}
			datas.remove(datas.get(mCurrentViewID));
			// Clamps the cursor after removal: deleting the last of 3 at index 2 moves it to 1,
			// and deleting the only question leaves -1.
			if ((mCurrentViewID + 1) > datas.size()) {
				mCurrentViewID = datas.size() - 1;
			}
			adapter.notifyDataSetChanged();
			// The runnable renumbers the remaining questions and rebuilds the pager for the
			// shortened list.
			handler.postAtTime(runnable, 300);
		}

	}

	/**
	 * 当前题是否是收藏题
	 */
	private void isCheckCollect() {
		if (datas == null || datas.size() == 0) {

		} else {
			// setChecked fires onCheckedChanged, which finds the flag already matching and writes
			// nothing.
			if (datas.get(mCurrentViewID).getIsCollect() == 0) {
				checkBox.setChecked(false);
			} else {
				checkBox.setChecked(true);
			}
		}
	}

	/**
	 * 删除后重新编号并刷新题目
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Renumbers so indexQues runs from 1 to size with no gaps; after a removal, 1, 2, 4
			// become 1, 2, 3.
			for (int i = 0; i < datas.size(); i++) {
				datas.get(i).setIndexQues(i + 1);
			}

			// A new adapter is set so the pager re-creates its pages from the renumbered list.
			adapter = new ViewPageAdapter(getSupportFragmentManager(), datas,
					testMode, enterType);

			vpSubject.setAdapter(adapter);
			vpSubject.setCurrentItem(mCurrentViewID);
			adapter.notifyDataSetChanged();
			// An emptied list leaves the cursor at -1, so the counter falls back to 0/0.
			if (mCurrentViewID != -1)
				btnCard.setText(datas.get(mCurrentViewID).getIndexQues() + "/"
						+ datas.size());
			else
				btnCard.setText("0/0");
		}
	};

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int item) {
			// Card taps reach the cursor only through here, so the checkbox and counter follow
			// whichever page the pager settles on.
			mCurrentViewID = item;
			isCheckCollect();
			setCardContent();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int item) {

		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (datas == null || datas.size() == 0) {
			return;
		} else if (isChecked) {
			// Guarded by the current flag, so the echo from isCheckCollect's setChecked causes no
			// database write.
			if (datas.get(mCurrentViewID).getIsCollect() != 1) {
				datas.get(mCurrentViewID).setIsCollect(1);
				// A kind-2 record is inserted only when getDataId finds none (a negative id),
				// which avoids a duplicate on re-collecting.
				if (ErrorAndCollectDataDao.getInstance(mContext).getDataId(
						datas.get(mCurrentViewID).getId(), 2,
						datas.get(mCurrentViewID).getChapterId()) < 0) {
					ErrorAndCollectModel.getInstance(mContext).insertSetCollect(
							2, datas.get(mCurrentViewID).getId(),
							datas.get(mCurrentViewID).getChapterId());
				}
				// After the dao: building it the first time clears every IS_COLLECT flag.
				SubjectModel.getInstance(mContext).updateCollect(
						datas.get(mCurrentViewID).getId(), 1);
				toast.toastShow("已收藏", null);
			}

		} else {

			// Unchecking clears both the question's flag and its kind-2 record, mirroring the two
			// writes done on collecting.
			if (datas.get(mCurrentViewID).getIsCollect() == 1) {
				datas.get(mCurrentViewID).setIsCollect(0);
				SubjectModel.getInstance(mContext).updateCollect(
						datas.get(mCurrentViewID).getId(), 0);
				ErrorAndCollectModel.getInstance(mContext)
						.deleteDataBySubjectId(datas.get(mCurrentViewID).getId(),2);
				toast.toastShow("已取消收藏", null);
			}
		}

	}

	private View view;

	/**
	 * Builds the answer card over the current list; this activity receives question taps
	 * (ionClick) and hide requests (onClicksHide).
	 */
	private void showQuestionCard() {
		CardView viewForPractice = new CardView(mContext, datas, this,
				vpSubject, enterType, testMode);
		viewForPractice.onClickListenForHide(this);
		view = viewForPractice.init();
		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		showCard(view);
	}

	@SuppressLint("NewApi")
	private void showCard(View view) {
		cardLayout.removeAllViews();
		cardLayout.addView(view);
		cardLayout.setVisibility(View.VISIBLE);
		animationCard = new AnimatorSet();

		// The card's height is unknown until layout, so the slide-up waits for a layout pass and
		// removes its listener so it runs once; Y goes from the full height to -2.
		ViewTreeObserver observer = cardLayout.getViewTreeObserver();

		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				cardLayout.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				animationCard.play(ObjectAnimator.ofFloat(cardLayout, View.Y,
						cardLayout.getHeight(), -2));
				animationCard.setDuration(200);
				animationCard.setInterpolator(new DecelerateInterpolator());
				animationCard.start();
			}
		});

	}

	private void hideCard() {
		// Slides the card down by its height, then sets it GONE when the animation ends or is
		// cancelled, so it stops taking touches.
		animationCard = new AnimatorSet();
		animationCard.play(ObjectAnimator.ofFloat(cardLayout, View.Y,
				cardLayout.getScrollY(), cardLayout.getHeight()));
		animationCard.setDuration(200);
		animationCard.setInterpolator(new DecelerateInterpolator());
		animationCard.start();

		animationCard.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				cardLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cardLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void ionClick(int iCurrentQuestion) {
		// The resulting onPageSelected updates the cursor, checkbox and counter.
		vpSubject.setCurrentItem(iCurrentQuestion);
		hideCard();
	}

	@Override
	public void onClicksHide(View view) {
		hideCard();
	};

	@Override
	public void onBackPressed() {
		// A visible card is closed and the back press is consumed; otherwise every mode except 1
		// hands back its counts before the default back handling.
		if (cardLayout.getVisibility() == View.VISIBLE) {
			hideCard();
		} else {
			if (enterType != 1) {
				back();
			}
			super.onBackPressed();
		}
	}
}
