/*
 * Displays a finished test's result from values passed in the intent: rank out of participants,
 * marks out of total questions, accuracy, and the attempt, correct and wrong counts. initViews
 * fills the text fields and schedules three delayed circular progress animations. It also builds a
 * per-subject table from a serialized TestCategoryDetail list and requests the top-rank list from
 * the server. Leaving by the solutions button or by back always finishes with RESULT_OK and a
 * boolean isViewSolutionsFromTestResult extra that tells the caller which way the user left.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestResultActivity extends NoMenuActivity {

    TextView rankTextView, marksTextView, accuracyTextView, attemptTextView, correctTextView, wrongTextView, viewSolutionsButton;
    LinearLayout subjectWiseLinearLayout, topRankLinearLayout;
    CircularProgressBar circularProgressBar1,circularProgressBar2,circularProgressBar3;
    /**
     * String flag from the intent; only exactly "1" turns on the negative-marking formula in the
     * subject table.
     */
    private String supportNegativeMarking;
    /**
     * Amount deducted per wrong answer; 0 when the extra is absent.
     */
    private float negativeMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_test_result);
        setTitle("Test Result");
        initViews();
    }

    private void initViews() {
        rankTextView = findViewById(R.id.rankTextView);
        marksTextView = findViewById(R.id.marksTextView);
        accuracyTextView = findViewById(R.id.accuracyTextView);
        attemptTextView = findViewById(R.id.attemptTextView);
        correctTextView = findViewById(R.id.correctTextView);
        wrongTextView = findViewById(R.id.wrongTextView);
        viewSolutionsButton = findViewById(R.id.viewSolutionsButton);
        subjectWiseLinearLayout = findViewById(R.id.subjectWiseLinearLayout);
        topRankLinearLayout = findViewById(R.id.topRankLinearLayout);

        circularProgressBar1 = findViewById(R.id.circularProgressBar1);
        circularProgressBar2 = findViewById(R.id.circularProgressBar2);
        circularProgressBar3 = findViewById(R.id.circularProgressBar3);

        supportNegativeMarking = getIntent().getStringExtra("supportNegativeMarking");
        negativeMark = getIntent().getFloatExtra("negativeMark", 0);

        float marks = getIntent().getExtras().getFloat("marks");
        int totalQuestions = getIntent().getExtras().getInt("totalQuestions");
        // rank and totalParticipants arrive as strings and are parsed with Float.parseFloat only
        // inside the first delayed animation, so a non-numeric value throws there rather than
        // here.
        String totalParticipants = getIntent().getExtras().getString("totalParticipants");
        String rank = getIntent().getExtras().getString("rank");
        double accuracy = getIntent().getExtras().getDouble("accuracy");
        int attempt = getIntent().getExtras().getInt("attempt");
        int correct = getIntent().getExtras().getInt("correct");
        int wrong = getIntent().getExtras().getInt("wrong");

        rankTextView.setText(rank + "/" + totalParticipants);
        marksTextView.setText(Util.getDisplayValue(marks) + "/" + totalQuestions);
        accuracyTextView.setText(Util.getDisplayValue(accuracy) + "%");
        attemptTextView.setText("Attempt : " + attempt);
        correctTextView.setText("Correct : " + correct);
        wrongTextView.setText("Wrong : " + wrong);

        viewSolutionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // true asks the calling screen to open solutions; onBackPressed sends false with
                // the same RESULT_OK.
                returnIntent.putExtra("isViewSolutionsFromTestResult",true);
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });

        //for circularProgressBar1
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second after setup, and the other bars follow at 2.5 s and 4 s, so the
                // three animations play in turn. Both values are scaled by 100, which leaves the
                // ratio unchanged: rank "3" of "50" gives progress 300 of max 5000, which is 6% of
                // the ring.
                float progress = Float.parseFloat(rank) * 100;
                float max = Float.parseFloat(totalParticipants) * 100;
                if(progress != 0){
                    circularProgressBar1.setProgressMax(max);
                    circularProgressBar1.setProgressWithAnimation(progress, Long.parseLong("1000"));
                }else{
                    circularProgressBar1.setProgressMax(max);
                    circularProgressBar1.setProgress(max);
                    circularProgressBar1.setProgressWithAnimation(progress, Long.parseLong("1000"));
                }
            }
        }, 1000);

        //for circularProgressBar2
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Marks over total questions, both scaled by 100; 7 marks out of 10 questions
                // gives 700 of 1000.
                float progress = marks * 100;
                float max = totalQuestions * 100;
                if(progress != 0){
                    circularProgressBar2.setProgressMax(max);
                    circularProgressBar2.setProgressWithAnimation(progress, Long.parseLong("1000"));
                }else{
                    circularProgressBar2.setProgressMax(max);
                    circularProgressBar2.setProgress(max);
                    circularProgressBar2.setProgressWithAnimation(progress, Long.parseLong("1000"));
                }
            }
        }, 2500);

        //for circularProgressBar3
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                float progress = (float) (accuracy * 100);
                // Accuracy is a percentage, so the max is fixed at 100 × 100; an accuracy of 62.5
                // becomes 6250 of 10000.
                float max = 10000;
                if(progress != 0){
                    circularProgressBar3.setProgressMax(max);
                    circularProgressBar3.setProgressWithAnimation(progress, Long.parseLong("1000"));
                }else{
                    circularProgressBar3.setProgressMax(max);
                    circularProgressBar3.setProgress(max);
                    circularProgressBar3.setProgressWithAnimation(progress, Long.parseLong("1000"));
                }
            }
        }, 4000);//Runnable ,timer milisecond

        generateSubjectWiseTable();
        generateTopRankTable();
    }

    private void generateSubjectWiseTable() {

        // Unchecked cast of the serializable "categoryList" extra; a missing or empty list adds no
        // rows.
        List<TestCategoryDetail> testCategoryDetailList = (List<TestCategoryDetail>) getIntent().getExtras().getSerializable("categoryList");

        if(testCategoryDetailList != null && testCategoryDetailList.size() > 0){

            for(TestCategoryDetail testCategoryDetail : testCategoryDetailList){

                // Inflated without a parent, then added to subjectWiseLinearLayout, giving one row
                // per category.
                View view = getLayoutInflater().inflate(R.layout.test_result_subject_wise_item , null , false);

                TextView subjectNameTextView = view.findViewById(R.id.subjectNameTextView);
                TextView questionsTextView = view.findViewById(R.id.questionsTextView);
                TextView correctTextView = view.findViewById(R.id.correctTextView);
                TextView percentageTextView = view.findViewById(R.id.percentageTextView);

                subjectNameTextView.setText(testCategoryDetail.getCategory());
                questionsTextView.setText(testCategoryDetail.getQuestionsNo()+"");
                correctTextView.setText(testCategoryDetail.getCorrect()+"");

                float percentage;
                // With negative marking, each wrong answer subtracts negativeMark from the correct
                // count. For 8 correct and 4 wrong with a mark of 0.25 over 10 questions: (8 − 1)
                // × 100 / 10 = 70%. Otherwise the result is 8 × 100 / 10 = 80%, and the 100.0F
                // keeps that division in floating point.
                if(supportNegativeMarking.equals("1")){
                    float wrong = testCategoryDetail.getWrong() * negativeMark;
                    float correct = testCategoryDetail.getCorrect() - wrong;
                    percentage = (correct * 100) / testCategoryDetail.getQuestionsNo();
                }else{
                    percentage = (testCategoryDetail.getCorrect() * 100.0F) / testCategoryDetail.getQuestionsNo();
                }
                percentageTextView.setText(Util.decimal2PlaceOnly(percentage)+"%");

                subjectWiseLinearLayout.addView(view);
            }
        }
    }

    private void generateTopRankTable() {

        // Uses the post overload without a showLoading flag; rows are added only when the request
        // succeeds.
        new RunApi(this).post(new UserFunction().getTestTopRank(getIntent().getExtras().getString("testId")), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    JSONArray jsonArray = response.getJSONArray("testTopRank");

                    for(int i = 0 ; i < jsonArray.length() ; i++){

                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                        String name = jsonObject.getString("name");
                        String percentage = jsonObject.getString("percentage");

                        View view = getLayoutInflater().inflate(R.layout.test_top_rank_holder_item , null , false);

                        TextView rankTextView = view.findViewById(R.id.rankTextView);
                        TextView nameTextView = view.findViewById(R.id.nameTextView);
                        TextView percentageTextView = view.findViewById(R.id.percentageTextView);

                        // Rank is the position in the returned array, so the order the server
                        // sends decides it.
                        rankTextView.setText((i+1)+"");
                        nameTextView.setText(name);
                        // A null percentage shows "0%"; otherwise the string is parsed as a float,
                        // passed through Util.decimal2PlaceOnly and then Util.getDisplayValue, and
                        // given a % suffix.
                        percentageTextView.setText((ObjectUtil.notNull(percentage) ? Util.getDisplayValue(Util.decimal2PlaceOnly(Float.parseFloat(percentage))) : "0") + "%");

                        topRankLinearLayout.addView(view);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back also returns RESULT_OK, with the flag set to false, so the caller tells a plain
        // exit from the solutions button by the extra, not by the result code.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isViewSolutionsFromTestResult",false);
        setResult(RESULT_OK,returnIntent);
        finish();
    }
}
