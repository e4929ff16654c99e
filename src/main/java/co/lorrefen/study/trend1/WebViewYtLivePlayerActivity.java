/*
 * Plays a live video in an embedded web player and shows a comment list beside it that the user
 * can add to. onCreate marks the window secure and keeps the screen on, builds a toast that
 * carries the profile mobile number, and reads how often to flash it. It then builds the views and
 * loads the player, and sends the comment, device verification and watching reports as RunApi
 * posts handled by ApiCallback objects. The flashing toast and a CountDownTimer drive each other
 * in a loop. Each time the toast is shown the timer restarts, and when the timer finishes the
 * toast is shown again at a new random spot. Orientation changes resize the player container and
 * restart that loop at once.
 */
package co.lorrefen.study.trend1;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.CommentAdapter;
import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.HashingManager;
import co.lorrefen.study.trend1.util.Util;
import co.lorrefen.study.trend1.yt.YTubePlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewYtLivePlayerActivity extends BaseActivity {

    private TextView videoTitle;
    private String videoId;
    private YTubePlayerView youtubePlayerView;
    private RelativeLayout youtube_player_loadingOverView;
    private RelativeLayout relativeExitApp;
    private RelativeLayout linearLayout;
    RecyclerView commentRecyclerView;
    EditText commentEditText;
    CommentAdapter adapter;
    RelativeLayout sendCommentButton;
    /**
     * Holds the comment texts read by getMyComments, in reply order; the adapter is built on this
     * list.
     */
    List<String> messages = new ArrayList<>();
    RelativeLayout commentLayout;
    ProgressBar messageProgressBar;

    /**
     * Only one timer is kept: startFlashingNumber cancels the previous one before replacing it,
     * and onDestroy cancels the last.
     */
    private CountDownTimer countDownTimer;
    /**
     * Seconds between flashes; startFlashingNumber turns it into milliseconds for the timer.
     */
    private int flashingMobileNumberWaitingTime;
    private Toast toast;
    private View flashingMobileNumberView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE makes the system treat the window content as secure, which blocks
        // screenshots and its display on non-secure outputs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_webview_yt_live_player);

        // Toast showing the user's mobile number, flashed at random positions over the player
        LayoutInflater inflater = getLayoutInflater();
        flashingMobileNumberView = inflater.inflate(R.layout.flashing_customtoast,null);
        TextView flashingMobileNumber = flashingMobileNumberView.findViewById(R.id.flashingMobileNumber);
        flashingMobileNumber.setText(AppManager.getInstance(this).getProfileMobile());

        toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(flashingMobileNumberView);

        // The configured value is multiplied by 60, so a value of 1 gives 60 seconds between
        // flashes.
        flashingMobileNumberWaitingTime = ConfigurationDetail.getValue(AppManager.getInstance(this).getConfiguration("number_flashing_time"),1) * 60;

        // initUI must run before initPlayer, because it sets both youtubePlayerView and videoId,
        // which the player URL needs.
        initUI();
        initPlayer();
        getMyComments();

        deviceVerification();
        // Passing true delays the first flash by five seconds after creation.
        startFlashingNumberAnimation(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the "exit" report in onPause, so each stretch in the foreground is reported
        // with a start and an end.
        callEventWatching("enter");
    }

    private void initUI() {
        relativeExitApp = findViewById(R.id.relativeExitApp);
        linearLayout = findViewById(R.id.linearLayout);
        youtube_player_loadingOverView = findViewById(R.id.youtube_player_loadingOverView);

        videoTitle = findViewById(R.id.videoTitle);
        youtubePlayerView = findViewById(R.id.youtube_player_view);

        videoTitle.setText(getIntent().getStringExtra("videoTitle"));
        // The intent carries the id in hashed form; only the unhashed value goes into the embed
        // URL.
        videoId = HashingManager.getUnHashed(getIntent().getStringExtra("videoId"));

        commentRecyclerView = findViewById(R.id.commentRecyclerView);
        // With reverseLayout set to true, items are laid out from the bottom, so the first message
        // in the list sits at the bottom of the view.
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));

        commentEditText = findViewById(R.id.commentEditText);
        sendCommentButton = findViewById(R.id.sendCommentButton);
        commentLayout = findViewById(R.id.commentLayout);
        messageProgressBar = findViewById(R.id.messageProgressBar);

        // Stays hidden until the notify callback of getMyComments reveals it.
        commentLayout.setVisibility(View.GONE);

        youtube_player_loadingOverView.setOnClickListener(view -> showSnackBarToast(view,"Please wait a moment."));
        youtubePlayerView.setPageLoadFinishedListener(new OkCallback() {
            @Override
            public void onOk() {
                // The overlay lingers for two seconds after the page loads; until then, taps on it
                // show the wait message instead of reaching the player.
                new Handler().postDelayed(() -> {
                    youtube_player_loadingOverView.setVisibility(View.GONE);
                },2000);
            }
        });


        relativeExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input made only of whitespace is rejected, and accepted text is sent with its
                // surrounding spaces trimmed.
                if(commentEditText.getText().toString().trim().isEmpty()){
                    commentEditText.setError("Please enter message");
                }else{
                    sendChat(commentEditText.getText().toString().trim());
                }
            }
        });

    }

    private void initPlayer(){
        youtubePlayerView.setInstanceOfActivity(this);
        youtubePlayerView.loadUrl ( "https://www.youtube.com/embed/"+videoId );

    }



    /**
     * Called from onConfigurationChanged. It restores the container to its fixed dimension height,
     * shows the action bar and locks the screen to portrait.
     */
    public void setPortrait(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        linearLayout.getLayoutParams().height = this.getResources().getDimensionPixelSize(R.dimen.potrairtsize2);
        linearLayout.requestLayout();

        // Any exception from the action bar calls is swallowed, so the layout and orientation
        // steps below still run.
        try{
            if(getSupportActionBar() != null){
                getSupportActionBar().show();
            }
        }catch (Exception e){ }

        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Click the embedded player's play button twice through injected JavaScript
        youtubePlayerView.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-play-button ytp-button')[0].click(); })()");
        youtubePlayerView.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-play-button ytp-button')[0].click(); })()");

        // Passing false shows the number at once and restarts the timer, so each rotation flashes
        // immediately at a position suited to the new size.
        startFlashingNumberAnimation(false);
    }

    public void setLandscape(){
        try{
            if(getSupportActionBar() != null){
                getSupportActionBar().hide();
            }
        }catch (Exception e){ }

        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        // The player container fills its parent in landscape instead of using the fixed portrait
        // height.
        linearLayout.getLayoutParams().height = ActionBar.LayoutParams.MATCH_PARENT;
        linearLayout.requestLayout();

        startFlashingNumberAnimation(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the current resources configuration rather than newConfig; any orientation other
        // than landscape or portrait changes nothing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscape();
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            // Clearing the system UI visibility flags brings the status and navigation bars back
            // when the screen returns to portrait.
            getWindow().getDecorView().setSystemUiVisibility(0);
            setPortrait();
        }
    }




    private void getMyComments() {
        new RunApi(this).post(new UserFunction().getMyComments(new AppManager(this).getUserId(), getIntent().getExtras().getString("eventId")), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray array = jsonObject.getJSONArray("comments");
                    // Each comment's "message" string is appended in reply order. A missing key
                    // throws, and the catch hands off to onErrorMessage, so the adapter still gets
                    // the messages read before that point.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        String message = object.getString("message");
                        messages.add(message);
                    }
                    adapter = new CommentAdapter(WebViewYtLivePlayerActivity.this, messages);
                    commentRecyclerView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onErrorMessage(WebViewYtLivePlayerActivity.this, e.getMessage());
                }
            }

            @Override
            public void onErrorMessage(Context context, String error) {
                // An adapter is still created on error, or on a reply it cannot read, so sendChat
                // has one to add to even when loading the comments fails.
                adapter = new CommentAdapter(WebViewYtLivePlayerActivity.this, messages);
                commentRecyclerView.setAdapter(adapter);
            }

            @Override
            public void notify(Context context, String message) {
                super.notify(context, message);
                // Hides the spinner and shows the comment box that it stood in for while loading.
                messageProgressBar.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void sendChat(String msg) {
        // The message is added to the list and the field cleared before the post is sent; the
        // empty onSuccess leaves the list unchanged whatever the server replies.
        adapter.addMessage(msg);
        commentEditText.setText("");
        new RunApi(this).post(new UserFunction().sendComment(new AppManager(this).getUserId(),new AppManager(this).getProfileName(),getIntent().getExtras().getString("eventId"),msg), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }
        });

    }

    private void deviceVerification() {
        // The device's ANDROID_ID is sent with the user id, and the server's reply decides whether
        // the session may continue.
        String deviceId = Settings.Secure.getString( WebViewYtLivePlayerActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
        String studentId = new AppManager(this).getUserId();
        new RunApi(this).post(new UserFunction().deviceVerification(deviceId,studentId), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                // On an error reply, the login status is cleared in every case. The app moves to
                // the login screen only when the internet is connected, starting it as a new task
                // with the back stack cleared and passing the server message along.
                AppManager.getInstance(context).setLoginStatus(false);
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("deviceVerificationMessage", message);
                if(Util.isInternetConnected(context)){
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void callEventWatching(String eventStatus) {
        new RunApi(this).post(new UserFunction().eventWatching(new AppManager(this).getUserId(),new AppManager(this).getProfileName(),getIntent().getExtras().getString("eventId"),eventStatus), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the stretch opened by the "enter" report in onResume.
        callEventWatching("exit");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YTubePlayerView youTubePlayerInt = youtubePlayerView;
        if(youTubePlayerInt != null)
            youTubePlayerInt.loadUrl("");

        if(countDownTimer != null)
            countDownTimer.cancel();
    }

    private void startFlashingNumberAnimation(boolean wait){
        if(wait) {
            new Handler().postDelayed(() -> {
                // Left within the wait, the screen shows no number and starts no countdown.
                if (isDestroyed()) {
                    return;
                }
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                // The height bound uses the display height in landscape and the fixed container
                // dimension in portrait, and either is scaled to 90 percent.
                int viewHeight = (int)((((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)?display.getHeight():getResources().getDimensionPixelSize(R.dimen.potrairtsize2)) * .9));
                // The width bound is 90 percent of the display width, minus 350 pixels that keep
                // the toast clear of the right edge; a width of 1080 gives 972 - 350 = 622.
                int viewWidth = (int)((display.getWidth() * .9)) - 350;

                Random r = new Random();
                // nextInt(n) returns 0 to n-1, so the offset runs from 20 up to viewWidth. With
                // 622 the bound is 603, which gives 20 to 622. Both bounds must be at least 20,
                // since nextInt rejects a bound below 1.
                int randomXPosition = r.nextInt((viewWidth - 20) + 1) + 20;
                int randomYPosition = r.nextInt((viewHeight - 20) + 1) + 20;

                // With TOP|LEFT gravity, the offsets are measured from the top-left corner of the
                // screen.
                toast.setGravity(Gravity.TOP|Gravity.LEFT, randomXPosition,randomYPosition);
                toast.show();
                startFlashingNumber();

            },5000);
        }else{
            // The immediate path repeats the same placement with no delay and no destroyed check,
            // and is used after rotation and when the timer finishes.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int viewHeight = (int)((((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)?display.getHeight():getResources().getDimensionPixelSize(R.dimen.potrairtsize2)) * .9));
            int viewWidth = (int)((display.getWidth() * .9)) - 350;

            Random r = new Random();
            int randomXPosition = r.nextInt((viewWidth - 20) + 1) + 20;
            int randomYPosition = r.nextInt((viewHeight - 20) + 1) + 20;
            toast.setGravity(Gravity.TOP|Gravity.LEFT, randomXPosition,randomYPosition);
            toast.show();
            startFlashingNumber();
        }
    }

    private void startFlashingNumber() {
        if(countDownTimer != null)
            countDownTimer.cancel();

        // The seconds are turned into milliseconds, so 60 gives a 60000 ms countdown. onTick does
        // nothing, so only the finish matters.
        countDownTimer = new CountDownTimer(flashingMobileNumberWaitingTime * 1000,1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // Finishing shows the toast again, which starts a new timer, so the loop runs
                // until onDestroy cancels it.
                startFlashingNumberAnimation(false);
            }
        }.start();
    }

}
