/*
 * Handles push-messaging callbacks. When the token changes, it saves the token in default shared
 * preferences and, if a user is stored, collects the client id, the device ANDROID_ID and the
 * saved token, then builds an HTTP client. When a message arrives, it logs the payload, increments
 * a stored notification counter and posts an event. State shared across callbacks lives in
 * preferences under the "firebase_token" and "notification_count" keys, accessed through
 * SharedPreferenceHelper.
 */
package com.lorvatro.eatraf.utils

import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lorvatro.eatraf.model.StatusResponse
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Disposed by both the success and error handlers once a result arrives, but the reference
     * itself is left set.
     */
    var subscription: Disposable? = null

    companion object {
        private val TAG = MyFirebaseMessagingService::class.java.simpleName
    }

    /**
     * Saves the refreshed token in the preferences.
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        this.let {
            // A null argument falls back to the instance's current token. If both are null, the !!
            // below throws.
            val refreshedToken = token ?: FirebaseInstanceId.getInstance().token
            Log.e("firebase_token", refreshedToken)
            // The token must be saved first, because the handler reads it back from preferences
            // rather than taking it as a parameter.
            SharedPreferenceHelper.saveValue(baseContext, "firebase_token", refreshedToken!!)

            handleSendFirebaseTokenService()
        }


    }


    private fun handleSendFirebaseTokenService() {
        // Skips all work when no user has been saved, since getUserData returns null for a missing
        // "user_data" key.
        if (SharedPreferenceHelper.getUserData(baseContext) != null) {
            val client_id = SharedPreferenceHelper.getUserData(baseContext)?.id!!
            val unique_id = android.provider.Settings.Secure.getString(baseContext.contentResolver,
                    android.provider.Settings.Secure.ANDROID_ID)
            val firebase_token = SharedPreferenceHelper.getSavedValue(baseContext, "firebase_token")


            Log.e("update firebase token::", "$client_id - $unique_id $firebase_token")

            // Lenient mode lets Gson accept slightly malformed JSON instead of throwing.
            val gson = GsonBuilder().setLenient().create()
            val logging = HttpLoggingInterceptor()
            // BODY logs full request and response headers and bodies.
            logging.level = HttpLoggingInterceptor.Level.BODY
            val httpClient = OkHttpClient.Builder()
            httpClient.connectTimeout(50, TimeUnit.SECONDS)
            httpClient.readTimeout(50, TimeUnit.SECONDS)
            httpClient.writeTimeout(50, TimeUnit.SECONDS)
            httpClient.addInterceptor(logging)

            // Retrofit tries converter factories in the order added, so Moshi gets the first
            // chance at each type. The Rx adapter subscribes calls on the io scheduler.
            val retrofit = Retrofit.Builder()
                    .baseUrl("https://service.example/api/")
                    .addConverterFactory(MoshiConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(
                            Schedulers.io()))
                    .client(httpClient.build())
                    .build()
        }
    }

    /**
     * Serializes the response back to JSON only so it can be logged.
     */
    private fun onUpdateFirebaseTokenSuccess(response: StatusResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("UpdateFirebase Res::", json)

        if (subscription != null) {
            subscription?.dispose()
        }
    }

    private fun onError(t: Throwable) {
        // A null message is logged as the text "null".
        Log.e("UpdateFirebase error", t.message.toString())

        if (subscription != null) {
            subscription?.dispose()
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

        // A null message is ignored, so the counter and event only change for real messages.
        if (remoteMessage == null)
            return

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.notification?.body)
        }

        if (remoteMessage.data.isNotEmpty()) {
            Log.e(TAG, "Notification Data: " + remoteMessage.data.toString())
        }

        // take action to show badge : there is unseen notifications
        val oldNotificCount = SharedPreferenceHelper.getSavedValue(baseContext, "notification_count")
        // getSavedValue returns "" for a missing key, so the first message stores "1". Later ones
        // parse and add one, for example "3" becomes "4". A non-numeric stored value makes
        // parseInt throw.
        if (oldNotificCount.isEmpty()) {
            SharedPreferenceHelper.saveValue(baseContext, "notification_count", "1")
        } else {
            SharedPreferenceHelper.saveValue(baseContext, "notification_count", (Integer.parseInt(oldNotificCount) + 1).toString())
        }

        // HomeActivity listens for this event to show the new count on its badge.
        EventBus.getDefault().post(NotificationsCountEventBus())
    }

}
