/*
 * Loads a page of reactions for one question and hands the response to QuestionReactionsView. The
 * request sends the saved token as a Bearer header along with the saved language. It runs on the
 * io scheduler and is observed on the main thread. Success with a succeed flag of 1 shows the
 * data. Failures are only logged, and the single Disposable is released when the view is
 * destroyed.
 */
package com.lorvatro.eatraf.presenter

import android.util.Log

import com.google.gson.Gson
import com.lorvatro.eatraf.base.BasePresenter
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.QuestionReactionsResponse
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.view.QuestionReactionsView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import javax.inject.Inject

import retrofit2.HttpException

class QuestionReactionsPresenter(


        view: QuestionReactionsView) :
    BasePresenter<QuestionReactionsView>(view) {

    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * Each call to getQuestionReactions replaces this, so only the latest page request is disposed
     * on destroy.
     */
    private var subscription: Disposable? = null


    override fun onViewCreated() {

    }

    override fun onViewDestroyed() {
        subscription?.let {
            it.dispose()
        }

    }

    /**
     * Nothing is shown to the user here; the progress bar is hidden by doOnTerminate in
     * getQuestionReactions.
     */
    private fun onError(t: Throwable) {

        Log.e("Error::", t.message.toString())
        if (t is HttpException) {

            Log.e("Error type:", "HttpException");
        }
        if (t is IllegalStateException) {
            Log.e("Error type:", "IllegalStateException");
        }
        if (t is IOException) {

            Log.e("Error type:", "IOException");
        }
    }

    fun getQuestionReactions(questId: Long, page: Int) {
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        // The progress bar is shown before the request is built, and doOnTerminate hides it once
        // the request ends either way.
        view.showProgressbar()
        val observable = apiServicesInterface.getQuestionReactions("Bearer " + token, questId, lang, page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate({
                    view.hideProgressbar()

                })
        subscription = observable.subscribe(Consumer { response ->
            onSuccess(response)
        }, Consumer { t ->
            onError(t)
        })
    }

    private fun onSuccess(response: QuestionReactionsResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("Profile Response::", json);
        if (response.status.succeed == 1) {
            // The whole response goes to the view, not just a list, so the view reads the
            // reactions out of it itself.
            view.showDataList(response)
        }
        // This runs whatever the succeed flag is, and doOnTerminate hides the progress bar again
        // afterwards.
        view.hideProgressbar()

    }


}
