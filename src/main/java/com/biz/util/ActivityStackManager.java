/*
 * A static list without locking holds the activities in the order they were added. add ignores
 * null and duplicates, and finish empties the list before finishing the activities.
 */
package com.biz.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive, so the whole app can be closed at once.
 * BaseActivity adds itself in onCreate and removes itself in onDestroy.
 */
public class ActivityStackManager {

    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every tracked activity.
     */
    public static void finish() {
        // Iterating a copy keeps any remove calls made while finishing off the list being looped
        // over, and clearing first leaves the stack empty afterwards.
        List<Activity> list = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
