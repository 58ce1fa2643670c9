/*
 * Loads the signed-in user's own questions or answers, one page at a time, and passes the list to
 * the view. Each request reads the language and token from shared preferences and sends the token
 * as "Bearer " plus the token. It runs on the io scheduler and delivers on the main thread. The
 * overloaded onSuccess is picked by the response type, and a succeed status other than 1 shows the
 * empty state. Both requests share one subscription field, which onViewDestroyed disposes.
 */
package com.lorvatro.eatraf.presenter

import android.util.Log

import com.google.gson.Gson
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BasePresenter
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.ProfileAnswersResponse
import com.lorvatro.eatraf.model.ProfileQuestionsResponse
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.ProfileView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import javax.inject.Inject

import retrofit2.HttpException

class ProfilePresenter(profileView: ProfileView) : BasePresenter<ProfileView>(profileView) {
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    private var subscription: Disposable? = null
    override fun onViewCreated() {

    }

    override fun onViewDestroyed() {
        subscription?.dispose()
    }

    /**
     * Hides the progress bar here as well as in doOnTerminate. Every error shows a dialog: an
     * IOException shows the offline text, and any other error shows its message. A null message is
     * shown as the text "null". HttpException and IllegalStateException are logged and then fall
     * through to the else dialog.
     */
    private fun onError(error: Throwable) {
        view.hideProgressbar()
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

        } else {
            Util.showMsgDialog(view.context, error.message.toString())
        }
    }

    fun getMyQuestions(page: Int) {
        view.showProgressbar()
        val savedLang= SharedPreferenceHelper.getSavedValue(view.context, "app_lang")

        // Needs a stored user with a non-null id. Otherwise this throws after the progress bar is
        // shown and before any request is made.
        val id=SharedPreferenceHelper.getUserData(view.context)?.id!!
        val token=SharedPreferenceHelper.getSavedValue(view.context, "token")
        Log.e("token::",id.toString())
        // The page number is passed straight to the API, with no check on its range.
        val observable = apiServicesInterface.myQuestions("Bearer "+token,savedLang,page)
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
     * Status 1 passes the ques list to the view, and a null list throws. Any other status shows
     * the empty state.
     */
    private  fun onSuccess(response: ProfileQuestionsResponse) {
        var gson = Gson()
        var json = gson.toJson(response)
        Log.e("AddDirect Res::",json)
        if (response!=null) {
            if (response.status.succeed==1) {
                view.updateQuestionsList(response.result.ques!!)

            } else view.showEmptyQuestions()
        }

    }

    /**
     * Uses the same token, language and error handling as getMyQuestions, but calls the answers
     * endpoint.
     */
    fun getMyAnswers(page: Int) {
        view.showProgressbar()
        val savedLang= SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val id=SharedPreferenceHelper.getUserData(view.context)?.id!!
        val token=SharedPreferenceHelper.getSavedValue(view.context, "token")
        val observable = apiServicesInterface.myAnswers("Bearer "+token,savedLang,page)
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
     * A failed status also calls showEmptyQuestions, so questions and answers share one
     * empty-state method. A null answers list with status 1 throws.
     */
    private  fun onSuccess(response: ProfileAnswersResponse) {
        var gson = Gson()
        var json = gson.toJson(response)
        Log.e("AddDirect Res::",json)
        if (response!=null) {
            if (response.status.succeed==1) {
                view.updateAnswersList(response.result.answers!!)

            } else view.showEmptyQuestions()
        }

    }
}
