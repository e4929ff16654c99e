/*
 * Shows a list of tests from a JSON array, one row per object, and turns each row's string flags
 * into a badge, button labels, colors and click actions. onBindViewHolder reads every field of the
 * row and picks between Buy Now, Coming Soon and a start button that says the test is finished,
 * attempted or not started. Tapping the start button builds an Intent for TestActivity and may
 * first show a dialog. jsonArray is what is shown and jsonArrayOriginal is the full list: the
 * filter searches the full list and replaces only the shown one, while clearAll and addData reset
 * both.
 */
package co.lorrefen.study.trend1.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TestActivity;
import co.lorrefen.study.trend1.TestCategoryDetail;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.views.LoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDetailListAdapter extends RecyclerView.Adapter<TestDetailListAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * Rows currently shown; getItemCount and binding read this, and publishResults swaps in each
     * search result.
     */
    private JSONArray jsonArray;
    /**
     * Full list that searches run against; it is the same array object as jsonArray until a
     * non-empty search, clearAll or addData assigns new arrays.
     */
    private JSONArray jsonArrayOriginal;
    /**
     * Only courseId is read in this class: the Buy Now click passes it to showCourseInfo.
     */
    String coursePackageId, coursePrice, courseId;
    /**
     * When true, the dialog for a finished test also offers Start New.
     */
    boolean REATTEMPT_TEST = false;

    public TestDetailListAdapter(Context context, JSONArray jsonArray, String courseId) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.courseId = courseId;

        // CHECK IF REATTEMPT TEST ENABLED
        AppManager appManager = AppManager.getInstance(context);
        // The setting is read once, here, so an adapter that already exists ignores later
        // configuration changes.
        if (ConfigurationDetail.isEnabled(appManager.getConfiguration("reattempt_test_enabled"))) {
            REATTEMPT_TEST = true;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView freeOrPaidTextView, participantsCountTextView, testNameTextView, questionQuantityTextView;
        public Button startNowButton, buyNowButton;
        public RelativeLayout startNowRelativeLayout;

        public ViewHolder(View rootView) {
            super(rootView);
            this.freeOrPaidTextView = rootView.findViewById(R.id.freeOrPaidTextView);
            this.participantsCountTextView = rootView.findViewById(R.id.participantsCountTextView);
            this.testNameTextView = rootView.findViewById(R.id.testNameTextView);
            this.questionQuantityTextView = rootView.findViewById(R.id.questionQuantityTextView);
            this.startNowRelativeLayout = rootView.findViewById(R.id.startNowRelativeLayout);
            this.startNowButton = rootView.findViewById(R.id.startNowButton);
            this.buyNowButton = rootView.findViewById(R.id.buyNowButton);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rootView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_online_test, parent, false);

        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {

            // A position outside the array or any missing key makes get or getString throw
            // JSONException. Binding then stops at the catch below, and the recycled holder keeps
            // whatever it showed before.
            final JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String testId = jsonObject.getString("testId");
            final String testName = jsonObject.getString("testName");
            String testTime = jsonObject.getString("testTime");
            String totalQuestion = jsonObject.getString("totalQuestion");
            String participants = jsonObject.getString("participants");
            final String questionsNo = jsonObject.getString("questionsNo");
            final String category = jsonObject.getString("category");
            String access = jsonObject.getString("access");
            final String isTestAttempt = jsonObject.getString("isTestAttempt");
            final String isTestFinished = jsonObject.getString("isTestFinished");
            final String supportAdvance = jsonObject.getString("supportAdvance");
            final String supportNegativeMarking = jsonObject.getString("supportNegativeMarking");
            // Parsed at bind time so the click can put it in the Intent as a float rather than a
            // string.
            final float negativeMark = Float.parseFloat(jsonObject.getString("negativeMark"));
            String isPurchased = jsonObject.getString("isPurchased");
            String isLive = jsonObject.getString("live");
            // Any value other than "1" becomes "0" (for example "2" or ""), so the later checks
            // against "0" cover every non-live case.
            isLive = isLive.equals("1") ? "1" : "0";
            // Holders are recycled, so the label and listener are reset before the branches.
            // Otherwise a row could keep an earlier row's Buy Now action or its "Coming Soon"
            // text.
            holder.buyNowButton.setOnClickListener(null);
            holder.buyNowButton.setText("Buy Now");
            // Only "1" means paid; any other value takes the free branch.
            if (access.equals("1")) {
                // IF ACCESS IS PAID
                holder.freeOrPaidTextView.setText("PAID");
                holder.freeOrPaidTextView.setTextColor(context.getResources().getColor(R.color.red));
                // A purchased paid test shows the start button, unless it is not live. In that
                // case the buy button becomes a "Coming Soon" label with no icon and no action,
                // because its listener was cleared above.
                if (isPurchased.equals("1")) {
                    // IF PURCHASED ALREADY
                    holder.buyNowButton.setVisibility(View.GONE);
                    holder.startNowButton.setVisibility(View.VISIBLE);
                    if (isLive.equals("0")) {
                        // IF TEST IS NOT LIVE
                        holder.buyNowButton.setText("Coming Soon");
                        holder.buyNowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.buyNowButton.setVisibility(View.VISIBLE);
                        holder.startNowButton.setVisibility(View.GONE);
                    }

                } else {
                    // IF NOT PURCHASED YET
                    holder.buyNowButton.setVisibility(View.VISIBLE);
                    holder.startNowButton.setVisibility(View.GONE);
                    // Only paid, unpurchased rows give the buy button an action, which opens
                    // course info through the hosting activity.
                    holder.buyNowButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCourseInfo(courseId);
                        }
                    });

                }

            } else {
                // IF ACCESS IS FREE
                holder.startNowButton.setVisibility(View.VISIBLE);
                holder.buyNowButton.setVisibility(View.GONE);
                holder.freeOrPaidTextView.setText("FREE");
                holder.freeOrPaidTextView.setTextColor(context.getResources().getColor(R.color.green));
                // A free test that is not live swaps in the buy button, with no listener. It reads
                // "Coming Soon" only if isPurchased is "1"; otherwise it keeps the "Buy Now" text
                // set above.
                if (isLive.equals("0")) {
                    // IF TEST IS NOT LIVE
                    holder.buyNowButton.setVisibility(View.VISIBLE);
                    holder.startNowButton.setVisibility(View.GONE);
                    if (isPurchased.equals("1")) {
                        // IF PURCHASED ALREADY
                        holder.buyNowButton.setText("Coming Soon");
                        holder.buyNowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                }
            }

            holder.testNameTextView.setText(testName);
            // For example, totalQuestion "50" and testTime "60" give "50 question * 60 min".
            holder.questionQuantityTextView.setText(totalQuestion + " question * " + testTime + " min");
            holder.participantsCountTextView.setText(participants);

            // VIEW_SOLUTION BUTTON
            // IF TEST IS FINISHED AND USER SUBMITTED THE TEST
            if (isTestFinished.equals("1")) {
                holder.startNowButton.setText("VIEW SOLUTIONS");
                holder.startNowButton.setBackgroundResource(R.drawable.button_bg_box_blue);
                holder.startNowButton.setTextColor(context.getResources().getColor(R.color.blue));
            } else {

                // RESUME_TEST BUTTON
                if (isTestFinished.equals("0") && isTestAttempt.equals("1")) {

                    // IF MIDDLE OF THE TEST AND USER WANTS TO RESUME THE TEST
                    holder.startNowButton.setText("RESUME TEST");
                    holder.startNowButton.setBackgroundResource(R.drawable.button_bg_box_yellow);
                    holder.startNowButton.setTextColor(context.getResources().getColor(R.color.yellow));
                } else {
                    // IF TEST IS NOT STARTED YET
                    holder.startNowButton.setText("START NOW");
                    holder.startNowButton.setBackgroundResource(R.drawable.button_bg_box_green);
                    holder.startNowButton.setTextColor(context.getResources().getColor(R.color.green));
                }
            }

            // The listener captures this row's values as final locals, so a click uses the data
            // bound here even after the holder is recycled for another row.
            holder.startNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // CREATING CategoryList
                    List<TestCategoryDetail> categoryList = new ArrayList<>();
                    // questionsNo and category are parallel comma-separated lists: "10, 5" with
                    // "Math, GK" gives Math→10 and GK→5. The loop follows questionsNo, so category
                    // needs at least as many entries.
                    String[] questionNoListSplit = questionsNo.split(",");
                    String[] categoryListSplit = category.split(",");
                    for (int i = 0; i < questionNoListSplit.length; i++) {  // looping on splited questions
                        TestCategoryDetail testCategoryDetail = new TestCategoryDetail();
                        // Every space is removed, not just the edges, so "General Knowledge"
                        // becomes "GeneralKnowledge".
                        testCategoryDetail.setCategory(categoryListSplit[i].replace(" ", "").trim());
                        // An entry that ObjectUtil.notNull rejects counts as 0 questions; any
                        // other entry must parse as an int.
                        int questionsNO = ObjectUtil.notNull(questionNoListSplit[i].replace(" ", "").trim()) ? Integer.parseInt(questionNoListSplit[i].replace(" ", "").trim()) : 0;
                        testCategoryDetail.setQuestionsNo(questionsNO);
                        categoryList.add(testCategoryDetail);
                    }

                    // One Intent carries the shared extras for every path. Only View Solution adds
                    // to it before starting.
                    final Intent intent = new Intent(TestDetailListAdapter.this.context, TestActivity.class);
                    intent.putExtra("testId", testId);
                    intent.putExtra("questionsNo", questionsNo);
                    intent.putExtra("category", category);
                    // The Serializable cast works because ArrayList is serializable. Its
                    // TestCategoryDetail elements must be serializable too for the extra to reach
                    // the new activity.
                    intent.putExtra("categoryList", (Serializable) categoryList);
                    intent.putExtra("testTime", testTime);
                    intent.putExtra("supportAdvance", supportAdvance);
                    intent.putExtra("supportNegativeMarking", supportNegativeMarking);
                    intent.putExtra("negativeMark", negativeMark);
                    // Three paths: a finished test shows a View Solution / Start New dialog, a
                    // started but unfinished test shows a Resume dialog, and any other test opens
                    // at once.
                    if (isTestFinished.equals("1")) {
                        // IF TEST IS FINISHED AND USER SUBMITTED THE TEST

                        final Dialog dialog = new Dialog(context);
                        // Android requires requestWindowFeature before setContentView. The
                        // transparent background lets the layout's own shape show.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_saved_test_options);

                        TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                        titleTextView.setText("Choose option");
                        TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                        // With reattempt off the message ends "...do you want to view solution?";
                        // with it on it ends "...view solution or start new?".
                        messageTextView.setText("You already submitted this test, do you want to view solution" + (REATTEMPT_TEST ? " or start new" : "") + "?");
                        Button noButton = dialog.findViewById(R.id.noButton);
                        Button yesButton = dialog.findViewById(R.id.yesButton);
                        noButton.setText("Start New");
                        if (REATTEMPT_TEST) {
                            noButton.setVisibility(View.VISIBLE);

                        } else {
                            noButton.setVisibility(View.GONE);
                        }
                        yesButton.setText("View Solution");

                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RunApi runApi = new RunApi(context);
                                UserFunction userFunction = new UserFunction();
                                AppManager appManager = new AppManager(context);
                                // Start New first deletes the saved attempt on the server and
                                // opens the test only in onSuccess. The error callback is empty,
                                // so on failure the dialog stays open and nothing starts.
                                runApi.post(userFunction.deleteSavedTest(appManager.getUserId(), testId), "Deleting saved questions...", new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject result) {

                                        dialog.dismiss();
                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onErrorMessage(Context context, String errorMsg) {

                                    }
                                });


                            }
                        });

                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // The view-solutions flag is added only on this path, so
                                // TestActivity gets it only when the user picks View Solution.
                                intent.putExtra("isViewSolutions", true);
                                context.startActivity(intent);
                            }
                        });

                        dialog.show();
                    } else if (isTestFinished.equals("0") && isTestAttempt.equals("1")) {
                        // IF MIDDLE OF THE TEST AND USER WANTS TO RESUME THE TEST

                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_saved_test_options);

                        // Unlike the finished-test dialog, this one leaves the title text as the
                        // layout defines it.
                        TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                        messageTextView.setText("You are in middle of this test, do you want to resume this test?");
                        Button noButton = dialog.findViewById(R.id.noButton);
                        Button yesButton = dialog.findViewById(R.id.yesButton);
                        noButton.setText("Start New");
                        // Start New is hidden here, so this dialog offers only Resume.
                        noButton.setVisibility(View.GONE);
                        yesButton.setText("Resume");

                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RunApi runApi = new RunApi(context);
                                UserFunction userFunction = new UserFunction();
                                AppManager appManager = new AppManager(context);
                                runApi.post(userFunction.deleteSavedTest(appManager.getUserId(), testId), "Deleting saved questions...", new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject result) {

                                        dialog.dismiss();
                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onErrorMessage(Context context, String errorMsg) {

                                    }
                                });

                            }
                        });

                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // Resume starts TestActivity with the same extras as a fresh
                                // start; no extra marks it as a resume.
                                context.startActivity(intent);
                            }
                        });

                        dialog.show();
                    } else {
                        context.startActivity(intent);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shown rows, so it is the number of search matches while a search is active.
        return jsonArray.length();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call. Android runs performFiltering on a worker thread and
        // publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray filtered;
                // Empty search text restores the full list object itself, not a copy.
                if (charString.isEmpty()) {
                    filtered = jsonArrayOriginal;

                } else {
                    JSONArray tempJsonArray = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            // Case-insensitive substring match on testName: "mock" matches "Final
                            // Mock 2". An object without testName is skipped through the catch.
                            if (jsonObject.getString("testName").toLowerCase().contains(charString.toLowerCase())) {
                                tempJsonArray.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    filtered = tempJsonArray;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // Only the shown list is replaced; jsonArrayOriginal stays whole for the next
                // search.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * The context must be a BasePaymentActivity, or the Buy Now click throws ClassCastException.
     */
    private void showCourseInfo(String courseId) {
        ((BasePaymentActivity) context).showCourseInfo(courseId);
    }

    public void clearAll() {
        // Both fields now point to one new empty array. The view is not notified, so the caller
        // must refresh it.
        this.jsonArrayOriginal = this.jsonArray = new JSONArray();
    }

    public void addData(JSONArray newJsonArray) {
        // New rows are added to the full list, so rows hidden by a search are kept, and the result
        // is shown and becomes the full list too so later searches include them. This method does
        // not notify the view.
        JSONArray jsonArray = LoadMoreRecyclerView.concatArray(this.jsonArrayOriginal, newJsonArray);
        // For example, with a search showing 2 of 10 rows, adding 5 rows makes both fields the
        // same 15-row array, and the unfiltered list is shown again.
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
    }
}
