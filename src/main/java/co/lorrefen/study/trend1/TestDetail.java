package co.lorrefen.study.trend1;

/**
 * One question of a test or quiz: its text, options A to E, images, answer key and solution, and
 * the user's answer ("A" to "E", or "") with whether it counts as attempted.
 */
public class TestDetail {
    /**
     * The answer key, "A" to "E"; the adapters read it directly as well as through getAnswer().
     */
    public String answer;
    private String questionId;
    private String testId;
    private String question;
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    private String optionE;
    private String questionImg;
    private String optionAImg;
    private String optionBImg;
    private String optionCImg;
    private String optionDImg;
    private String optionEImg;
    private String solution;
    private String solutionImg;
    private String userAnswer;
    private boolean attempt;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public String getOptionE() {
        return optionE;
    }

    public void setOptionE(String optionE) {
        this.optionE = optionE;
    }

    public String getQuestionImg() {
        return questionImg;
    }

    public void setQuestionImg(String questionImg) {
        this.questionImg = questionImg;
    }

    public String getOptionAImg() {
        return optionAImg;
    }

    public void setOptionAImg(String optionAImg) {
        this.optionAImg = optionAImg;
    }

    public String getOptionBImg() {
        return optionBImg;
    }

    public void setOptionBImg(String optionBImg) {
        this.optionBImg = optionBImg;
    }

    public String getOptionCImg() {
        return optionCImg;
    }

    public void setOptionCImg(String optionCImg) {
        this.optionCImg = optionCImg;
    }

    public String getOptionDImg() {
        return optionDImg;
    }

    public void setOptionDImg(String optionDImg) {
        this.optionDImg = optionDImg;
    }

    public String getOptionEImg() {
        return optionEImg;
    }

    public void setOptionEImg(String optionEImg) {
        this.optionEImg = optionEImg;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getSolutionImg() {
        return solutionImg;
    }

    public void setSolutionImg(String solutionImg) {
        this.solutionImg = solutionImg;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public boolean isAttempt() {
        return attempt;
    }

    public void setAttempt(boolean attempt) {
        this.attempt = attempt;
    }
}
