/*
 * Shows the category list returned for a course id and an optional category id, and lets the
 * header search filter it. The title, both ids and activityName all come from the launching
 * Intent. Without extras only the default title is set, and no request or search is started. The
 * response builds the adapter that the search callback filters.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.CategoryAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.ObjectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends MenuActivity {
    /**
     * Taken from the extras and handed to the adapter unchanged; null when the extra is absent.
     */
    String activityName;
    CategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_category);
        // Falls back to "Categories" when there are no extras or no categoryName key.
        setTitle(ObjectUtil.notNull(getIntent().getExtras()) && getIntent().getExtras().containsKey("categoryName") ? getIntent().getExtras().getString("categoryName") : "Categories");
        showBackButton();
        if (ObjectUtil.notNull(getIntent().getExtras())) {
            String courseId = getIntent().getExtras().getString("courseId");
            // An absent categoryId becomes an empty string rather than null before the request.
            String categoryId = getIntent().getExtras().containsKey("categoryId") ? getIntent().getExtras().getString("categoryId") : "";
            activityName = getIntent().getExtras().getString("activityName");
            init(courseId,categoryId);
        }
    }

    private void init(String courseId, String categoryId) {
        RecyclerView playListRecyclerView = findViewById(R.id.playListRecyclerView);
        playListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // Hidden first so it only appears after an error reply.
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        new RunApi(context).post(new UserFunction().getCategory(courseId,categoryId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONArray jsonArray = object.getJSONArray("category");
                    // A reply without a "category" array throws here, leaves adapter null, and
                    // shows neither the list nor the not-found panel.
                    adapter = new CategoryAdapter(CategoryActivity.this.context, jsonArray, activityName);
                    playListRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(CategoryActivity.this.context, playListRecyclerView);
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
                // Search input typed before the categories arrive is ignored.
                if (adapter != null) {
                    adapter.getFilter().filter(text);
                }
            }
        });
    }
}
