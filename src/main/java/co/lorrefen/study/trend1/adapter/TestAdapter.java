/*
 * Renders a list of multiple-choice questions as swipeable pages and scores the answers kept on
 * each TestDetail. instantiateItem inflates one page per position and fills in the question and
 * option text and images. It then does one of two things: it wires option taps that record a
 * letter "A" to "E" on the item, or, in solution mode, it colours the correct and chosen options
 * and shows the solution. The counting methods read the same list, so any answer set through a
 * page shows up in getScore, getAccuracy and the per-range counts. setViewSolutionMode flips the
 * shared mode flag, and because getItemPosition returns POSITION_NONE, the pager rebuilds every
 * page in the new mode.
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
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.ObjectUtil;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Each page's view is itself the key object returned by instantiateItem, so isViewFromObject
 * compares by equality and destroyItem only has to remove that view from the container.
 */
public class TestAdapter extends PagerAdapter {

    Context context;
    /**
     * Shared with the caller: page listeners write the chosen letter into these same items, and
     * every count below iterates this list, so it must be non-null and its order defines page
     * positions.
     */
    public List<TestDetail> testDetailList;
    LayoutInflater layoutInflater;
    /**
     * Read only while a page is being built; assigning it directly leaves pages already built in
     * the old mode, while setViewSolutionMode also triggers a rebuild.
     */
    public boolean isViewSolutionMode;
    /**
     * Compared with "1" for every page to decide whether option E is shown; it must be non-null or
     * the equals call throws NullPointerException.
     */
    private String supportAdvance;
    /**
     * Only the exact string "1" turns on the penalty in getScore and getAccuracy; any other
     * non-null value leaves plain correct counts, and null makes those methods throw.
     */
    private String supportNegativeMarking;
    /**
     * Subtracted once per wrong answer when negative marking is on, so a value of 0.25 means four
     * wrong answers cancel one correct one.
     */
    private float negativeMark;


