/*
 * Lists the top courses for the current user. init finds the list and empty-result views and posts
 * the topCourses request with the stored user id. On success it hands the courses array to an
 * AllCoursesAdapter; on an error message it shows that message in the empty-result panel instead.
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
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopCoursesActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_top_courses);
        setTitle("Top Courses");
        showBackButton();
        init();
    }

    private void init() {
        // Views are locals captured by the callback below, which requires them to be effectively
        // final.
        RecyclerView allCoursesRecyclerView = findViewById(R.id.allCoursesRecyclerView);
        allCoursesRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // Hidden until an error arrives, so a normal load shows only the list.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        new RunApi(context).post(new UserFunction().topCourses(AppManager.getInstance(context).getUserId(), false), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray coursesJsonArray = response.getJSONArray("courses");
                    // Built once per load and not kept in a field.
                    AllCoursesAdapter adapter = new AllCoursesAdapter(context, coursesJsonArray, "allCourse");
                    allCoursesRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(context, allCoursesRecyclerView);
                } catch (JSONException e) {
                    // A response without a courses array leaves the list empty and shows no
                    // message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(message);
            }
        });

    }
}
