/*
 * Shows a scrolling list of bundled ringtones that the user can preview and install as the
 * device's default ringtone. At startup the activity parses a JSON asset into a shared list of
 * id/name models. The inner adapter renders that list, and each row's play button previews the raw
 * audio resource whose name equals the model's id, using one MediaPlayer shared across rows. Each
 * row's use button first needs the write-settings permission, then asks for confirmation, then
 * copies the raw resource to external storage, registers it with the media store and sets it as
 * the default ringtone.
 */
package com.jalrilio.ringtones

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.library.PrivacyDialog
import com.library.base.BaseMainActivity

import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONArray
import org.json.JSONException

class MainActivity : BaseMainActivity() {
    private var listView: ListView? = null
    /**
     * Filled by readJSONDataFile before the adapter is attached. The adapter, the play listener
     * and initMediaData all index it by list position.
     */
    var ringtoneList: ArrayList<RingtoneModel>? = null
    /**
     * Asset read from the app's assets; its first line must hold the whole JSON array of objects
     * with "id" and "name" keys.
     */
    private val fileName = "ringtone.json"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must run before the adapter is set, because getCount dereferences ringtoneList with !!.
        readJSONDataFile()
        listView = findViewById<ListView>(R.id.lVIew)
        if (listView != null) {
            listView!!.adapter = RingtoneAdapter()
        }

