/*
 * Shows the videos of one course category in a list and handles buying a course from that list.
 * Once the view exists, the category id and the user id are posted through RunApi to one of two
 * requests, chosen by the activityName argument. The returned video array goes to a
 * MyVideoAdapter, which also receives this fragment and the courseId. callPayment starts
 * RazorPayActivity for a result, and onActivityResult either confirms the purchase and returns to
 * DashboardActivity or reports a failure. onTextChanged forwards search text to the adapter's
 * filter once a list has loaded.
 */
package co.lorrefen.study.trend1.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.RazorPayActivity;
import co.lorrefen.study.trend1.adapter.MyVideoAdapter;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragmentTabView extends BaseFragment {

    /**
     * Null until a response has been parsed; onTextChanged relies on that to ignore searches made
     * before the list exists.
     */
    MyVideoAdapter adapter;
    /**
     * The layout's own loading indicator, hidden once RunApi reports a response.
     */
    ProgressBar idPBLoading;

    /**
     * Packs the three values into the fragment arguments so they are kept when the fragment is
     * re-created. onViewCreated reads all three: categoryId is sent to the server and courseId is
     * only passed on to the adapter.
     */
    public static VideoFragmentTabView newInstance(String activityName, String courseId, String categoryId) {
        VideoFragmentTabView myFragment = new VideoFragmentTabView();

        Bundle args = new Bundle();
        args.putString("activityName", activityName);
        args.putString("courseId", courseId);
        args.putString("categoryId", categoryId);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_video_tabview,
                container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView videoRecyclerView = view.findViewById(R.id.videoRecyclerView);
        videoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        LinearLayout resultNotFoundLinearLayout = view.findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = view.findViewById(R.id.resultNotFoundTextView);
        // The no-result panel starts hidden and is shown only by an error callback.
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        idPBLoading = view.findViewById(R.id.idPBLoading);

        // Only the values myCourse and allCourse start a request; any other activityName, or no
        // arguments at all, leaves the list empty and the loading indicator visible.
        if (getArguments() != null && getArguments().getString("activityName").equals("myCourse")) {
            // showProgress is false, so RunApi's blocking HUD stays hidden and idPBLoading is the
            // only indicator the user sees.
            new RunApi(getContext()).post(new UserFunction().myCourseVideo(getArguments().getString("categoryId"), AppManager.getInstance(getContext()).getUserId()), false, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    try {

                        JSONArray videoJsonArray = object.getJSONArray("video");

                        // A new adapter replaces any earlier one; activityName and courseId are
                        // read again from the arguments when the response arrives.
                        adapter = new MyVideoAdapter(getContext(), VideoFragmentTabView.this, videoJsonArray, getArguments().getString("activityName"), getArguments().getString("courseId"));
                        videoRecyclerView.setAdapter(adapter);
                        AnimationUtil.animate(getContext(), videoRecyclerView);

                    } catch (JSONException e) {
                        // If the response has no video array, no adapter is set and the no-result
                        // panel stays hidden.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorMessage(Context context, String message) {
                    // The server's message is shown in place of the list.
                    resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                    resultNotFoundTextView.setText(message);
                }

                @Override
                public void notify(Context context, String message) {
                    super.notify(context, message);
                    // Runs for each response RunApi delivers, after the base handling, so the
                    // indicator is hidden whether the call succeeded or failed.
                    idPBLoading.setVisibility(View.GONE);
                }
            });

        } else if (getArguments() != null && getArguments().getString("activityName").equals("allCourse")) {

            // Same flow as the myCourse branch, but the request is built by allCourseVideo.
            new RunApi(getContext()).post(new UserFunction().allCourseVideo(getArguments().getString("categoryId"), AppManager.getInstance(getContext()).getUserId()), false, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    try {

                        JSONArray videoJsonArray = object.getJSONArray("video");

                        adapter = new MyVideoAdapter(getContext(), VideoFragmentTabView.this, videoJsonArray, getArguments().getString("activityName"), getArguments().getString("courseId"));
                        videoRecyclerView.setAdapter(adapter);
                        AnimationUtil.animate(getContext(), videoRecyclerView);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorMessage(Context context, String message) {
                    resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                    resultNotFoundTextView.setText(message);
                }

                @Override
                public void notify(Context context, String message) {
                    super.notify(context, message);
                    idPBLoading.setVisibility(View.GONE);
                }
            });

        }

    }


    /**
     * Hands the course details to RazorPayActivity as extras; onActivityResult recognises the
     * reply by the same request code 9999.
     */
    public void callPayment(String courseId, String courseName, String coursePrice, String coursePackageId) {
        Intent intent = new Intent(getContext(), RazorPayActivity.class);

        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("coursePrice", coursePrice);
        intent.putExtra("coursePackageId", coursePackageId);
        startActivityForResult(intent, 9999);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing payment extra counts as false, so a RESULT_OK reply without it shows
                // nothing.
                boolean isPaymentSuccess = data.getBooleanExtra("payment", false);
                if (isPaymentSuccess) {
                    final Dialog dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // A transparent window background lets only the background drawn by the
                    // dialog_alert layout show.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.setContentView(R.layout.dialog_alert);

                    TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                    titleTextView.setText("Course Purchased");

                    TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                    messageTextView.setText("इस कोर्स को देखने के लिए My Courses पे क्लिक करे।  ");

                    dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();


                            Intent intent = new Intent(getContext(), DashboardActivity.class);
                            // The flags ask for the existing activities to be cleared, and
                            // finishing the host activity removes this screen from the back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });

                    dialog.show();
                }

            } else {
                // Any result code other than RESULT_OK, such as the one sent when the user backs
                // out, is reported as a cancelled payment.
                Util.alertDialog(getContext(), "Payment Failed", "User canceled the payment process, please try again.");
            }
        }
    }


    /**
     * Filtering is handed to the adapter's Filter; before the first successful response the
     * adapter is null and the search is dropped.
     */
    public void onTextChanged(String search) {

        if (adapter != null)
            adapter.getFilter().filter(search);

    }
}
