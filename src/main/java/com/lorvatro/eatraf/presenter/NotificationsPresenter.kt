/*
 * Loads pages of the user's notifications and marks them as read on the server. Each request sends
 * the stored token as a Bearer header and the saved app language. Both requests share one
 * subscription field and one onError. Two overloaded onSuccess methods are picked by response
 * type: NotificationsResponse feeds the list, and StatusResponse resets the stored unread count.
 */
package com.lorvatro.eatraf.presenter

import android.util.Log
import com.google.gson.Gson
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BasePresenter
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.NotificationsResponse
import com.lorvatro.eatraf.model.StatusResponse
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.NotificationsView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.io.IOException
import javax.inject.Inject

class NotificationsPresenter(notificationsView: NotificationsView) :
    BasePresenter<NotificationsView>(notificationsView) {

    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    private var subscription: Disposable? = null

    override fun onViewCreated() {
        view.initializeToolBar()
    }

    override fun onViewDestroyed() {
        subscription?.dispose()
    }

    /**
     * This requires saved user data, because the !! on its id throws if there is none. The id goes
     * only into the log, not into the request.
     */
    fun handleNotificationsService(page:Int) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val userId = SharedPreferenceHelper.getUserData(view.context)?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        Log.e("userId::", userId.toString())
        // The page number is passed through unchanged. The token is read from preferences and
        // prefixed with "Bearer ".
        val observable = apiServicesInterface.notifications("Bearer $token",page,lang)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                view.hideProgressbar()
            }
        subscription = observable.subscribe({ response -> onSuccess(response) }
        ) { error -> onError(error) }
    }


    /**
     * The view is updated only when succeed is 1. In that case the notifications list must be
     * non-null, or the !! throws.
     */
    private fun onSuccess(response: NotificationsResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("Search Response::", json)
        if (response.status.succeed == 1) {
            view.updateUI(response.result.notifications!!)
        }

    }

    /**
     * Only an IOException shows the offline dialog. Other errors are only logged.
     */
    private fun onError(t: Throwable) {
        view.hideProgressbar()
        Log.e("Error::", t.message.toString())
        if (t is HttpException) {
            Log.e("Error type:", "HttpException")
        }
        if (t is IllegalStateException) {
            Log.e("Error type:", "IllegalStateException")
        }
        if (t is IOException) {
            Util.showMsgDialog(
                view.context,
                view.context.resources.getString(R.string.network_offline)
            )
            Log.e("Error type:", "IOException")
        }
    }



    /**
     * This uses the same preconditions as the page request: saved user data must exist, and the
     * token and language come from preferences.
     */
    fun handleMarkNotificationReadService() {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val userId = SharedPreferenceHelper.getUserData(view.context)?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        Log.e("token::", userId.toString())
        val observable = apiServicesInterface.markNotificationRead("Bearer $token",lang)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                view.hideProgressbar()
            }
        // Because the response here is a StatusResponse, the call resolves to the second onSuccess
        // rather than the list handler. It also overwrites the subscription held for any page
        // request.
        subscription = observable.subscribe({ response -> onSuccess(response) }
        ) { error -> onError(error) }
    }


    /**
     * On success the stored notification count is written as the string "0". A refused reply
     * leaves the stored count unchanged.
     */
    private fun onSuccess(response: StatusResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("Notification Response::", json)
        if (response.status.succeed == 1) {
            SharedPreferenceHelper.saveValue(view.context, "notification_count", "0")

        }

    }




}
