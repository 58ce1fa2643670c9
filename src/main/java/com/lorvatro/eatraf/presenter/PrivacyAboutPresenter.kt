/*
 * Fetches either the privacy text or the about-us text for the saved app language and hands it to
 * the view as one string. Each handle method shows the progress bar and builds a request that runs
 * on the io scheduler and delivers on the main thread. It hides the bar when the request ends and
 * routes the result to the onSuccess overload that matches the response type. Both requests store
 * their Disposable in the same subscription field, so only the most recent one is disposed in
 * onViewDestroyed.
 */
package com.lorvatro.eatraf.presenter

import android.util.Log

import com.google.gson.Gson
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BasePresenter
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.AboutUsResponse
import com.lorvatro.eatraf.model.PrivacyResponse
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.PrivacyAboutView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import javax.inject.Inject

import retrofit2.HttpException

class PrivacyAboutPresenter(privacyView: PrivacyAboutView) : BasePresenter<PrivacyAboutView>(privacyView) {
    /**
     * Must be injected before either handle method runs, or reading this lateinit property throws.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    private var subscription: Disposable? = null
    override fun onViewCreated() {
        view.initializeToolBar()

    }

    override fun onViewDestroyed() {
        subscription?.dispose()
    }

    fun handlePrivacyService() {
        view.showProgressbar()
        // The language value stored under "app_lang" is passed unchanged to the API call.
        val savedLang= SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        Log.e("SavedLang::",savedLang.toString())
        val observable = apiServicesInterface.getPrivacy(savedLang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    view.hideProgressbar()
                }
        subscription = observable.subscribe(
                {
                    res -> onSuccess(res)
                },
                {
                    err -> onError(err)
                })

    }

    /**
     * Only status 1 updates the view, and any other status leaves the screen unchanged. Each
     * item's content gets " \n" appended, so items "A" and "B" give "A \nB \n". A null data or
     * terms_privacy throws through the !! operators.
     */
    private  fun onSuccess(response: PrivacyResponse) {
        var gson = Gson()
        var json = gson.toJson(response)
        Log.e("SignIn Response::",json)
        if (response!=null) {
            if (response.status==1) {
                val dataResponse=response.data
                var answer: String= ""
                for(data in dataResponse!!.terms_privacy!!) {
                    answer +=data.content+" \n"
                }
                view.displayContent(answer)

            }
        }

    }

    /**
     * HttpException and IllegalStateException are only logged. Only an IOException shows the
     * offline dialog to the user. The progress bar has already been hidden by doOnTerminate.
     */
    private fun onError(error: Throwable) {
        Log.e("Error::",error.message.toString())
        if (error is HttpException) {
            Log.e("Error type:","HttpException")

        }
        if (error is IllegalStateException) {
            Log.e("Error type:","IllegalStateException")

        }
        if (error is IOException) {
            Util.showMsgDialog(view.context, view.context.resources.getString(R.string.network_offline))
            Log.e("Error type:","IOException")

        }

    }

    fun handleAboutUsService() {
        view.showProgressbar()
        val savedLang= SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        Log.e("SavedLang::",savedLang.toString())
        val observable = apiServicesInterface.getAboutUs(savedLang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    view.hideProgressbar()
                }
        subscription = observable.subscribe(
                {
                    res -> onSuccess(res)
                },
                {
                    err -> onError(err)
                })

    }

    /**
     * Needs status.succeed of 1 and a non-null page.desc. A null page or desc throws through the
     * !! operator.
     */
    private  fun onSuccess(response: AboutUsResponse) {
        var gson = Gson()
        var json = gson.toJson(response)
        Log.e("Aboutus Response::",json)
        if (response!=null) {
            if (response.status.succeed==1) {
                view.displayContent(response.result.page?.desc!!)

            }
        }

    }
}
