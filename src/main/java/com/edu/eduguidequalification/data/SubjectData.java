/*
 * Holds one question with its type, text, options, correct answer and analysis, the answers given
 * in practice, test and error or collect review, and int correctness and collect flags, plus
 * chapter and position. It extends BaseData, which supplies the id field. Getters and setters do
 * no checks.
 */
package com.edu.eduguidequalification.data;

import com.edu.library.data.BaseData;

public class SubjectData extends BaseData{
	/**
	 * Fixed at 1L, so serialized objects stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int serverId;

	private int type;
	private String question;
	private String option;
	private String answer;
	/**
	 * Practice and test answers are separate fields, so recording one never overwrites the other.
	 */
	private String practiceUanswer;
	private String testUanswer;
	private String analysis;
	/**
	 * Stored as int flags, not booleans; ErrorAndCollectDataDao writes 0 to the IS_COLLECT column
	 * of TB_SUBJECT.
	 */
	private int isCorrect;
	private int isCollect;

	private int chapterId;
	private int indexQues;
	/**
	 * Starts as an empty string, while the other String fields start as null.
	 */
	private String errorOrCollectUanswer="";
	private int chapterExamIsCorrect;

	/**
	 * Leaves every field at its default, so callers fill it through the setters.
	 */
	public SubjectData() {	}

	/**
	 * ID goes into the inherited id field; chapterId, indexQues, errorOrCollectUanswer and
	 * chapterExamIsCorrect are not set here and keep their defaults.
	 */
	public SubjectData(int ID,int serverId,int type, String question,
			String option, String answer, String practiceUanswer,
			String testUanswer, String analysis, int isCorrect, int isCollect) {
		super();
		this.id = ID;
		this.serverId = serverId;
		this.type = type;
		this.question = question;
		this.option = option;
		this.answer = answer;
		this.practiceUanswer = practiceUanswer;
		this.testUanswer = testUanswer;
		this.analysis = analysis;
		this.isCorrect = isCorrect;
		this.isCollect = isCollect;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getPracticeUanswer() {
		return practiceUanswer;
	}

	public void setPracticeUanswer(String practiceUanswer) {
		this.practiceUanswer = practiceUanswer;
	}

	public String getTestUanswer() {
		return testUanswer;
	}

	public void setTestUanswer(String testUanswer) {
		this.testUanswer = testUanswer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public int getIsCorrect() {
		return isCorrect;
	}

	public void setIsCorrect(int isCorrect) {
		this.isCorrect = isCorrect;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}
	public int getIndexQues() {
		return indexQues;
	}

	public void setIndexQues(int indexQues) {
		this.indexQues = indexQues;
	}
	public String getErrorOrCollectUanswer() {
		return errorOrCollectUanswer;
	}

	public void setErrorOrCollectUanswer(String errorOrCollectUanswer) {
		this.errorOrCollectUanswer = errorOrCollectUanswer;
	}

	public int getChapterExamIsCorrect() {
		return chapterExamIsCorrect;
	}

	public void setChapterExamIsCorrect(int chapterExamIsCorrect) {
		this.chapterExamIsCorrect = chapterExamIsCorrect;
	}
}
