/*
 * Drives the quiz and online exam screens end to end under Robolectric, using the sign-in, start,
 * follow and wait helpers of AppTest and the list loader of CourseTest. Each test clicks through
 * lists, key dialogs, pagers and answer sheets, then reads the intents and extras handed to the
 * result, analysis, comparison and report screens. Two shadows stand in for device services:
 * LoadingWebView reports pages as loaded, and PrintSpooler records print job names in a static
 * list that the single-answer test reads. The private helpers enterExamKey, tap, submitExam and
 * assertTotals hold the steps that both exam tests share.
 */
package co.lorrefen.study.trend1;

import static co.lorrefen.study.trend1.CourseTest.loadedList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.adapter.QuizOnlineAdapter;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.online.OnlineAnalysisActivity;
import co.lorrefen.study.trend1.mcq.online.OnlineExamListActivity;
import co.lorrefen.study.trend1.mcq.online.OnlineGenerateReportActivity;
import co.lorrefen.study.trend1.mcq.online.OnlineMultiCorrectComparisonActivity;
import co.lorrefen.study.trend1.mcq.online.OnlineMultiSelectExamActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Every test runs at 360 by 900 dp, and the getChildAt indexes depend on which rows a RecyclerView
 * lays out at that height.
 */
@Config(qualifiers = "w360dp-h900dp")
public class QuizAndExamTest extends AppTest {

