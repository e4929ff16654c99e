/*
 * Loads a category's tests into TestDetailListAdapter, ten per page, appending each page as the
 * list is scrolled. onResume resets pageNumber to zero and loads the first page, and a successful
 * first page clears whatever the adapter held before. The load-more listener increments the shared
 * pageNumber, shows the spinner and requests the next page. Each request captures whether it is
 * the first page when it is sent, and the response handling depends on that. Search text goes to
 * the adapter's filter.
 */
package co.lorrefen.study.trend1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.adapter.TestDetailListAdapter;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.views.LoadMoreRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Test tab of a category: its tests, ten a page, loaded as the list is scrolled.
 */
public class TestFragmentTabView extends BaseFragment {

    TestDetailListAdapter adapter;
    LoadMoreRecyclerView testDetailListRecyclerView;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;
    ProgressBar idPBLoading;
    /**
     * A zero-based page index. Zero means the first page, and onResume sets it back to zero.
     */
    int pageNumber = 0;

    public static TestFragmentTabView newInstance(String activityName, String courseId, String categoryId) {
        TestFragmentTabView myFragment = new TestFragmentTabView();

        Bundle args = new Bundle();
        args.putString("activityName", activityName);
        args.putString("courseId", courseId);
        args.putString("categoryId", categoryId);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_test_detail_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        testDetailListRecyclerView = view.findViewById(R.id.testDetailListRecyclerView);
        testDetailListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        resultNotFoundLinearLayout = view.findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = view.findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        idPBLoading = view.findViewById(R.id.idPBLoading);
        idPBLoading.setVisibility(View.GONE);

        // The adapter starts empty so that scrolling and filtering have an adapter before any
        // response arrives, and every page is added to it by callAPI.
        adapter = new TestDetailListAdapter(getContext(), new JSONArray(), getArguments().getString("courseId"));
        testDetailListRecyclerView.setAdapter(adapter);
        // The page number is incremented before the request, e.g. once page 0 is shown, reaching
        // the end asks for page 1.
        testDetailListRecyclerView.setOnLoadMoreListener(() -> {
            pageNumber++;
            idPBLoading.setVisibility(View.VISIBLE);
            callAPI();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 0, so pages already shown are replaced rather than fetched
        // again and appended.
        pageNumber = 0;
        callAPI();
    }

    private void callAPI() {
        // Captured when the request is sent, because pageNumber may change before the response
        // comes back.
        boolean firstPage = (pageNumber == 0);
        // 10 is the page size sent with pageNumber, along with the user, course and category ids.
        new RunApi(getContext()).post(new UserFunction().testList(AppManager.getInstance(getContext()).getUserId(), getArguments().getString("courseId"), getArguments().getString("categoryId"), pageNumber, 10), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (firstPage) {
                        AnimationUtil.animate(getContext(), testDetailListRecyclerView);
                        // Clearing happens only on the first page and only after its response
                        // arrives, so later pages append and the old rows stay visible while the
                        // request runs.
                        adapter.clearAll();
                    }
                    adapter.addData(response.getJSONArray("test"));
                    adapter.notifyDataSetChanged();
                    // Only a successful, parsed page reaches this call. Errors and a missing
                    // "test" array skip it.
                    testDetailListRecyclerView.canLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                // A failed later page leaves the rows already shown in place and shows no message.
                if (firstPage) {
                    resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                    resultNotFoundTextView.setText(message);
                }
            }

            @Override
            public void notify(Context context, String message) {
                // Hides the load-more spinner after the base notify has run.
                super.notify(context, message);
                idPBLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ignored until the adapter exists. Otherwise it filters through the adapter's filter.
     */
    public void onTextChanged(String search) {
        if (adapter != null)
            adapter.getFilter().filter(search);
    }
}
