/*
 * Keeps an ordered list of live activities, newest at the end, and finishes them by class or all
 * at once. Every read or change of the list goes through synchronized methods on the one lazily
 * made instance. The finishing methods walk a snapshot copy, because finish also removes each
 * activity from the live list while the loop runs.
 */
package com.ralrolor.projectframe.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the live activities, fed by ProjectContext's lifecycle callbacks. The last created or
 * resumed activity is on top.
 */
public class AppManager {
    private static AppManager instance;
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Removing first keeps each activity in the list once and moves a re-added one to the top,
        // e.g. [A, B] then addActivity(A) gives [B, A].
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Top activity, or null when none is alive.
     */
    public synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized Activity findActivity(Class<?> cls) {
        // Scanning from the top returns the newest instance when several of cls are alive; only
        // the exact class matches, not subclasses.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().equals(cls)) {
                return activities.get(i);
            }
        }
        return null;
    }

    public void finishActivity(Class<?> cls) {
        for (Activity activity : snapshot()) {
            if (activity.getClass().equals(cls)) {
                finish(activity);
            }
        }
    }

    public void finishAll() {
        for (Activity activity : snapshot()) {
            finish(activity);
        }
    }

    /**
     * Finishes every activity whose class is not one of keep.
     */
    public void finishAllExcept(Class<?>... keep) {
        for (Activity activity : snapshot()) {
            boolean kept = false;
            for (Class<?> cls : keep) {
                if (activity.getClass().equals(cls)) {
                    kept = true;
                    break;
                }
            }
            if (!kept) {
                finish(activity);
            }
        }
    }

    private synchronized List<Activity> snapshot() {
        return new ArrayList<>(activities);
    }

    private void finish(Activity activity) {
        // The activity leaves the list before finish is called, and finish is skipped for one that
        // is already finishing.
        removeActivity(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
