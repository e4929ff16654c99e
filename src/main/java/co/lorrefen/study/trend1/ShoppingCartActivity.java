/*
 * Shows a cart summary for one course described by intent extras and hands checkout to
 * RazorPayActivity. When "isPromoCreated" is false, the cart is hidden behind a redirecting view
 * and payment starts at once. Otherwise, course info is fetched to show the image, and the user
 * may apply or remove a promo code in a dialog before pressing checkout. coursePrice is the
 * running payable amount. A validated promo lowers it and sets discountAmount and promoCode, and
 * removing the promo restores originalCoursePrice and clears them. callPayment sends all of these
 * fields on to payment.
 */
package co.lorrefen.study.trend1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.details.PromoDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.type.PromoType;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends MenuActivity {
    String courseName = "";
    String courseId = "";
    String coursePackageId;

    /**
     * Amount sent to payment. It starts as the "coursePrice" extra and is reduced by each
     * validated discount.
     */
    float coursePrice;
    /**
     * Price before any promo, kept so that removing a promo can restore coursePrice.
     */
    float originalCoursePrice;

    TextView valueTotal;
    TextView valuePromoDiscount;
    /**
     * discountAmount, promoCode and promotionId are sent with the payment. They stay zero or null
     * until a promo is validated.
     */
    float discountAmount;
    String promoCode;
    String promotionId;
    /**
     * Chooses between showing the cart and going straight to payment.
     */
    boolean isPromoCreated;
    Dialog discountDialog;
    ImageView imageView;
    ImageView potrateImageView;
    private Context context;
    private RelativeLayout shoppingCartView;
    private RelativeLayout redirectingView;
    boolean isEbookPurchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setFrameView(R.layout.activity_shopping_cart);
        this.setTitle("Shopping Cart");
        this.showBackButton();

        context = this;

        // data
        courseId = getIntent().getStringExtra("courseId");
        coursePackageId = getIntent().getStringExtra("coursePackageId");
        courseName = getIntent().getStringExtra("courseName");
        // A missing or non-numeric "coursePrice" extra makes parseFloat throw here.
        coursePrice = Float.parseFloat(getIntent().getStringExtra("coursePrice"));

        isEbookPurchase = getIntent().getBooleanExtra("isEbookPurchase", false);
        isPromoCreated = getIntent().getBooleanExtra("isPromoCreated", false);
        // Snapshot taken before any promo can be applied.
        originalCoursePrice = coursePrice;

        // views
        imageView = findViewById(R.id.imageView);
        potrateImageView = findViewById(R.id.potrateImageView);
        TextView courseNameTextView = findViewById(R.id.courseName);
        TextView valueSubTotal = findViewById(R.id.valueSubTotal);
        TextView valueTex = findViewById(R.id.valueTex);
        TextView valueServiceFee = findViewById(R.id.valueServiceFee);
        valuePromoDiscount = findViewById(R.id.valuePromoDiscount);
        valueTotal = findViewById(R.id.valueTotal);
        shoppingCartView = findViewById(R.id.shoppingCartView);
        redirectingView = findViewById(R.id.redirectingView);

        // set data
        courseNameTextView.setText(courseName);
        valueSubTotal.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + Util.getDisplayValue(coursePrice));
        // Tax and service fee are always shown as 0, so the total equals the subtotal until a
        // promo applies.
        valueTex.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " 0");
        valueServiceFee.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " 0");
        valueTotal.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + Util.getDisplayValue(coursePrice));

        // click events
        this.valuePromoDiscount.setOnClickListener(view -> showPromoCodeDialog());

        findViewById(R.id.cancelButton).setOnClickListener(view -> finish());
        // coursePrice is read at click time, so a promo applied earlier is included in the amount
        // sent.
        findViewById(R.id.checkoutButton).setOnClickListener(view -> callPayment(courseId, courseName, String.valueOf(coursePrice), coursePackageId));

        if (isPromoCreated) {
            getCourseInfo(courseId);
        } else {
            shoppingCartView.setVisibility(View.GONE);
            redirectingView.setVisibility(View.VISIBLE);
            // No promo can have been applied yet, so payment starts with a zero discount and a
            // null promo code and promotion id.
            callPayment(courseId, courseName, String.valueOf(coursePrice), coursePackageId);
        }
    }

    private void getCourseInfo(String courseId) {
        new RunApi(context).post(new UserFunction().courseInfo(courseId, AppManager.getInstance(context).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // courses
                    JSONArray coursesJsonArray = response.getJSONArray("courses");
                    // Only the first course's image is used. An empty array leaves both image
                    // views as they were.
                    if (coursesJsonArray != null && coursesJsonArray.length() > 0) {
                        String courseImageName = ((JSONObject) coursesJsonArray.get(0)).getString("courseImg");

                        // E-book purchases use the portrait image view. Other purchases use the
                        // wide one, and the unused view is hidden.
                        if (ShoppingCartActivity.this.isEbookPurchase) {
                            Picasso.get().load(UserFunction.COURSE_IMAGE_HOST + courseImageName).placeholder(R.drawable.ic_list_placeholder).into(potrateImageView);
                            imageView.setVisibility(View.GONE);
                            potrateImageView.setVisibility(View.VISIBLE);
                        } else {
                            Picasso.get().load(UserFunction.COURSE_IMAGE_HOST + courseImageName).placeholder(R.drawable.ic_list_placeholder).into(imageView);
                            imageView.setVisibility(View.VISIBLE);
                            potrateImageView.setVisibility(View.GONE);
                        }

                        // Delayed by 10 ms so the container has been measured before its width is
                        // read. Example: a width of 1080 px gives 1080 × 0.5625 = 607.5, cast to a
                        // height of 607.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isEbookPurchase) {
                                    // keep the image container at a 16:9 aspect ratio
                                    RelativeLayout imageContainerRelativeLayout = findViewById(R.id.imageContainerRelativeLayout);
                                    int height = (int) (imageContainerRelativeLayout.getMeasuredWidth() * 0.5625);
                                    ViewGroup.LayoutParams layoutParams = imageContainerRelativeLayout.getLayoutParams();
                                    layoutParams.height = height;
                                    imageContainerRelativeLayout.setLayoutParams(layoutParams);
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

    /**
     * Builds a new dialog on each call. Its single button either validates or removes a code,
     * depending on its label. The label is chosen after show() from whether a promo code is
     * already stored.
     */
    private void showPromoCodeDialog() {
        discountDialog = new Dialog(context, R.style.WideDialog);
        discountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        discountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        discountDialog.setContentView(R.layout.custom_promo_dialog);
        final TextView messageText = discountDialog.findViewById(R.id.custom_promo_dialog_msg);
        final TextView errorMessageText = discountDialog.findViewById(R.id.view1);
        final EditText editText = discountDialog.findViewById(R.id.custom_coupon_dialog_textbox);
        Button saveButton = discountDialog.findViewById(R.id.custom_promo_dialog_saveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is taken from the button's current text, so the label must always match
                // the action wanted.
                if (saveButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.eg_validate))) {
                    if (editText.getText().toString().isEmpty()) {
                        editText.setError("Promo code required.");
                        editText.requestFocus();
                    } else {
                        validatePromo(editText.getText().toString(), errorMessageText);
                    }
                } else {
                    // The remove path clears all promo state and restores the original price. The
                    // dialog stays open and switches back to validate mode.
                    promoCode = null;
                    promotionId = null;
                    discountAmount = 0;
                    coursePrice = originalCoursePrice;
                    editText.setText("");
                    editText.setEnabled(true);
                    saveButton.setText(context.getResources().getString(R.string.eg_validate));
                    messageText.setText(getResources().getString(R.string.eg_promoValidateString));

                    valuePromoDiscount.setText("");
                    // The restored total is shown by concatenating the float directly rather than
                    // through Util.getDisplayValue.
                    valueTotal.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                }
            }
        });

        discountDialog.show();
        // A stored code is shown locked in the field, with the button switched to remove.
        if (ObjectUtil.notNull(promoCode)) {
            editText.setText(promoCode);
            editText.setEnabled(false);
            saveButton.setText(context.getResources().getString(R.string.eg_remove));
            messageText.setText(getResources().getString(R.string.eg_promoRemoveString));
        } else {
            editText.setEnabled(true);
            saveButton.setText(context.getResources().getString(R.string.eg_validate));
            messageText.setText(getResources().getString(R.string.eg_promoValidateString));
        }
    }

    /**
     * Hides any earlier error, then posts the code with the current coursePrice as a string. On
     * success it dismisses the dialog and applies the discount by promo type. On an error message
     * it shows the text inside the dialog, which stays open.
     */
    private void validatePromo(final String promoCode, final TextView errorMessageText) {
        errorMessageText.setVisibility(View.GONE);
        errorMessageText.setText("");
        new RunApi(context).post(new UserFunction().validatePromo(AppManager.getInstance(context).getUserId(), courseId, promoCode, String.valueOf(coursePrice)), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (discountDialog != null && discountDialog.isShowing()) discountDialog.dismiss();
                    // A missing "promo" object throws JSONException, which is only printed. The
                    // dialog has already been dismissed by then.
                    PromoDetail promoDetailList = new Gson().fromJson(response.getJSONObject("promo").toString(), PromoDetail.class);

                    // promotionId is taken from the parsed promo before its type is checked.
                    promotionId = promoDetailList.getId();
                    // Fixed promo: the value is subtracted directly. Example: a price of 500 with
                    // a value of 100 gives a total of 400.
                    if (promoDetailList.getPromoType() == PromoType.FIXED.getType()) {
                        ShoppingCartActivity.this.promoCode = promoCode;
                        discountAmount = promoDetailList.getPromoValue();
                        coursePrice = coursePrice - discountAmount;

                        valuePromoDiscount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + Util.getDisplayValue(discountAmount));
                        valueTotal.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + Util.getDisplayValue(coursePrice));
                    } else if (promoDetailList.getPromoType() == PromoType.PERCENTAGE.getType()) {
                        ShoppingCartActivity.this.promoCode = promoCode;
                        // Percentage promo: example 500 × 20 / 100 = 100 off, so the total is 400.
                        discountAmount = coursePrice * promoDetailList.getPromoPercentage() / 100;
                        coursePrice = coursePrice - discountAmount;

                        valuePromoDiscount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + Util.getDisplayValue(discountAmount));
                        valueTotal.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + Util.getDisplayValue(coursePrice));
                    } else {
                        // An unrecognized type leaves the price and promo code unchanged, apart
                        // from promotionId set above.
                        showToast("Invalid promo type or promo code");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                errorMessageText.setVisibility(View.VISIBLE);
                errorMessageText.setText(message);
            }
        });
    }

    @Override
    public void userCanceledPayment() {
        // When the cart was never shown, cancelling payment closes this screen as well rather than
        // revealing the hidden cart.
        if (!isPromoCreated) {
            finish();
        }
    }

    public void callPayment(String courseId, String courseName, String coursePrice, String coursePackageId) {
        // The price goes as a string and the discount as a float extra. The promotion id and promo
        // code may be null when no promo was applied. The activity is started for a result with
        // request code 9999.
        Intent intent = new Intent(this, RazorPayActivity.class);
        intent.putExtra("coursePackageId", coursePackageId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("coursePrice", coursePrice);
        intent.putExtra("discountAmount", discountAmount);
        intent.putExtra("promotionId", promotionId);
        intent.putExtra("promoCode", promoCode);
        startActivityForResult(intent, 9999);
    }
}
