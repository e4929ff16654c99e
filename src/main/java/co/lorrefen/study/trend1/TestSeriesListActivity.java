/*
 * Lists test-series courses page by page for the fetchType given in the intent, defaulting to
 * "myTest". The same fetchType goes to TestSeriesListAdapter and to each testCourseList request,
 * which asks for ten courses. onResume resets pageNumber to 0 and loads the first page, which
 * replaces the adapter's rows. The load-more listener raises pageNumber and appends the next page
 * read from the "courses" array, while the header search filters the rows already loaded.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import co.lorrefen.study.trend1.adapter.TestSeriesListAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.views.LoadMoreRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestSeriesListActivity extends MenuActivity {

    LoadMoreRecyclerView courseRecyclerView;
    TestSeriesListAdapter adapter;
    TextView resultNotFoundTextView;
    LinearLayout resultNotFoundLinearLayout;
    int pageNumber = 0;
    ProgressBar idPBLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_test_series_list);
        setTitle(getIntent().getExtras().getString("label",""));
        showBackButton();

        courseRecyclerView = findViewById(R.id.courseRecyclerView);
        courseRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        idPBLoading = findViewById(R.id.idPBLoading);
        idPBLoading.setVisibility(View.GONE);

        // Reads the same extra with the same default as callAPI, so the adapter and the requests
        // work with one fetch type; the last argument is passed as false.
        adapter = new TestSeriesListAdapter(context,new JSONArray(),getIntent().getExtras().getString("fetchType","myTest"),false);
        courseRecyclerView.setAdapter(adapter);

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String query) {
                if(adapter != null) {
                    adapter.getFilter().filter(query);
                }
            }
        });

        courseRecyclerView.setOnLoadMoreListener(()->{
            // Raising the page first makes callAPI treat the request as a later page, so its rows
            // are appended; notify hides the spinner again.
            pageNumber++;
            idPBLoading.setVisibility(View.VISIBLE);
            callAPI();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageNumber = 0;
        callAPI();
    }

    private void callAPI() {
        // true only for page 0: that response clears the adapter and animates the list, and only
        // its error replaces the list with the message.
        boolean showLoading = (pageNumber == 0);
        new RunApi(this).post(new UserFunction().testCourseList(new AppManager(this).getUserId(),getIntent().getExtras().getString("fetchType","myTest"),"",pageNumber,10), showLoading, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (showLoading) {
                        AnimationUtil.animate(TestSeriesListActivity.this.context,courseRecyclerView);
                        adapter.clearAll();
                    }

                    // A missing "courses" array throws JSONException, which is printed, so nothing
                    // is added and canLoadMore is not called.
                    adapter.addData(response.getJSONArray("courses"));
                    adapter.notifyDataSetChanged();
                    courseRecyclerView.canLoadMore();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notify(Context context, String message) {
                super.notify(context, message);
                idPBLoading.setVisibility(View.GONE);
            }

            @Override
            public void onErrorMessage(Context context,String message){
                if (showLoading) {
                    resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                    resultNotFoundTextView.setText(message);
                }
            }
        });
    }
}
