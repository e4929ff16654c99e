/*
 * Loads the signed-in user's free PDF list into a vertical RecyclerView and lets the header search
 * box filter it. onCreate sets up the menu frame and title, then init posts the user id through
 * RunApi. A successful response builds the adapter, and an error message appears in the not-found
 * panel instead. The adapter field is shared by the response callback and the search callback, so
 * search has no effect until data has arrived.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.FreePdfAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreePdfActivity extends MenuActivity {

    FreePdfAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_free_pdf);
        setTitle("Free PDF");
        showBackButton();
        callConfigurationAPI();
        init();
    }

    private void init() {

        RecyclerView freePdfRecyclerView = findViewById(R.id.freePdfRecyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        freePdfRecyclerView.setLayoutManager(layoutManager);

        LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // The panel starts hidden so that it appears only when the request reports an error.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        final UserFunction userFunction = new UserFunction();
        RunApi runApi = new RunApi(context);
        runApi.post(userFunction.freeCoursePdf( new AppManager(this).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject responseResult) {
                try {
                    // getJSONArray throws JSONException when "pdf" is missing or is not an array.
                    // The catch only logs it, so the adapter stays null and the list stays empty.
                    JSONArray jsonArray = responseResult.getJSONArray("pdf");
                    adapter = new FreePdfAdapter(context, FreePdfActivity.this, jsonArray);
                    freePdfRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(context, freePdfRecyclerView);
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
            public void onTextChanged(String keyword) {

                // The search box is live as soon as init runs, possibly before onSuccess has
                // created the adapter, so typing before then is ignored.
                if (adapter != null) {
                    // Android's Filter does the filtering off the UI thread and publishes the
                    // results back to the adapter.
                    adapter.getFilter().filter(keyword);
                }
            }
        });
    }

}
