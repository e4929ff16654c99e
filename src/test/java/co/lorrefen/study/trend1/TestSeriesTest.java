/*
 * Robolectric tests for the test series screens: browsing all courses and the user's own courses,
 * taking a sectioned test with negative marking, and saving, resuming, reviewing and restarting a
 * test. Backend state is set up through call, either directly or through buyCourse, before the
 * screens are opened. page is also used by QuizAndExamTest to find a pager page by its question
 * text. startTest opens a row of a loaded test list as a TestActivity.
 */
package co.lorrefen.study.trend1;

import static co.lorrefen.study.trend1.CourseTest.loadedList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.adapter.TestAdapter;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Same screen size as QuizAndExamTest, so row indexes are read at the same layout height.
 */
@Config(qualifiers = "w360dp-h900dp")
public class TestSeriesTest extends AppTest {

    /**
     * Buys a course as a paid checkout would, for the state a test starts from.
     */
    static void buyCourse(String userId, String courseId, String coursePackageId) {
        // The completion step needs the paymentLedgerId returned by the initiation step, so the
        // two calls must run in this order. The order id is built from that ledger id.
        String ledger = call("tag", "checkoutInitiated", "userId", userId, "courseId", courseId, "coursePrice", "499", "amount", "499",
                "discount", "0", "promotionId", "", "promoCode", "", "status", "initiated").get("paymentLedgerId").getAsString();
        call("tag", "checkoutCompleted", "paymentLedgerId", ledger, "orderId", "order_" + ledger, "payId", "pay_test", "status", "completed",
                "coursePackageId", coursePackageId);
    }

