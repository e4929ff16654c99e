/*
 * Chooses between a stored file and a network stream for one video. A file already in the
 * downloads folder plays at once and no request is made. Otherwise the server is asked for a
 * stream URL, which plays and then enables the download button. That button passes the URL, with
 * the incoming title, id and image, to DownloadsTabViewActivity; nothing is saved here.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.HashingManager;

import com.downloader.PRDownloader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a YouTube video from the stream the server extracts for it, and offers to download it
 * for offline use. A video already downloaded (.AlexV19/<videoId>.doc) plays from the file.
 */
public class ExoPlayerActivity extends BaseAct {
    /**
     * Shared between onCreate and the request callback, which sets the stream URI on it once the
     * server answers.
     */
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);
        Bundle extras = getIntent().getExtras();
        setTitle(extras.getString("videoTitle"));

        videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        Button downloadButton = findViewById(R.id.downloadButton);
        // Hidden until a stream URL exists, so a stored video never offers a second download, and
        // a failed request leaves nothing to download.
        downloadButton.setVisibility(View.GONE);

        String videoId = extras.getString("videoId");
        // Looked up in the app-specific downloads folder, which needs no storage permission; the
        // .doc name under .AlexV19 is the one this screen treats as a finished video.
        File downloaded = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.AlexV19/", videoId + ".doc");
        if (downloaded.exists()) {
            videoView.setVideoPath(downloaded.getAbsolutePath());
            videoView.start();
            // Returning here skips the server request entirely, so the download button stays
            // hidden for a stored video.
            return;
        }

        // The id goes through HashingManager.getUnHashed before the request is built. A response
        // without a url field is caught below, and then nothing plays.
        new RunApi(this).post(new UserFunction().extractURL(HashingManager.getUnHashed(videoId)), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String streamURL = response.getString("url");
                    videoView.setVideoURI(Uri.parse(streamURL));
                    videoView.start();
                    downloadButton.setVisibility(View.VISIBLE);
                    // streamURL and extras are captured here, so the download uses exactly the URL
                    // that is playing.
                    downloadButton.setOnClickListener(v -> download(streamURL, extras));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hands the stream to the Downloads screen, one download at a time.
     */
    private void download(String streamURL, Bundle extras) {
        // A non-zero PRDownloader queue means another download is still running; the user gets a
        // toast and no new screen opens.
        if (PRDownloader.getActiveQueueSize() > 0) {
            Toast.makeText(context, getString(R.string.only_one_download_allowed_message), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(context, DownloadsTabViewActivity.class);
        // CLEAR_TOP removes any screens above an existing downloads screen in the back stack
        // before it is shown.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("videoStreamURL", streamURL);
        intent.putExtra("downloadType", "VIDEO");
        intent.putExtra("videoTitle", extras.getString("videoTitle"));
        intent.putExtra("videoId", extras.getString("videoId"));
        intent.putExtra("videoImg", extras.getString("videoImg"));
        // Tab 0 is the Video tab, which matches downloadType VIDEO.
        intent.putExtra("selectedTab", 0);
        startActivity(intent);
    }
}
