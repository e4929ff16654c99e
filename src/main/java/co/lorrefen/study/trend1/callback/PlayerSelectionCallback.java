package co.lorrefen.study.trend1.callback;

/**
 * Receives the player the user picked: 1 for the web view player, 2 for ExoPlayer.
 */
public abstract class PlayerSelectionCallback {
    public abstract void onPlayerSelection(int playerType);
}
