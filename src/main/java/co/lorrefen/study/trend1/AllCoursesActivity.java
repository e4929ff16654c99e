/*
 * Lists the courses returned for the stored user id and lets the header search filter that list.
 * The screen layout is set first, then init requests the course list. The response builds the
 * adapter that the search callback later filters, so the adapter field is the state the network
 * callback and the search box share. On an error reply the not-found panel shows the server's
 * message instead.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.AllCoursesAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCoursesActivity extends MenuActivity {
    /**
     * Null until the course request succeeds; the search callback checks for that.
     */
    AllCoursesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_all_courses);
        setTitle("All Courses");
        showBackButton();
        init();
    }

    private void init() {
        RecyclerView allCoursesRecyclerView = findViewById(R.id.allCoursesRecyclerView);
        allCoursesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // Hidden up front so it only appears when the request reports an error.
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        new RunApi(context).post(new UserFunction().allCourses(AppManager.getInstance(context).getUserId(), false), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONArray jsonArray = object.getJSONArray("courses");
                    // The adapter receives the raw JSON array and the fixed tag "allCourse". A
                    // reply without a "courses" key throws here and leaves the list empty.
                    adapter = new AllCoursesAdapter(AllCoursesActivity.this.context, jsonArray,"allCourse");
                    allCoursesRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(AllCoursesActivity.this.context, allCoursesRecyclerView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(message);
            }
        });

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String text) {
                // Text typed before the list arrives is dropped, not queued.
                if (adapter != null) {
                    adapter.getFilter().filter(text);
                }
            }
        });
    }
}
