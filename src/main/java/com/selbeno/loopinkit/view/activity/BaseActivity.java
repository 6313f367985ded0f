package com.selbeno.loopinkit.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selbeno.loopinkit.utils.TaskMgt;

/**
 * Base of the kits' activities: sets mContext and keeps the activity in TaskMgt under its simple
 * class name while it lives.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        TaskMgt.getInstance().add(getClass().getSimpleName(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskMgt.getInstance().remove(this);
    }
}
