/*
 * Renders each question of a test as one ViewPager page and keeps the user's answers on the shared
 * TestDetail list, which the counting and scoring methods later tally. instantiateItem inflates a
 * page and fills in the question and option text and images. It then either wires option taps that
 * record one answer per question or, in solution mode, marks the answers at once; both paths color
 * the options through showSolutions. The string flags from the constructor decide whether option E
 * shows, whether solution text appears after marking, and whether wrong answers subtract
 * negativeMark. setViewSolutionMode flips the mode and, through getItemPosition, forces every page
 * to be rebuilt.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TestDetail;
import co.lorrefen.study.trend1.players.exo.utils.AdLogger;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.ObjectUtil;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuizOnlineAdapter extends PagerAdapter {
    /**
     * Page rendering and taps change these same TestDetail objects (userAnswer, attempt), and
     * every counting method reads them, so results reflect whatever the pages recorded. The list
     * must not be null, because getCount and all tallies dereference it.
     */
    public List<TestDetail> testDetailList;
    /**
     * When true, pages get no click listeners and every question is marked as soon as it is shown.
     * Changing the field directly leaves pages that are already inflated as they were;
     * setViewSolutionMode also rebuilds them.
     */
    public boolean isViewSolutionMode;

    Context context;
    LayoutInflater layoutInflater;
    /**
     * These flag strings count as on only when equal to "1"; any other value, e.g. "0", means off.
     * They must not be null, because equals is called on them.
     */
    private String instantShowSolution;
    private String supportAdvance;
    private String supportNegativeMarking;
    /**
     * Points taken off per wrong answer when supportNegativeMarking is "1". For example, 0.25
     * turns 4 wrong answers into a 1.0 point deduction.
     */
    private float negativeMark;

    public QuizOnlineAdapter(Context context, List<TestDetail> testDetailList, String instantShowSolution, String supportAdvance, String supportNegativeMarking, float negativeMark) {
        this.context = context;
        this.testDetailList = testDetailList;
        this.instantShowSolution = instantShowSolution;
        this.supportAdvance = supportAdvance;
        this.supportNegativeMarking = supportNegativeMarking;
        this.negativeMark = negativeMark;
        // Created once here and reused for every page inflation.
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One page per question. PagerAdapter expects this count to change only together with a
        // notifyDataSetChanged call, so the list should not be resized without one.
        return testDetailList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key returned by instantiateItem is the inflated View itself, so a page matches its
        // key only when they are the same view.
        return view.equals(object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the View that instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with attachToRoot false; the view is added to the container explicitly at the
        // end of the method.
        View view = layoutInflater.inflate(R.layout.item_test, container, false);
        TextView questionTextView = view.findViewById(R.id.questionTextView);
        ImageView questionImageView = view.findViewById(R.id.questionImageView);
        LinearLayout optionALayout = view.findViewById(R.id.optionALayout);
        TextView optionATextView = view.findViewById(R.id.optionATextView);
        ImageView optionAImageView = view.findViewById(R.id.optionAImageView);

        LinearLayout optionBLayout = view.findViewById(R.id.optionBLayout);
        TextView optionBTextView = view.findViewById(R.id.optionBTextView);
        ImageView optionBImageView = view.findViewById(R.id.optionBImageView);

        LinearLayout optionCLayout = view.findViewById(R.id.optionCLayout);
        TextView optionCTextView = view.findViewById(R.id.optionCTextView);
        ImageView optionCImageView = view.findViewById(R.id.optionCImageView);

        LinearLayout optionDLayout = view.findViewById(R.id.optionDLayout);
        TextView optionDTextView = view.findViewById(R.id.optionDTextView);
        ImageView optionDImageView = view.findViewById(R.id.optionDImageView);

        LinearLayout optionELayout = view.findViewById(R.id.optionELayout);
        TextView optionETextView = view.findViewById(R.id.optionETextView);
        ImageView optionEImageView = view.findViewById(R.id.optionEImageView);

        LinearLayout solutionLinearLayout = view.findViewById(R.id.solutionLinearLayout);
        // Hidden on every inflation. Only showSolutions makes it visible again, and only when
        // instantShowSolution is "1" and the question has a solution.
        solutionLinearLayout.setVisibility(View.GONE);
        TextView solutionTextView = view.findViewById(R.id.solutionTextView);
        ImageView solutionImageView = view.findViewById(R.id.solutionImageView);

        TestDetail testDetail = testDetailList.get(position);
        // Logs the whole question as JSON and the running attempt count. getAttemptCount walks the
        // full list each time a page is built.
        AdLogger.e("testDetail (" + position + ")", new Gson().toJson(testDetail));
        AdLogger.e("testDetail1- (" + position + ")", "Total Attempt => " + getAttemptCount() + " current attempt =>" + testDetail.isAttempt() + " quesID = " + testDetail.getQuestionId() + " user ans =" + testDetail.getUserAnswer());
        // Question and option texts may carry HTML markup, so they go through Html.fromHtml rather
        // than being set as plain strings.
        questionTextView.setText(Html.fromHtml(testDetail.getQuestion()));
        optionATextView.setText(Html.fromHtml(testDetail.getOptionA()));
        optionBTextView.setText(Html.fromHtml(testDetail.getOptionB()));
        optionCTextView.setText(Html.fromHtml(testDetail.getOptionC()));
        optionDTextView.setText(Html.fromHtml(testDetail.getOptionD()));
        optionETextView.setText(Html.fromHtml(testDetail.getOptionE()));
        // Option E appears only when supportAdvance is "1". Its text and image are still filled
        // in, so the row is complete whenever it is visible.
        optionELayout.setVisibility(supportAdvance.equals("1") ? View.VISIBLE : View.GONE);


        // A stored answer, e.g. from a page that was destroyed and rebuilt, marks the question
        // attempted in the model and highlights the chosen option blue. A value other than A to E
        // matches no case and leaves the layout's own backgrounds.
        if (ObjectUtil.notNull(testDetail.getUserAnswer())) {
            testDetail.setAttempt(true);
            switch (testDetail.getUserAnswer()) {
                case "A":
                    optionALayout.setBackgroundResource(R.drawable.blue_border_box);
                    optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionELayout.setBackgroundResource(R.drawable.gray_border_box);
                    break;
                case "B":
                    optionALayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionBLayout.setBackgroundResource(R.drawable.blue_border_box);
                    optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionELayout.setBackgroundResource(R.drawable.gray_border_box);
                    break;
                case "C":
                    optionALayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionCLayout.setBackgroundResource(R.drawable.blue_border_box);
                    optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionELayout.setBackgroundResource(R.drawable.gray_border_box);
                    break;
                case "D":
                    optionALayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionDLayout.setBackgroundResource(R.drawable.blue_border_box);
                    optionELayout.setBackgroundResource(R.drawable.gray_border_box);
                    break;
                case "E":
                    optionALayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionELayout.setBackgroundResource(R.drawable.blue_border_box);
                    break;
            }

        }


        // Each image name is appended to the image host prefix and loaded asynchronously by
        // Picasso. An image view with no name is set to GONE, so it takes no space in the layout.
        if (ObjectUtil.notNull(testDetail.getQuestionImg())) {
            questionImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST + testDetail.getQuestionImg()).into(questionImageView);
        } else {
            questionImageView.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionAImg())) {
            optionAImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST + testDetail.getOptionAImg()).into(optionAImageView);
        } else {
            optionAImageView.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionBImg())) {
            optionBImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST + testDetail.getOptionBImg()).into(optionBImageView);
        } else {
            optionBImageView.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionCImg())) {
            optionCImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST + testDetail.getOptionCImg()).into(optionCImageView);
        } else {
            optionCImageView.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionDImg())) {
            optionDImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST + testDetail.getOptionDImg()).into(optionDImageView);
        } else {
            optionDImageView.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionEImg())) {
            optionEImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST + testDetail.getOptionEImg()).into(optionEImageView);
        } else {
            optionEImageView.setVisibility(View.GONE);
        }

        // In answering mode each option gets a listener. Each listener captures this page's
        // TestDetail and layouts, so a tap changes only this question.
        if (!isViewSolutionMode) {
            optionALayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The isAttempt guard locks the question after the first tap: later taps on
                    // any option do nothing, so an answer cannot be changed once it is recorded.
                    if (!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.drawable.blue_border_box);
                        optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionELayout.setBackgroundResource(R.drawable.gray_border_box);
                        testDetail.setUserAnswer("A");
                        testDetail.setAttempt(true);
                        // The answer and attempt flag are stored before this call because
                        // showSolutions reads both to choose which options get the correct and
                        // wrong backgrounds.
                        showSolutions(optionALayout, optionBLayout, optionCLayout, optionDLayout, optionELayout, solutionLinearLayout, solutionImageView, solutionTextView, testDetail);
                    }
                }
            });

            optionBLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionBLayout.setBackgroundResource(R.drawable.blue_border_box);
                        optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionELayout.setBackgroundResource(R.drawable.gray_border_box);
                        testDetail.setUserAnswer("B");
                        testDetail.setAttempt(true);

                        // Same order as option A: record the answer first, then repaint from the
                        // model.
                        showSolutions(optionALayout, optionBLayout, optionCLayout, optionDLayout, optionELayout, solutionLinearLayout, solutionImageView, solutionTextView, testDetail);
                    }
                }
            });

            optionCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!testDetail.isAttempt()) {

                        optionALayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionCLayout.setBackgroundResource(R.drawable.blue_border_box);
                        optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionELayout.setBackgroundResource(R.drawable.gray_border_box);
                        testDetail.setUserAnswer("C");
                        testDetail.setAttempt(true);
                        showSolutions(optionALayout, optionBLayout, optionCLayout, optionDLayout, optionELayout, solutionLinearLayout, solutionImageView, solutionTextView, testDetail);
                    }
                }
            });

            optionDLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionDLayout.setBackgroundResource(R.drawable.blue_border_box);
                        optionELayout.setBackgroundResource(R.drawable.gray_border_box);
                        testDetail.setUserAnswer("D");
                        testDetail.setAttempt(true);

                        showSolutions(optionALayout, optionBLayout, optionCLayout, optionDLayout, optionELayout, solutionLinearLayout, solutionImageView, solutionTextView, testDetail);
                    }
                }
            });

            optionELayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!testDetail.isAttempt()) {

                        optionALayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionELayout.setBackgroundResource(R.drawable.blue_border_box);
                        testDetail.setUserAnswer("E");
                        testDetail.setAttempt(true);

                        showSolutions(optionALayout, optionBLayout, optionCLayout, optionDLayout, optionELayout, solutionLinearLayout, solutionImageView, solutionTextView, testDetail);
                    }
                }
            });
            // A page answered before the pager destroyed it shows its markings again, as after
            // the tap.
            if (testDetail.isAttempt()) {
                showSolutions(optionALayout, optionBLayout, optionCLayout, optionDLayout, optionELayout, solutionLinearLayout, solutionImageView, solutionTextView, testDetail);
            }
        } else {
            // In solution mode every question is marked, answered or not. Unanswered ones show
            // only the correct option, in its default style.
            showSolutions(optionALayout, optionBLayout, optionCLayout, optionDLayout, optionELayout, solutionLinearLayout, solutionImageView, solutionTextView, testDetail);
        }
        // The view is attached here and returned as the page key that isViewFromObject and
        // destroyItem later receive.
        container.addView(view, 0);
        return view;
    }

    /**
     * Repaints all five options from scratch, resetting each to gray first so no earlier highlight
     * remains. For example, with answer "C" and user answer "A", C gets the correct background, A
     * the wrong one, and B, D and E stay gray. If the user answered "C", only C is colored.
     * getAnswer must not be null, since it is compared and switched on.
     */
    private void showSolutions(LinearLayout optionALayout, LinearLayout optionBLayout, LinearLayout optionCLayout, LinearLayout optionDLayout, LinearLayout optionELayout, LinearLayout solutionLayout, ImageView solutionImageView, TextView solutionTextView, TestDetail testDetail) {
        optionALayout.setBackgroundResource(R.drawable.gray_border_box);
        optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
        optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
        optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
        optionELayout.setBackgroundResource(R.drawable.gray_border_box);
        if (testDetail.isAttempt() && ObjectUtil.notNull(testDetail.getUserAnswer())) {
            // Only an attempted question with a recorded answer is judged. Otherwise the else
            // branch just points out the correct option.
            if (testDetail.getAnswer().equals(testDetail.getUserAnswer())) {
                switch (testDetail.getAnswer()) {
                    case "A":
                        optionALayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                        break;
                    case "B":
                        optionBLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                        break;
                    case "C":
                        optionCLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                        break;
                    case "D":
                        optionDLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                        break;
                    case "E":
                        optionELayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                        break;
                }
            } else {
                // The correct option is painted before the user's choice. Because the two differ
                // in this branch, they are separate options and both backgrounds stay visible.
                switch (testDetail.getAnswer()) {
                    case "A":
                        optionALayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                        break;
                    case "B":
                        optionBLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                        break;
                    case "C":
                        optionCLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                        break;
                    case "D":
                        optionDLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                        break;
                    case "E":
                        optionELayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                        break;
                }

                switch (testDetail.getUserAnswer()) {
                    case "A":
                        optionALayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                        break;
                    case "B":
                        optionBLayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                        break;
                    case "C":
                        optionCLayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                        break;
                    case "D":
                        optionDLayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                        break;
                    case "E":
                        optionELayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                        break;
                }
            }
        } else {
            // Unattempted, or attempted with no recorded answer: only the correct option is shown,
            // in the default correct style, with nothing marked wrong.
            switch (testDetail.getAnswer()) {
                case "A":
                    optionALayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                    break;
                case "B":
                    optionBLayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                    break;
                case "C":
                    optionCLayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                    break;
                case "D":
                    optionDLayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                    break;
                case "E":
                    optionELayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                    break;
            }
        }

        // The solution is shown only when the flag is "1" and solution text exists. Nothing here
        // hides the layout; it relies on the GONE set during inflation.
        if (instantShowSolution.equals("1") && ObjectUtil.notNull(testDetail.getSolution())) {
            solutionLayout.setVisibility(View.VISIBLE);
            solutionTextView.setText(Html.fromHtml(testDetail.getSolution()));

            // The solution image loads only inside the solution block, so an image without
            // solution text is never shown.
            if (ObjectUtil.notNull(testDetail.getSolutionImg())) {
                solutionImageView.setVisibility(View.VISIBLE);
                Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST + testDetail.getSolutionImg()).into(solutionImageView);
            } else {
                solutionImageView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Counts questions whose attempt flag is set, with or without an answer. instantiateItem sets
     * the flag only when it builds a page, so a question whose answer came with the data but whose
     * page was never shown counts only if its flag was already true.
     */
    public int getAttemptCount() {
        int result = 0;
        for (TestDetail testDetail : testDetailList) {
            if (testDetail.isAttempt()) result++;
        }
        return result;
    }

    /**
     * A question is correct when it is attempted, both answers are present and the strings are
     * equal. The comparison is case-sensitive, so "a" and "A" differ.
     */
    public int getCorrectCount() {
        int result = 0;
        for (TestDetail testDetail : testDetailList) {
            if (testDetail.isAttempt() && ObjectUtil.notNull(testDetail.getUserAnswer()) && ObjectUtil.notNull(testDetail.answer) && testDetail.getUserAnswer().equals(testDetail.answer)) {
                result++;
            }
        }
        return result;
    }

    /**
     * A question is wrong when it is attempted, both answers are present and they differ. A
     * question with a missing answer counts in neither tally, so correct plus wrong can be less
     * than getAttemptCount.
     */
    public int getWrongCount() {
        int result = 0;
        for (TestDetail testDetail : testDetailList) {
            if (testDetail.isAttempt() && ObjectUtil.notNull(testDetail.getUserAnswer()) && ObjectUtil.notNull(testDetail.answer) && !testDetail.getUserAnswer().equals(testDetail.answer)) {
                result++;
            }
        }
        return result;
    }

    /**
     * Applies the same correct and wrong tests as the two counters in a single pass. Example: 10
     * correct and 4 wrong with negativeMark 0.25 gives 10 - 1.0 = 9.0 when supportNegativeMarking
     * is "1", and 10.0 otherwise. Unanswered questions add and subtract nothing.
     */
    public float getScore() {
        float correctCount = 0, wrongCount = 0;
        for (TestDetail testDetail : testDetailList) {
            if (testDetail.isAttempt() && ObjectUtil.notNull(testDetail.getUserAnswer()) && ObjectUtil.notNull(testDetail.answer) && testDetail.getUserAnswer().equals(testDetail.answer)) {
                correctCount++;
            }
            if (testDetail.isAttempt() && ObjectUtil.notNull(testDetail.getUserAnswer()) && ObjectUtil.notNull(testDetail.answer) && !testDetail.getUserAnswer().equals(testDetail.answer)) {
                wrongCount++;
            }

        }
        // Float arithmetic, so a fractional mark such as 0.33 yields a fractional score.
        return (supportNegativeMarking.equals("1")) ? correctCount - (wrongCount * negativeMark) : correctCount;

    }

    /**
     * Expresses the adjusted correct count as a percentage of attempted questions. Example: 12
     * attempted, 9 correct, 3 wrong, negativeMark 0.5: 9 - 1.5 = 7.5, then 7.5 * 100 / 12 = 62.5.
     * Without negative marking it is 9 * 100 / 12 = 75.
     */
    public float getAccuracy() {
        float accuracy, correctCount = 0, wrongCount = 0, totalAttempt = 0;
        for (TestDetail testDetail : testDetailList) {
            if (testDetail.isAttempt()) {
                // Every attempted question enters the denominator, even one without both answers
                // present that adds to neither count.
                totalAttempt++;
                if (ObjectUtil.notNull(testDetail.getUserAnswer()) && ObjectUtil.notNull(testDetail.answer) && testDetail.getUserAnswer().equals(testDetail.answer)) {
                    correctCount++;
                }
                if (ObjectUtil.notNull(testDetail.getUserAnswer()) && ObjectUtil.notNull(testDetail.answer) && !testDetail.getUserAnswer().equals(testDetail.answer)) {
                    wrongCount++;
                }
            }
        }

        if (supportNegativeMarking.equals("1")) {
            // The deduction can push the adjusted count below zero. For example, 1 correct and 4
            // wrong at 0.5 over 5 attempts gives (1 - 2) * 100 / 5 = -20.
            correctCount = correctCount - (wrongCount * negativeMark);
        }

        // Guards against division by zero; no attempts yields 0 rather than NaN.
        if (totalAttempt > 0) accuracy = (correctCount * 100) / totalAttempt;
        else accuracy = 0;
        return accuracy;
    }

    /**
     * Counts correct answers over the half-open index range start to end - 1. For example, 0 and
     * 25 cover the first 25 questions, and equal bounds give 0. Both bounds must lie within the
     * list, or List.get throws IndexOutOfBoundsException.
     */
    public int getSubjectWiseResult(int start, int end) {
        int subjectWiseCorrectCount = 0;
        for (int i = start; i < end; i++) {
            if (testDetailList.get(i).isAttempt() && ObjectUtil.notNull(testDetailList.get(i).getUserAnswer()) && ObjectUtil.notNull(testDetailList.get(i).getAnswer()) && testDetailList.get(i).getUserAnswer().equals(testDetailList.get(i).getAnswer())) {
                subjectWiseCorrectCount++;
            }
        }

        return subjectWiseCorrectCount;
    }

    /**
     * Same range rules as getSubjectWiseResult, counting attempted questions whose recorded answer
     * differs from the correct one.
     */
    public int getSubjectWiseWrongResult(int start, int end) {
        int subjectWiseWrongCount = 0;
        for (int i = start; i < end; i++) {
            if (testDetailList.get(i).isAttempt() && ObjectUtil.notNull(testDetailList.get(i).getUserAnswer()) && ObjectUtil.notNull(testDetailList.get(i).getAnswer()) && !testDetailList.get(i).getUserAnswer().equals(testDetailList.get(i).getAnswer())) {
                subjectWiseWrongCount++;
            }
        }

        return subjectWiseWrongCount;
    }


    /**
     * Nothing is restored. Answers survive only in the TestDetail objects that the caller keeps in
     * testDetailList.
     */
    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // No adapter state is saved, so the pager has nothing to restore here.
        return null;
    }

    /**
     * Setting true after a test rebuilds every page without listeners and with all answers marked.
     * Setting false rebuilds them with answering enabled again, though already attempted questions
     * stay locked.
     */
    public void setViewSolutionMode(boolean b) {
        isViewSolutionMode = b;
        notifyDataSetChanged();
    }

    // Makes every page get rebuilt on notifyDataSetChanged
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
