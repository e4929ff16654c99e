/*
 * Callback pair that reports completion, or the exception that made it fail.
 */
package co.lorrefen.study.trend1.callback;

public interface EncryptionDecryptionListener {
    void onComplete();

    void onError(Exception e);
}
