/*
 * Keeps its state in the "rateme" preferences. Each onStart counts as a launch, and
 * shouldShowRateDialog tests the count, the age and the rated flag against the caller's
 * thresholds. setRated, called by RateMeDialog, turns the reminder off for good.
 */
package com.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Remembers the launches, the time of the first one, and whether the user has rated.
 */
public class RateMeDialogTimer {
    static final String PREFS_NAME = "rateme";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_RATED = "rated";

    public static void onStart(Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Written only when absent, so the first call's time survives all later launches.
        if (!prefs.contains(KEY_FIRST_LAUNCH)) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
    }

    public static boolean shouldShowRateDialog(Context context, int installDays, int launchTimes) {
        SharedPreferences prefs = getPrefs(context);
        // Before any onStart the age is zero, so only installDays of 0 or less can pass; with 2, a
        // first launch 48 hours ago passes.
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        return !prefs.getBoolean(KEY_RATED, false)
                && prefs.getInt(KEY_LAUNCH_TIMES, 0) >= launchTimes
                && System.currentTimeMillis() - firstLaunch >= TimeUnit.DAYS.toMillis(installDays);
    }

    static void setRated(Context context) {
        getPrefs(context).edit().putBoolean(KEY_RATED, true).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
