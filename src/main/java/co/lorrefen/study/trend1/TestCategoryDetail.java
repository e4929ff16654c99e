package co.lorrefen.study.trend1;

import java.io.Serializable;

/**
 * One section of a test or quiz: its name, its number of questions, and after submitting the
 * user's correct and wrong answers in it.
 */
public class TestCategoryDetail implements Serializable {
    private String category;
    private int questionsNo;
    private int correct;
    private int wrong;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getQuestionsNo() {
        return questionsNo;
    }

    public void setQuestionsNo(int questionsNo) {
        this.questionsNo = questionsNo;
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
}
