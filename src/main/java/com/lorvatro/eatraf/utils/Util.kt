package com.lorvatro.eatraf.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.util.DisplayMetrics
import com.lorvatro.eatraf.R
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class Util {
    companion object {

        /**
         * Applies the language saved under "app_lang" to the context's resources; with nothing
         * saved the device language stays.
         */
        fun changeLang(context: Context) {
            val lang = SharedPreferenceHelper.getSavedValue(context, Constants.APP_LANG)
            if (lang.isEmpty())
                return
            val locale = Locale(lang)
            Locale.setDefault(locale)
            val resources = context.resources
            val config = resources.configuration
            config.setLocale(locale)
            config.setLayoutDirection(locale)
            resources.updateConfiguration(config, resources.displayMetrics)
        }

        fun showMsgDialog(context: Context, msg: String) {
            AlertDialog.Builder(context, R.style.AlertDialogStyle)
                    .setMessage(msg)
                    .setPositiveButton(context.resources.getString(R.string.agree)) { dialog, _ ->
                        dialog.dismiss()
                    }.show()
        }

        /**
         * Writes the bitmap as a JPEG file in the cache dir and returns its file:// uri.
         */
        fun getImageUri(context: Context, bitmap: Bitmap): Uri {
            val file = File(context.cacheDir, "img_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            return Uri.fromFile(file)
        }

        /**
         * The file path of the uri; a content:// uri is first copied to a cache file.
         */
        fun getImagePath(uri: Uri, context: Context): String? {
            if (uri.scheme == null || uri.scheme == "file")
                return uri.path
            val input = context.contentResolver.openInputStream(uri) ?: return null
            val file = File(context.cacheDir, "img_${System.currentTimeMillis()}.jpg")
            input.use { inp -> FileOutputStream(file).use { inp.copyTo(it) } }
            return file.absolutePath
        }

        /**
         * The screen width in pixels, also saved under "screen_width".
         */
        fun getScreenWidth(activity: Activity): Int {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            SharedPreferenceHelper.saveValue(activity, Constants.SCREEN_WIDTH, width.toString())
            return width
        }

        fun isConnected(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return cm.activeNetworkInfo?.isConnected == true
        }
    }
}
