/*
 * Shows a course's purchase dialog, tracks which price plan the user picks, and sends the choice
 * either to a free enrollment call or to ShoppingCartActivity. The three fields hold the current
 * selection. showCourseInfo fills them from the reply and the plan rows, and the buy button,
 * enroll and callShoppingBag read them later, so they reflect the most recent plan tapped in the
 * latest dialog. After a successful enrollment, or a paid result in onActivityResult, the
 * dashboard opens and this screen finishes. A cancelled payment reaches the userCanceledPayment
 * hook.
 */
package co.lorrefen.study.trend1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.DateTimeUtil;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasePaymentActivity extends BaseActivity {
    /**
     * Package of the selected plan; it is set only when the reply has at least one plan, and
     * otherwise keeps its earlier value.
     */
    private String coursePackageId;
    /**
     * Starts as the course's own price and is replaced by the selected plan's amount. It is
     * compared as the string "0" to decide between free enrollment and checkout.
     */
    private String coursePrice;
    private String packageDisplayName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Passes the selection to ShoppingCartActivity as extras. The keys isEbookPurchase and
     * isPromoCreated differ from the parameter names, so the cart must read those keys.
     */
    public void callShoppingBag(String courseId, String courseName, String coursePrice, String coursePackageId, boolean isEbookCourse, boolean isPromotionalEnrolled) {
        Intent intent = new Intent(context, ShoppingCartActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("coursePrice", coursePrice);
        intent.putExtra("coursePackageId", coursePackageId);
        intent.putExtra("isEbookPurchase", isEbookCourse);
        intent.putExtra("isPromoCreated", isPromotionalEnrolled);
        startActivity(intent);
    }

    /**
     * Shorthand for a regular, non-e-book course purchase.
     */
    public void showCourseInfo(String courseId) {
        showCourseInfo(courseId, false);
    }

    /**
     * Fetches the course and its plans, then builds the dialog only when "courses" has at least
     * one entry; an empty array shows nothing. The e-book flag picks both the layout and whether
     * the image is resized.
     */
    public void showCourseInfo(String courseId, boolean isEBookPurchase) {
        new RunApi(context).post(new UserFunction().courseInfo(courseId, AppManager.getInstance(context).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONArray coursesJsonArray = object.getJSONArray("courses");
                    if (coursesJsonArray != null && coursesJsonArray.length() > 0) {
                        Dialog dialog = new Dialog(BasePaymentActivity.this.context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        if (isEBookPurchase) {
                            dialog.setContentView(R.layout.dialog_buy_ebook_course);
                        } else {
                            dialog.setContentView(R.layout.dialog_buy_course);
                        }
                        ImageView imageView = dialog.findViewById(R.id.imageView);
                        TextView courseName = dialog.findViewById(R.id.courseName);
                        TextView courseAmount = dialog.findViewById(R.id.courseAmount);
                        TextView courseDetail = dialog.findViewById(R.id.courseDetailTextView);
                        TextView readMoreButton = dialog.findViewById(R.id.readMoreButton);
                        Button buyButton = dialog.findViewById(R.id.buyButton);
                        TableLayout table = dialog.findViewById(R.id.table);
                        // Cleared so that only the rows added below for this reply's plans are in
                        // the table.
                        table.removeAllViews();
                        // Only the first course in the array is used; any others are ignored.
                        JSONObject coursesJsonObject = (JSONObject) coursesJsonArray.get(0);
                        String courseNameText = coursesJsonObject.getString("courseName");
                        String coursePoster = coursesJsonObject.getString("courseImg");
                        coursePrice = coursesJsonObject.getString("coursePrice");
                        String courseDetailText = coursesJsonObject.getString("courseDetail");
                        boolean promotionalEnrolled = coursesJsonObject.getBoolean("isPromoCreated");
                        // The image path from the reply is appended to
                        // UserFunction.COURSE_IMAGE_HOST, and the placeholder shows until the load
                        // finishes.
                        Picasso.get().load(UserFunction.COURSE_IMAGE_HOST + coursePoster).placeholder(R.drawable.ic_list_placeholder).into(imageView);
                        readMoreButton.setVisibility(View.GONE);
                        if (ObjectUtil.notNull(courseDetailText)) {
                            // Long text is cut to its first 200 characters plus "...": a
                            // 250-character detail shows 200 characters and the read-more button.
                            // A null detail leaves the text view as the layout set it.
                            if (courseDetailText.length() > 200) {
                                courseDetail.setText(courseDetailText.substring(0, 200) + "...");
                                readMoreButton.setVisibility(View.VISIBLE);
                            } else {
                                courseDetail.setText(courseDetailText);
                            }
                        }
                        readMoreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The toggle state is read from the button label itself: the
                                // read_more string means collapsed, and anything else means
                                // expanded.
                                if (readMoreButton.getText().toString().equals(BasePaymentActivity.this.context.getResources().getString(R.string.read_more))) {
                                    courseDetail.setText(courseDetailText);
                                    readMoreButton.setText(BasePaymentActivity.this.context.getResources().getString(R.string.read_less));
                                } else {
                                    courseDetail.setText(courseDetailText.substring(0, 200) + "...");
                                    readMoreButton.setText(BasePaymentActivity.this.context.getResources().getString(R.string.read_more));
                                }
                            }
                        });
                        courseName.setText(courseNameText);
                        // Shows the course-level price until a plan overrides it below.
                        courseAmount.setText(Html.fromHtml(BasePaymentActivity.this.context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                        Gson gson = new Gson();
                        // A reply without "plans" throws here, after the dialog is built but
                        // before it is shown, so no dialog appears.
                        PlanDetail[] packages = gson.fromJson(object.getJSONArray("plans").toString(), PlanDetail[].class);
                        if (packages != null && packages.length > 0) {
                            for (int index = 0; index < packages.length; index++) {
                                PlanDetail planDetail = packages[index];
                                // Each plan gets its own inflated row whose click handler captures
                                // that plan, so a tap does not depend on the loop index.
                                View relativeLayout = LayoutInflater.from(BasePaymentActivity.this.context).inflate(R.layout.plan_list_item, null, false);
                                TextView planAmountTextView = relativeLayout.findViewById(R.id.selectedAmountText);
                                TextView packageTextView = relativeLayout.findViewById(R.id.selectedMonthText);
                                ImageView selectedPlanImageView = relativeLayout.findViewById(R.id.selectedPlanImageView);
                                planAmountTextView.setText(planDetail.getAmount() + "/");
                                packageTextView.setText(planDetail.getPackageDisplayName() + (ObjectUtil.notNull(planDetail.getFixDate()) ? " (" + DateTimeUtil.convertDBDateToUIDate(planDetail.getFixDate()) + ")" : ""));
                                // Overwritten on every pass, so after the loop it holds the last
                                // plan's name as well.
                                packageDisplayName = planDetail.getPackageDisplayName();
                                // The last plan is selected by default
                                if (index == packages.length - 1) {
                                    // With plans priced "499" then "999", the second row starts
                                    // selected, coursePrice becomes "999" and the button reads Buy
                                    // Now.
                                    coursePrice = planDetail.getAmount();
                                    courseAmount.setText(Html.fromHtml(BasePaymentActivity.this.context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                    selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                    // This is the package sent to the cart when the user buys
                                    // without tapping a row.
                                    coursePackageId = planDetail.getCoursePackageId();
                                    packageDisplayName = planDetail.getPackageDisplayName();
                                    updateButtonText(buyButton, coursePrice);
                                }
                                relativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Every row's icon is reset first. Each table child is
                                        // cast to RelativeLayout, so the plan row layout's root
                                        // has to be one.
                                        for (int index = 0; index < table.getChildCount(); index++) {
                                            RelativeLayout planLayout = (RelativeLayout) table.getChildAt(index);
                                            ImageView imageView = planLayout.findViewById(R.id.selectedPlanImageView);
                                            imageView.setImageResource(R.drawable.ic_double_arrow);
                                        }
                                        selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                        // Tapping a row copies its amount, package and name into
                                        // the fields the buy button reads.
                                        coursePrice = planDetail.getAmount();
                                        coursePackageId = planDetail.getCoursePackageId();
                                        courseAmount.setText(Html.fromHtml(BasePaymentActivity.this.context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                        packageDisplayName = planDetail.getPackageDisplayName();
                                        AnimationUtil.animate(BasePaymentActivity.this.context, courseAmount);
                                        updateButtonText(buyButton, coursePrice);
                                        AnimationUtil.animate(BasePaymentActivity.this.context, buyButton);
                                    }
                                });
                                table.addView(relativeLayout);
                            }
                        }
                        buyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dismissed first, so the dialog is gone whether the confirmation
                                // or the cart follows.
                                dialog.dismiss();
                                // Only the exact string "0" means a free course: the user
                                // confirms, then enrolls without payment. Any other value,
                                // including "0.00", goes to the cart with the current plan.
                                if ("0".equals(coursePrice)) {
                                    Util.confirmationDialog(BasePaymentActivity.this.context, "Confirmation!", "Are you sure want to enroll for this course?", new OkCallback() {
                                        @Override
                                        public void onOk() {
                                            enroll(courseId, courseNameText);
                                        }
                                    });
                                } else {
                                    callShoppingBag(courseId, courseNameText, coursePrice, coursePackageId, isEBookPurchase, promotionalEnrolled);
                                }
                            }
                        });
                        dialog.show();
                        // Runs 10 ms after show, so the image container has had a chance to be
                        // laid out before its measured width is read.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isEBookPurchase) {
                                    // Keep the course image container at a 16:9 ratio
                                    RelativeLayout relativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                                    // Height is width times 9/16: a 1080-pixel width gives 607.5,
                                    // which the cast truncates to 607.
                                    int height = (int) (relativeLayout.getMeasuredWidth() * 0.5625);
                                    ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
                                    params.height = height;
                                    relativeLayout.setLayoutParams(params);
                                }
                            }
                        }, 10);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateButtonText(Button buyButton, String coursePrice) {
        // Null, or any value other than "0", gives Buy Now.
        if (ObjectUtil.notNull(coursePrice) && "0".equals(coursePrice)) {
            buyButton.setText("Enroll Now");
        } else {
            buyButton.setText("Buy Now");
        }
    }

    /**
     * Uses the coursePrice and coursePackageId left by the dialog. Integer.parseInt needs a
     * whole-number price, which is "0" on the free path. Both that amount and the fee-adjusted
     * amount from RazorPayActivity are sent.
     */
    private void enroll(String courseId, String courseName) {
        int purchaseAmount = Integer.parseInt(coursePrice);
        int coursePriceWithServiceCharge = RazorPayActivity.getCoursePriceWithServiceFee(purchaseAmount);
        new RunApi(context).post(new UserFunction().enroll(context, courseId, courseName, String.valueOf(coursePrice), String.valueOf(coursePriceWithServiceCharge), coursePackageId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // packageDisplayName here is whichever plan was last selected in the dialog.
                Util.alertDialog(BasePaymentActivity.this.context, "Enrolled Completed", "You have successfully enrolled for " + packageDisplayName + "\n\nइस कोर्स को देखने के लिए My Courses पे क्लिक करे।  ", new OkCallback() {
                    @Override
                    public void onOk() {
                        Intent intent = new Intent(BasePaymentActivity.this.context, DashboardActivity.class);
                        // finish() then removes this payment screen once the dashboard starts.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9999 is handled. RESULT_OK with the "payment" extra true shows the
        // purchase dialog, RESULT_OK without it does nothing, and any other result code shows the
        // failure alert.
        if (requestCode == 9999) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getBooleanExtra("payment", false)) {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_alert);
                    ((TextView) dialog.findViewById(R.id.titleTextView)).setText("Course Purchased");
                    ((TextView) dialog.findViewById(R.id.messageTextView)).setText("इस कोर्स को देखने के लिए My Courses पे क्लिक करे।  ");
                    dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, DashboardActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dialog.show();
                }
            } else {
                Util.alertDialog(context, "Payment Failed", "User canceled the payment process, please try again.", new OkCallback() {
                    @Override
                    public void onOk() {
                        userCanceledPayment();
                    }
                });
            }
        }
    }

    /**
     * Empty by default; subclasses override it to react after the user closes the Payment Failed
     * alert.
     */
    public void userCanceledPayment() {
    }
}
