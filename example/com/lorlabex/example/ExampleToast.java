package com.lorlabex.example;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.milavia.sdk.base.widget.toast.FunToastView;
import com.unity3d.player.UnityPlayer;

/**
 * A toast of the base SDK's FunToastView (nothing in the SDK subclasses it): one line of text,
 * centred. show() shows a new one, showing() tells whether the last is still shown.
 */
public final class ExampleToast extends FunToastView {

    private static ExampleToast last;

    private ExampleToast(Context context, String text) {
        super(context);
        setGravity(Gravity.CENTER);
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0xCC000000);
        label.setPadding(mSizeAdapter.realSize(30), mSizeAdapter.realSize(15), mSizeAdapter.realSize(30), mSizeAdapter.realSize(15));
        addView(label);
    }

    public static void show(String text, long duration) {
        last = new ExampleToast(UnityPlayer.currentActivity, text);
        last.show(duration);
    }

    public static void cancelLast() {
        last.cancel();
    }

    public static boolean showing() {
        return last.getParent() != null;
    }
}
