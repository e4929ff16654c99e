/*
 * Fetches a category's PDF list from the server and shows it through MyPdfAdapter, with this
 * fragment acting as the adapter's host for file permission requests. onViewCreated picks the
 * request from the activityName argument, posts it, and builds the adapter only when the response
 * succeeds. On failure, the server's message appears in the not-found panel. Until a response
 * arrives the adapter field is null, so search text sent to onTextChanged before then is ignored.
 */
package co.lorrefen.study.trend1.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.PermissionActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.adapter.MyPdfAdapter;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PDF tab of a category: the course's PDFs for "myCourse" or "allCourse".
 */
public class PdfFragmentTabView extends BaseFragment {

    /**
     * Null until onSuccess below assigns it, and each successful response replaces it.
     */
    MyPdfAdapter adapter;

    /**
     * The values go into the fragment's arguments Bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static PdfFragmentTabView newInstance(String activityName, String courseId, String categoryId) {
        PdfFragmentTabView myFragment = new PdfFragmentTabView();

        Bundle args = new Bundle();
        args.putString("activityName", activityName);
        args.putString("courseId", courseId);
        args.putString("categoryId", categoryId);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views looked up in onViewCreated must exist in this layout.
        return inflater.inflate(R.layout.activity_ebook, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView pdfRecyclerView = view.findViewById(R.id.pdfRecyclerView);
        pdfRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        LinearLayout resultNotFoundLinearLayout = view.findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = view.findViewById(R.id.resultNotFoundTextView);
        // Hidden from the start and shown only by onErrorMessage.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        // activityName must be present, because a null value throws at equals.
        String activityName = getArguments().getString("activityName");
        String categoryId = getArguments().getString("categoryId");
        String userId = AppManager.getInstance(getContext()).getUserId();
        Map<String, String> params;
        if (activityName.equals("myCourse")) {
            params = new UserFunction().myCoursePdf(categoryId, userId);
        } else if (activityName.equals("allCourse")) {
            params = new UserFunction().allCoursePdf(categoryId, userId);
        } else {
            return;
        }

        new RunApi(getContext()).post(params, false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // Passing this fragment makes the adapter's permission requests report back to
                    // onRequestPermissionsResult here. If "pdf" is missing, the catch only logs it
                    // and the list stays empty with no message.
                    adapter = new MyPdfAdapter(getContext(), PdfFragmentTabView.this, object.getJSONArray("pdf"), activityName, getArguments().getString("courseId"));
                    pdfRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(getContext(), pdfRecyclerView);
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
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the file request code is handled. A single denied result counts as denied, e.g.
        // [GRANTED, DENIED] gives "Permission denied". An empty grantResults array skips the loop
        // and counts as granted. The download itself is not retried here.
        if (requestCode == PermissionActivity.FILE_PERMISSION_REQUEST_CODE) {
            boolean allGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            showToast(allGranted ? "Permission granted" : "Permission denied");
        }
    }

    /**
     * The search text goes through the adapter's filter, which rebuilds its rows from the full
     * list.
     */
    public void onTextChanged(String search) {
        if (adapter != null)
            adapter.getFilter().filter(search);
    }
}
