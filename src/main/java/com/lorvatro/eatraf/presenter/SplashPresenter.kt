/*
 * Loads profile data and notifications for the splash screen and passes successful results to a
 * SplashView. Each public method reads the saved language and token, starts an API call on the io
 * scheduler, and delivers the result on the Android main thread. The compiler picks the onSuccess
 * overload from the response type, so profile and notification results take separate paths.
 * apiServicesInterface must be injected before any request method runs. Errors are only logged and
 * the view is never told about them.
 */
package com.lorvatro.eatraf.presenter

import android.util.Log

import com.google.gson.Gson
import com.lorvatro.eatraf.base.BasePresenter
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.NotificationsResponse
import com.lorvatro.eatraf.model.SignUpResponse
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.view.SplashView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import javax.inject.Inject

import retrofit2.HttpException

class SplashPresenter(profileView: SplashView) : BasePresenter<SplashView>(profileView) {

    @Inject lateinit var apiServicesInterface: ApiServicesInterface

    /**
     * The latest request; every request started is also kept in subscriptions, which
     * onViewDestroyed disposes, so no earlier one calls back into a destroyed view.
     */
    private var subscription: Disposable? = null
        set(value) {
            // Assigning null clears the field but adds nothing to subscriptions.
            field = value
            value?.let { subscriptions.add(it) }
        }
    private val subscriptions = CompositeDisposable()

    override fun onViewCreated() {
    }

    override fun onViewDestroyed() {
        // Every request started is cancelled here.
        subscriptions.dispose()
    }

    private fun onError(t: Throwable) {
        // A throwable with no message logs the text "null".
        Log.e("Error::", t.message.toString())

        if (t is HttpException)
            Log.e("Error type:", "HttpException")

        if (t is IllegalStateException)
            Log.e("Error type:", "IllegalStateException")

        if (t is IOException)
            Log.e("Error type:", "IOException")
    }

    fun getProfile(){

        // Both the language and the token are read fresh on each call, so a change in saved values
        // applies to the next request.
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")

        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        // Network work runs on io while callbacks run on the main thread, so onSuccess can touch
        // the view directly.
        val observable = apiServicesInterface.profile("Bearer "+token,lang).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnTerminate { }
        // Resolves to the SignUpResponse overload below.
        subscription = observable.subscribe({ onSuccess(it) },{ onError(it) })

    }

    private fun onSuccess(response: SignUpResponse) {

        val gson = Gson()
        val json = gson.toJson(response)

        Log.e("Profile Response::", json)

        // Only a succeed value of exactly 1 reaches the view; any other status is dropped without
        // a callback.
        if (response.status.succeed == 1)
            view.profileFetched(response.result.user!!)
    }

    /**
     * Fetches another user's profile by id and shares the same success and error handling as
     * getProfile().
     */
    fun getProfile(userId: Long){

        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")

        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        val observable = apiServicesInterface.userProfile("Bearer $token",userId,lang).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnTerminate { }
        subscription = observable.subscribe({ onSuccess(it) },{ onError(it) })
    }

    fun handleNotificationsService(){
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")

        // The !! throws if no user data is saved, so no request is made in that case.
        val userId =  SharedPreferenceHelper.getUserData(view.context)?.id!!

        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        Log.e("userId::", userId.toString())
        val observable = apiServicesInterface.notifications("Bearer "+token,1,lang).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnTerminate { }
        // Resolves to the NotificationsResponse overload.
        subscription = observable.subscribe({ onSuccess(it) },{ onError(it) })
    }

    private fun onSuccess(response: NotificationsResponse) {

        val gson = Gson()
        val json = gson.toJson(response)

        Log.e("Search Response::", json)

        if (response.status.succeed == 1)
            view.updateUI(response)
    }

}
