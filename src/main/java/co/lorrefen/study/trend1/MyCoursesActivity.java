/*
 * Lists the signed-in user's courses. One request with the stored user id fills an
 * AllCoursesAdapter with the response's courses array, tagged myCourse, and the header search
 * filters that adapter. The adapter field is set only when the request succeeds, so the search
 * callback checks for null. A server error message shows the not-found panel in place of the list.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The courses the user owns; their content opens without a purchase check ("myCourse").
 */
public class MyCoursesActivity extends MenuActivity {
    /**
     * Written in the response callback and read by the search callback; null before a successful
     * response.
     */
    AllCoursesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_all_courses);
        setTitle("My Courses");
        showBackButton();

        RecyclerView allCoursesRecyclerView = findViewById(R.id.allCoursesRecyclerView);
        allCoursesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // Hidden up front and shown only by onErrorMessage, so the panel does not appear while
        // loading.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        // The request is asynchronous, so onCreate returns before the list is filled.
        new RunApi(context).post(new UserFunction().myCourses(AppManager.getInstance(context).getUserId(), false), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A response without a courses array throws JSONException, which is only
                    // logged; the list stays empty and no not-found panel appears.
                    adapter = new AllCoursesAdapter(context, response.getJSONArray("courses"), "myCourse");
                    allCoursesRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(context, allCoursesRecyclerView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                // Shows the server's message in place of the list; the recycler gets no adapter in
                // this case.
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(message);
            }
        });

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String text) {
                // Text typed before the courses arrive is dropped, not kept for later.
                if (adapter != null) {
                    adapter.getFilter().filter(text);
                }
            }
        });
    }
}
