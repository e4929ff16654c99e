/*
 * Checks buying courses under Robolectric from All Courses and the eBook list: the purchase
 * dialog's plans and price, free enrollment, promo codes in the cart, and failed and paid
 * checkouts. buyDialog opens a card's purchase dialog; openCart follows its buy button into
 * ShoppingCartActivity; applyPromo drives the promo dialog. The checkout intent is handed to the
 * payment screen, and the gateway's result is passed back to the cart by hand. Ownership is then
 * confirmed on the card label and through the server's own course lists.
 */
package co.lorrefen.study.trend1;

import static co.lorrefen.study.trend1.CourseTest.loadedList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import payment.gateway.PaymentGateway;

/**
 * Gives every test the same fixed screen of 360 by 900 dp, so the card rows read through
 * getChildAt are laid out the same way each time.
 */
@Config(qualifiers = "w360dp-h900dp")
public class PurchaseTest extends AppTest {

    /**
     * Opens a course's purchase dialog from its card in All Courses.
     */
    private static Dialog buyDialog(AllCoursesActivity all, int row) {
        loadedList(all, R.id.allCoursesRecyclerView, 2).getChildAt(row).findViewById(R.id.buyButton).performClick();
        // The dialog is only ready once its plan table exists, since the plans arrive after the
        // dialog opens.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.table) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String buyLabel(AllCoursesActivity all, int row) {
        return ((Button) loadedList(all, R.id.allCoursesRecyclerView, 2).getChildAt(row).findViewById(R.id.buyButton)).getText().toString();
    }

    @Test
    public void aCourseShowsItsInfoAndPlans() {
        signIn("Plan Reader");
        Dialog buy = buyDialog(start(AllCoursesActivity.class), 0);
        TableLayout plans = buy.findViewById(R.id.table);
        // The test course has two plans; 499 is the price before any plan is chosen.
        assertEquals(2, plans.getChildCount());
        assertEquals("₹ 499", ((TextView) buy.findViewById(R.id.courseAmount)).getText().toString());
        TextView readMore = buy.findViewById(R.id.readMoreButton);
        assertTrue(((TextView) buy.findViewById(R.id.courseDetailTextView)).getText().toString().endsWith("..."));
        readMore.performClick();
        assertEquals("Read less", readMore.getText().toString());
        // Picking the first plan replaces the price with that plan's amount and marks its row with
        // its duration.
        plans.getChildAt(0).performClick();
        assertEquals("₹ 799", ((TextView) buy.findViewById(R.id.courseAmount)).getText().toString());
        assertEquals("12 Months", ((TextView) plans.getChildAt(0).findViewById(R.id.selectedMonthText)).getText().toString());
    }

    @Test
    public void aFreeCourseIsEnrolledAndThenShowsAsOwned() {
        String userId = signIn("Free Learner");
        AllCoursesActivity all = start(AllCoursesActivity.class);
        Dialog buy = buyDialog(all, 1);
        Button enroll = buy.findViewById(R.id.buyButton);
        assertEquals("Enroll Now", enroll.getText().toString());
        enroll.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success dialog replaces the confirmation dialog, so the wait checks that the latest
        // dialog is showing and has the expected title.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && "Enrolled Completed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(all::isFinishing);
        assertEquals(DashboardActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());

        // Once enrolled, the card's label changes from a buy label to "Upgrade", and the server
        // lists the course among the user's courses.
        assertEquals("Upgrade", buyLabel(start(AllCoursesActivity.class), 1));
        assertEquals("Maths Crash Course", call("tag", "myCourses", "userId", userId, "isEBook", "0").getAsJsonArray("courses").get(0).getAsJsonObject().get("courseName").getAsString());
    }

    private static ShoppingCartActivity openCart(AllCoursesActivity all) {
        buyDialog(all, 0).findViewById(R.id.buyButton).performClick();
        return (ShoppingCartActivity) follow(all);
    }

    private static Dialog applyPromo(ShoppingCartActivity cart, String code) {
        cart.findViewById(R.id.valuePromoDiscount).performClick();
        Dialog promo = ShadowDialog.getLatestDialog();
        ((EditText) promo.findViewById(R.id.custom_coupon_dialog_textbox)).setText(code);
        promo.findViewById(R.id.custom_promo_dialog_saveButton).performClick();
        // Ends when the dialog closes, which happens when a code is accepted, or when its error
        // text is filled in, which happens when a code is rejected.
        waitFor(() -> !promo.isShowing() || ((TextView) promo.findViewById(R.id.view1)).length() > 0);
        return promo;
    }

    private static String total(ShoppingCartActivity cart) {
        return ((TextView) cart.findViewById(R.id.valueTotal)).getText().toString();
    }

