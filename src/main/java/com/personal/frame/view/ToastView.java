/*
 * Wraps a single short-length Toast made once in the constructor; setGravity and show both act on
 * that instance, so place it before showing.
 */
package com.personal.frame.view;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast of one text.
 */
public class ToastView {

    private Toast toast;

    public ToastView(Context context, String text) {
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        toast.show();
    }
}
