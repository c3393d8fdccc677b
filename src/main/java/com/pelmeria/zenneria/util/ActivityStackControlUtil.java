/*
 * Keeps one static, process-wide list of Activity objects. add appends an activity, remove drops
 * one, and getActivitySize reports how many are held. Both add and remove log the activity's class
 * name before they change the list. Callers share the list across all activities, and nothing is
 * removed unless remove is called.
 */
package com.pelmeria.zenneria.util;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityStackControlUtil {
    private static List<Activity> activityList = new ArrayList<Activity>();

    public static void remove(Activity activity) {
        Log.i("=======ActivityStackControlUtil remove=======",activity.getClass().getName());
        // List.remove drops only the first equal entry. An activity added twice is therefore still
        // counted once after a single remove, and removing one that was never added leaves the
        // size unchanged.
        ActivityStackControlUtil.activityList.remove(activity);
    }

    public static void add(Activity activity) {
        Log.i("=======ActivityStackControlUtil add=======",activity.getClass().getName());
        ActivityStackControlUtil.activityList.add(activity);
    }

    /**
     * This count only changes through add and remove, so it reflects how many times each method
     * was called, not which activities are actually alive.
     */
    public static int getActivitySize(){
        return ActivityStackControlUtil.activityList.size();
    }

}
