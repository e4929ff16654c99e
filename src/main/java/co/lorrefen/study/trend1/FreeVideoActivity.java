/*
 * Fetches the user's free videos and shows them in a vertical RecyclerView that the header search
 * box can filter. init posts the user id through RunApi. On success the "video" array becomes a
 * FreeVideoAdapter stored in a field; on error the not-found panel shows the server's message. The
 * search callback reads that same field, so filtering works only after a response has created the
 * adapter.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.FreeVideoAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeVideoActivity extends MenuActivity {

    FreeVideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_free_video);
        setTitle("Free Videos");
        showBackButton();
        init();
    }


    private void init() {

        RecyclerView freeVideoRecyclerView = findViewById(R.id.freeVideoRecyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        freeVideoRecyclerView.setLayoutManager(layoutManager);

        LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // The panel stays hidden unless onErrorMessage reveals it with the returned message.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        final UserFunction userFunction = new UserFunction();
        RunApi runApi = new RunApi(context);
        runApi.post(userFunction.freeCourseVideo( new AppManager(this).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject responseResult) {
                try {
                    // A missing or non-array "video" key throws JSONException, which is only
                    // logged. The RecyclerView then gets no adapter and search stays inert.
                    JSONArray jsonArray = responseResult.getJSONArray("video");
                    adapter = new FreeVideoAdapter(context, jsonArray);
                    freeVideoRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(context, freeVideoRecyclerView);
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

                // The null check covers keystrokes that arrive before the request has answered.
                if (adapter != null) {
                    // Android's Filter filters in the background and pushes the filtered rows back
                    // into the adapter.
                    adapter.getFilter().filter(keyword);
                }
            }
        });



    }





}
