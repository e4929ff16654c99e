/*
 * Displays the score figures from the starting intent's extras and reports back to the caller
 * through one result, which both exits share.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import co.lorrefen.study.trend1.util.Util;

/**
 * A submitted quiz's score. "View solutions" returns to the quiz in solution mode; Back closes
 * the quiz.
 */
public class QuizResultActivity extends NoMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_quiz_result);
        setTitle("Quiz Result");

        // Missing extras show as zero, since getFloat, getDouble and getInt default to 0.
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.marksTextView)).setText(Util.getDisplayValue(extras.getFloat("marks")) + "/" + extras.getInt("totalQuestions"));
        ((TextView) findViewById(R.id.accuracyTextView)).setText(Util.getDisplayValue(extras.getDouble("accuracy")) + "%");
        ((TextView) findViewById(R.id.attemptTextView)).setText("Attempt : " + extras.getInt("attempt"));
        ((TextView) findViewById(R.id.correctTextView)).setText("Correct : " + extras.getInt("correct"));
        ((TextView) findViewById(R.id.wrongTextView)).setText("Wrong : " + extras.getInt("wrong"));
        // The solutions button and Back both end in close; only the flag differs.
        findViewById(R.id.viewSolutionsButton).setOnClickListener(v -> close(true));
    }

    @Override
    public void onBackPressed() {
        // Back is overridden so that leaving this screen always sets the result.
        close(false);
    }

    private void close(boolean viewSolutions) {
        // RESULT_OK on both paths; only the isViewSolutionsFromTestResult extra tells viewing
        // solutions apart from closing.
        setResult(RESULT_OK, new Intent().putExtra("isViewSolutionsFromTestResult", viewSolutions));
        finish();
    }
}