    /**
     * The inflater is taken once from the given context and reused for every page; solution mode
     * starts off because the boolean field defaults to false.
     */
    public TestAdapter(Context context,
                       List<TestDetail> testDetailList,
                       String supportAdvance,
                       String supportNegativeMarking,
                       float negativeMark) {
        this.context = context;
        this.testDetailList = testDetailList;
        this.supportAdvance = supportAdvance;
        this.supportNegativeMarking = supportNegativeMarking;
        this.negativeMark = negativeMark;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One page per item, so an empty list gives a pager with no pages.
        return testDetailList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removing the view is enough because the adapter keeps no other per-page state; the
        // chosen answer survives on the TestDetail and is restored when the page is rebuilt.
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Inflated without attaching to the container, so the view is inserted explicitly by the
        // addView call at the end of this method.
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

        LinearLayout solutionLayout = view.findViewById(R.id.solutionLinearLayout);
        // Hidden by default; only the solution-mode branch, and only when a solution is present,
        // makes it visible again.
        solutionLayout.setVisibility(View.GONE);

        TextView solutionTextView = view.findViewById(R.id.solutionTextView);
        ImageView solutionImageView = view.findViewById(R.id.solutionImageView);

        // The item is captured by the click listeners below, so they write into the very object
        // held in testDetailList rather than a copy made here.
        TestDetail testDetail = testDetailList.get(position);

        // Html.fromHtml turns markup in the question and option strings, such as bold tags, into
        // styled text instead of showing the raw tags.
        questionTextView.setText(Html.fromHtml(testDetail.getQuestion()));
        optionATextView.setText(Html.fromHtml(testDetail.getOptionA()));
        optionBTextView.setText(Html.fromHtml(testDetail.getOptionB()));
        optionCTextView.setText(Html.fromHtml(testDetail.getOptionC()));
        optionDTextView.setText(Html.fromHtml(testDetail.getOptionD()));
        optionETextView.setText(Html.fromHtml(testDetail.getOptionE()));

        // Option E is shown only for tests flagged "1"; its text, image and background are still
        // set in every case, only its visibility changes.
        optionELayout.setVisibility(supportAdvance.equals("1") ? View.VISIBLE : View.GONE);

        // Restores a previous selection when the pager rebuilds a page, for example after swiping
        // far away and back or after notifyDataSetChanged.
        if (ObjectUtil.notNull(testDetail.getUserAnswer())) {
            // Marking the item attempted here also locks it: the click handlers below ignore taps
            // once isAttempt is true, so a rebuilt page that already has an answer can no longer
            // be changed.
            testDetail.setAttempt(true);

            // Exactly one option gets the blue border and the rest gray; a letter outside "A" to
            // "E" matches no case and leaves the backgrounds as inflated.
            switch (testDetail.getUserAnswer()) {
                case "A": {
                    optionALayout.setBackgroundResource(R.drawable.blue_border_box);
                    optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionELayout.setBackgroundResource(R.drawable.gray_border_box);

                    break;
                }
                case "B": {
                    optionALayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionBLayout.setBackgroundResource(R.drawable.blue_border_box);
                    optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionELayout.setBackgroundResource(R.drawable.gray_border_box);

                    break;
                }
                case "C": {
                    optionALayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionCLayout.setBackgroundResource(R.drawable.blue_border_box);
                    optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionELayout.setBackgroundResource(R.drawable.gray_border_box);

                    break;
                }
                case "D": {
                    optionALayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionDLayout.setBackgroundResource(R.drawable.blue_border_box);
                    optionELayout.setBackgroundResource(R.drawable.gray_border_box);

                    break;
                }
                case "E": {
                    optionALayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
                    optionELayout.setBackgroundResource(R.drawable.blue_border_box);

                    break;
                }
            }
        }

        // Each image view is shown only when its file name is present and hidden otherwise, so an
        // empty view takes no space; the name is appended to UserFunction.QUESTION_IMAGE_HOST to
        // form the address Picasso loads.
        if (ObjectUtil.notNull(testDetail.getQuestionImg())) {
            questionImageView.setVisibility(View.VISIBLE);

            // Picasso loads asynchronously and sets the bitmap on the view when it arrives, so the
            // page is returned and laid out before the image is drawn.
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

        // In answer mode each option gets a listener that repaints all five borders and stores its
        // letter; solution mode installs none, so tapping options there does nothing.
        if (!isViewSolutionMode) {
            optionALayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps change the selection only while the item is not attempted; within this
                    // method the flag is set only when a page is built for an item that already
                    // has an answer, so choices can be changed freely until that page is rebuilt.
                    if (!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.drawable.blue_border_box);
                        optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionELayout.setBackgroundResource(R.drawable.gray_border_box);

                        // Writing to the shared item is what lets getScore and the other counters
                        // see the choice without any callback to the adapter.
                        testDetail.setUserAnswer("A");
                    }
                }
            });
            optionBLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionBLayout.setBackgroundResource(R.drawable.blue_border_box);
                        optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionELayout.setBackgroundResource(R.drawable.gray_border_box);

                        testDetail.setUserAnswer("B");
                    }
                }
            });
            optionCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionCLayout.setBackgroundResource(R.drawable.blue_border_box);
                        optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionELayout.setBackgroundResource(R.drawable.gray_border_box);

                        testDetail.setUserAnswer("C");
                    }
                }
            });
            optionDLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionDLayout.setBackgroundResource(R.drawable.blue_border_box);
                        optionELayout.setBackgroundResource(R.drawable.gray_border_box);

                        testDetail.setUserAnswer("D");
                    }
                }
            });
            optionELayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
                        optionELayout.setBackgroundResource(R.drawable.blue_border_box);

                        testDetail.setUserAnswer("E");
                    }
                }
            });
        } else {
            // Resets all five boxes to gray first, so a recycled background never lingers and only
            // the highlights applied below stand out.
            optionALayout.setBackgroundResource(R.drawable.gray_border_box);
            optionBLayout.setBackgroundResource(R.drawable.gray_border_box);
            optionCLayout.setBackgroundResource(R.drawable.gray_border_box);
            optionDLayout.setBackgroundResource(R.drawable.gray_border_box);
            optionELayout.setBackgroundResource(R.drawable.gray_border_box);

            // An item counts as answered here only when it is both attempted and has a user
            // answer; otherwise the correct option gets the default style. getAnswer must be
            // non-null on every solution-mode path, since equals and a switch on a null string
            // throw NullPointerException.
            if (testDetail.isAttempt() && ObjectUtil.notNull(testDetail.getUserAnswer())) {
                // When the user was right, only that one option gets the correct background.
                if (testDetail.getAnswer().equals(testDetail.getUserAnswer())) {
                    switch (testDetail.getAnswer()) {
                        case "A": {
                            optionALayout.setBackgroundResource(R.drawable.test_ans_correct_bg);

                            break;
                        }
                        case "B": {
                            optionBLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);

                            break;
                        }
                        case "C": {
                            optionCLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);

                            break;
                        }
                        case "D": {
                            optionDLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);

                            break;
                        }
                        case "E": {
                            optionELayout.setBackgroundResource(R.drawable.test_ans_correct_bg);

                            break;
                        }
                    }
                } else {
                    // When the user was wrong, the correct option is painted first and then the
                    // user's choice gets the wrong background; the letters differ, so neither
                    // overwrites the other. For example, with answer "C" and user "A", C gets
                    // test_ans_correct_bg and A gets test_ans_wrong_bg.
                    switch (testDetail.getAnswer()) {
                        case "A": {
                            optionALayout.setBackgroundResource(R.drawable.test_ans_correct_bg);

                            break;
                        }
                        case "B": {
                            optionBLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);

                            break;
                        }
                        case "C": {
                            optionCLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);

                            break;
                        }
                        case "D": {
                            optionDLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);

                            break;
                        }
                        case "E": {
                            optionELayout.setBackgroundResource(R.drawable.test_ans_correct_bg);

                            break;
                        }
                    }

                    switch (testDetail.getUserAnswer()) {
                        case "A": {
                            optionALayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);

                            break;
                        }
                        case "B": {
                            optionBLayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);

                            break;
                        }
                        case "C": {
                            optionCLayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);

                            break;
                        }
                        case "D": {
                            optionDLayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);

                            break;
                        }
                        case "E": {
                            optionELayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);

                            break;
                        }
                    }
                }
            } else {
                // For unattempted or unanswered items the correct option gets a separate default
                // background, so it can be told apart from an option the user actually got right.
                switch (testDetail.getAnswer()) {
                    case "A": {
                        optionALayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);

                        break;
                    }
                    case "B": {
                        optionBLayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);

                        break;
                    }
                    case "C": {
                        optionCLayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);

                        break;
                    }
                    case "D": {
                        optionDLayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);

                        break;
                    }
                    case "E": {
                        optionELayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);

                        break;
                    }
                }
            }

            // The solution block appears only when solution text exists; because the image check
            // is nested inside, a solution image without text is never shown.
            if (ObjectUtil.notNull(testDetail.getSolution())) {
                solutionLayout.setVisibility(View.VISIBLE);
                solutionTextView.setText(Html.fromHtml(testDetail.getSolution()));

                if (ObjectUtil.notNull(testDetail.getSolutionImg())) {
                    solutionImageView.setVisibility(View.VISIBLE);

                    Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST + testDetail.getSolutionImg()).into(solutionImageView);
                } else {
                    solutionImageView.setVisibility(View.GONE);
                }
            }
        }

        // PagerAdapter requires the page to be added to the container here, and returning the same
        // view makes it the key that isViewFromObject and destroyItem receive.
        container.addView(view, 0);

        return view;
    }

    /**
     * Counts items flagged attempted, whether or not a user answer letter is present.
     */
    public int getAttemptCount() {
        int attemptCount = 0;

        for (TestDetail testDetail : testDetailList) {
            if (testDetail.isAttempt()) {
                attemptCount++;
            }
        }

        return attemptCount;
    }

    /**
     * Correct means attempted, both letters present and equal; an item with a missing key answer
     * counts as neither correct nor wrong, so correct plus wrong can be less than getAttemptCount.
     */
    public int getCorrectCount() {
        int correctCount = 0;

        for (TestDetail testDetail : testDetailList) {
            if (testDetail.isAttempt()
                    && ObjectUtil.notNull(testDetail.getUserAnswer())
                    && ObjectUtil.notNull(testDetail.answer)
                    && testDetail.getUserAnswer().equals(testDetail.answer)) {
                correctCount++;
            }
        }

        return correctCount;
    }

    public int getWrongCount() {
        int wrongCount = 0;

        for (TestDetail testDetail : testDetailList) {
            if (testDetail.isAttempt()
                    && ObjectUtil.notNull(testDetail.getUserAnswer())
                    && ObjectUtil.notNull(testDetail.answer)
                    && !testDetail.getUserAnswer().equals(testDetail.answer)) {
                wrongCount++;
            }
        }

        return wrongCount;
    }

    /**
     * Builds the correct and wrong counts in one pass, using the same conditions as
     * getCorrectCount and getWrongCount.
     */
    public float getScore() {
        float score;
        float correctCount = 0;
        float wrongCount = 0;

        for (TestDetail testDetail : testDetailList) {
            if (testDetail.isAttempt()
                    && ObjectUtil.notNull(testDetail.getUserAnswer())
                    && ObjectUtil.notNull(testDetail.answer)
                    && testDetail.getUserAnswer().equals(testDetail.answer)) {
                correctCount++;
            }

            if (testDetail.isAttempt()
                    && ObjectUtil.notNull(testDetail.getUserAnswer())
                    && ObjectUtil.notNull(testDetail.answer)
                    && !testDetail.getUserAnswer().equals(testDetail.answer)) {
                wrongCount++;
            }
        }

        // For example, 6 correct and 4 wrong with negativeMark 0.5 and marking "1" gives 6 - 4 *
        // 0.5 = 4.0; without marking the score is 6.0. With enough wrong answers the result goes
        // below zero.
        score = supportNegativeMarking.equals("1") ? correctCount - (wrongCount * negativeMark) : correctCount;

        return score;
    }

    /**
     * Gives a percentage of attempted items in which the numerator is the marked score, not the
     * raw correct count.
     */
    public float getAccuracy() {
        float correctCount = 0;
        float attemptCount = 0;
        float wrongCount = 0;

        for (TestDetail testDetail : testDetailList) {
            if (testDetail.isAttempt()) {
                attemptCount++;

                if (ObjectUtil.notNull(testDetail.getUserAnswer())
                        && ObjectUtil.notNull(testDetail.answer)
                        && testDetail.getUserAnswer().equals(testDetail.answer)) {
                    correctCount++;
                }

                if (ObjectUtil.notNull(testDetail.getUserAnswer())
                        && ObjectUtil.notNull(testDetail.answer)
                        && !testDetail.getUserAnswer().equals(testDetail.answer)) {
                    wrongCount++;
                }
            }
        }

        // For example, 8 correct and 2 wrong out of 10 attempted, with negativeMark 0.25 and
        // marking "1", gives 8 - 0.5 = 7.5, so accuracy is 7.5 * 100 / 10 = 75.0; without marking
        // it is 80.0. Attempted items lacking a letter still count in attemptCount and lower the
        // percentage.
        correctCount = supportNegativeMarking.equals("1") ? correctCount - (wrongCount * negativeMark) : correctCount;

        // Guards the division when nothing is attempted, returning 0 instead of the NaN that 0f /
        // 0f would give.
        if (attemptCount > 0) {
            return (correctCount * 100) / attemptCount;
        } else {
            return 0;
        }
    }

    /**
     * Counts correct answers in the half-open index range start to end - 1; for example, (0, 25)
     * covers the first 25 items. end must not exceed the list size or get throws
     * IndexOutOfBoundsException, and start >= end returns 0. No negative marking is applied here.
     */
    public int getSubjectWiseResult(int start, int end) {
        int correctCount = 0;

        for (int i = start; i < end; i++) {
            if (testDetailList.get(i).isAttempt()
                    && ObjectUtil.notNull(testDetailList.get(i).getUserAnswer())
                    && ObjectUtil.notNull(testDetailList.get(i).getAnswer())
                    && testDetailList.get(i).getUserAnswer().equals(testDetailList.get(i).getAnswer())) {
                correctCount++;
            }
        }

        return correctCount;
    }

    /**
     * Follows the same range rule as getSubjectWiseResult but counts attempted items whose letter
     * differs from the key answer.
     */
    public int getSubjectWiseWrongResult(int start, int end) {
        int wrongCount = 0;

        for (int i = start; i < end; i++) {
            if (testDetailList.get(i).isAttempt()
                    && ObjectUtil.notNull(testDetailList.get(i).getUserAnswer())
                    && ObjectUtil.notNull(testDetailList.get(i).getAnswer())
                    && !testDetailList.get(i).getUserAnswer().equals(testDetailList.get(i).getAnswer())) {
                wrongCount++;
            }
        }

        return wrongCount;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells the pager that every existing page is stale, so notifyDataSetChanged
        // destroys and re-instantiates them all; this is how a mode change reaches pages already
        // on screen.
        return POSITION_NONE;
    }

    /**
     * Nothing is restored; page contents are always rebuilt from testDetailList.
     */
    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // Returning null means the adapter adds no state of its own to the pager's saved state.
        return null;
    }

    /**
     * Use this instead of the public field: the notify call together with POSITION_NONE rebuilds
     * the live pages, so they drop their answer listeners and show the solution colouring.
     */
    public void setViewSolutionMode(boolean viewSolutionMode) {
        isViewSolutionMode = viewSolutionMode;
        notifyDataSetChanged();
    }

}
