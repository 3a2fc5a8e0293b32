package com.calvotec.shzw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.calvotec.shzw.R;

/**
 * The splash screen MainActivity opens at start; after two seconds it opens the first-run guide
 * (which closes itself when this is not a first run) and closes.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen hides the status bar while the splash shows.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.start);
        // After 2000 ms it opens GalleryImageActivity and finishes, so back never returns to the
        // splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(StartActivity.this, GalleryImageActivity.class));
                finish();
            }
        }, 2000);
    }
}
