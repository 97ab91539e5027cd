package com.talrilia.ypc.uirelated;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The application. Gives the app context to code that has none and keeps the activity in front
 * (the last one resumed) for dialogs shown from outside an activity.
 */
public class WDApplication extends Application {
    private static WDApplication sInstance;
    private Activity mCurrentActivity;

    public static WDApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // A destroyed activity can no longer host a dialog.
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** The activity resumed last, or null once it is destroyed. */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }
}
