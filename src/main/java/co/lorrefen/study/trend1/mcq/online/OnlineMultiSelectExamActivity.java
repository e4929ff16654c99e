package co.lorrefen.study.trend1.mcq.online;

import android.os.Bundle;

import co.lorrefen.study.trend1.mcq.adapters.FiveInputAdapter;
import co.lorrefen.study.trend1.mcq.adapters.FourInputAdapter;

/**
 * An exam whose questions may have several correct options: the answer sheet takes several
 * letters per question, and the exam's "Multiple" type scores it by the multi-correct rules.
 */
public class OnlineMultiSelectExamActivity extends OnlineExamActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (exam.getOptions() < 5) {
            recyclerView.setAdapter(new FourInputAdapter(this, exam, this, false));
        } else {
            recyclerView.setAdapter(new FiveInputAdapter(this, exam, this, false));
        }
    }
}
