/*
 * Registers each activity instance with the shared ActivityTask singleton when created and deletes
 * it when destroyed, so subclasses get this tracking by calling super.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.app.Activity;
import android.os.Bundle;

import com.belnonex.pfu.raku2library.rack2s.util.ActivityTask;

public class BaseActivity extends Activity {
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate; subclasses overriding either method must call super
        // to keep registration balanced.
        ActivityTask.getInstance().deleteActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTask.getInstance().addActivity(this);
    }
}
