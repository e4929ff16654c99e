/*
 * Runs one timed multiple-choice exam that arrives as a serializable Exam extra. It keeps one
 * answer string and one y/n review flag per question in parallel arrays, which the list adapter
 * updates through the AnswerChangeListener callbacks. A CountDownTimer of the exam's duration in
 * minutes runs in both timer modes: in countdown mode it drives the visible clock, and in
 * stopwatch mode a Chronometer shows elapsed time instead. Submitting, from the submit button or
 * after the time-over dialog, opens a summary dialog whose button writes the answers onto the Exam
 * as comma-joined strings. The Exam is then scored as single-answer or multi-select and posted to
 * the server, after which the analysis screen opens and this one closes.
 */
package co.lorrefen.study.trend1.mcq.online;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.NoMenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.mcq.adapters.FiveInputAdapter;
import co.lorrefen.study.trend1.mcq.adapters.FourInputAdapter;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.AnswerChangeListener;
import co.lorrefen.study.trend1.mcq.utils.ArrayUtils;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class OnlineExamActivity extends NoMenuActivity implements AnswerChangeListener {
    TextView timer, status, submit;
    RecyclerView recyclerView;
    Exam exam;
    /**
     * answer holds each question's chosen option text, "" while blank, and review holds "y" or
     * "n". Both arrays are sized to getTotalQuestion and indexed by adapter position.
     */
    String[] answer, review;
    /**
     * not_attempted counts blank answers and marked_for_review counts "y" flags; both feed the
     * summary dialog. id is copied from the exam for the analysis intent.
     */
    int marked_for_review = 0, not_attempted = 0, id;
    Dialog mDialog;
    /**
     * Only "StopWatch", compared ignoring case, selects the elapsed-time display; any other value,
     * and this default when the exam has no timer, selects the countdown display.
     */
    String timerType = "CountDown";
    Chronometer chronometer;
    CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.mcq_activity_exam);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Every later step reads this exam's counts, duration, type and answer strings, so the
        // screen depends on the extra being present.
        exam = (Exam) getIntent().getSerializableExtra("exam");
        setTitle(exam.getTitle());
        id = exam.getId();
        if (ObjectUtil.notNull(exam.getTimer())) {
            timerType = exam.getTimer();
        }
        int option = exam.getOptions();
        // Every question starts blank, so the progress status begins at 0/total.
        not_attempted = exam.getTotalQuestion();
        answer = new String[exam.getTotalQuestion()];
        review = new String[exam.getTotalQuestion()];
        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            answer[i] = "";
        }
        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            review[i] = "n";
        }
        // Exams with fewer than five options use the four-option adapter and all others the
        // five-option one, with the same arguments passed to either.
        if (option < 5) {
            recyclerView.setAdapter(new FourInputAdapter(this, exam, OnlineExamActivity.this, true));
        } else {
            recyclerView.setAdapter(new FiveInputAdapter(this, exam, OnlineExamActivity.this, true));
        }
        submit = findViewById(R.id.tv_submit);
        // Manual submission opens a cancelable summary, so the user can dismiss it and keep
        // answering.
        submit.setOnClickListener(v -> openStatus(true));

        chronometer = findViewById(R.id.chronometer);
        timer = findViewById(R.id.tv_timer);
        // Formats elapsed milliseconds as zero-padded HH:MM:SS; e.g. 3,725,000 ms gives h=1, m=2,
        // s=5 and "01:02:05". Submission parses this text back into seconds, so it must stay three
        // colon-separated numbers.
        chronometer.setOnChronometerTickListener(cArg -> {
            long time = SystemClock.elapsedRealtime() - cArg.getBase();
            int h = (int) (time / 3600000);
            int m = (int) (time - h * 3600000) / 60000;
            int s = (int) (time - h * 3600000 - m * 60000) / 1000;
            String t = (h < 10 ? "0" + h : h + "") + ":" + (m < 10 ? "0" + m : m + "") + ":" + (s < 10 ? "0" + s : s + "");
            cArg.setText(t);
        });

        if (timerType.equalsIgnoreCase("StopWatch")) {
            timer.setVisibility(View.GONE);
            chronometer.start();
            // In stopwatch mode this countdown has no display; it only ends the exam once
            // getDuration minutes (duration × 60,000 ms) have passed.
            countDownTimer = new CountDownTimer(1 * (exam.getDuration() * 1000 * 60), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    timeOver();
                }
            }.start();
        } else {
            chronometer.setVisibility(View.GONE);
            countDownTimer = new CountDownTimer(1 * (exam.getDuration() * 1000 * 60), 1000) {
                public void onTick(long millisUntilFinished) {
                    // millisUntilFinished    The amount of time until finished.
                    long second = (millisUntilFinished / 1000) % 60;
                    // With 125,400 ms left, second = 125 % 60 = 5 and minute = 125,395 / 1000 / 60
                    // = 2, shown as "02:05". Minutes are not folded into hours, so 90 minutes
                    // shows "90:00".
                    long minute = ((millisUntilFinished - second) / 1000) / 60;
                    timer.setText("" + (minute > 9 ? minute : ("0" + minute)) + ":" + (second > 9 ? second : "0" + second) + "");
                }

                public void onFinish() {
                    timeOver();
                }
            }.start();
        }


        status = findViewById(R.id.tv_status);
        // The status shows answered over total questions.
        status.setText((exam.getTotalQuestion() - not_attempted) + "/" + exam.getTotalQuestion());

    }

    /**
     * Shows a non-cancelable dialog whose only button opens a non-cancelable summary, so once time
     * runs out the exam can only go forward to submission.
     */
    private void timeOver() {
        timer.setText("Time Over");
        final Dialog dialog = new Dialog(getContext(), R.style.WideDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.test_submit_dialog);
        final TextView titleTextView = dialog.findViewById(R.id.titleTextView);
        final TextView messageTextView = dialog.findViewById(R.id.messageTextView);
        final TextView submitButton = dialog.findViewById(R.id.submitButton);
        final TextView cancelButton = dialog.findViewById(R.id.cancelButton);
        final ImageView imageView = dialog.findViewById(R.id.imageView);
        imageView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        submitButton.setOnClickListener(v -> {
            dialog.dismiss();
            openStatus(false);
        });
        titleTextView.setText("Time Over!");
        messageTextView.setText("Please submit test");
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Result accumulators that compareUserAnswer zeroes before each scoring pass.
     */
    int notAttempted = 0, correctAnswer = 0;
    float accuracy = 0.0f, marksObtained = 0.0f, percentage = 0.0f;
    int wrongAnswer = 0;

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation, and confirming closes the screen
        // without scoring or posting anything.
        confirmDelete(exam);
    }

    @Override
    public void onAnswerChange(int position, String ans) {
        this.answer[position] = ans;
        if (ans.equals("")) {
            not_attempted--;
        } else {
            not_attempted++;
        }
        // The count is taken from a full scan of answer, so the status always matches the number
        // of blank entries; e.g. 10 questions with 3 blanks gives "7/10".
        int not = 0;
        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            if (answer[i].equals("")) {
                not++;
            }
        }
        not_attempted = not;
        status.setText((exam.getTotalQuestion() - not_attempted) + "/" + exam.getTotalQuestion());
    }

    @Override
    public void markForReview(int position) {
        // Each call flips the flag for that position and moves the review count the same way.
        if (review[position].equals("n")) {
            review[position] = "y";
            marked_for_review++;
        } else {
            review[position] = "n";
            marked_for_review--;
        }
    }

    /**
     * Joins answers in question order with commas, keeping blanks as empty fields; e.g. A, blank,
     * C gives "A,,C". It reads answer[0] first, so it needs at least one question.
     */
    public String getAnswers() {
        StringBuilder ans = new StringBuilder(answer[0]);
        for (int i = 1; i < exam.getTotalQuestion(); i++) {
            ans.append(",").append(answer[i]);
        }
        return ans.toString();
    }

    /**
     * Same join for the review flags; e.g. "n,y,n".
     */
    public String getReviews() {
        StringBuilder rev = new StringBuilder(review[0]);
        for (int i = 1; i < exam.getTotalQuestion(); i++) {
            rev.append(",").append(review[i]);
        }
        return rev.toString();
    }

    /**
     * cancelable is true from the submit button and false after time over, where the summary
     * cannot be dismissed.
     */
    public void openStatus(boolean cancelable) {
        mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.mcq_dialog_exam_info);
        mDialog.setCancelable(cancelable);
        TextView tv_attempt = mDialog.findViewById(R.id.tv_attempt);
        tv_attempt.setText(String.valueOf(exam.getTotalQuestion() - not_attempted));
        TextView tv_not_attempt = mDialog.findViewById(R.id.tv_not_attempt);
        tv_not_attempt.setText(String.valueOf(not_attempted));
        TextView tv_review = mDialog.findViewById(R.id.tv_review);
        tv_review.setText(String.valueOf(marked_for_review));
        Button btn_submit = mDialog.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the timer first so a time-over dialog cannot appear after submission.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy HH:mm:ss");
                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

                // The Exam carries the submission (answers, review flags, answered status and
                // submission time) on to scoring and the server.
                exam.setUsersAnswers(getAnswers());
                exam.setMarkedForReview(getReviews());
                exam.setExamStatus("answered");
                exam.setTime(currentDateandTime);
                if (timerType.equalsIgnoreCase("StopWatch")) {
                    // Replaces the duration with elapsed seconds parsed from the chronometer's
                    // HH:MM:SS text; e.g. "00:12:05" gives 0·3600 + 12·60 + 5 = 725.
                    exam.setDuration((Integer.parseInt(String.valueOf(chronometer.getText()).split(":")[0]) * 60 * 60) + (Integer.parseInt(String.valueOf(chronometer.getText()).split(":")[1]) * 60) + Integer.parseInt(String.valueOf(chronometer.getText()).split(":")[2]));

                }
                mDialog.dismiss();
                // Scoring reads the answers back from the Exam, so the setters above must run
                // first.
                compareUserAnswer();
            }
        });
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Copies the window's current attributes and widens the dialog to the full screen width.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(mDialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(wmlp);
        mDialog.show();
    }

    /**
     * Picks multi-select scoring when the question type is "multiple" ignoring case, and exact
     * single-answer scoring otherwise. Both read the comma-joined strings back as per-question
     * arrays and end by posting the exam.
     */
    private void compareUserAnswer() {
        notAttempted = 0;
        correctAnswer = 0;
        accuracy = 0.0f;
        marksObtained = 0.0f;
        percentage = 0.0f;
        wrongAnswer = 0;
        if (exam.getQuestionType().equalsIgnoreCase("multiple")) {
            calculateFinalResult(getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()));
        } else {
            calculateResult(getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()));
        }
    }

    private void updateExam() {
        // Posts the scored exam with the current user id. Only on success does it open the
        // analysis screen with the exam and its id as a string, then finish this one.
        new RunApi(this).post(new UserFunction().updateExam(exam, AppManager.getInstance(getContext()).getUserId()), new ApiCallback() {
            public void onSuccess(JSONObject jsonObject) {
                Intent intent = new Intent(getContext(), OnlineAnalysisActivity.class);
                intent.putExtra("id", String.valueOf(id));
                intent.putExtra("exam", exam);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * The exam argument supplies only the title shown in this back-confirmation dialog.
     */
    public void confirmDelete(Exam exam) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.mcq_dialog_delete_exam_result);
        dialog.setCancelable(true);
        TextView name = dialog.findViewById(R.id.tv_exam_name);
        name.setText(String.valueOf(exam.getTitle()));
        Button no = dialog.findViewById(R.id.btn_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button yes = dialog.findViewById(R.id.btn_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onNavigateUp();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(wmlp);
        dialog.show();
    }

    /**
     * Scores one answer per question by comparing trimmed strings. A null or whitespace-only
     * answer counts as not attempted, and any other mismatch counts as wrong.
     */
    public void calculateResult(String[] correctList, String[] selectedList) {
        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            String selectedAnswer = selectedList[i];
            if (selectedAnswer == null || selectedAnswer.trim().equals("")) {
                notAttempted++;
            } else {
                if (correctList[i].trim().equals(selectedList[i].trim())) {
                    correctAnswer++;
                } else {
                    wrongAnswer++;
                }
            }
        }
        // E.g. 10 questions, MFC 2, MFW 0.5, with 6 correct, 2 wrong and 2 blank: marks = 12 − 1 =
        // 11, accuracy = 600 / 8 = 75 and percentage = 1100 / 20 = 55.
        marksObtained = (correctAnswer) * exam.getMFC() - (wrongAnswer) * (exam.getMFW());
        // Accuracy counts only attempted questions and is 0 when nothing was attempted, which
        // avoids dividing by zero.
        accuracy = correctAnswer + wrongAnswer == 0 ? 0 : (float) (correctAnswer * 100) / (correctAnswer + wrongAnswer);
        percentage = (marksObtained * 100) / ((exam.getTotalQuestion() * exam.getMFC()));
        exam.setCorrect(correctAnswer);
        exam.setWrong(wrongAnswer);
        exam.setMarksObtained(marksObtained);
        exam.setAccuracy(accuracy);
        exam.setPercentage(percentage);
        updateExam();
    }

    /**
     * Scores multi-select answers with full, half or negative marks per question and tallies
     * correct, wrong and partially correct answers separately.
     */
    public void calculateFinalResult(String[] correctList, String[] selectedList) {
        float m_f_c = exam.getMFC();
        float m_f_w = exam.getMFW();
        Float totalMarks = 0.0f;
        int correctAns = 0, wrongAns = 0, partial_correct_ans = 0;
        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            String selectedAnswer = selectedList[i];
            // Blank answers earn nothing and enter none of the tallies.
            if (selectedAnswer != null && selectedAnswer.toCharArray().length != 0) {
                // An exact match, ignoring case, earns full marks.
                if (correctList[i].equalsIgnoreCase(selectedList[i])) {
                    totalMarks = totalMarks + m_f_c;
                    correctAns++;

                } else {
                    // Choosing more options than the correct answer has is always wrong.
                    if (selectedList[i] != null && correctList[i].toCharArray().length < selectedList[i].toCharArray().length) {
                        totalMarks = totalMarks - m_f_w;
                        wrongAns++;
                    } else {
                        char[] char_correct_ans = new char[0], char_user_ans = new char[0];
                        if (selectedList[i] != null && correctList[i] != null) {
                            // Both strings pass through ArrayUtils.sortedString before their
                            // characters are compared.
                            char_correct_ans = ArrayUtils.sortedString(correctList[i]).toCharArray();
                            char_user_ans = ArrayUtils.sortedString(selectedList[i]).toCharArray();
                        }

                        // an answer with a different count is wrong if it holds any option not in the correct answer
                        boolean ischanged = false;
                        // When the user chose fewer options, ischanged ends true only if some user
                        // character matches none of the correct ones. E.g. correct chars A,B,C
                        // with user chars A,B stays partial, while A,D is wrong because D is not
                        // found.
                        if (char_correct_ans.length != char_user_ans.length) {
                            for (int p = 0; p < char_user_ans.length; p++) {

                                for (int q = 0; q < char_correct_ans.length; q++) {
                                    if (char_correct_ans[q] == char_user_ans[p]) {
                                        ischanged = false;
                                        break;
                                    } else {
                                        ischanged = true;
                                    }
                                }
                                if (ischanged) {
                                    break;
                                }
                            }
                        } else {
                            // With equal lengths, a mismatch at any position marks the answer
                            // wrong; if every position matches, it falls to the partial branch
                            // even though equalsIgnoreCase failed.
                            for (int p = 0; p < char_user_ans.length; p++) {

                                if (char_correct_ans[p] != char_user_ans[p]) {
                                    ischanged = true;
                                }
                            }
                        }

                        if (ischanged) {
                            totalMarks = totalMarks - m_f_w;
                            wrongAns++;
                        } else {
                            // A partial answer earns half of getMFC.
                            totalMarks = totalMarks + (m_f_c / 2);
                            partial_correct_ans++;
                        }
                    }
                }
            }
        }
        // Partial answers count as 50; e.g. 2 correct, 1 partial and 1 wrong give (200 + 50) / 4 =
        // 62.5. Blanks are excluded from the denominator.
        accuracy = correctAns + wrongAns + partial_correct_ans == 0 ? 0 : (float) ((correctAns * 100) + (partial_correct_ans * 50)) / (correctAns + wrongAns + partial_correct_ans);
        // The percentage is taken of the maximum, total × MFC; e.g. 10 questions at MFC 2 give a
        // maximum of 20.
        percentage = (totalMarks * 100) / (exam.getTotalQuestion() * exam.getMFC());
        exam.setCorrect(correctAns);
        exam.setWrong(wrongAns);
        exam.setMarksObtained(totalMarks);
        exam.setAccuracy(accuracy);
        exam.setPercentage(percentage);
        exam.setPartiallyCorrect(partial_correct_ans);
        updateExam();
    }

    /**
     * Splits on commas with limit -1 so trailing empty fields survive; e.g. "A,," gives three
     * entries. A shorter result is padded with "" up to getTotalQuestion, so scoring can index
     * every question.
     */
    public String[] getArrayFromString(String string) {
        String[] strings = null;
        String[] splits = string.split(",", -1);
        if (splits.length == exam.getTotalQuestion()) {
            strings = splits;
        } else {
            strings = new String[exam.getTotalQuestion()];
            int i = 0;
            for (i = 0; i < splits.length; i++) {
                strings[i] = splits[i];
            }
            for (; i < strings.length; i++) {
                strings[i] = "";
            }
        }
        return strings;
    }

    @Override
    public boolean onNavigateUp() {
        // Closes this exam screen before delegating to the default up navigation.
        finish();
        return super.onNavigateUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The exam's time ends with the screen, so timeOver never reaches a closed exam.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
