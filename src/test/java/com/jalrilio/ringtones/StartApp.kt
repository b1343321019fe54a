/*
 * Sends the launcher's intent to the splash and lets the main looper run what is due. It then
 * builds the activity the splash started from that same intent and prints its class and each row's
 * name.
 */
package com.jalrilio.ringtones

import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The start command (README): starts the app in its host, Robolectric, as the launcher does, and
 * prints what the main screen shows. Surefire's default run leaves this class out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // The host's part: Robolectric's media player plays any clip for a second.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val app = RuntimeEnvironment.getApplication()
        // The intent the launcher would send, taken from the manifest.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(splash).nextStartedActivity
        println("Splash handed over to ${next.component?.className}")
        // Built from the splash's own intent, so it gets whatever extras the splash passed.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val list = main.findViewById<ListView>(R.id.lVIew)
        println("Main screen rows:")
        // Only rows the list has laid out as children are printed.
        for (i in 0 until list.childCount) {
            println("  " + list.getChildAt(i).findViewById<TextView>(R.id.txtName).text)
        }
    }
}
