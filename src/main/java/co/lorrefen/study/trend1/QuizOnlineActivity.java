/*
 * Runs a timed online quiz. The launching intent supplies the category list, the option flags and
 * the time limit. A countdown starts, and a request is posted for the questions, which become
 * TestDetail objects shown through a QuizOnlineAdapter in a ViewPager. Questions sit category
 * after category, so the category of a page and the first page of a category are both found by
 * summing getQuestionsNo over earlier categories. Submitting computes per-category results and
 * opens QuizResultActivity with request code 2; its result either switches the adapter into
 * view-solution mode or closes the activity. The adapter stays null until the response arrives.
 */
package co.lorrefen.study.trend1;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.adapter.QuizOnlineAdapter;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AdLogger;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizOnlineActivity extends BaseActivity {

    private static final int MENU1 = 0;
    private static final int SUBJECT_MENU_ITEM = 1;
    ViewPager viewPager;
    TextView timerTextView;
    TextView textViewQuestionNumberStatus;
    TextView textViewStatus;
    CountDownTimer countDownTimer;
    QuizOnlineAdapter adapter;
    /**
     * Categories in the order their questions appear in the pager; each category's getQuestionsNo
     * is the count of consecutive pages it covers.
     */
    List<TestCategoryDetail> testCategoryDetailList;
    ImageView dropImageView;
    TextView selectedCourseTextView;
    LinearLayout subjectMenuLinearLayout;
    /**
     * Hidden by viewSolutions, so the header can no longer submit once solutions are shown.
     */
    private TextView headerSubmitTestNowButton;
    /**
     * The next four fields are read once from the intent and passed unchanged to the
     * QuizOnlineAdapter constructor.
     */
    private String supportAdvance;
    private String instantShowSolution;
    private float negativeMark;
    private String supportNegativeMarking;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_quiz);

        RelativeLayout mainContent = findViewById(R.id.mainContent);
        // Kept hidden until the question request succeeds; on an error only the not-found layout
        // becomes visible.
        mainContent.setVisibility(View.GONE);

        viewPager = findViewById(R.id.viewPager);

        LinearLayout nextButton = findViewById(R.id.nextButton);

        timerTextView = findViewById(R.id.timerTextView);
        textViewQuestionNumberStatus = findViewById(R.id.textViewQuestionNumberStatus);
        textViewStatus = findViewById(R.id.textViewStatus);
        dropImageView = findViewById(R.id.dropImageView);
        selectedCourseTextView = findViewById(R.id.selectedCourseTextView);
        subjectMenuLinearLayout = findViewById(R.id.subjectMenuLinearLayout);
        headerSubmitTestNowButton = findViewById(R.id.headerSubmitTestNowButton);
        headerSubmitTestNowButton.setVisibility(View.VISIBLE);

        final LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        // The category list may be absent. createSubjectMenu, showSubjectMenu and submitTest check
        // it for null before use.
        testCategoryDetailList = (List<TestCategoryDetail>) getIntent().getExtras().getSerializable("categoryList");
        supportAdvance = getIntent().getStringExtra("supportAdvance");
        instantShowSolution = getIntent().getStringExtra("instantShowSolution");
        supportNegativeMarking = getIntent().getStringExtra("supportNegativeMarking");
        // Without a "negativeMark" extra the penalty passed to the adapter is 0.
        negativeMark =  getIntent().getFloatExtra("negativeMark", 0.00f);
        selectedCourseTextView.setText("");
        createSubjectMenu();
        // The timer starts here, before the questions are requested, so the countdown also runs
        // while the request is in flight.
        startTimer();


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                // cumulative question counts per category
                int numRepeats = testCategoryDetailList.size();
                int[] array = new int[numRepeats];
                // Each entry sums the counts of categories 0..i. For example, counts 5, 3 and 4
                // give array 5, 8 and 12.
                for (int i = 0; i < testCategoryDetailList.size(); i++) {
                    int value = 0;
                    for (int j = i; j >= 0; j--) {
                        value += testCategoryDetailList.get(j).getQuestionsNo();
                    }
                    array[i] = value;
                }
                // show the category that contains the selected question
                int start;
                // Category i owns pages from array[i-1] (0 for the first) up to but excluding
                // array[i]. With array 5, 8, 12, position 6 lies in 5..7, so the second category's
                // name is shown. A position past the last sum leaves the label unchanged.
                for (int i = 0; i < numRepeats; i++) {
                    if (i == 0)
                        start = 0;
                    else
                        start = array[i - 1];

                    for (int j = start; j < array[i]; j++) {
                        if (j == position) {
                            selectedCourseTextView.setText(testCategoryDetailList.get(i).getCategory());
                            break;
                        }
                    }
                }
                updateQuestionNavigationText(position + 1, adapter.getCount());

                // The newly selected page is marked attempted when it already holds a non-empty
                // answer but its flag is still false. The adapter is then refreshed so the attempt
                // count below includes it.
                if (!adapter.testDetailList.get(position).isAttempt()
                        && adapter.testDetailList.get(position).getUserAnswer() != null
                        && !"".equals(adapter.testDetailList.get(position).getUserAnswer())) {

                    adapter.testDetailList.get(position).setAttempt(true);
                    adapter.notifyDataSetChanged();
                    AdLogger.e("testDetail1 (" + position + ")", " attempt =>" + adapter.testDetailList.get(position).isAttempt() + " quesID = " + adapter.testDetailList.get(position).getQuestionId() + " user ans =" + adapter.testDetailList.get(position).getUserAnswer());

                }
                updateAttemptText(adapter.getAttemptCount(), adapter.getCount());

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                AnimationUtil.animate(context, view);
                // Next advances only from a page whose attempt flag is set; otherwise the user is
                // asked to pick an option.
                if (adapter.testDetailList.get(viewPager.getCurrentItem()).isAttempt()) {

                    if (!adapter.testDetailList.get(viewPager.getCurrentItem()).isAttempt()
                            && adapter.testDetailList.get(viewPager.getCurrentItem()).getUserAnswer() != null
                            && !"".equals(adapter.testDetailList.get(viewPager.getCurrentItem()).getUserAnswer())) {
                        adapter.testDetailList.get(viewPager.getCurrentItem()).setAttempt(true);
                        AdLogger.e("On Click Next (" + viewPager.getCurrentItem() + ")", "Total Attempt => " + adapter.getAttemptCount() + " current attempt =>" + adapter.testDetailList.get(viewPager.getCurrentItem()).isAttempt() + " quesID = " + adapter.testDetailList.get(viewPager.getCurrentItem()).getQuestionId() + " user ans =" + adapter.testDetailList.get(viewPager.getCurrentItem()).getUserAnswer());
                    }

                    int pos = viewPager.getCurrentItem() + 1;
                    // On the last page Next does not move. During the live quiz it opens the
                    // submit dialog; in solution mode it does nothing.
                    if (pos != adapter.getCount()) {
                        viewPager.setCurrentItem(pos);
                    } else {
                        if (!adapter.isViewSolutionMode) {
                            submitDialog();
                        }
                    }

                    updateAttemptText(adapter.getAttemptCount(), adapter.getCount());
                } else {
                    showSnackBarToast(view, "Please choose any options!");
                }

            }
        });

        headerSubmitTestNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is nothing to submit before the questions have loaded.
                if (adapter != null)
                    submitDialog();
            }
        });

        // call api
        UserFunction userFunction = new UserFunction();
        // Posts the "testId" extra (empty string if missing) with the stored user id. The callback
        // builds the question list.
        new RunApi(this).post(userFunction.onlineQuiz(getIntent().getExtras().getString("testId", ""), new AppManager(context).getUserId()), new ApiCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(JSONObject response) {

                // The main content is shown even when the array is empty. In that case no adapter
                // is created, so adapter stays null and the null-guarded actions stay inert.
                mainContent.setVisibility(View.VISIBLE);
                try {
                    // getJSONArray throws JSONException when the key is missing; the catch below
                    // only prints it, leaving the screen without questions.
                    JSONArray jsonArray = response.getJSONArray("onlineTest");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<TestDetail> testDetails = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            TestDetail testDetail = new TestDetail();
                            testDetail.setQuestionId(obj.getString("questionId"));
                            testDetail.setTestId(obj.getString("testId"));
                            testDetail.setQuestion(obj.getString("question"));
                            testDetail.setOptionA(obj.getString("optionA"));
                            testDetail.setOptionB(obj.getString("optionB"));
                            testDetail.setOptionC(obj.getString("optionC"));
                            testDetail.setOptionD(obj.getString("optionD"));
                            testDetail.setOptionE(obj.getString("optionE"));
                            testDetail.setQuestionImg(obj.getString("questionImg"));
                            testDetail.setOptionAImg(obj.getString("optionAImg"));
                            testDetail.setOptionBImg(obj.getString("optionBImg"));
                            testDetail.setOptionCImg(obj.getString("optionCImg"));
                            testDetail.setOptionDImg(obj.getString("optionDImg"));
                            testDetail.setOptionEImg(obj.getString("optionEImg"));
                            testDetail.setAnswer(obj.getString("answer"));
                            testDetail.setSolution(obj.getString("solution"));
                            testDetail.setSolutionImg(obj.getString("solutionImg"));
                            // Every question starts with an empty user answer, so attempts are
                            // recorded only after the user picks an option.
                            testDetail.setUserAnswer("");
                            testDetail.setAttempt(ObjectUtil.notNull(testDetail.getUserAnswer()));
                            testDetails.add(testDetail);
                        }

                        adapter = new QuizOnlineAdapter(QuizOnlineActivity.this, testDetails, instantShowSolution, supportAdvance, supportNegativeMarking, negativeMark);

                        viewPager.setAdapter(adapter);

                        // The counters are filled 100 ms later through a Handler. The first page
                        // is reported as question 1 of the adapter's count.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateAttemptText(adapter.getAttemptCount(), adapter.getCount());
                                updateQuestionNavigationText(1, adapter.getCount());
                            }
                        }, 100);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
                // The server message goes into the not-found layout. mainContent stays hidden, so
                // no questions are shown.
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(errorMessage);
            }
        });

        subjectMenuLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSubjectMenu();
            }
        });

    }

    /**
     * Shows the first category as the selected one.
     */
    private void createSubjectMenu() {
        if (testCategoryDetailList != null && testCategoryDetailList.size() > 0) {
            selectedCourseTextView.setText(testCategoryDetailList.get(0).getCategory());
        }
    }

    /**
     * Shows the category popup menu and jumps to the first question of the chosen category.
     */
    private void showSubjectMenu() {
        if (testCategoryDetailList != null && testCategoryDetailList.size() > 0) {
            // The drop arrow turns 180 degrees while the menu is open. The dismiss listener turns
            // it back to 0.
            dropImageView.animate().rotation(180).start();
            PopupMenu popup = new PopupMenu(this, subjectMenuLinearLayout);
            for (int i = 0; i < testCategoryDetailList.size(); i++) {
                // All items share the id SUBJECT_MENU_ITEM, and the order argument only sorts them. The
                // click handler therefore tells categories apart by title.
                popup.getMenu().add(Menu.NONE, SUBJECT_MENU_ITEM, i, testCategoryDetailList.get(i).getCategory());
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    selectedCourseTextView.setText(item.getTitle());
                    for (int i = 0; i < testCategoryDetailList.size(); i++) {

                        // The chosen title is matched without regard to case. If two categories
                        // share a title, the loop keeps going, and the later match decides the
                        // page.
                        if(testCategoryDetailList.get(i).getCategory().equalsIgnoreCase(item.getTitle().toString())){
                            if(i==0){
                                viewPager.setCurrentItem(0);
                            }else{
                                // The first page of category i is the sum of the earlier counts.
                                // With counts 5, 3 and 4, picking the third category gives 3 + 5 =
                                // 8, the zero-based index of its first question.
                                int value = 0;
                                for (int j = i-1; j >= 0; j--) {
                                    value += testCategoryDetailList.get(j).getQuestionsNo();
                                }
                                viewPager.setCurrentItem(value);
                            }
                        }
                    }

                    return false;
                }
            });

            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    dropImageView.animate().rotation(0).start();
                }
            });

            popup.show();


        }
    }

    @SuppressLint("SetTextI18n")
    protected void updateAttemptText(int attemptCount, int count) {
        // Shows attempted questions over total, for example "4/20".
        textViewStatus.setText(attemptCount + "/" + count);
    }

    @SuppressLint("SetTextI18n")
    protected void updateQuestionNavigationText(int currentItem, int count) {
        textViewQuestionNumberStatus.setText(currentItem + "/" + count);
    }

    private void startTimer() {
        String testTime = getIntent().getExtras().getString("testTime");
        int timesInMinutes;
        // A non-numeric testTime makes Integer.parseInt throw NumberFormatException. A missing or
        // empty value gives a limit of 0.
        if (ObjectUtil.notNull(testTime))
            timesInMinutes = Integer.parseInt(testTime);
        else
            timesInMinutes = 0;
        // Minutes become milliseconds: "30" gives 30 * 60 * 1000 = 1,800,000 ms, with a tick every
        // second.
        int testTimeInMillis = 1 * timesInMinutes * 60 * 1000;
        countDownTimer = new CountDownTimer(testTimeInMillis, 1000) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // At 125,000 ms left, second = 125 % 60 = 5 and minutes = (124,995 / 1000) / 60 =
                // 124 / 60 = 2, so "2:5" is shown. Seconds are not zero-padded.
                long second = (millisUntilFinished / 1000) % 60;
                long minutes = ((millisUntilFinished - second) / 1000) / 60;
                timerTextView.setText(minutes + ":" + second);
            }

            public void onFinish() {
                // No time-over dialog appears if the questions never loaded, if solutions are
                // already being shown, or if the activity is closing.
                if (adapter == null || adapter.isViewSolutionMode || isFinishing())
                    return;

                timerTextView.setText("Time Over");
                final Dialog dialog = new Dialog(QuizOnlineActivity.this, R.style.WideDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.test_submit_dialog);
                final TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                final TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                final TextView cancelButton = dialog.findViewById(R.id.cancelButton);
                final TextView submitButton = dialog.findViewById(R.id.submitButton);
                ImageView imageView = dialog.findViewById(R.id.imageView);

                imageView.setVisibility(View.VISIBLE);
                // With the cancel button hidden and the dialog non-cancelable, submitting is the
                // only way to close it.
                cancelButton.setVisibility(View.GONE);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        submitTest();
                    }
                });

                titleTextView.setText("Time Over!");
                messageTextView.setText("Please submit quiz series");

                dialog.setCancelable(false);
                dialog.show();
            }
        }.start();
    }

    @Override
    public void onBackPressed() {

        // During a live quiz, back offers leave or submit. Before loading or in solution mode, it
        // asks only whether to leave.
        if (adapter != null && !adapter.isViewSolutionMode) {
            final Dialog dialog = new Dialog(this, R.style.WideDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.test_submit_dialog);
            final TextView titleTextView = dialog.findViewById(R.id.titleTextView);
            final TextView messageTextView = dialog.findViewById(R.id.messageTextView);
            final TextView cancelButton = dialog.findViewById(R.id.cancelButton);
            final TextView submitButton = dialog.findViewById(R.id.submitButton);
            ImageView imageView = dialog.findViewById(R.id.imageView);

            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_report_problem_24);

            titleTextView.setText("Incomplete!");
            messageTextView.setText("Do you want to leave or submit quiz?");

            cancelButton.setText("LEAVE");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // saveTest(true, null) only finishes the activity; no result screen is opened.
                    saveTest(true, null);
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    submitTest();
                }
            });

            dialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you want to leave quiz series?")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Confirmation before submitting. The layout's own title and message are kept; only the icon
     * and the two buttons are set here.
     */
    private void submitDialog() {
        final Dialog dialog = new Dialog(this, R.style.WideDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.test_submit_dialog);
        final TextView cancelButton = dialog.findViewById(R.id.cancelButton);
        final TextView submitButton = dialog.findViewById(R.id.submitButton);
        ImageView imageView = dialog.findViewById(R.id.imageView);

        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.ic_check_circle_outline_24);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                submitTest();
            }
        });
        dialog.show();

    }

    private void submitTest() {
        // A submitted quiz is not timed any more.
        countDownTimer.cancel();
        // The score is read once here and carried into the result intent by the callback below.
        final float marks = adapter.getScore();
        AdLogger.e("LOG", "my score =>" + marks + "/" + adapter.getAttemptCount());
        AdLogger.e("LOG", "accuracy : " + Util.getDisplayValue(Util.decimal2PlaceOnly(adapter.getAccuracy())) + "%");
        // per-category correct and wrong counts
        if (testCategoryDetailList != null) {
            for (int m = 0; m < testCategoryDetailList.size(); m++) {

                // The first category covers pages starting at 0. The adapter is given that start
                // and the category's question count as the second bound.
                if(m==0) {

                    testCategoryDetailList.get(m).setCorrect(adapter.getSubjectWiseResult(0, testCategoryDetailList.get(m).getQuestionsNo()));
                    testCategoryDetailList.get(m).setWrong(adapter.getSubjectWiseWrongResult(0, testCategoryDetailList.get(m).getQuestionsNo()));

                }else{
                    // For later categories the start is the sum of earlier counts. With counts 5,
                    // 3 and 4, m = 2 gives start 8 and end 8 + 4 = 12.
                    int value = 0;

                    for (int j = m-1; j >= 0; j--) {
                        value += testCategoryDetailList.get(j).getQuestionsNo();
                    }

                    testCategoryDetailList.get(m).setCorrect(adapter.getSubjectWiseResult(value, (testCategoryDetailList.get(m).getQuestionsNo()+value)));
                    testCategoryDetailList.get(m).setWrong(adapter.getSubjectWiseWrongResult(value, (testCategoryDetailList.get(m).getQuestionsNo()+value)));

                }
            }
            AdLogger.e("LOG", "subject wise result =>>> " + new Gson().toJson(testCategoryDetailList));
        }

        // saveTest with false only runs this callback, so the result screen opens straight away.
        saveTest(false, new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(QuizOnlineActivity.this, QuizResultActivity.class);
                i.putExtra("totalQuestions", adapter.getCount());
                i.putExtra("marks", marks);
                i.putExtra("attempt", adapter.getAttemptCount());
                i.putExtra("correct", adapter.getCorrectCount());
                i.putExtra("wrong", adapter.getWrongCount());
                i.putExtra("accuracy", Util.decimal2PlaceOnly(adapter.getAccuracy()));
                // Request code 2 is what onActivityResult checks to choose between viewing
                // solutions and finishing.
                startActivityForResult(i, 2);

            }
        });

    }

    /**
     * Finishes the activity when leaving by back press, then runs onComplete if one is given.
     * Nothing is stored or sent here.
     */
    private void saveTest(boolean isBackPressed, Runnable onComplete) {
        if (isBackPressed) {
            finish();
        }
        if (onComplete != null) {
            onComplete.run();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the quiz screen as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The result screen asks for solutions through the "isViewSolutionsFromTestResult" extra.
        // Any other OK result from request 2 closes this screen.
        if (requestCode == 2 && data.getBooleanExtra("isViewSolutionsFromTestResult", false)) {
            viewSolutions();
        } else if (requestCode == 2) {
            finish();
        }
    }

    /**
     * Switches to review mode. After this, onFinish and the last-page Next do nothing, back uses
     * the plain leave prompt, and the header submit button is hidden.
     */
    private void viewSolutions() {
        if (adapter != null) {
            countDownTimer.cancel();
            timerTextView.setText("View Solutions");
            adapter.setViewSolutionMode(true);
            adapter.notifyDataSetChanged();
            // Review restarts from the first question, and the adapter is refreshed so pages
            // redraw in solution mode.
            viewPager.setCurrentItem(0);
            headerSubmitTestNowButton.setVisibility(View.GONE);
        }
    }
}
