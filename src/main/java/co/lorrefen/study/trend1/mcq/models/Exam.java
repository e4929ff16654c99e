/*
 * Holds an exam's setup and the user's result as read-only values, plus setters for the duration,
 * time, answers, status and scores. Being Serializable lets the whole object pass between screens
 * as an intent extra. The answer sheets size their arrays from totalQuestion, and the result
 * screens derive full marks and unanswered counts from these fields.
 */
package co.lorrefen.study.trend1.mcq.models;

import java.io.Serializable;

/**
 * An online MCQ exam with the user's answers and result. Answers are comma lists with one entry
 * per question, made of lowercase option letters ("ac" for several); markedForReview holds "y"
 * or "n" per question. MFC is the mark for a correct answer, MFW the mark taken for a wrong one.
 */
public class Exam implements Serializable {
    /**
     * Has no setter in this class. It travels to the analysis screen as a String.
     */
    private int id;
    private String title;
    private String desc;
    /**
     * OnlineAnalysisActivity shows the comparison button only when this equals "Multiple",
     * ignoring case.
     */
    private String questionType;
    /**
     * OnlineMultiSelectExamActivity uses the four-option sheet below 5 and the five-option sheet
     * otherwise.
     */
    private int options;
    /**
     * Sets the length of the answer sheet's arrays and the comparison row count, and is multiplied
     * by MFC for full marks.
     */
    private int totalQuestion;
    private int duration;
    private String timer;
    private String time;
    /**
     * Used with totalQuestion for the "/max" figure: 25 questions at 2 give 50.
     */
    private float MFC;
    private float MFW;
    private String correctAnswers;
    private String usersAnswers;
    private String markedForReview;
    private String examStatus;
    /**
     * With partiallyCorrect and wrong, subtracted from totalQuestion to count unanswered
     * questions.
     */
    private int correct;
    private int wrong;
    private int partiallyCorrect;
    private float marksObtained;
    /**
     * Kept unrounded; the screens cut it and percentage to two decimals only when showing them.
     */
    private float accuracy;
    private float percentage;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getQuestionType() {
        return questionType;
    }

    public int getOptions() {
        return options;
    }

    public int getTotalQuestion() {
        return totalQuestion;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTimer() {
        return timer;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public float getMFC() {
        return MFC;
    }

    public float getMFW() {
        return MFW;
    }

    public String getCorrectAnswers() {
        return correctAnswers;
    }

    public String getUsersAnswers() {
        return usersAnswers;
    }

    public void setUsersAnswers(String usersAnswers) {
        this.usersAnswers = usersAnswers;
    }

    public String getMarkedForReview() {
        return markedForReview;
    }

    public void setMarkedForReview(String markedForReview) {
        this.markedForReview = markedForReview;
    }

    public String getExamStatus() {
        return examStatus;
    }

    public void setExamStatus(String examStatus) {
        this.examStatus = examStatus;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getWrong() {
        return wrong;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
    }

    public int getPartiallyCorrect() {
        return partiallyCorrect;
    }

    public void setPartiallyCorrect(int partiallyCorrect) {
        this.partiallyCorrect = partiallyCorrect;
    }

    public float getMarksObtained() {
        return marksObtained;
    }

    public void setMarksObtained(float marksObtained) {
        this.marksObtained = marksObtained;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }
}
