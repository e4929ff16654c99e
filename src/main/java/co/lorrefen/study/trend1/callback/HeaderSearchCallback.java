package co.lorrefen.study.trend1.callback;

/**
 * Receives the header search text each time the user changes it.
 */
public abstract class HeaderSearchCallback {
    public abstract void onTextChanged(String text);
}