    @Test
    public void anUnpaidCheckoutFailsAndTheCourseStaysLocked() {
        String userId = signIn("Cart User");
        AllCoursesActivity all = start(AllCoursesActivity.class);
        ShoppingCartActivity cart = openCart(all);
        assertEquals("₹ 499", total(cart));

        Dialog wrong = applyPromo(cart, "WRONG");
        assertEquals("Invalid promo code.", ((TextView) wrong.findViewById(R.id.view1)).getText().toString());
        wrong.dismiss();
        applyPromo(cart, "SAVE10");
        // SAVE10 takes ten percent off: 499 × 0.9 = 449.1.
        assertEquals("₹ 449.1", total(cart));
        cart.findViewById(R.id.valuePromoDiscount).performClick();
        Dialog remove = ShadowDialog.getLatestDialog();
        assertEquals("Remove", ((Button) remove.findViewById(R.id.custom_promo_dialog_saveButton)).getText().toString());
        remove.findViewById(R.id.custom_promo_dialog_saveButton).performClick();
        // Removing the code restores the base price, now printed with one decimal place, as "₹
        // 499.0".
        assertEquals("₹ 499.0", total(cart));
        remove.dismiss();
        applyPromo(cart, "FLAT50");
        // FLAT50 subtracts a fixed 50: 499 − 50 = 449.
        assertEquals("₹ 449", total(cart));

        cart.findViewById(R.id.checkoutButton).performClick();
        Intent pay = startedForResult(cart, RazorPayActivity.class);
        // Only the code applied last is sent, and the price goes as a decimal string.
        assertEquals("449.0", pay.getStringExtra("coursePrice"));
        assertEquals("FLAT50", pay.getStringExtra("promoCode"));
        RazorPayActivity gateway = start(RazorPayActivity.class, pay);
        // With paid mode off, the payment screen finishes by itself with RESULT_CANCELED.
        waitFor(gateway::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gateway).getResultCode());

        // The cart receives the cancelled result and shows "Payment Failed"; the card still reads
        // "Buy Now" and the server records no assignedId for the course.
        shadowOf(cart).receiveResult(pay, Activity.RESULT_CANCELED, null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Payment Failed", shadowOf(failed).getTitle().toString());
        assertEquals("Buy Now", buyLabel(start(AllCoursesActivity.class), 0));
        assertEquals("null", String.valueOf(call("tag", "allCourses", "userId", userId, "isEBook", "0").getAsJsonArray("courses").get(0).getAsJsonObject().get("assignedId")));
    }

    @Test
    public void aPaidCheckoutMakesTheCourseOwned() {
        signIn("Paying User");
        // Switches the gateway to report success; the finally block switches it back so later
        // tests see failed payments again.
        PaymentGateway.setPaidForTests(true);
        try {
            ShoppingCartActivity cart = openCart(start(AllCoursesActivity.class));
            cart.findViewById(R.id.checkoutButton).performClick();
            Intent pay = startedForResult(cart, RazorPayActivity.class);
            RazorPayActivity gateway = start(RazorPayActivity.class, pay);
            waitFor(gateway::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(gateway).getResultCode());

            // The gateway's own result intent is passed on, so the cart receives whatever payment
            // data it returned.
            shadowOf(cart).receiveResult(pay, Activity.RESULT_OK, shadowOf(gateway).getResultIntent());
            Dialog purchased = ShadowDialog.getLatestDialog();
            assertEquals("Course Purchased", ((TextView) purchased.findViewById(R.id.titleTextView)).getText().toString());
        } finally {
            PaymentGateway.setPaidForTests(false);
        }
        assertEquals("Upgrade", buyLabel(start(AllCoursesActivity.class), 0));
        VideoPdfTabViewActivity tabs = CourseTest.kinematicsTabs();
        RecyclerView videos = loadedList(CourseTest.tab(tabs, co.lorrefen.study.trend1.fragment.VideoFragmentTabView.class), R.id.videoRecyclerView, 2);
        videos.getChildAt(1).findViewById(R.id.mainLayout).performClick();
        // After purchase, opening the course's second video starts the Vimeo player.
        assertEquals(ExoPlayerVimeoActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCourseWithoutPromoCodesGoesStraightToPayment() {
        signIn("Book Buyer");
        EBookListActivity books = start(EBookListActivity.class, CourseTest.intentTo(EBookListActivity.class, "fetchType", "allEBook", "label", "All eBook"));
        loadedList(books, R.id.courseRecyclerView, 2).getChildAt(0).findViewById(R.id.buyButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.table) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buyButton).performClick();
        ShoppingCartActivity cart = (ShoppingCartActivity) follow(books);
        // When a course has no promo codes the cart shows its redirecting view and starts payment
        // at once, with the eBook's price of 199.0.
        assertEquals(android.view.View.VISIBLE, cart.findViewById(R.id.redirectingView).getVisibility());
        Intent pay = startedForResult(cart, RazorPayActivity.class);
        assertEquals("199.0", pay.getStringExtra("coursePrice"));
        shadowOf(cart).receiveResult(pay, Activity.RESULT_CANCELED, null);
        // Confirming the failure dialog closes the cart.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(cart::isFinishing);
    }
}
