package co.lorrefen.study.trend1.mcq.utils;

/**
 * Told by an exam's answer sheet when the user changes an answer ("" when cleared) or toggles a
 * question's mark for review.
 */
public interface AnswerChangeListener {
    void onAnswerChange(int position, String ans);

    void markForReview(int position);
}
