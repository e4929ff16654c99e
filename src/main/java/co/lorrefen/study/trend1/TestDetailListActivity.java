/*
 * Shows a paged, searchable list of tests for one course, or of free tests when the intent's
 * fetchType is "freeTest". onCreate sets up the views and an empty TestDetailListAdapter. onResume
 * resets pageNumber to 0 and calls callAPI, which requests ten tests per page. A response for page
 * 0 replaces the adapter's rows and later pages are appended; the load-more listener raises
 * pageNumber before calling callAPI again. When the isPurchased extra is "0", a course panel with
 * a buy button is also shown above the list.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import co.lorrefen.study.trend1.adapter.TestDetailListAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.views.LoadMoreRecyclerView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDetailListActivity extends MenuActivity {
    LoadMoreRecyclerView testDetailListRecyclerView;
    TestDetailListAdapter adapter;
    TextView resultNotFoundTextView,courseNameTextView;
    LinearLayout resultNotFoundLinearLayout;
    /**
     * Zero-based page index sent with each request; 0 means the list is rebuilt from scratch, and
     * any higher value means results are appended.
     */
    int pageNumber = 0;
    ProgressBar idPBLoading;
    private LinearLayout courseDetailView;
    /**
     * Read from the intent in onCreate with "" as the default; used by the adapter, the buy button
     * and the non-free request.
     */
    String courseId;
    ImageView courseImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_test_detail_list);
        setTitle(getIntent().getExtras().getString("label",""));
        showBackButton();

        courseImageView = findViewById(R.id.courseImageView);
        courseNameTextView = findViewById(R.id.courseNameTextView);

        testDetailListRecyclerView = findViewById(R.id.testDetailListRecyclerView);
        testDetailListRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        idPBLoading = findViewById(R.id.idPBLoading);
        idPBLoading.setVisibility(View.GONE);
        courseDetailView =  findViewById(R.id.courseDetailView);
        courseDetailView.setVisibility(View.GONE);

        courseId = getIntent().getExtras().getString("courseId","");

        adapter = new TestDetailListAdapter(context,new JSONArray(),courseId);
        testDetailListRecyclerView.setAdapter(adapter);

        // Null is checked first so equals is never called on a missing extra; any value other than
        // "0" leaves the course panel hidden.
        if(ObjectUtil.notNull(getIntent().getStringExtra("isPurchased")) && getIntent().getStringExtra("isPurchased").equals("0")) {

            String courseName = getIntent().getExtras().getString("label");
            String courseImage = getIntent().getExtras().getString("imageURL");

            courseDetailView.setVisibility(View.VISIBLE);

            TextView courseNameTextView = findViewById(R.id.courseNameTextView);
            ImageView courseImageView = findViewById(R.id.courseImageView);

            courseNameTextView.setText(courseName);

            // Picasso is skipped for a null or empty URL, so the image view keeps whatever the
            // layout gives it.
            if(courseImage != null && !("").equals(courseImage))
            Picasso.get().load(courseImage).into(courseImageView);

            // Casts the activity's context to BasePaymentActivity and passes it courseId to show
            // the course information.
            findViewById(R.id.buyNowButton).setOnClickListener(v -> ((BasePaymentActivity)context).showCourseInfo(courseId));

        }


        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String query) {
                if (adapter != null) {
                    // Filtering goes through the adapter's Filter, so it acts only on rows already
                    // loaded and sends no new request.
                    adapter.getFilter().filter(query);
                }

            }
        });

        testDetailListRecyclerView.setOnLoadMoreListener(()->{
            // The page is raised before the call so callAPI sees a non-zero pageNumber and appends
            // instead of clearing; after page 0 loads, reaching the end requests page 1. The
            // bottom spinner shown here is hidden again in notify.
            pageNumber++;
            idPBLoading.setVisibility(View.VISIBLE);
            callAPI();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to page 0 on every resume makes the next response clear and reload the whole
        // list.
        pageNumber = 0;
        callAPI();
    }

    private void callAPI() {
        // Captured once per call and read by the callbacks, so each response is handled as the
        // page it was requested for even if pageNumber changes in the meantime.
        boolean showLoading = (pageNumber == 0);
        // Only an explicit "freeTest" fetchType picks the free-test request, which sends no
        // courseId; a missing extras bundle or any other value falls through to the course test
        // list.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("fetchType", null) != null && getIntent().getExtras().getString("fetchType").equals("freeTest")) {
            new RunApi(this).post(new UserFunction().freeTest(new AppManager(context).getUserId(), pageNumber, 10), showLoading, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Only the first page clears old rows and the not-found message; later
                        // pages keep both and add to the end.
                        if (showLoading) {
                            resultNotFoundLinearLayout.setVisibility(View.GONE);
                            AnimationUtil.animate(TestDetailListActivity.this.context, testDetailListRecyclerView);
                            adapter.clearAll();
                        }

                        // A response without a "test" array throws JSONException, which is
                        // printed, so addData and canLoadMore are both skipped.
                        adapter.addData(response.getJSONArray("test"));
                        adapter.notifyDataSetChanged();
                        testDetailListRecyclerView.canLoadMore();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onErrorMessage(Context context, String message) {
                    // Error text replaces the list only for page 0; a failed later page leaves the
                    // loaded rows as they are.
                    if (showLoading) {
                        resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                        resultNotFoundTextView.setText(message);
                    }
                }

                @Override
                public void notify(Context context, String message) {
                    // Runs the base notify first, then hides the bottom progress bar that the
                    // load-more listener showed.
                    super.notify(context, message);
                    idPBLoading.setVisibility(View.GONE);
                }
            });
        } else {

            // Same handling as the free-test branch, but sends userId, courseId, an empty string
            // and page size 10 to testList.
            new RunApi(this).post(new UserFunction().testList(new AppManager(this).getUserId(),courseId,"",pageNumber,10), showLoading, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (showLoading) {
                            resultNotFoundLinearLayout.setVisibility(View.GONE);
                            AnimationUtil.animate(TestDetailListActivity.this.context,testDetailListRecyclerView);
                            adapter.clearAll();
                        }

                        adapter.addData(response.getJSONArray("test"));
                        adapter.notifyDataSetChanged();
                        testDetailListRecyclerView.canLoadMore();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onErrorMessage(Context context, String message) {
                    if (showLoading) {
                        resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                        resultNotFoundTextView.setText(message);
                    }
                }

                @Override
                public void notify(Context context, String message) {
                    super.notify(context, message);
                    idPBLoading.setVisibility(View.GONE);
                }
            });
        }
    }
}
