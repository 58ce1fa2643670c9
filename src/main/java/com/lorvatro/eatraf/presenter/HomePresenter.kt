/*
 * Sends a sign-out request with the saved token, Firebase token and language, and reports the
 * result to HomeView. handleSignOutService starts the request on the io scheduler and keeps its
 * Disposable. The result is delivered on the main thread. onSuccess hands the reply to the view
 * and shows its message as a toast, while onError shows a dialog instead. onViewDestroyed disposes
 * only the request held in subscription, so its reply cannot reach a destroyed view.
 */
package com.lorvatro.eatraf.presenter

import android.util.Log
import android.widget.Toast

import com.google.gson.Gson
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BasePresenter
import com.lorvatro.eatraf.model.StatusResponse
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.HomeView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import javax.inject.Inject

import retrofit2.HttpException

class HomePresenter(view: HomeView) : BasePresenter<HomeView>(view) {

    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    /**
     * Holds only the most recent sign-out request. Starting another replaces the reference without
     * disposing the earlier one.
     */
    private var subscription: Disposable? = null

    override fun onViewCreated() {}

    override fun onViewDestroyed() {
        if (subscription != null) subscription!!.dispose()
    }
    fun handleSignOutService(){
        // Internal Variables
        val lang:String= SharedPreferenceHelper.getSavedValue(view.getContext(), "app_lang")
        val token:String?= SharedPreferenceHelper.getSavedValue(view.getContext(), "token")
        Log.e("SavedLang::",lang.toString())

        // doOnTerminate does nothing here, since no progress bar is shown or hidden for sign-out.
        val observable = apiServicesInterface.signout("Bearer "+token, SharedPreferenceHelper.getSavedValue(view.getContext(), "firebase_token").toString(),lang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate({ })

        this.subscription = observable
                .subscribe(this::onSuccess, this::onError)
    }

    private fun onSuccess(response : StatusResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("Notification Response::", json)

        // The view gets the reply whatever its status value, before the toast of its message is
        // shown.
        view.signOutSuccess(response)
        Toast.makeText(this.view.getContext(),response.status.message, Toast.LENGTH_LONG).show()
    }

    /**
     * Failures show the offline message, or the error's own, and signOutSuccess is not called.
     */
    private fun onError(t: Throwable) {
        Log.e("Error::", t.message.toString())

        if (t is HttpException) {
            Log.e("Error type:", "HttpException")
        }
        if (t is IllegalStateException) {
            Log.e("Error type:","IllegalStateException")
        }
        if (t is IOException) {
            Log.e("Error type:","IOException")
            Util.showMsgDialog(view.getContext(), view.getContext().resources.getString(R.string.network_offline))
        } else {
            Util.showMsgDialog(view.getContext(), t.message.toString())
        }
    }
}
