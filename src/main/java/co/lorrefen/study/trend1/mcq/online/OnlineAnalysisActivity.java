/*
 * Reads the Exam and its id from the intent and fills the summary text from the exam's stored
 * results, with no request. Only the rank comes from the server, by a post keyed on the signed-in
 * user and the exam id. The two buttons forward the same exam, and the id too for the comparison.
 */
package co.lorrefen.study.trend1.mcq.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.lorrefen.study.trend1.NoMenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exam's result and the user's rank among everyone who took it, with the way to the result
 * sheet and, for multi-correct exams, the answer comparison.
 */
public class OnlineAnalysisActivity extends NoMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.mcq_activity_analysis);
        setTitle("Analysis");

        // The intent must carry both "id" as a String and "exam"; every line below reads the exam.
        String id = getIntent().getStringExtra("id");
        Exam exam = (Exam) getIntent().getSerializableExtra("exam");
        // Every question not correct, partly correct or wrong counts as unanswered: 30 − 18 − 4 −
        // 5 gives 3.
        int notAttempted = exam.getTotalQuestion() - exam.getCorrect() - exam.getPartiallyCorrect() - exam.getWrong();
        ((TextView) findViewById(R.id.tv_summary)).setText(exam.getTitle()
                + "\nMarks: " + Util.getDisplayValue(exam.getMarksObtained()) + "/" + Util.getDisplayValue(exam.getTotalQuestion() * exam.getMFC())
                + "\nCorrect: " + exam.getCorrect() + "   Partially correct: " + exam.getPartiallyCorrect()
                + "\nWrong: " + exam.getWrong() + "   Not attempted: " + notAttempted
                + "\nAccuracy: " + Util.getDisplayValue(Util.decimal2PlaceOnly(exam.getAccuracy())) + "%"
                + "   Percentage: " + Util.getDisplayValue(Util.decimal2PlaceOnly(exam.getPercentage())) + "%");

        TextView rankTextView = findViewById(R.id.tv_rank);
        // Only onSuccess is overridden, so a failure shows ApiCallback's toast and the rank line
        // stays as laid out.
        new RunApi(this).post(new UserFunction().myMCQRank(AppManager.getInstance(getContext()).getUserId(), id), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A missing "rank" or "totalParticipants" throws JSONException, which is only
                    // logged, leaving the rank line unchanged.
                    rankTextView.setText("Rank: " + response.getString("rank") + "/" + response.getString("totalParticipants"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.btn_report).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), OnlineGenerateReportActivity.class);
            intent.putExtra("exam", exam);
            startActivity(intent);
        });
        View comparisonButton = findViewById(R.id.btn_comparison);
        // Only multi-correct exams get the answer comparison.
        comparisonButton.setVisibility(exam.getQuestionType().equalsIgnoreCase("Multiple") ? View.VISIBLE : View.GONE);
        comparisonButton.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), OnlineMultiCorrectComparisonActivity.class);
            // The comparison screen gets the id as well; the report screen gets only the exam.
            intent.putExtra("id", id);
            intent.putExtra("exam", exam);
            startActivity(intent);
        });
    }
}
