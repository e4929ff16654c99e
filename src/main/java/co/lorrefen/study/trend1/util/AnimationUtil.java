package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Short view animations: an entrance for lists and buttons, and a shake for a failed input.
 */
public class AnimationUtil {

    public static void animate(Context context, View view) {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(400);
        view.startAnimation(fadeIn);
    }

    public static void shakeView(Context context, View view) {
        TranslateAnimation shake = new TranslateAnimation(0, Util.convertDpToPx(context, 8), 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(shake);
    }
}