    /** Robolectric's WebView renders nothing; this one reports each page as loaded, as a device's does. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        /**
         * The callbacks are set in the constructor, so every WebView created while this shadow is
         * active has them before its first load.
         */
        public LoadingWebView() {
            performSuccessfulPageLoadClientCallbacks();
        }
    }

    /** The host has no print spooler; this one keeps the names of the jobs handed to it. */
    @Implements(PrintManager.class)
    public static class PrintSpooler {
        /**
         * Static, so the test can read what the shadow instance recorded without holding a
         * reference to it.
         */
        static final List<String> jobs = new ArrayList<>();

        /**
         * Only the job name is kept, and null is returned in place of a PrintJob.
         */
        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobs.add(name);
            return null;
        }
    }

    /**
     * The list holds two categories: the second has no quizzes, and the first opens one
     * two-question quiz.
     */
    @Test
    public void aQuizOfACategoryIsTakenAndItsSolutionsShown() {
        signIn("Quiz Player");
        QuizSeriesListActivity categories = start(QuizSeriesListActivity.class);
        RecyclerView rows = loadedList(categories, R.id.courseRecyclerView, 2);
        rows.getChildAt(1).findViewById(R.id.relativeLayout).performClick();
        Activity empty = follow(categories);
        waitFor(() -> empty.findViewById(R.id.resultNotFoundLinearLayout).getVisibility() == View.VISIBLE);
        assertEquals("No quiz found.", ((TextView) empty.findViewById(R.id.resultNotFoundTextView)).getText().toString());

        // Row 0 is the category titled General Knowledge, and its list holds a single quiz.
        rows.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        Activity quizzes = follow(categories);
        assertEquals("General Knowledge", quizzes.getTitle().toString());
        loadedList(quizzes, R.id.courseRecyclerView, 1).getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        // The quiz's intent is kept so the same quiz can be started twice: once offline and once
        // online.
        Intent open = shadowOf(quizzes).getNextStartedActivity();

        // With no connection the questions never load, and the header's submit has nothing to submit.
        ConnectivityManager network = quizzes.getSystemService(ConnectivityManager.class);
        // The current network info is kept so the connection can be restored after the offline
        // check.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        QuizOnlineActivity offline = start(QuizOnlineActivity.class, open);
        // If no new dialog appears after the submit click, the latest dialog is still this same
        // object.
        Dialog before = ShadowDialog.getLatestDialog();
        offline.findViewById(R.id.headerSubmitTestNowButton).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        // The connection must be back before the second start, or the quiz's questions would not
        // load.
        shadowOf(network).setActiveNetworkInfo(online);

        QuizOnlineActivity quiz = start(QuizOnlineActivity.class, open);
        ViewPager pager = quiz.findViewById(R.id.viewPager);

        View first = TestSeriesTest.page(pager, "The capital");
        first.findViewById(R.id.optionCLayout).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.solutionLinearLayout).getVisibility());
        // The page the pager makes again for an answered question keeps its solution.
        View again = (View) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals(View.VISIBLE, again.findViewById(R.id.solutionLinearLayout).getVisibility());
        // instantiateItem added an extra page to the pager, and it is removed so page() finds only
        // the pager's own children.
        pager.getAdapter().destroyItem(pager, 0, again);
        quiz.findViewById(R.id.nextButton).performClick();
        View second = TestSeriesTest.page(pager, "The largest");
        // On the last of the two questions, Next does nothing while the question is unanswered.
        // Once option B is chosen, Next opens the submit dialog.
        quiz.findViewById(R.id.nextButton).performClick();
        assertEquals(1, pager.getCurrentItem());
        second.findViewById(R.id.optionBLayout).performClick();
        quiz.findViewById(R.id.nextButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();

        // One of the two answers is right, so marks are 1 and accuracy is 1/2 × 100 = 50.
        Intent result = startedForResult(quiz, QuizResultActivity.class);
        assertEquals(1f, result.getFloatExtra("marks", 0), 0);
        assertEquals(50.0, result.getDoubleExtra("accuracy", 0), 0);
        QuizResultActivity shown = start(QuizResultActivity.class, result);
        assertEquals("1/2", ((TextView) shown.findViewById(R.id.marksTextView)).getText().toString());
        shown.findViewById(R.id.viewSolutionsButton).performClick();
        // Sending the result screen's result back to the quiz switches its adapter into solution
        // mode.
        shadowOf(quiz).receiveResult(result, Activity.RESULT_OK, shadowOf(shown).getResultIntent());
        assertTrue(((QuizOnlineAdapter) pager.getAdapter()).isViewSolutionMode);
    }

    /**
     * Returns null when the key is rejected and the dialog stays up with an alert over it.
     * Otherwise it returns the activity the list started.
     */
    private static Activity enterExamKey(OnlineExamListActivity list, String key) {
        list.findViewById(R.id.btn_start).performClick();
        Dialog keyDialog = ShadowDialog.getLatestDialog();
        ((EditText) keyDialog.findViewById(R.id.examKeyEditText)).setText(key);
        keyDialog.findViewById(R.id.submitButton).performClick();
        waitFor(() -> !keyDialog.isShowing() || (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        return keyDialog.isShowing() ? null : follow(list);
    }

    /**
     * Options are indexes 0 to 4 for a to e, and they are clicked in the order given. The wait for
     * the row is needed because rows lower on the sheet may not be laid out yet.
     */
    private static void tap(RecyclerView sheet, int question, int... options) {
        int[] ids = {R.id.tv_option_a, R.id.tv_option_b, R.id.tv_option_c, R.id.tv_option_d, R.id.tv_option_e};
        for (int option : options) {
            waitFor(() -> sheet.getChildCount() > question);
            sheet.getChildAt(question).findViewById(ids[option]).performClick();
            // This condition already holds, so each click gets one pass through waitFor before the
            // next one.
            waitFor(() -> true);
        }
    }

    /**
     * Taps submit, confirms in the dialog, waits until the exam finishes, and checks that the
     * analysis screen is what it started.
     */
    private static Intent submitExam(Activity exam) {
        exam.findViewById(R.id.tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        waitFor(exam::isFinishing);
        Intent analysis = shadowOf(exam).getNextStartedActivity();
        assertEquals(OnlineAnalysisActivity.class.getName(), analysis.getComponent().getClassName());
        return analysis;
    }

    @Test
    @Config(shadows = {LoadingWebView.class, PrintSpooler.class})
    public void aSingleAnswerExamIsTakenByItsKeyScoredAndRanked() {
        signIn("Exam Taker");
        OnlineExamListActivity list = start(OnlineExamListActivity.class);
        // Before this user has taken any exam, the list shows its empty state. After the exam, the
        // same list shows one row.
        waitFor(() -> list.findViewById(R.id.resultNotFoundLinearLayout).getVisibility() == View.VISIBLE);

        assertEquals(null, enterExamKey(list, "NOPE"));
        assertEquals("Invalid exam key, please check it and try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Left through Back before its time is up, the exam raises no time-over dialog later.
        Activity left = enterExamKey(list, "MCQ101");
        // Back opens a confirm dialog, and its yes button finishes the exam early.
        left.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(left.isFinishing());
        // finish alone does not run onDestroy here, so it is called directly before the clock is
        // moved forward eleven minutes.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(left);
        Dialog leaving = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertSame(leaving, ShadowDialog.getLatestDialog());

        Activity exam = enterExamKey(list, "MCQ101");
        RecyclerView sheet = exam.findViewById(R.id.recyclerview);
        tap(sheet, 0, 0);
        // On a single-answer sheet the later click replaces the earlier one, so row 1 ends with b,
        // not c. With row 3 left blank, the answers join as "a,b,d,,a".
        tap(sheet, 1, 2, 1);
        tap(sheet, 2, 3);
        tap(sheet, 4, 0);
        // The review mark changes only the review flags. The status still counts 4 of 5 questions
        // answered.
        sheet.getChildAt(3).findViewById(R.id.tv_mark_review).performClick();
        assertEquals("4/5", ((TextView) exam.findViewById(R.id.tv_status)).getText().toString());
        Intent submitted = submitExam(exam);
        Exam result = (Exam) submitted.getSerializableExtra("exam");
        assertEquals("a,b,d,,a", result.getUsersAnswers());
        assertEquals("n,n,n,y,n", result.getMarkedForReview());
        // The 11 marks are 55%, which puts the exam's maximum at 11 / 0.55 = 20.
        assertEquals(11f, result.getMarksObtained(), 0);
        assertEquals(55f, result.getPercentage(), 0);

        Activity analysis = start(OnlineAnalysisActivity.class, submitted);
        // The rank arrives later than the screen opens. The comparison button is hidden for a
        // single-answer exam but shown for the multi-correct one.
        waitFor(() -> ((TextView) analysis.findViewById(R.id.tv_rank)).getText().toString().startsWith("Rank: "));
        assertEquals(View.GONE, analysis.findViewById(R.id.btn_comparison).getVisibility());
        analysis.findViewById(R.id.btn_report).performClick();
        OnlineGenerateReportActivity report = (OnlineGenerateReportActivity) follow(analysis);
        assertTrue(shadowOf((WebView) report.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("PHYSICS MCQ SET A"));
        report.findViewById(R.id.saveAsPDFButton).performClick();
        // The save click only posts the print request, so the looper is idled before the recorded
        // job name is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Physics_MCQ_Set_A"), PrintSpooler.jobs);

        OnlineExamListActivity mine = start(OnlineExamListActivity.class);
        loadedList(mine, R.id.recyclerview, 1);
    }

    /**
     * Checks the totals that the analysis shows, those on the result sheet, and those that the
     * comparison counts again from the answers and hands on to its analysis.
     */
    private static void assertTotals(Intent submitted, String summary, String... sheetCounts) {
        Activity analysis = start(OnlineAnalysisActivity.class, submitted);
        assertEquals(summary, ((TextView) analysis.findViewById(R.id.tv_summary)).getText().toString());
        analysis.findViewById(R.id.btn_report).performClick();
        OnlineGenerateReportActivity report = (OnlineGenerateReportActivity) follow(analysis);
        // The counts are joined with the markup that separates paragraphs, so they must appear as
        // consecutive paragraphs on the sheet. For example, "4","1","1","2","0" must be adjacent,
        // in that order.
        assertTrue(shadowOf((WebView) report.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
                .contains(String.join("</p><p style='color: black;'>", sheetCounts)));
        analysis.findViewById(R.id.btn_comparison).performClick();
        OnlineMultiCorrectComparisonActivity comparison = (OnlineMultiCorrectComparisonActivity) follow(analysis);
        comparison.findViewById(R.id.tv_analysis).performClick();
        // The analysis opened from the comparison gets its totals from the comparison's own
        // recount, and they must match the first analysis.
        assertEquals(summary, ((TextView) follow(comparison).findViewById(R.id.tv_summary)).getText().toString());
    }

    @Test
    public void aMultiCorrectExamScoresPartialAnswersAndComparesThem() {
        signIn("Multi Taker");
        OnlineExamListActivity list = start(OnlineExamListActivity.class);
        Activity exam = enterExamKey(list, "MULTI5");
        // MULTI5 opens the multi-select exam, whose rows show a fifth option e.
        assertTrue(exam instanceof OnlineMultiSelectExamActivity);
        RecyclerView sheet = exam.findViewById(R.id.recyclerview);
        assertEquals(View.VISIBLE, sheet.getChildAt(0).findViewById(R.id.tv_option_e).getVisibility());
        // On this sheet each tap adds a selection, and the answers come out in letter order. Row 0
        // is tapped b then a, yet it is stored as ab.
        tap(sheet, 0, 1, 0);
        tap(sheet, 1, 2, 3);
        tap(sheet, 2, 0, 4);
        tap(sheet, 3, 2);
        // Robolectric leaves the window invisible, so the stopwatch would not run without this.
        exam.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Three seconds are idled so that the recorded duration is at least two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent submitted = submitExam(exam);
        Exam result = (Exam) submitted.getSerializableExtra("exam");
        // Each question is worth at most 4, giving a maximum of 16, so 2 marks come to 2/16 =
        // 12.5%.
        assertEquals("ab,cd,ae,c", result.getUsersAnswers());
        assertTrue(result.getDuration() >= 2);
        // ab correct +4, cd wrong -2, ae partial +2, c wrong -2
        assertTotals(submitted, "Chemistry Multi-correct\nMarks: 2/16\nCorrect: 1   Partially correct: 1\nWrong: 2   Not attempted: 0"
                + "\nAccuracy: 37.5%   Percentage: 12.5%", "4", "1", "1", "2", "0");

        Activity analysis = start(OnlineAnalysisActivity.class, submitted);
        analysis.findViewById(R.id.btn_comparison).performClick();
        OnlineMultiCorrectComparisonActivity comparison = (OnlineMultiCorrectComparisonActivity) follow(analysis);
        // The comparison lists one row per question. Row 1 is question 2, where C is the correct
        // answer and CD was chosen.
        RecyclerView rows = loadedList(comparison, R.id.recyclerview, 4);
        assertEquals("2.  Correct: C   Yours: CD", ((TextView) rows.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

        // The last two questions left blank are not attempted, and earn nothing.
        signIn("Blank Taker");
        // With questions 3 and 4 left blank, the answers are "ab,c,,". Two full scores of 4 give 8
        // of 16, which is 50%.
        Activity blanks = enterExamKey(start(OnlineExamListActivity.class), "MULTI5");
        tap(blanks.findViewById(R.id.recyclerview), 0, 0, 1);
        tap(blanks.findViewById(R.id.recyclerview), 1, 2);
        blanks.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        Intent blanksSubmitted = submitExam(blanks);
        assertEquals("ab,c,,", ((Exam) blanksSubmitted.getSerializableExtra("exam")).getUsersAnswers());
        assertTotals(blanksSubmitted, "Chemistry Multi-correct\nMarks: 8/16\nCorrect: 2   Partially correct: 0\nWrong: 0   Not attempted: 2"
                + "\nAccuracy: 100%   Percentage: 50%", "4", "2", "0", "0", "2");
    }
}
