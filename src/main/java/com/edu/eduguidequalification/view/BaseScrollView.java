/*
 * Shows one question page that grades a chosen answer and records it according to the entry type
 * and the mode. Subclasses build the options and pass the user's answer string to handleOnClick.
 * handleOnClick first sets correctness in updateState, then asks the subclass to draw the right or
 * wrong mark, then stores the answer in the field that matches the entry type, and for some cases
 * locks the options. Only entry type 1 writes to the database through SubjectModel, ChapterModel
 * and ErrorAndCollectModel; the other types change only the in-memory SubjectData.
 */
package com.edu.eduguidequalification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.edu.eduguidequalification.data.ChapterData;
import com.edu.eduguidequalification.data.ErrorAndCollectDataDao;
import com.edu.eduguidequalification.data.SubjectData;
import com.edu.eduguidequalification.model.ChapterModel;
import com.edu.eduguidequalification.model.ErrorAndCollectModel;
import com.edu.eduguidequalification.model.SubjectModel;

/**
 * Base for one question page. enterType holds the entry type and mode holds the normal/test setting
 * (TEST_MODE_NORMAL or TEST_MODE_TEST); subclasses must use the four-argument constructor or both
 * stay 0 and no grading branch matches.
 */
public abstract class BaseScrollView extends RelativeLayout {
    /**
     * Question record shared with subclasses; updateState and gradeNormalAnswer write its
     * correctness and answer fields, which subclasses read back when redrawing.
     */
    protected SubjectData mData;
    protected int enterType;
    protected int mode;
    public static final int TEST_MODE_NORMAL = 1;
    public static final int TEST_MODE_TEST = 2;


    public BaseScrollView(Context context) {
        super(context);
    }

    public BaseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Argument order matters: mEnterType goes to enterType and mode goes to mode, so callers
     * passing them swapped get the wrong grading path.
     */
    public BaseScrollView(Context context, SubjectData data, int mEnterType, int mode) {
        super(context);
        this.mData = data;
        enterType = mEnterType;
        this.mode = mode;
    }


    public abstract void reset();

    /**
     * Correctness is exact string equality with the stored answer, so a multi-select answer such
     * as "A<<<C" matches only if it has the same letter order and separator. A value of 1 means
     * right and 2 means wrong, which subclasses read to tell whether the question was already
     * answered.
     */
    private void updateState(String userAn) {
        if (userAn.equals(mData.getAnswer())) {
            // Entry type 1 records the result both in memory and in the database.
            if (enterType == 1) {
                mData.setIsCorrect(1);
                SubjectModel.getInstance(getContext()).updateIsRight(mData.getId(), 1);
            } else if (
                    (enterType == 2 && mode == 1) ||
                            (enterType == 5 && mode == 1) ||
                            (enterType == 6 && mode == 1) ||
                            (enterType == 3) ||
                            (enterType == 4)
                    ) {
                // The other listed cases set only the in-memory exam flag; types 2, 5 and 6 in
                // mode 2, and any unlisted type, leave correctness unchanged.
                mData.setChapterExamIsCorrect(1);
            }
        } else {
            if (enterType == 1) {
                mData.setIsCorrect(2);
                SubjectModel.getInstance(getContext()).updateIsRight(mData.getId(), 2);
                // 错题未记录时加入错题集
                if (ErrorAndCollectDataDao.getInstance(getContext()).getDataId(mData.getId(), 1, mData.getChapterId()) < 0) {
                    ErrorAndCollectModel.getInstance(getContext()).insertSetCollect(1, mData.getId(), mData.getChapterId());
                }
            } else if (
                    (enterType == 2 && mode == 1) ||
                            (enterType == 5 && mode == 1) ||
                            (enterType == 6 && mode == 1) ||
                            (enterType == 3) ||
                            (enterType == 4)
                    ) {
                mData.setChapterExamIsCorrect(2);
            }
        }
    }


    protected abstract void showCorrectAnswer(boolean isRight);


    protected abstract void disableOption();

    /**
     * updateState runs first so the record already holds the verdict when the subclass draws the
     * mark and stores the answer; locking the options comes last.
     */
    protected void handleOnClick(String useranswer) {
        updateState(useranswer);
        showCorrectAnswer(useranswer.equals(mData.getAnswer()));
        gradeAnswer(useranswer);
        // Types 1, 3 and 4, and any type in mode 2, lock the options after one answer; types 2, 5
        // and 6 in mode 1 stay editable so the answer can still be changed.
        if (enterType == 4
                || enterType == 3
                || enterType == 1
                || mode == 2) {
            disableOption();
        }
    }


    /**
     * Overridable hook; by default it stores the answer through gradeNormalAnswer.
     */
    protected void gradeAnswer(String useranswer) {
        gradeNormalAnswer(useranswer);
    }

    private void gradeNormalAnswer(String useranswer) {
        // 设置用户选择的答案
        if (enterType == 1) {
            mData.setPracticeUanswer(useranswer);// 更新章节练习用户对当前问题选中的答案
            SubjectModel.getInstance(getContext()).savePractiseUanswer(mData.getId(), useranswer);//保存用户答案到数据库
            ChapterData chapterData = ChapterModel.getInstance(getContext()).getDataByServerId(mData.getChapterId());
            //章节做题数加一
            ChapterModel.getInstance(getContext()).updateDoneGount(mData.getChapterId(), chapterData.getDoneGount() + 1);
        } else if (
                (enterType == 2 && mode == 1) ||
                        (enterType == 5 && mode == 1) ||
                        (enterType == 4) ||
                        (enterType == 3)
                ) {
            mData.setErrorOrCollectUanswer(useranswer);
        } else {
            // Reached by type 6 in any mode, by types 2 and 5 in mode 2, and by any other type.
            mData.setTestUanswer(useranswer);
        }

    }

}
