/*
 * Shows a two-column grid of courses loaded from the server, either the user's own or all of them
 * depending on the "fetchType" extra, and header search filters the loaded list. Each onResume
 * sends a fresh request. The shared apiCallback then replaces the adapter on success, or shows the
 * server message in the empty-state panel on failure. The launching intent must carry extras,
 * because getExtras() is dereferenced without a null check.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.EBookListAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.views.SimpleDividerItemDecoration;

import org.json.JSONException;
import org.json.JSONObject;

public class EBookListActivity extends MenuActivity {

    RecyclerView courseRecyclerView;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;
    EBookListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_ebook_list);
        setTitle(getIntent().getExtras().getString("label", ""));
        showBackButton();

        courseRecyclerView = findViewById(R.id.courseRecyclerView);
        courseRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        courseRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(courseRecyclerView.getContext()));

        resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);

        // Stays hidden until a request fails.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String text) {
                // Search text typed before the first response arrives is ignored, because there is
                // no adapter to filter yet.
                if (adapter != null)
                    adapter.getFilter().filter(text);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list every time the user returns to
        // this screen.
        callAPI();
    }

    private void callAPI() {
        // Only the exact value "myEBook", which is also the default when the extra is absent,
        // selects the user's courses. Any other value, such as "allEBook", lists all courses.
        if (getIntent().getExtras().getString("fetchType", "myEBook").equals("myEBook")) {
            new RunApi(this).post(new UserFunction().myCourses(new AppManager(this).getUserId(),
                            true), apiCallback);
        } else {
            new RunApi(this).post(new UserFunction().allCourses(new AppManager(this).getUserId(),
                            true), apiCallback);
        }
    }

    /**
     * Created along with the activity, but it only touches views when a response arrives, after
     * onCreate has bound them.
     */
    ApiCallback apiCallback = new ApiCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                resultNotFoundLinearLayout.setVisibility(View.GONE);
                // A new adapter replaces any earlier one and starts unfiltered; fetchType is
                // handed to it as well.
                adapter = new EBookListAdapter(context, response.getJSONArray("courses"), getIntent()
                        .getExtras().getString("fetchType", "myEBook"));
                courseRecyclerView.setAdapter(adapter);

                AnimationUtil.animate(context, courseRecyclerView);
            } catch (JSONException e) {
                // A response without a "courses" array is only logged, so the previous list stays
                // on screen.
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorMessage(Context context, String message) {
            resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
            resultNotFoundTextView.setText(message);
        }
    };
}
