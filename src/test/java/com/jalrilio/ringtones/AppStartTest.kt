/*
 * Robolectric checks of the start flow, run with an ads library whose interstitial never loads.
 * They cover four paths: the launcher intent reaches MainActivity through the splash, the privacy
 * link pauses the splash until OK, back cancels the hand-over, and a failed interstitial still
 * lets the caller go on exactly once. The main looper is driven by hand, so posted work runs only
 * where a test lets it.
 */
package com.jalrilio.ringtones

import android.app.AlertDialog
import android.graphics.Paint
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.library.base.BaseAdsActivity
import com.library.base.BaseMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Shared by all tests; runOneTask, idle and idleFor decide which posted tasks run.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    @Test
    fun launcherStartOpensMainWhenTheAdFailsToLoad() {
        val app = RuntimeEnvironment.getApplication()
        // The manifest's launcher entry must be the splash.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Main is already started and the splash finishing by the time setup returns.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun privacyLinkStopsTheTimerAndItsOkRestartsTheSplashWithAOneSecondWait() {
        // Only created, so work it posted has not run yet.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        val link = splash.findViewById<TextView>(R.id.tvPolicy)
        assertTrue(link.paintFlags and Paint.UNDERLINE_TEXT_FLAG != 0)
        link.performClick()
        // Only the ad's failure, due now, is left: the timer is gone, and that failure must not
        // finish the splash under the dialog.
        assertTrue(looper.lastScheduledTaskTime.toMillis() <= SystemClock.uptimeMillis())
        looper.idle()
        assertNull(shadowOf(splash).nextStartedActivity)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(splash.getString(R.string.privacy_policy), shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the queue up to the OK, which posts the restarted timer.
        while (!looper.isIdle && looper.lastScheduledTaskTime.toMillis() <= SystemClock.uptimeMillis()) looper.runOneTask()
        // The restarted wait is 1000 ms from now, so idling one second hands over.
        assertEquals(SystemClock.uptimeMillis() + 1000, looper.lastScheduledTaskTime.toMillis())
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // A second read is null, so Main was started once, not twice.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun backOnTheSplashOpensNoMainWhenTheAdFailsAfterwards() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        // Back comes before any posted task runs; the later ad failure must start nothing.
        splash.onBackPressed()
        looper.idle()
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun mainAdsPutTheBannerInAdsBoxAndGoOnWhenTheInterstitialFails() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.findViewById<ViewGroup>(R.id.adsBox).getChildAt(0) is AdView)
        var next = 0
        // Here the callback must not run during the call, only once the looper runs its posted
        // work.
        main.showInterstitialAds { next++ }
        assertEquals(0, next)
        looper.idle()
        assertEquals(1, next)
    }

    /**
     * Counts callbacks in next so the test can see how often the flow went on.
     */
    class AdsScreen : BaseAdsActivity() {
        var next = 0
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_main)
            initAdsService()
            showInterstitialAds { next++ } // while the preload, which fails, is still loading
        }
    }

    /**
     * Same as AdsScreen, but on BaseMainActivity, and built with full setup.
     */
    class MainScreen : BaseMainActivity() {
        var next = 0
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_main)
            initAdsService()
            showInterstitialAds { next++ } // while the preload, which fails, is still loading
        }
    }

    @Test
    fun anInterstitialAskedForDuringAFailingPreloadGoesOnOnce() {
        val screen = Robolectric.buildActivity(AdsScreen::class.java).create().get()
        assertTrue(screen.findViewById<ViewGroup>(R.id.adsBox).getChildAt(0) is AdView)
        assertEquals(1, screen.next) // at once, as no ad is loaded
        looper.idle()
        // The load failure that arrives afterwards must not call it again.
        assertEquals(1, screen.next)

        val main = Robolectric.buildActivity(MainScreen::class.java).setup().get()
        assertEquals(1, main.next)
    }
}