    /**
     * The page of the test's pager that shows the question starting with text.
     */
    static View page(ViewPager pager, String text) {
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // match out of it.
        View[] found = new View[1];
        waitFor(() -> {
            // Only pages the ViewPager has already created are searched. While none of them shows
            // the text, this returns false so that waitFor tries again.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (((TextView) child.findViewById(R.id.questionTextView)).getText().toString().startsWith(text)) {
                    found[0] = child;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static TestActivity startTest(Activity list, int row) {
        // The list is loaded until it holds as many rows as its adapter reports at the time of the
        // call.
        RecyclerView tests = loadedList(list, R.id.testDetailListRecyclerView, ((RecyclerView) list.findViewById(R.id.testDetailListRecyclerView)).getAdapter().getItemCount());
        tests.getChildAt(row).findViewById(R.id.startNowButton).performClick();
        return (TestActivity) follow(list);
    }

    @Test
    public void testSeriesListsAllAndMyCoursesWithTheirTests() {
        String userId = signIn("Series Browser");
        TestSeriesActivity menu = start(TestSeriesActivity.class);
        menu.findViewById(R.id.allTestSeriesButton).performClick();
        Activity all = follow(menu);
        // Row 0 of the two courses is the Physics course, whose first test is paid.
        RecyclerView courses = loadedList(all, R.id.courseRecyclerView, 2);
        courses.getChildAt(0).findViewById(R.id.relativeLayout).performClick();

        Activity physicsTests = follow(all);
        assertEquals(View.VISIBLE, physicsTests.findViewById(R.id.courseDetailView).getVisibility());
        RecyclerView tests = loadedList(physicsTests, R.id.testDetailListRecyclerView, 2);
        assertEquals("PAID", ((TextView) tests.getChildAt(0).findViewById(R.id.freeOrPaidTextView)).getText().toString());
        assertEquals(View.VISIBLE, tests.getChildAt(0).findViewById(R.id.buyNowButton).getVisibility());
        tests.getChildAt(0).findViewById(R.id.buyNowButton).performClick();
        // The row's buy button opens a dialog with a table in it. The header's buy button must
        // then open a second dialog, distinct from the one dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.table) != null);
        Dialog rowCourseInfo = ShadowDialog.getLatestDialog();
        rowCourseInfo.dismiss();
        physicsTests.findViewById(R.id.buyNowButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != rowCourseInfo && ShadowDialog.getLatestDialog().findViewById(R.id.table) != null);

        // A free enrollment in course 2 makes it the only course under the user's own test series.
        call("tag", "enroll", "userId", userId, "courseId", "2", "coursePackageId", "21", "coursePrice", "0", "amount", "0");
        menu.findViewById(R.id.myTestSeriesButton).performClick();
        Activity mine = follow(menu);
        RecyclerView myCourses = loadedList(mine, R.id.courseRecyclerView, 1);
        assertEquals("Maths Crash Course", ((TextView) myCourses.getChildAt(0).findViewById(R.id.courseNameTextView)).getText().toString());
    }

    @Test
    public void takingATestScoresItWithNegativeMarkingAndShowsTheRank() {
        String userId = signIn("Test Taker");
        // Buying course 1 with package 12 is what lets the Physics list start its first test.
        buyCourse(userId, "1", "12");
        Activity list = start(TestDetailListActivity.class, CourseTest.intentTo(TestDetailListActivity.class, "courseId", "1", "label", "Physics", "isPurchased", "1", "imageURL", ""));
        RecyclerView tests = loadedList(list, R.id.testDetailListRecyclerView, 2);
        assertEquals("Coming Soon", ((Button) tests.getChildAt(1).findViewById(R.id.buyNowButton)).getText().toString());
        TestActivity test = startTest(list, 0);
        ViewPager pager = test.findViewById(R.id.viewPager);
        TextView section = test.findViewById(R.id.selectedCourseTextView);

        assertEquals(View.VISIBLE, page(pager, "A car starts").findViewById(R.id.optionELayout).getVisibility());
        page(pager, "A car starts").findViewById(R.id.optionBLayout).performClick();
        // The section label follows the current question's category: Physics for the first two
        // questions and Maths for the third.
        assertEquals("Physics", section.getText().toString());
        test.findViewById(R.id.nextButton).performClick();
        page(pager, "The slope").findViewById(R.id.optionALayout).performClick();
        test.findViewById(R.id.nextButton).performClick();
        page(pager, "2 + 3").findViewById(R.id.optionBLayout).performClick();
        assertEquals("Maths", section.getText().toString());
        shadowOf(test).clickMenuItem(Menu.FIRST);
        // Menu.FIRST marks the current question for review, which the status line shows, and the
        // submit dialog then counts it.
        assertEquals("3/3 (review)", ((TextView) test.findViewById(R.id.textViewQuestionNumberStatus)).getText().toString());

        test.findViewById(R.id.nextButton).performClick();
        Dialog submit = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) submit.findViewById(R.id.messageTextView)).getText().toString().contains("marked for review 1"));
        submit.findViewById(R.id.submitButton).performClick();
        Intent result = startedForResult(test, TestResultActivity.class);
        // Each question is worth 1 mark, for a maximum of 3. Two correct answers and one wrong one
        // give 2 − 0.25 = 1.75, so the wrong answer costs 0.25.
        assertEquals(1.75f, result.getFloatExtra("marks", 0), 0.001);
        assertEquals(2, result.getIntExtra("correct", 0));
        assertEquals(1, result.getIntExtra("wrong", 0));
        assertEquals(1, Integer.parseInt(result.getStringExtra("rank")));
        List<TestCategoryDetail> sections = (List<TestCategoryDetail>) result.getSerializableExtra("categoryList");
        // The wrong answer falls in section 0, Physics, and the correct Maths answer in section 1.
        assertEquals(1, sections.get(0).getWrong());
        assertEquals(1, sections.get(1).getCorrect());

        TestResultActivity shown = start(TestResultActivity.class, result);
        LinearLayout topRank = shown.findViewById(R.id.topRankLinearLayout);
        waitFor(() -> topRank.getChildCount() > 1);
        // The top rank entry shows 1.75 / 3 = 58.33%.
        assertEquals("58.33%", ((TextView) topRank.getChildAt(1).findViewById(R.id.percentageTextView)).getText().toString());
        assertEquals("1.75/3", ((TextView) shown.findViewById(R.id.marksTextView)).getText().toString());
        shown.findViewById(R.id.viewSolutionsButton).performClick();
        // As with the quiz, returning the result screen's result switches the adapter to solution
        // mode and hides the header's submit button.
        shadowOf(test).receiveResult(result, Activity.RESULT_OK, shadowOf(shown).getResultIntent());
        assertTrue(((TestAdapter) pager.getAdapter()).isViewSolutionMode);
        assertEquals(View.GONE, test.findViewById(R.id.headerSubmitTestNowButton).getVisibility());
    }

