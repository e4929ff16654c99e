/*
 * Lists the current user's attempted MCQ exams, fetched from the server, and lets the user start a
 * new online exam by typing its key. Setup runs in order: init binds the views and hides the
 * not-found panel, then myExamList fills the list or shows the server's message in that panel. The
 * start button opens a key dialog, and a non-blank key is posted together with the user id. The
 * returned exam is routed by question type to either the multi-select or the single-answer exam
 * screen.
 */
package co.lorrefen.study.trend1.mcq.online;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.MenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.mcq.adapters.MyAttemptedMCQAdapter;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineExamListActivity extends MenuActivity {
    RecyclerView recyclerView;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.mcq_activity_online_exam_list);
        setTitle("Online MCQ");
        showBackButton();
        // init must run before myExamList because the list callbacks use the views it binds.
        init();
        myExamList();
    }

    private void init() {
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getExamByKey();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // Hidden until the list request reports an error.
        resultNotFoundLinearLayout.setVisibility(View.GONE);
    }

    private void getExamByKey() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.mcq_dialog_enter_key_start_test);
        dialog.findViewById(R.id.closeImageView).setOnClickListener(view -> dialog.dismiss());
        final EditText examKeyEditText = dialog.findViewById(R.id.examKeyEditText);
        ((Button) dialog.findViewById(R.id.submitButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only keys get a field error and no request is sent.
                if (examKeyEditText.getText().toString().trim().isEmpty()) {
                    examKeyEditText.setError("Enter exam key");
                    examKeyEditText.requestFocus();
                } else {
                    // The key is sent trimmed, along with the current user's id.
                    new RunApi(getContext()).post(new UserFunction().getExamByKey(examKeyEditText.getText().toString().trim(), AppManager.getInstance(getContext()).getUserId()), new ApiCallback() {
                        public void onSuccess(JSONObject jsonObject) {
                            // The dialog closes before parsing, so it is gone even if the data
                            // field cannot be read.
                            dialog.dismiss();
                            try {
                                // The exam arrives as a JSON string under "data" and is mapped
                                // onto Exam by Gson.
                                Exam exam = new Gson().fromJson(jsonObject.getString("data"), Exam.class);
                                Intent intent = null;
                                // Question type "Multiple", compared ignoring case, goes to the
                                // multi-select screen and any other type to the single-answer
                                // screen, with the multi_select flag set to match.
                                if (exam.getQuestionType().equalsIgnoreCase("Multiple")) {
                                    intent = new Intent(getContext(), OnlineMultiSelectExamActivity.class);
                                    intent.putExtra("multi_select", true);
                                } else {
                                    intent = new Intent(getContext(), OnlineExamActivity.class);
                                    intent.putExtra("multi_select", false);
                                }
                                intent.putExtra("exam", exam);
                                // The whole exam travels as the exam extra, and its time value is
                                // also passed separately as timer.
                                intent.putExtra("timer", exam.getTime());
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorMessage(Context context, String message) {
                            // On a server error the key dialog stays open and the message appears
                            // in an alert.
                            Util.alertDialog(getContext(), "Error", message);
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    private void myExamList() {
        new RunApi(this).post(new UserFunction().myExamList(AppManager.getInstance(getContext()).getUserId()), new ApiCallback() {
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // The data array becomes the Exam array that backs the attempted-exams list.
                    Exam[] exam = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), Exam[].class);
                    recyclerView.setAdapter(new MyAttemptedMCQAdapter(getContext(), exam));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                // On error the list stays empty and the server's message fills the not-found
                // panel.
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(message);
            }
        });
    }
}
