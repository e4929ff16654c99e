/*
 * Runs a three-step checkout with a spinner as the only content. checkoutInitiated creates the
 * ledger and the order, PaymentGateway.checkout collects the payment for the same amount, and
 * checkoutCompleted or checkoutUpdate records the outcome. The paymentLedgerId from the first
 * response is carried through the gateway listener into whichever final request runs. Every
 * failing branch shown ends in cancel, which finishes with RESULT_CANCELED.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;

import org.json.JSONObject;

import payment.gateway.PaymentGateway;

/**
 * Pays for a course: the server opens a payment ledger and an order, the gateway takes the
 * payment, and the server is told the outcome. The result is RESULT_OK with "payment" true only
 * for a completed payment; anything else ends as RESULT_CANCELED.
 */
public class RazorPayActivity extends BaseActivity {

    /**
     * The amount charged for a course price; no service fee is added.
     */
    public static int getCoursePriceWithServiceFee(int coursePrice) {
        // Returns its argument unchanged, so 499 stays 499.
        return coursePrice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        setTitle("Payment");

        Intent intent = getIntent();
        String coursePrice = intent.getStringExtra("coursePrice");
        // coursePrice must parse as a float. The amount is its float text, so "499" becomes
        // "499.0", and that same string is sent to the server and to the gateway.
        String amount = String.valueOf(Float.parseFloat(coursePrice));
        // A missing discountAmount extra counts as 0 and is sent as "0.0".
        String discount = String.valueOf(intent.getFloatExtra("discountAmount", 0));
        new RunApi(this).post(new UserFunction().checkoutInitiated(this, intent.getStringExtra("courseId"), intent.getStringExtra("courseName"),
                coursePrice, amount, discount, intent.getStringExtra("promotionId"), intent.getStringExtra("promoCode"), "initiated"), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Captured here and passed into both the completed and the failed ledger requests
                // below.
                String paymentLedgerId = response.optString("paymentLedgerId");
                PaymentGateway.checkout(RazorPayActivity.this, response.optString("orderId"), amount, new PaymentGateway.Listener() {
                    @Override
                    public void onPaymentSuccess(String orderId, String paymentId) {
                        new RunApi(context).post(new UserFunction().checkoutCompleted(paymentLedgerId, orderId, paymentId, "completed", intent.getStringExtra("coursePackageId")), new ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                // The only path that reports payment true.
                                setResult(RESULT_OK, new Intent().putExtra("payment", true));
                                finish();
                            }

                            @Override
                            public void onErrorMessage(Context context, String message) {
                                // Default error handling runs before cancelling; the
                                // failed-payment branch below cancels without it.
                                super.onErrorMessage(context, message);
                                cancel();
                            }
                        });
                    }

                    @Override
                    public void onPaymentError(String reason) {
                        // Records the payment as failed. cancel runs whether that request succeeds
                        // or not, so the spinner screen does not stay open.
                        new RunApi(context).post(new UserFunction().checkoutUpdate(paymentLedgerId, "failed"), false, new ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                cancel();
                            }

                            @Override
                            public void onErrorMessage(Context context, String message) {
                                cancel();
                            }
                        });
                    }
                });
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                super.onErrorMessage(context, message);
                cancel();
            }
        });
    }

    private void cancel() {
        // No data intent is set, so the caller receives no payment extra.
        setResult(RESULT_CANCELED);
        finish();
    }
}
