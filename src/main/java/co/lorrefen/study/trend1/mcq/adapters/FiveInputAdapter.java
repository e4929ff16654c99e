package co.lorrefen.study.trend1.mcq.adapters;

import android.content.Context;

import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.AnswerChangeListener;

/**
 * The answer sheet of an exam with five options, a to e.
 */
public class FiveInputAdapter extends FourInputAdapter {

    public FiveInputAdapter(Context context, Exam exam, AnswerChangeListener answerChangeListener, boolean singleChoice) {
        super(context, exam, answerChangeListener, singleChoice, 5);
    }
}