    @Test
    public void aSavedTestResumesWithItsAnswersAndAFinishedOneCanBeReviewedOrStartedAgain() {
        signIn("Test Saver");
        Activity list = start(TestDetailListActivity.class, CourseTest.intentTo(TestDetailListActivity.class, "label", "Free Test Series", "fetchType", "freeTest"));
        TestActivity first = startTest(list, 0);
        ViewPager pager = first.findViewById(R.id.viewPager);
        page(pager, "Next in the series").findViewById(R.id.optionCLayout).performClick();
        first.onBackPressed();
        // Cancelling the Back dialog still finishes the test, and it leaves the test to be resumed
        // from the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        waitFor(first::isFinishing);

        Activity again = start(TestDetailListActivity.class, list.getIntent());
        RecyclerView tests = loadedList(again, R.id.testDetailListRecyclerView, 1);
        assertEquals("RESUME TEST", ((Button) tests.getChildAt(0).findViewById(R.id.startNowButton)).getText().toString());
        tests.getChildAt(0).findViewById(R.id.startNowButton).performClick();
        // Yes in the resume dialog restores the saved answer C, and the question counts as
        // attempted.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        TestActivity resumed = (TestActivity) follow(again);
        ViewPager resumedPager = resumed.findViewById(R.id.viewPager);
        page(resumedPager, "Next in the series");
        assertEquals("C", ((TestAdapter) resumedPager.getAdapter()).testDetailList.get(0).getUserAnswer());
        assertTrue(((TestAdapter) resumedPager.getAdapter()).testDetailList.get(0).isAttempt());

        resumed.findViewById(R.id.headerSubmitTestNowButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        startedForResult(resumed, TestResultActivity.class);

        Activity finished = start(TestDetailListActivity.class, list.getIntent());
        RecyclerView done = loadedList(finished, R.id.testDetailListRecyclerView, 1);
        // Once the test is submitted, the row offers solutions. Yes opens the test in
        // view-solutions mode.
        assertEquals("VIEW SOLUTIONS", ((Button) done.getChildAt(0).findViewById(R.id.startNowButton)).getText().toString());
        done.getChildAt(0).findViewById(R.id.startNowButton).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.yesButton).performClick();
        Intent review = shadowOf(finished).getNextStartedActivity();
        assertTrue(review.getBooleanExtra("isViewSolutions", false));
        TestActivity reviewing = start(TestActivity.class, review);
        waitFor(() -> reviewing.findViewById(R.id.viewPager) != null && ((ViewPager) reviewing.findViewById(R.id.viewPager)).getAdapter() != null);
        assertTrue(((TestAdapter) ((ViewPager) reviewing.findViewById(R.id.viewPager)).getAdapter()).isViewSolutionMode);

        done.getChildAt(0).findViewById(R.id.startNowButton).performClick();
        // No starts the test again instead, and a fresh list then shows the row as not started.
        ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();
        waitFor(() -> shadowOf(finished).peekNextStartedActivity() != null);
        Activity restarted = start(TestDetailListActivity.class, list.getIntent());
        assertEquals("START NOW", ((Button) loadedList(restarted, R.id.testDetailListRecyclerView, 1).getChildAt(0).findViewById(R.id.startNowButton)).getText().toString());
    }
}
