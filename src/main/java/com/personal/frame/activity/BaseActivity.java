/*
 * Gives each screen a title bar with a back button over a list, and closes the screen when the
 * exit broadcast arrives. onCreate sets the shared layout and registers the receiver, then calls
 * getInstanceState, initView and initData in that order, so subclasses read their extras before
 * building views and loading data. onDestroy unregisters the receiver.
 */
package com.personal.frame.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotec.shzw.R;
import com.personal.frame.view.XListView;

/**
 * Base of the app's screens: a title bar over a list, and the exit broadcast that closes every
 * open screen.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected TextView title;
    protected ImageView back;
    protected XListView xlistView;

    /**
     * Every open screen registers one of these, so a single broadcast finishes them all.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        xlistView = (XListView) findViewById(R.id.xlistView);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        IntentFilter filter = new IntentFilter("com.calvotec.companyintroduction.BaseBroadcastReceiver");
        // From API 33 the export flag can be given; not exported means only broadcasts from this
        // app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(exitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(exitReceiver, filter);
        }

        // The hooks run after the layout is set, so their findViewById calls find the title bar
        // and the list.
        getInstanceState(getIntent(), savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    protected void getInstanceState(Intent intent, Bundle savedInstanceState) {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    @Override
    public void onClick(View v) {
    }
}
