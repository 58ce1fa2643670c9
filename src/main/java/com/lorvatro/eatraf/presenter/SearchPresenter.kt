/*
 * Runs a paged member search against the API and shows a progress bar while it runs. searchMembers
 * reads the language, user id and token from saved preferences and builds the request. It
 * subscribes on the IO scheduler and delivers results on the main thread, where onSuccess or
 * onError update the view. apiServicesInterface is injected and must be set before searchMembers
 * is called.
 */
package com.lorvatro.eatraf.presenter

import android.util.Log
import com.google.gson.Gson
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BasePresenter
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.SearchMembersResponse
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.SearchMembersView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.io.IOException
import javax.inject.Inject

class SearchPresenter(searchView: SearchMembersView) : BasePresenter<SearchMembersView>(searchView)  {

    @Inject
    lateinit var apiServicesInterface : ApiServicesInterface

    /**
     * Holds only the latest request's disposable, which onViewDestroyed disposes so results stop
     * reaching the view.
     */
    private var subscription: Disposable? = null

    override fun onViewCreated() {
    }

    override fun onViewDestroyed() {
        subscription?.dispose()
    }

    fun searchMembers(searchValue: String, pageNumber: Int) {
        view.showProgressbar()

        var lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        // If no user data is saved, !! throws here, before any request is sent.
        var userId = SharedPreferenceHelper.getUserData(view.context)?.id!!
        Log.e("token::", userId.toString())
        var token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        val observable: Observable<SearchMembersResponse> = apiServicesInterface.searchMembers("Bearer "+token, searchValue, lang, pageNumber)

        subscription = observable.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                view.hideProgressbar() }
            .subscribe(
                { result -> onSuccess(result) },
                { error -> onError(error) }
            )
    }

    private fun onSuccess(response: SearchMembersResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("members Response::", json)
        // When succeed is not 1, the response is only logged and the view gets nothing.
        if (response.status.succeed == 1){
            view.showMembersList(response)
        }
    }

    private fun onError(error: Throwable) {
        view.hideProgressbar()
        Log.e("Error::", error.message.toString())
        if (error is HttpException) {
            Log.e("Error type:", "HttpException")
        }
        if (error is IllegalStateException) {

            Log.e("Error type:", "IllegalStateException")
        }
        // Only IOException, such as no connection or a timeout, shows the user a dialog; other
        // errors are just logged.
        if (error is IOException) {
            // do action for Socket related error like no internet or socket timeout.
            Util.showMsgDialog(view.context, view.context.resources.getString(R.string.network_offline))
            Log.e("Error type:", "IOException")
        }
    }
}
