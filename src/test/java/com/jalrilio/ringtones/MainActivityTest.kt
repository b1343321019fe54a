/*
 * Robolectric checks of the main screen. Rows come from ringtone.json, and the play button plays
 * one clip at a time. The use button needs the write-settings permission and asks first; on yes it
 * copies the raw clip into a MyRingtone folder, adds it to the media store and makes it the
 * ringtone. The other buttons open store pages or the policy. Each test starts from a freshly
 * set-up MainActivity with every clip reported as one second long.
 */
package com.jalrilio.ringtones

import android.app.AlertDialog
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.media.RingtoneManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val looper = shadowOf(Looper.getMainLooper())
    private lateinit var main: MainActivity
    private lateinit var list: ListView

    /** The host's part: Robolectric has no phone media provider, so this keeps what is inserted. */
    class MediaProvider : ContentProvider() {
        val rows = mutableListOf<ContentValues>()
        override fun onCreate() = true
        /**
         * Ids count the stored rows, so the first insert returns the uri with id 1.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            rows.add(values!!)
            return ContentUris.withAppendedId(uri, rows.size.toLong())
        }
        override fun getType(uri: Uri) = "audio/mp3"
        /**
         * Nothing is read, changed or removed; these only satisfy the abstract class.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun start() {
        // Every clip lasts 1000 ms, so one second of looper time plays any clip to its end.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        list = main.findViewById(R.id.lVIew)
    }

    /**
     * Rows are read by position among the list's laid-out children.
     */
    private fun button(row: Int, id: Int) = list.getChildAt(row).findViewById<ImageView>(id)

    /**
     * The resource the play button's current image was made from, to tell play from pause.
     */
    private fun icon(row: Int) = shadowOf(button(row, R.id.btnPlay).drawable).createdFromResId

    /**
     * Read anew after each switch, as playing another row gives the adapter a different player.
     */
    private fun player() = shadowOf((list.adapter as MainActivity.RingtoneAdapter).mediaPlayer)

    private fun click(id: Int) = main.findViewById<View>(id).performClick()

    @Test
    fun listShowsTheNamesFromRingtoneJsonInOrder() {
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtName).text }
        assertEquals(listOf("Bell", "Chime", "Beep"), names.map { it.toString() })
    }

    @Test
    fun playTogglesSwitchesRowsAndResetsAtTheClipsEnd() {
        button(0, R.id.btnPlay).performClick()
        val bell = player()
        assertEquals(R.raw.tone_bell, bell.sourceResId)
        assertEquals(ShadowMediaPlayer.State.STARTED, bell.state)
        assertEquals(R.drawable.btn_pause, icon(0))
        button(0, R.id.btnPlay).performClick()
        // A second press on the same row releases the player rather than pausing it.
        assertEquals(ShadowMediaPlayer.State.END, bell.state)
        assertEquals(R.drawable.btn_play, icon(0))

        button(0, R.id.btnPlay).performClick()
        val first = player()
        button(1, R.id.btnPlay).performClick()
        // Starting row 1 releases row 0's player and flips both icons.
        assertEquals(ShadowMediaPlayer.State.END, first.state)
        assertEquals(R.raw.tone_chime, player().sourceResId)
        assertEquals(R.drawable.btn_play, icon(0))
        assertEquals(R.drawable.btn_pause, icon(1))

        // Advancing one second reaches the 1000 ms end, and completion puts the play icon back.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player().state)
        assertEquals(R.drawable.btn_play, icon(1))
    }

    @Test
    fun useWithoutWriteSettingsAccessOpensTheSettingsScreenAndNoDialog() {
        // Denies this app's write-settings operation, so the use button must send the user to
        // grant it.
        shadowOf(main.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.packageName, AppOpsManager.MODE_ERRORED
        )
        button(1, R.id.btnUse).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.action)
        assertEquals("package:" + main.packageName, started.dataString)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun useAsksAboutItsRowAndOnlyYesSetsThatClipAsTheRingtone() {
        // Registers the fake provider under the media authority, so the app's insert lands in
        // rows.
        val media = Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        val folder = File(Environment.getExternalStorageDirectory(), "MyRingtone")
        button(1, R.id.btnUse).performClick()
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.alert_confirm), shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // No must leave neither a copied file nor a media row.
        looper.idle()
        assertFalse(folder.exists())
        assertTrue(media.rows.isEmpty())

        button(1, R.id.btnUse).performClick()
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
        // Exactly one file, byte for byte the chime clip, after yes.
        val copy = folder.listFiles()!!.single()
        assertArrayEquals(main.resources.openRawResource(R.raw.tone_chime).readBytes(), copy.readBytes())
        assertEquals("Chime", media.rows.single().getAsString(MediaStore.MediaColumns.TITLE))
        assertEquals(copy.absolutePath, media.rows.single().getAsString(MediaStore.MediaColumns.DATA))
        val ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE)
        // Id 1 is the first insert, so the ringtone points at the row just added.
        assertEquals(1L, ContentUris.parseId(ringtone))
        assertEquals("Setup Ringtone ChimeSuccess", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun useThatCannotCopyTheClipShowsErrorCopyAndSetsNoRingtone() {
        val media = Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        // Each failed copy must show "Error Copy", add no media row and leave no ringtone.
        fun useYes(row: Int) {
            button(row, R.id.btnUse).performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            looper.idle()
            assertEquals("Error Copy", ShadowToast.getTextOfLatestToast())
            assertTrue(media.rows.isEmpty())
            assertNull(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE))
        }
        // A plain file where the folder should be makes the copy fail.
        File(Environment.getExternalStorageDirectory(), "MyRingtone").writeText("") // a file, not a folder
        useYes(1)
        // The list entries can be changed in place; an id with no raw clip makes the copy fail
        // too.
        main.ringtoneList!![0].id = "tone_missing" // no such raw clip
        useYes(0)
    }

    @Test
    fun moreAppsOpensTheDevelopersStorePage() {
        // The page for the developer named by the developer_id string.
        click(R.id.btnMoreApp)
        assertEquals(
            "https://play.google.com/store/apps/developer?id=" + main.getString(R.string.developer_id),
            shadowOf(main).nextStartedActivity.dataString
        )
    }

    @Test
    fun rateAppOpensTheMarketOrElseTheWebPage() {
        click(R.id.btnRateApp)
        // First the market link; nothing yet checks whether an activity can open it.
        assertEquals("market://details?id=" + main.packageName, shadowOf(main).nextStartedActivity.dataString)

        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + main.packageName))
        shadowOf(main.packageManager).addResolveInfoForIntent(web, ResolveInfo())
        // Now unresolved intents throw, and only the web link has a resolver, so the button must
        // fall back to it.
        shadowOf(main.application).checkActivities(true)
        click(R.id.btnRateApp)
        assertEquals(web.dataString, shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun privacyButtonShowsThePolicy() {
        click(R.id.btnPrivacy)
        // The same policy text the splash shows.
        assertEquals(main.getString(R.string.privacy_policy), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }
}
