/*
 * Abstract callback whose onOk method receives one boolean flag, shouldCancel.
 */
package co.lorrefen.study.trend1.callback;

public abstract class TrueCallback {
    public abstract void onOk(boolean shouldCancel);
 }
