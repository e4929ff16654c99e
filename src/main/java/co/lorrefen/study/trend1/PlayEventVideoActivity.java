package co.lorrefen.study.trend1;

import co.lorrefen.study.trend1.util.HashingManager;

/**
 * Plays a Vimeo live event; videoLink is the hashed event id.
 */
public class PlayEventVideoActivity extends ExoPlayerVimeoActivity {

    @Override
    protected String playerUrl() {
        return "https://vimeo.com/event/" + HashingManager.getUnHashed(getIntent().getStringExtra("videoLink")) + "/embed";
    }
}
