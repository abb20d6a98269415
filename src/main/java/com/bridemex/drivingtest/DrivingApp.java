package com.bridemex.drivingtest;

import android.app.Application;

public class DrivingApp extends Application {

    private static DrivingApp instance;

    public static DrivingApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Loads the bank, so that categoryList is set before any TestActivity, also after process death.
        AppUtils.sharedQuestions = AppUtils.loadQuestions(this);
    }
}
