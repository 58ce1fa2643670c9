/*
 * The launch screen, which stores "ar" as app_lang and then checks connectivity. When online, it
 * waits delayTime ms and then opens HomeActivity if a stored user exists, or Splash2Activity if
 * not. When offline, a dialog's button recreates the activity to check again. For a stored user, a
 * profile refresh runs in this order: getProfile, then profileFetched saves the user and calls
 * handleNotificationsService, then updateUI saves the unread count and posts an event.
 */
package com.lorvatro.eatraf.ui.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.ViewGroup
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.NotificationsResponse
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.presenter.SplashPresenter
import com.lorvatro.eatraf.utils.NotificationsCountEventBus
import com.lorvatro.eatraf.utils.SharedPreferenceHelper.Companion.getUserData
import com.lorvatro.eatraf.utils.SharedPreferenceHelper.Companion.saveUserData
import com.lorvatro.eatraf.utils.SharedPreferenceHelper.Companion.saveValue
import com.lorvatro.eatraf.utils.Util.Companion.getScreenWidth
import com.lorvatro.eatraf.utils.Util.Companion.isConnected
import com.lorvatro.eatraf.view.SplashView
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class SplashActivity : BaseActivity<SplashPresenter>(), SplashView {

    var subscription: Disposable? = null

    override fun updateUI(response: NotificationsResponse) {
        // The unread count is stored as a string under notification_count, and the event tells
        // subscribers to re-read it.
        val count = response.unread_count
        Log.e("Splash count: ", count.toString())
        saveValue(this@SplashActivity, "notification_count", count.toString())
        EventBus.getDefault().post(NotificationsCountEventBus())

    }

    override fun instantiatePresenter(): SplashPresenter {
        // The presenter receives this activity as its SplashView and calls back profileFetched and
        // updateUI.
        return SplashPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter's request is not disposed here: the profile refresh started just before
        // finish() must outlive this screen to save the user and fetch the notification count.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        getScreenWidth(this)

        // Overwrites app_lang with "ar" on every launch.
        saveValue(this@SplashActivity, "app_lang", "ar")

        if (isConnected(baseContext)) {
            val mHandler = Handler()
            // The Handler is created on the main thread, so the routing runs there after 3000 ms.
            mHandler.postDelayed({
                // This method will be executed once the timer is over, unless the user left first
                if (isFinishing) return@postDelayed

                // Whether user data is stored decides between HomeActivity and the social login
                // screen.
                if (getUserData(this@SplashActivity) != null) {
                    updateUserData()
                    val changePage = Intent(this, HomeActivity::class.java)
                    finish()
                    startActivity(changePage)
                } else {
                    val changePage = Intent(this, Splash2Activity::class.java)
                    finish()
                    startActivity(changePage)
                }


            }, delayTime.toLong())
        } else {

            val alertDialog = AlertDialog.Builder(this, R.style.AlertDialogStyle)
                    .setTitle(resources.getString(R.string.alert))
                    .setMessage(resources.getString(R.string.network_offline))
                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(resources.getString(R.string.agree),  DialogInterface.OnClickListener { dialog, whichButton ->
                        dialog.cancel()
                        // recreate() runs onCreate again, so connectivity is checked anew.
                        recreate()

                    }).show()
            // Makes the dialog window wrap its content instead of using the default width.
            alertDialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        }
    }

    private fun updateUserData() {

        presenter.getProfile()
    }

    override fun profileFetched(user: User) {
        // The user is saved before the notification request starts, so the request runs after the
        // stored data is updated.
        saveUserData(context, user)
        presenter.handleNotificationsService()


    }

    /**
     * Initialized when the activity is constructed, so it is already set when onCreate schedules
     * the delay, even though it is declared later.
     */
    private val delayTime = 3000

}