        initAdsService()
        val btnMoreApp = findViewById<RelativeLayout>(R.id.btnMoreApp)
        btnMoreApp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intentStore = Intent(Intent.ACTION_VIEW)
                intentStore.setData(
                    Uri.parse(
                        "https://play.google.com/store/apps/developer?id="
                                + getString(R.string.developer_id)
                    )
                )
                startActivity(intentStore)
            }
        })
        val btnRateApp = findViewById<RelativeLayout>(R.id.btnRateApp)
        btnRateApp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val uri = Uri.parse("market://details?id=" + this@MainActivity.packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // Tries the market: scheme first; if no app handles it, the
                // ActivityNotFoundException sends the same package id to a web URL instead.
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + this@MainActivity.packageName)
                        )
                    )
                }
            }
        })

        val btnPrivacy = findViewById<RelativeLayout>(R.id.btnPrivacy)
        btnPrivacy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PrivacyDialog.onShowPrivacy(
                    this@MainActivity,
                    object : PrivacyDialog.OnPrivacyListenter {
                        // Left empty, so confirming the privacy dialog triggers nothing here.
                        override fun OnPrivacyReadOkayListener() {
                        }
                    })
            }
        })
    }

    fun readJSONDataFile() {
        var inputStream: BufferedReader? = null
        // A fresh list is assigned before parsing, so the list is never null afterward. On a JSON
        // or IO error the catches swallow the failure, and the list keeps whatever entries were
        // added before it.
        ringtoneList = ArrayList()
        try {
            inputStream = BufferedReader(
                InputStreamReader(assets.open(fileName), "UTF-8")
            )
            // Only the first line is read, so the array must not span several lines.
            val jsonString = inputStream.readLine()
            val jsonArray = JSONArray(jsonString)
            val len = jsonArray.length()

            var i = 0
            while (i < len) {
                val jsonObject = jsonArray.getJSONObject(i)
                val model = RingtoneModel()
                // optString gives an empty string for a missing key rather than throwing.
                model.id = jsonObject.optString("id")
                model.name = jsonObject.optString("name")
                ringtoneList?.add(model)
                i++
            }
            Log.i("", "Size Of Data : " + ringtoneList?.size)
        } catch (e: JSONException) {
        } catch (e: IOException) {
        } finally {
            // Runs on success and on error alike; a failure while closing is ignored.
            try {
                inputStream?.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolderItem {
        var textViewItem: TextView? = null
        var btnPlay: ImageView? = null
        var btnUse: ImageView? = null
    }

    /**
     * Holds preview playback state shared by all rows: at most one MediaPlayer at a time, plus the
     * row whose play button was tapped last.
     */
    inner class RingtoneAdapter : BaseAdapter() {
        var mediaPlayer: MediaPlayer? = null
        /**
         * True while the last started preview plays; cleared on completion or when the same row is
         * tapped again.
         */
        var isPlay = false
        /**
         * Starts at 0, so row 0's first tap takes the same-row branch, which starts playback
         * because isPlay is false.
         */
        var currentPosition = 0
        /**
         * Play button of the last tapped row; its icon is reset to play when another row starts.
         */
        var currentView: ImageView? = null
        override fun getCount(): Int {
            return ringtoneList!!.size
        }

        /**
         * No item or id is exposed; rows read ringtoneList directly by position.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, cView: View?, parent: ViewGroup): View {
            var convertView = cView
            val item: ViewHolderItem
            // A null convertView means no recycled row, so a row is inflated with a new holder;
            // otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                convertView =
                    layoutInflater.inflate(R.layout.item_ringtone, parent, false)
                item = ViewHolderItem()
                item.textViewItem = convertView.findViewById<TextView>(R.id.txtName)
                item.btnPlay = convertView.findViewById<ImageView>(R.id.btnPlay)
                item.btnUse = convertView.findViewById<ImageView>(R.id.btnUse)
                convertView.tag = item
            } else {

                item = convertView.tag as ViewHolderItem
            }
            val name = ringtoneList?.get(position)?.name
            item.textViewItem!!.text = name
            // The listener is set again on every bind so it captures this position, not the one
            // the recycled row showed before.
            item.btnPlay!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val id = ringtoneList?.get(position)?.id
                    // Looks up a raw resource whose name equals the model id, so each id must
                    // match a raw resource name.
                    val mSound = resources.getIdentifier(id, "raw", packageName)
                    // Any current preview is stopped and released first, so each tap ends the
                    // playing sound before deciding what to do next.
                    if (mediaPlayer != null) {
                        mediaPlayer!!.stop()
                        mediaPlayer!!.release()
                        mediaPlayer = null
                    }
                    // Example: with row 1 playing, tapping row 3 starts row 3, sets its icon to
                    // pause and resets row 1's icon to play. Tapping row 3 again goes to the else
                    // branch with isPlay true, so the sound stays stopped and the icon goes back
                    // to play. A third tap restarts the sound from the beginning.
                    if (position != currentPosition) {
                        isPlay = true
                        mediaPlayer = MediaPlayer.create(this@MainActivity, mSound)
                        mediaPlayer!!.start()
                        // When the sound ends on its own, the flag and this row's icon return to
                        // the idle state.
                        mediaPlayer!!.setOnCompletionListener(object :
                            MediaPlayer.OnCompletionListener {
                            override fun onCompletion(mp: MediaPlayer) {
                                isPlay = false
                                item.btnPlay!!.setImageResource(R.drawable.btn_play)
                            }
                        })
                        isPlay = true
                        (view as ImageView).setImageResource(R.drawable.btn_pause)
                        if (currentView != null) {
                            currentView!!.setImageResource(R.drawable.btn_play)
                        }
                    } else {
                        if (!isPlay) {
                            mediaPlayer = MediaPlayer.create(this@MainActivity, mSound)
                            mediaPlayer!!.start()
                            mediaPlayer!!.setOnCompletionListener(object :
                                MediaPlayer.OnCompletionListener {
                                override fun onCompletion(mp: MediaPlayer) {
                                    isPlay = false
                                    item.btnPlay!!.setImageResource(R.drawable.btn_play)
                                }
                            })
                            isPlay = true
                            (view as ImageView).setImageResource(R.drawable.btn_pause)
                        } else {
                            isPlay = false
                            (view as ImageView).setImageResource(R.drawable.btn_play)
                        }
                    }
                    // Recorded after either branch, so the next tap is compared against this row.
                    currentPosition = position
                    currentView = view as ImageView
                }
            })
            // A new listener on each bind ties the use button to this row's position.
            item.btnUse!!.setOnClickListener(UseClickListener(position))
            return convertView
        }

        /**
         * Returns true only when the app may already write system settings. Otherwise it opens the
         * settings screen and returns false, so the user must tap Use again after granting.
         */
        fun checkSystemWritePermission(): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this@MainActivity)) {
                    return true
                }
                openAndroidPermissionsMenu()
            }
            return false
        }

        fun openAndroidPermissionsMenu() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
            }
        }

        /**
         * One listener instance handles both buttons and switches on which.
         */
        fun ShowDialog(position: Int) {
            val dialogClickListener: DialogInterface.OnClickListener =
                DialogClickListener(position)
            val builder = AlertDialog.Builder(this@MainActivity)
            builder.setMessage(getString(R.string.alert_confirm))
                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show()
        }

        internal inner class DialogClickListener(private val position: Int) :
            DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                when (which) {
                    // Only the positive button goes on to the copy and install; the negative
                    // button just closes the dialog.
                    DialogInterface.BUTTON_POSITIVE -> initMediaData(position)
                    DialogInterface.BUTTON_NEGATIVE -> {
                    }
                }
            }
        }

        /**
         * Installs the chosen ringtone in four steps: make the folder, copy the raw resource,
         * insert a media-store row, and set the default ringtone. A failure while opening or
         * copying shows a toast and returns before the media store is touched.
         */
        fun initMediaData(position: Int) {
            // mkdir creates only the last level, so the parent storage directory must already
            // exist.
            val destPath = Environment.getExternalStorageDirectory().absolutePath + "/MyRingtone/"
            val mDestFolder = File(destPath)
            if (!mDestFolder.exists()) {
                mDestFolder.mkdir()
            }
            // A timestamp with one-second resolution gives each copy a distinct file name with no
            // extension, as long as two installs don't fall in the same second.
            val timeStamp: String =
                SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(Date())
            val mFile = File(destPath, timeStamp)
            // An android.resource URI that addresses the raw resource by the model id, so the
            // content resolver can open it as a file descriptor.
            val uri = Uri.parse(
                "android.resource://"
                        + packageName + "/raw/" + ringtoneList?.get(position)?.id
            )
            var afd: AssetFileDescriptor? = null
            try {
                afd = contentResolver.openAssetFileDescriptor(uri, "r")
            } catch (e: FileNotFoundException) {
                Toast.makeText(this@MainActivity, "Error Copy", Toast.LENGTH_SHORT).show()
                return
            }
            try {
                // Closing the input stream closes afd too.
                afd!!.createInputStream().use { in1 ->
                    FileOutputStream(mFile).use { out1 ->
                        val buf = ByteArray(1024)
                        // read returns -1 at end of stream and otherwise the number of bytes
                        // filled, which may be below 1024, so only len bytes are written each
                        // time.
                        var len = in1.read(buf)
                        while (len != -1) {
                            out1.write(buf, 0, len)
                            len = in1.read(buf)
                        }
                    }
                }
            } catch (e: IOException) {
                Toast.makeText(this@MainActivity, "Error Copy", Toast.LENGTH_SHORT).show()
                return
            }
            // The row points at the copied file by path and flags it as a ringtone, notification
            // and alarm sound but not music. SIZE is read after the streams are closed, so it
            // gives the full copied length.
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, mFile.absolutePath)
            values.put(MediaStore.MediaColumns.TITLE, ringtoneList?.get(position)?.name)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3")
            values.put(MediaStore.MediaColumns.SIZE, mFile.length())
            values.put(MediaStore.Audio.Media.ARTIST, ringtoneList?.get(position)?.name)
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true)
            values.put(MediaStore.Audio.Media.IS_ALARM, true)
            values.put(MediaStore.Audio.Media.IS_MUSIC, false)
            // Picks the internal or external audio table that matches the file's path.
            val newUri =
                MediaStore.Audio.Media.getContentUriForPath(mFile.absolutePath)
            val ringtoneUri = contentResolver.insert(newUri, values)
            // setActualDefaultRingtoneUri relies on the write-settings permission checked earlier.
            // Any throwable here is logged, and the success toast is skipped.
            try {
                RingtoneManager.setActualDefaultRingtoneUri(
                    this@MainActivity,
                    RingtoneManager.TYPE_RINGTONE,
                    ringtoneUri
                )
                Toast.makeText(
                    this@MainActivity,
                    "Setup Ringtone " + ringtoneList?.get(position)?.name + "Success",
                    Toast.LENGTH_SHORT
                ).show()
            } catch (t: Throwable) {
                Log.e("", t.localizedMessage)
            }
        }

        /**
         * Gate: the confirmation dialog appears only once the write-settings permission is held.
         */
        internal inner class UseClickListener(private val position: Int) : View.OnClickListener {
            override fun onClick(view: View) {
                if (checkSystemWritePermission()) {
                    ShowDialog(position)
                }
            }
        }
    }
}
