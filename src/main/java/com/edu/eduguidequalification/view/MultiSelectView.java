/*
 * Multiple-choice question page. It inflates its layout, shows the decrypted question, the correct
 * answer and the analysis, and adds one checkbox per decrypted option, tagged with a letter from A
 * to H. It then restores the saved answer from the field that matches the entry type. The checked
 * letters are joined with "<<<" (for example "A<<<C") and passed to handleOnClick, either from the
 * submit button or, for type 2 in mode 1 and for types 5 and 6, on every checkbox change.
 * visibleDetail reveals the answer panel, hides submit and locks the options once the question
 * counts as answered.
 */
package com.edu.eduguidequalification.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.eduguidequalification.R;
import com.edu.eduguidequalification.conmmon.BaseDataEncryption;
import com.edu.eduguidequalification.data.SubjectData;
import com.edu.eduguidequalification.model.SubjectModel;
import com.edu.library.util.ToastUtil;

public class MultiSelectView extends BaseScrollView implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private TextView tvQues;
    private TextView tvUsrAnswer;
    private TextView tvRightAnswer;
    private TextView tvAnalysis;
    private ImageView imageView;
    private RelativeLayout rlDetaiLayout;
    private LinearLayout llOptionContent;
    private Button btnSubmit;
    /**
     * Local copies of the entry type and mode; every branch in this class reads these rather than
     * the base fields.
     */
    private int mEnterType;
    private int testMode;
    private static final String[] OPTIONS = {"A", "B", "C", "D", "E", "F", "G", "H"};
    private TextView tvText;
    /**
     * Holds the same object the constructor also passes to the base class.
     */
    private SubjectData mData;

    public MultiSelectView(Context context, SubjectData data, int TestMode, int mEnterTypes) {
        // The base class receives mEnterTypes as enterType and TestMode as mode.
        super(context, data, mEnterTypes, TestMode);
        mData = data;
        testMode = TestMode;
        mEnterType = mEnterTypes;
        LayoutInflater.from(context).inflate(R.layout.multi_select_view, this);
        // Runs after inflating, because the findViewById calls in init need the inflated children.
        init(data);
    }

    private void init(SubjectData data) {
        tvQues = (TextView) findViewById(R.id.tv_ques);
        tvUsrAnswer = (TextView) findViewById(R.id.user_answer);
        tvRightAnswer = (TextView) findViewById(R.id.right_answer);
        tvAnalysis = (TextView) findViewById(R.id.answer_detail);
        imageView = (ImageView) findViewById(R.id.image_bingo);
        rlDetaiLayout = (RelativeLayout) findViewById(R.id.rl_detail);
        llOptionContent = (LinearLayout) findViewById(R.id.ll_option_content);
        btnSubmit = (Button) findViewById(R.id.btn_yes);
        tvText = (TextView) findViewById(R.id.text);
        btnSubmit.setOnClickListener(this);
        // A decryption or parsing error is only printed, so the page still shows whatever was set,
        // and refreshAnswerState runs over the checkboxes that were added.
        try {
            setContent(data);
            parseOption(data.getOption());
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshAnswerState(data);
    }

    private void setContent(SubjectData data) throws Exception {
        data.getOption().split("<<<");
        // The stored answer separates letters with "<<<"; here they are joined with no separator
        // for display, so "A<<<C" shows as "AC".
        String[] rightAns = data.getAnswer().split("<<<");
        String rightStr = "";
        for (int i = 0; i < rightAns.length; i++) {
            rightStr = rightStr + rightAns[i];
        }
        tvQues.setText(data.getIndexQues() + "." + BaseDataEncryption.DecryptDoNet(data.getQuestion()));
        tvRightAnswer.setText("正确答案：" + rightStr);

        // An empty analysis hides both the analysis text and its label; INVISIBLE keeps the space
        // they take up.
        if (!data.getAnalysis().equals("")){
            tvAnalysis.setText(BaseDataEncryption.DecryptDoNet(data.getAnalysis()));
        } else {
            tvAnalysis.setVisibility(View.INVISIBLE);
            tvText.setVisibility(View.INVISIBLE);
            tvAnalysis.setText(data.getAnalysis());
        }

        // Type 1 shows the practice answer and isCorrect; types 2 to 5 show the error/collect
        // answer and the exam flag; type 6 shows the test answer and the exam flag.
        if (mEnterType == 1) {
            tvUsrAnswer.setText("您的答案：" + data.getPracticeUanswer());
            showCorrectAnswer(data.getIsCorrect() == 1);
        } else if (mEnterType == 4
                || mEnterType == 2
                || mEnterType == 3
                || mEnterType == 5
                ) {
            tvUsrAnswer.setText("您的答案：" + data.getErrorOrCollectUanswer());
            if (mEnterType == 2
                    || mEnterType == 5
                    || mEnterType == 4
                    || mEnterType == 3) {
                showCorrectAnswer(data.getChapterExamIsCorrect() == 1);
            } else {
                showCorrectAnswer(data.getIsCorrect() == 1);
            }
        } else if (mEnterType == 6
                ) {
            tvUsrAnswer.setText("您的答案：" + data.getTestUanswer());
            showCorrectAnswer(data.getChapterExamIsCorrect() == 1);
        }
        if (mEnterType == 2 || mEnterType == 6
                || mEnterType == 5 ||
                mEnterType == 5
                ||
                mEnterType == 6
                ) {

            // Types 2, 5 and 6 have no submit button.
            btnSubmit.setVisibility(GONE);
        }
    }

    private void parseOption(String option) throws Exception {
        String[] options = BaseDataEncryption.DecryptDoNet(option).split("<<<");
        int size = options.length; // A B C D
        // More than eight options cannot all get a letter, so a toast with the question id and
        // option string is shown and no checkboxes are added.
        if (size > OPTIONS.length) {
            ToastUtil.showToast(getContext(), "MultiSelect-id:" + mData.getId() + "," + option, Toast.LENGTH_LONG);
        } else {
            for (int i = 0; i < size; i++) {
                CheckBox cbOption = (CheckBox) inflate(getContext(), R.layout.option_checkbox, null);
                // Option i gets letter OPTIONS[i]; the tag is what getUserAnswer collects and
                // refreshAnswerState compares.
                cbOption.setText(OPTIONS[i] + "." + options[i]); // 设置选项文字
                cbOption.setTextColor(Color.BLACK); // 设置字体颜色为黑色
                cbOption.setTag(OPTIONS[i]); // 添加tag
                cbOption.setOnCheckedChangeListener(this);
                llOptionContent.addView(cbOption);
            }
        }
    }

    /**
     * Picks the saved answer for the entry type and mode. For types 1, 3 and 4, a flag of 1 or 2
     * means the question was already answered, so the detail is shown. For types 2, 5 and 6 in
     * mode 2, the detail is shown whatever the flag.
     */
    private void refreshAnswerState(SubjectData data) {
        String userAnswer = "";
        if (mEnterType == 1) { // 章节练习
            userAnswer = data.getPracticeUanswer();// 取得返回时,章节练习模式已经填写的答案.

            if (data.getIsCorrect() == 1 || data.getIsCorrect() == 2) {
                // 说明做过该题
                visibleDetail(userAnswer);
            }
        } else if (mEnterType == 4 || mEnterType == 3) {

            userAnswer = data.getErrorOrCollectUanswer();
            if (data.getChapterExamIsCorrect() == 1 || data.getChapterExamIsCorrect() == 2) {
                // 说明做过该题
                visibleDetail(userAnswer);
            }
        } else if (mEnterType == 2 && testMode == 1) {
            userAnswer = data.getErrorOrCollectUanswer();
        } else if (mEnterType == 2 && testMode == 2) {
            userAnswer = data.getErrorOrCollectUanswer();
            visibleDetail(userAnswer);

        } else if (mEnterType == 6 && testMode == 2) {
            userAnswer = data.getTestUanswer();
            visibleDetail(userAnswer);
            disableOption();
        } else if (mEnterType == 6 && testMode == 1) {
            userAnswer = data.getTestUanswer();
        } else if (mEnterType == 5 && testMode == 1) {
            userAnswer = data.getErrorOrCollectUanswer();
        } else if (mEnterType == 5 && testMode == 2) {
            userAnswer = data.getErrorOrCollectUanswer();
            visibleDetail(userAnswer);

            disableOption();
        }
        int count = llOptionContent.getChildCount();
        for (int i = 0; i < count; i++) {
            CheckBox view = (CheckBox) llOptionContent.getChildAt(i);
            String tag = (String) view.getTag();
            // contains finds the letter inside the joined string, so "A<<<C" re-checks A and C.
            if (userAnswer.contains(tag)) {
                // restoring a saved choice is not a new answer, so the listener is not told
                view.setOnCheckedChangeListener(null);
                view.setChecked(true);
                view.setOnCheckedChangeListener(this);
            }
        }
        if (userAnswer.equals("")) {
        }
    }


    @Override
    protected void showCorrectAnswer(boolean isRight) {
        if (isRight)
            imageView.setBackgroundResource(R.drawable.right);
        else
            imageView.setBackgroundResource(R.drawable.error);
    }

    @Override
    protected void disableOption() {
        // Disables every checkbox; hiding the submit button is left to visibleDetail.
        int count = llOptionContent.getChildCount();
        for (int i = 0; i < count; i++) {
            llOptionContent.getChildAt(i).setEnabled(false);
        }
    }

    @Override
    public void reset() {

    }

    /**
     * Collects the checked tags in option order, each followed by "<<<", then drops the final
     * separator. For example, A and C checked gives "A<<<C<<<", then "A<<<C"; nothing checked
     * gives "". The loop also resets every option's text to black.
     */
    private String getUserAnswer() {
        StringBuilder builder = new StringBuilder();
        int count = llOptionContent.getChildCount();
        for (int i = 0; i < count; i++) {
            CheckBox view = (CheckBox) llOptionContent.getChildAt(i);
            if (view.isChecked()) {
                String tag = (String) view.getTag();
                builder.append(tag + "<<<");
            }
            view.setTextColor(Color.BLACK); // 设置字体颜色为黑色
        }
        String answers = builder.toString();
        // 判断最后一个字符串是否为<<<,如果是,截取
        if (!answers.equals("")) {
            // A non-empty result always ends in "<<<", because every append adds one.
            if (answers.substring(answers.length() - 3, answers.length()).equals("<<<")) {
                return answers.substring(0, answers.length() - 3);
            }
        } else if (answers.equals("")) {
            return "";
        }
        return builder.toString();
    }

    /**
     * The detail shows only in mode 2 or for types 1, 3, 4 and 5; for types 2 and 6 in mode 1 it
     * stays hidden, so the answer can still be changed.
     */
    private void visibleDetail(String userAn) {
        if (testMode == 2 || mEnterType == 1
                || mEnterType == 4
                || mEnterType == 3
                || mEnterType == 5) {
            rlDetaiLayout.setVisibility(VISIBLE);
            btnSubmit.setVisibility(GONE);
            tvUsrAnswer.setText("你的答案：" + myAnswer(userAn));
            disableOption();
        }
    }

    /**
     * Removes the separators for display: "A<<<C" becomes "AC", and "" stays "".
     */
    private String myAnswer(String userAn) {
        String answerString = "";
        if (!userAn.equals("")) {
            String[] strings = userAn.split("<<<");
            for (int i = 0; i < strings.length; i++) {
                answerString = answerString + strings[i];
            }
            return answerString;
        }
        return answerString;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                // Grades the current selection, then reveals the detail. For the types that
                // visibleDetail covers, this also locks the options.
                String answer = getUserAnswer();
                if (answer.equals("")) {
                    answer = "";
                }
                handleOnClick(answer);
                visibleDetail(answer);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String answer = getUserAnswer();
        if (mEnterType == 2 && testMode == 1 ) {
            if (answer.equals("")) {
                answer = "";
                SubjectModel.getInstance(getContext()).savePractiseUanswer(mData.getId(), answer);
            } else {
                mData.setPracticeUanswer(answer);
                handleOnClick(answer);
            }
        } else if (mEnterType == 5 ) {
            // Setting the field here and then in gradeNormalAnswer means the latest combination is
            // kept either way.
            mData.setErrorOrCollectUanswer(answer);
            handleOnClick(answer);
        } else if (mEnterType == 6) {
            mData.setTestUanswer(answer);
            handleOnClick(answer);
        }
    }
}
