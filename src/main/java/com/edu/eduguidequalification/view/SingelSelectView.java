/*
 * Shows one single-choice question with four radio options, decrypting the question, analysis and
 * option text through BaseDataEncryption.DecryptDoNet. The constructor stores the entry type and
 * test mode, inflates the layout, and then init binds the views, fills text and options, and
 * restores any stored answer. mEnterType chooses which stored answer and correctness flag of
 * SubjectData are read, and together with testMode it decides whether the detail panel is revealed
 * and the options are locked. A click on an option passes the button's tag letter to handleOnClick
 * and then to visibleDetail.
 */
package com.edu.eduguidequalification.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.eduguidequalification.R;
import com.edu.eduguidequalification.conmmon.BaseDataEncryption;
import com.edu.eduguidequalification.data.SubjectData;
import com.edu.library.util.ToastUtil;

public class SingelSelectView extends BaseScrollView implements OnClickListener {

	private TextView tvQues, tvUsrAnswer, tvRightAnswer, tvAnalysis;
	private RadioButton rbA, rbB, rbC, rbD;
	private SubjectData mData;
	private ImageView imageView;
	private RelativeLayout rlDetaiLayout;
	private TextView tvText;
	private int testMode;
	private int mEnterType ;

	/**
	 * The fields are assigned before inflating and calling init because setContent,
	 * refreshAnswerState and visibleDetail all branch on mEnterType and testMode.
	 */
	public SingelSelectView(Context context, SubjectData data, int testModes,
			int mEnterTypes) {
		super(context, data, mEnterTypes, testModes);
		mData = data;
		testMode = testModes;
		mEnterType = mEnterTypes;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.singel_select_view, this);
		init(data);
	}

	private void init(SubjectData data) {
		tvQues = (TextView) findViewById(R.id.tv_ques);
		tvUsrAnswer = (TextView) findViewById(R.id.user_answer);
		tvRightAnswer = (TextView) findViewById(R.id.right_answer);
		tvAnalysis = (TextView) findViewById(R.id.answer_detail);
		imageView = (ImageView) findViewById(R.id.image_bingo);
		rlDetaiLayout = (RelativeLayout) findViewById(R.id.rl_detail);
		tvText =(TextView) findViewById(R.id.text);
		rbA = (RadioButton) findViewById(R.id.rb_A);
		rbB = (RadioButton) findViewById(R.id.rb_B);
		rbC = (RadioButton) findViewById(R.id.rb_C);
		rbD = (RadioButton) findViewById(R.id.rb_D);

		rbA.setOnClickListener(this);
		rbB.setOnClickListener(this);
		rbC.setOnClickListener(this);
		rbD.setOnClickListener(this);
		// If decryption or setContent throws, parseOption is skipped and the stack trace is
		// printed, but refreshAnswerState still runs, so a stored answer can still check a button.
		try {
			setContent(data);
			parseOption(data.getOption(),data.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshAnswerState(data);
	}

	private void setContent(SubjectData data) throws Exception {
		tvQues.setText(data.getIndexQues() + "."
				+ BaseDataEncryption.DecryptDoNet(data.getQuestion()));
		tvRightAnswer.setText("正确答案：" + data.getAnswer());
		// An empty analysis hides both the analysis text and its label instead of decrypting an
		// empty string.
		if (!data.getAnalysis().equals("")) {
			tvAnalysis.setText(BaseDataEncryption.DecryptDoNet(data
					.getAnalysis()));
		}else{
			tvAnalysis.setVisibility(INVISIBLE);
			tvText.setVisibility(INVISIBLE);
			tvAnalysis.setText(data
					.getAnalysis());
		}
		// Entry type 1 uses the practice answer and getIsCorrect, types 2 to 5 use the
		// error-or-collect answer, and type 6 uses the test answer; the last two are judged by
		// getChapterExamIsCorrect. Other types leave the user-answer line and the mark image
		// unset.
		if (mEnterType == 1) {
			tvUsrAnswer.setText("您的答案：" + data.getPracticeUanswer());
			showCorrectAnswer(data.getIsCorrect() == 1);
		} else if (mEnterType == 4 || mEnterType == 2
				|| mEnterType == 3 || mEnterType == 5) {
			tvUsrAnswer.setText("您的答案：" + data.getErrorOrCollectUanswer());
			if (mEnterType == 2 || mEnterType == 5 || mEnterType == 4
					|| mEnterType == 3) {
				showCorrectAnswer(data.getChapterExamIsCorrect() == 1);
			} else {
				showCorrectAnswer(data.getIsCorrect() == 1);
			}
		} else if (mEnterType == 6) {
			tvUsrAnswer.setText("您的答案：" + data.getTestUanswer());
			showCorrectAnswer(data.getChapterExamIsCorrect() == 1);
		}
	}

	private void parseOption(String option, int id) throws Exception {
		// The decrypted option text must split on "<<<" into exactly four parts, one per radio
		// button; any other count shows a toast with the id and raw option, and the buttons keep
		// the letters their layout tags them with.
		String info[] = BaseDataEncryption.DecryptDoNet(option).split("<<<");
		if (info.length != 4) {
			ToastUtil.showToast(getContext(), "SingleSelect-id:" + id+","+option ,Toast.LENGTH_LONG);
			return;
		}
		rbA.setText("A." + info[0]);
		rbA.setTag("A");
		rbB.setText("B." + info[1]);
		rbB.setTag("B");
		rbC.setText("C." + info[2]);
		rbC.setTag("C");
		rbD.setText("D." + info[3]);
		rbD.setTag("D");
	}

	/**
	 * Types 1, 3 and 4 reveal the detail and lock the options only when a non-empty answer is
	 * stored. Types 2, 5 and 6 with testMode 2 do so unconditionally. With testMode 1 they only
	 * read the answer, so its button is checked but stays clickable. Any other combination leaves
	 * userAn empty and checks nothing.
	 */
	private void refreshAnswerState(SubjectData data) {
		String userAn = "";
		if (mEnterType == 1) {
			userAn = data.getPracticeUanswer();
			if (userAn != null && !userAn.equals("")) {
				visibleDetail(userAn);
				disableOption();
			}
		} else if (mEnterType == 4 || mEnterType == 3) {
			userAn = data.getErrorOrCollectUanswer();
			if (userAn != null && !userAn.equals("")) {
				visibleDetail(userAn);
				disableOption();
			}

		} else if (mEnterType == 2 && testMode == 1) {
			userAn = data.getErrorOrCollectUanswer();
		} else if (mEnterType == 2 && testMode == 2) {
			userAn = data.getErrorOrCollectUanswer();
			visibleDetail(userAn);
			disableOption();
		} else if (mEnterType == 6 && testMode == 2) {
			userAn = data.getTestUanswer();
			visibleDetail(userAn);
			disableOption();
		} else if (mEnterType == 6 && testMode == 1) {
			userAn = data.getTestUanswer();
		} else if (mEnterType == 5 && testMode == 1) {
			userAn = data.getErrorOrCollectUanswer();
		} else if (mEnterType == 5 && testMode == 2) {
			userAn = data.getErrorOrCollectUanswer();
			visibleDetail(userAn);
			disableOption();
		}
		// Null is turned into an empty string so the letter comparisons below cannot throw; an
		// answer other than A to D checks no button. For example, type 1 with a stored "B" shows
		// the panel, checks rbB and disables all four options.
		if (userAn == null) {
			userAn = "";
		}
		if (userAn.equals("A")) {
			rbA.setChecked(true);
		} else if (userAn.equals("B")) {
			rbB.setChecked(true);
		} else if (userAn.equals("C")) {
			rbC.setChecked(true);
		} else if (userAn.equals("D")) {
			rbD.setChecked(true);
		}
	}

	@Override
	public void reset() {

	}

	@Override
	public void onClick(View v) {
		// The tag read here is the letter that parseOption set on each button, so the answer
		// passed on is "A" to "D", not the displayed text.
		switch (v.getId()) {
		case R.id.rb_A:
			String answerA = v.getTag().toString();
			handleOnClick(answerA);
			visibleDetail(answerA);
			break;
		case R.id.rb_B:
			String answerB = v.getTag().toString();
			handleOnClick(answerB);
			visibleDetail(answerB);
			break;
		case R.id.rb_C:
			String answerC = v.getTag().toString();
			handleOnClick(answerC);
			visibleDetail(answerC);
			break;
		case R.id.rb_D:
			String answerD = v.getTag().toString();
			handleOnClick(answerD);
			visibleDetail(answerD);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the panel only when testMode is 2 or the entry type is 1, 3 or 4. With type 6 and
	 * testMode 1, a click still goes through handleOnClick, but the panel stays hidden.
	 */
	private void visibleDetail(String userAn) {
		if (testMode == 2 || mEnterType == 1 || mEnterType == 4
				|| mEnterType == 3) {
			rlDetaiLayout.setVisibility(VISIBLE);
			tvUsrAnswer.setText("您的答案：" + userAn);
		}
	}

	@Override
	protected void showCorrectAnswer(boolean correctAnswer) {
		if (correctAnswer) {
			imageView.setBackgroundResource(R.drawable.right);
		} else {
			imageView.setBackgroundResource(R.drawable.error);
		}
	}

	@Override
	protected void disableOption() {
		rbA.setEnabled(false);
		rbB.setEnabled(false);
		rbC.setEnabled(false);
		rbD.setEnabled(false);
	}
}
