package com.ralrolor.projectframe.base;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.AppManager;
import com.ralrolor.projectframe.util.PrefsHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base application: holds the app-wide context, resources and preferences, keeps AppManager's
 * activity stack and delivers app events (post) to every live screen.
 */
public class ProjectContext extends Application {
    public static ProjectContext appContext;
    public static Resources resources;
    public static PrefsHelper preferences;
    // Other names the callers use for the two fields above.
    public static ProjectContext context, instance, application;
    public static PrefsHelper prefsHelper, sharedPref, sharedPrefs, prefs, settings, spUtils;

    /**
     * Live ProjectActivity instances and ProjectFragment instances that have their views.
     */
    private static final List<Object> receivers = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        // resources first: enum initialisers read it.
        resources = getResources();
        appContext = this;
        super.onCreate();
        preferences = PrefsHelper.getInstance(this);
        context = instance = application = appContext;
        prefsHelper = sharedPref = sharedPrefs = prefs = settings = spUtils = preferences;

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                AppManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppManager.getInstance().removeActivity(activity);
            }
        });
    }

    /**
     * Sends an app event to onDateReceiver of every live ProjectActivity and ProjectFragment
     * (background ones too), on the main thread. From the main thread it is delivered at once.
     */
    public void post(ApiResult event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(() -> deliver(event));
        }
    }

    private static void deliver(ApiResult event) {
        for (Object receiver : receivers) {
            if (!receivers.contains(receiver)) {
                // gone while an earlier receiver handled the event
                continue;
            }
            if (receiver instanceof ProjectActivity) {
                ((ProjectActivity) receiver).onDateReceiver(event);
            } else if (receiver instanceof ProjectFragment) {
                ((ProjectFragment) receiver).onDateReceiver(event);
            }
        }
    }

    static void register(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    static void unregister(Object receiver) {
        receivers.remove(receiver);
    }

    public void postResult(ApiResult event) {
        post(event);
    }

    public void sendResult(ApiResult event) {
        post(event);
    }
}
