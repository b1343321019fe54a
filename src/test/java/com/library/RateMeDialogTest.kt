/*
 * Robolectric checks of the rating reminder on MainActivity. Each launch builds a fresh activity,
 * the first-launch time is backdated in the "rateme" preferences, and the reminder is looked up by
 * its fragment tag. Tests cover when it appears, what ratings of 3.5 and 4 do, and the share
 * button.
 */
package com.library

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.RatingBar
import com.jalrilio.ringtones.MainActivity
import com.jalrilio.ringtones.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RateMeDialogTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The launch threshold, read from resources rather than fixed here.
     */
    private val launchTimes = app.getString(R.string.launchTimes).toInt()
    private val storeLink = "https://play.google.com/store/apps/details?id=" + app.packageName

    /**
     * commit writes at once, so the next launch sees the date, and onStart keeps it as the key
     * exists.
     */
    private fun firstLaunchDaysAgo(days: Long) {
        app.getSharedPreferences(RateMeDialogTimer.PREFS_NAME, 0).edit().putLong(
            RateMeDialogTimer.KEY_FIRST_LAUNCH, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)
        ).commit()
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Null when no reminder fragment or dialog is showing.
     */
    private fun reminder(main: MainActivity) =
        (main.fragmentManager.findFragmentByTag("custom-dialog") as RateMeDialog?)?.dialog as AlertDialog?

    /** Launches until the reminder is due, and returns that launch. */
    private fun launchUntilDue(): MainActivity {
        firstLaunchDaysAgo(2)
        // With launchTimes of 3, say, two launches show nothing and the third, returned, shows the
        // reminder.
        repeat(launchTimes - 1) { assertNull(reminder(launch())) }
        return launch()
    }

    private fun rate(stars: Float): MainActivity {
        val main = launchUntilDue()
        val dialog = reminder(main)!!
        ((shadowOf(dialog).view as ViewGroup).getChildAt(0) as RatingBar).rating = stars
        press(dialog, AlertDialog.BUTTON_POSITIVE)
        return main
    }

    private fun press(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsOnTheLaunchThatReachesLaunchTimesOnceTwoDaysHavePassed() {
        val dialog = reminder(launchUntilDue())!!
        assertEquals(app.getString(R.string.rateme__dialog_first_title), shadowOf(dialog).title)
    }

    @Test
    fun doesNotShowWithinTwoDaysOfTheFirstLaunch() {
        firstLaunchDaysAgo(1)
        // At one day old, even one launch past the threshold shows nothing.
        repeat(launchTimes + 1) { assertNull(reminder(launch())) }
    }

    @Test
    fun ratingOfThreeAndAHalfThanksOpensNothingAndTheReminderShowsNoMore() {
        val main = rate(3.5f)
        // 3.5 is not above 3.5: a thank-you toast, no store, and the rated flag hides later
        // reminders.
        assertEquals(app.getString(R.string.rateAppThankyou), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
        assertNull(reminder(launch()))
    }

    @Test
    fun higherRatingOpensTheStorePage() {
        val main = rate(4f)
        assertEquals(storeLink, shadowOf(main).nextStartedActivity.dataString)
        // 4 opens the store page and shows no toast.
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun shareSendsTheStoreLink() {
        val main = launchUntilDue()
        press(reminder(main)!!, AlertDialog.BUTTON_NEUTRAL)
        val chooser = shadowOf(main).nextStartedActivity
        // The chooser carries the send intent in its EXTRA_INTENT extra.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(storeLink, share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
