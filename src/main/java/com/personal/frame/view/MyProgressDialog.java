/*
 * A dialog in the app's dialog style that shows the given message, set once at construction, in
 * its progress layout.
 */
package com.personal.frame.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.calvotec.shzw.R;

/**
 * The "please wait" dialog shown while a request runs.
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context, String message) {
        super(context, R.style.dialog);
        setContentView(R.layout.my_progress_dialog);
        ((TextView) findViewById(R.id.progress_message)).setText(message);
    }
}
