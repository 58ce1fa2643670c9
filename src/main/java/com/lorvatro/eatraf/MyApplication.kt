/*
 * Sets up app-wide state once per process, when the app starts. It first calls Util.changeLang,
 * then registers the same bundled font asset under four system typeface names, and finally starts
 * the Twitter SDK with a key pair read from string resources.
 */
package com.lorvatro.eatraf

import android.app.Application
import android.util.Log

import com.lorvatro.eatraf.utils.FontsOverride
import com.lorvatro.eatraf.utils.Util
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig

class MyApplication : Application() {

    companion object {}

    override fun onCreate() {
        super.onCreate()

        Util.changeLang(this)

        FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/Cairo-Regular.ttf")
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Cairo-Regular.ttf")
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/Cairo-Regular.ttf")
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/Cairo-Regular.ttf")

        // The SDK logger is limited to Log.ERROR messages. Twitter.initialize has to run before
        // any other Twitter SDK call in the app.
        val config = TwitterConfig.Builder(this)
            .logger(DefaultLogger(Log.ERROR))
            .twitterAuthConfig(
                TwitterAuthConfig(
                    resources.getString(R.string.twitter_consumer_key),
                    resources.getString(R.string.twitter_consumer_secret)
                )
            )
            .debug(true)
            .build()
        Twitter.initialize(config)
    }
}
