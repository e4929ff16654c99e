/*
 * Abstract callback whose single no-argument method, onOk, subclasses must implement.
 */
package co.lorrefen.study.trend1.callback;

public abstract class OkCallback {
    public abstract void onOk();

}
