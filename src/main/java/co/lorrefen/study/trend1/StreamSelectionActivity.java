/*
 * Loads the current user's streams from the server, shows them in a two-column grid, and lets the
 * user save a changed selection. callAPI posts the stream request, turns the "stream" array into
 * StreamDetail objects and builds the adapter, whose callback reveals the hidden save button once
 * a choice changes. Saving asks for confirmation, posts the adapter's selected streams, runs
 * checkStreamSelection, and only then returns RESULT_OK to the caller and closes. A failed load
 * shows the server's error text in the not-found panel instead of the grid.
 */
package co.lorrefen.study.trend1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.StreamAdapter;
import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.callback.TrueCallback;
import co.lorrefen.study.trend1.details.StreamDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;
import co.lorrefen.study.trend1.views.SimpleDividerItemDecoration;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamSelectionActivity extends NoMenuActivity {

    public static final int STREAM_ACTIVITY_CODE = 11;

    RecyclerView streamRecyclerView;
    /**
     * Stays null until the stream list loads, so the save click does nothing before then.
     */
    StreamAdapter adapter;
    Button saveChangesButton;

    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_stream_selection);
        setTitle("Select Streams");
        streamRecyclerView = findViewById(R.id.streamRecyclerView);
        streamRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        streamRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(streamRecyclerView.getContext()));
        resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        saveChangesButton = findViewById(R.id.saveChangesButton);
        // Kept hidden until the adapter's callback reports a change, so there is nothing to save
        // before the user touches a stream.
        saveChangesButton.setVisibility(View.GONE);
        saveChangesButton.setOnClickListener(v -> {
            if (adapter != null) {
                Util.confirmationDialog(context, "Confirmation", "Do you want to save your changes?", new TrueCallback() {
                    @Override
                    public void onOk(boolean isTrue) {
                        if (isTrue) {
                            // Sends the user id with whatever the adapter currently holds as
                            // selected, read at the moment the user confirms.
                            new RunApi(context).post(new UserFunction().saveStream(AppManager.getInstance(context).getUserId(), adapter.getSelectedStream()), new ApiCallback() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    // The result is set and the screen finished only inside this
                                    // callback, so the caller sees RESULT_OK after the selection
                                    // check has finished, not right after the save.
                                    checkStreamSelection(true, new OkCallback() {
                                        @Override
                                        public void onOk() {
                                            Intent intent = new Intent();
                                            setResult(Activity.RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        });
        // Called last so every view the response callbacks touch is already bound.
        callAPI();
    }

    private void callAPI() {
        new RunApi(context).post(new UserFunction().stream(AppManager.getInstance(context).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A response without a "stream" array raises JSONException, which is only
                    // printed, leaving the grid empty and the not-found panel hidden.
                    List<StreamDetail> streamDetails = new Gson().fromJson(jsonObject.getJSONArray("stream").toString(), new TypeToken<List<StreamDetail>>() {
                    }.getType());
                    adapter = new StreamAdapter(context, streamDetails, new OkCallback() {
                        @Override
                        public void onOk() {
                            // The button is animated only on its first reveal; later changes find
                            // it visible and just keep it shown.
                            if (saveChangesButton.getVisibility() == View.GONE) {
                                AnimationUtil.animate(context, saveChangesButton);
                            }
                            saveChangesButton.setVisibility(View.VISIBLE);
                        }
                    });
                    streamRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(context, streamRecyclerView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String error) {
                // The error message replaces the list area.
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(error);
            }

        });
    }

}
