package com.bridemex.drivingtest;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

    private static BaseActivity current;
    private Bundle prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = savedInstanceState != null ? savedInstanceState : new Bundle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
    }

    /** The saved state that onCreate was given, or an empty Bundle when the activity started fresh. */
    public Bundle getPrefs() {
        return prefs;
    }

    /** The activity last resumed. */
    public static BaseActivity current() {
        return current;
    }

    public boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }
}
