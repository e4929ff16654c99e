package payment.gateway;

import android.app.Activity;

/**
 * Stand-in for the payment gateway's checkout, a billing service that is not rebuilt here. It
 * takes no payment: every checkout fails as unpaid, unless a test's own call to setPaidForTests
 * has made it answer paid.
 */
public class PaymentGateway {

    public interface Listener {
        void onPaymentSuccess(String orderId, String paymentId);

        void onPaymentError(String reason);
    }

    private static boolean paidForTests = false;

    /**
     * For tests only: makes the following checkouts answer paid (true) or unpaid (false).
     */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public static void checkout(Activity activity, String orderId, String amount, Listener listener) {
        if (paidForTests) {
            listener.onPaymentSuccess(orderId, "pay_" + orderId);
        } else {
            listener.onPaymentError("Payment was not completed.");
        }
    }
}
