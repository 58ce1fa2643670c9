/*
 * Sends a question (or an answer) to the backend and loads a group's members for the screen where
 * a question is asked. Each request takes the token, language and user from SharedPreferenceHelper
 * and shows the progress bar. It runs on the io scheduler and delivers its result on the main
 * thread. The matching private onSuccess overload, or onError, then updates QuestionView. Both
 * requests store their Disposable in the same field, which onViewDestroyed disposes.
 */
package com.lorvatro.eatraf.presenter

import android.util.Log
import android.widget.Toast

import com.google.gson.Gson
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BasePresenter
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.SearchMembersResponse
import com.lorvatro.eatraf.model.StatusResponse
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.QuestionView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import javax.inject.Inject

import retrofit2.HttpException

class QuestionPresenter(


        questionView: QuestionView) :
    BasePresenter<QuestionView>(questionView) {
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * Holds only the request started last: a new call replaces the earlier Disposable, and
     * onViewDestroyed disposes just this one.
     */
    private var subscription: Disposable? = null

    override fun onViewCreated() {
        view.initializeToolBar()

    }

    override fun onViewDestroyed() {
        subscription?.let {
            it.dispose()
        }

    }

    fun checkQuestionDataValidation(groupId: Long, fromUserId: Long, toUserId: Long, question: String?, answer: String) {

        // Only the question text is checked; a null or empty one shows the empty-field error,
        // any other is sent.
        if (question.isNullOrEmpty()) {
            view.showEmptyErrorMessage()
        } else {
            // A null quesid is passed, so this call always goes out without a question id.
            handleAskQuestionService(groupId, toUserId, question, null, answer)
        }

    }

    /**
     * A null answer throws at the answer!! check, and a missing saved user throws at
     * userData?.id!!, before any request is made.
     */
    fun handleAskQuestionService(groupId: Long, toUserId: Long, question: String, quesid: Long?, answer: String?) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val userData = SharedPreferenceHelper.getUserData(view.context)
        val userId = userData?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        var _answer:String? = null
        // An empty answer is sent as null; for example "" becomes null while "yes" is sent
        // unchanged.
        if(!answer!!.isEmpty()){
            _answer = answer
        }
        Log.e("SavedLang::", "" + lang);
        // The request runs on the io thread whatever the order of subscribeOn, and observeOn
        // delivers the result on the main thread. doOnTerminate hides the progress bar after both
        // success and error.
        val observable = apiServicesInterface.askQuestion("Bearer " + token, groupId, toUserId, question, _answer, quesid, userId, lang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate({
                    view.hideProgressbar()

                })
        // Kotlin picks the onSuccess overload from the response type, so this call goes to the
        // StatusResponse version.
        subscription = observable.subscribe(Consumer { response ->
            onSuccess(response)
        }, Consumer { t ->
            onError(t)
        })
    }

    private fun onSuccess(response: StatusResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("Question Response::", json);
        // The toast and closeScreen run whatever the status says, so the screen closes on any
        // parsed response.
        Toast.makeText(view.context, response.status.message, Toast.LENGTH_LONG).show()

        view.closeScreen()
    }

    private fun onError(t: Throwable) {

        // The progress bar is hidden here as well as in doOnTerminate, so a second hide call must
        // do no harm.
        view.hideProgressbar()

        Log.e("Error::", t.message.toString())
        if (t is HttpException) {

            Log.e("Error type:", "HttpException");
        }
        if (t is IllegalStateException) {
            Log.e("Error type:", "IllegalStateException");
        }
        // Only network I/O failures show a dialog to the user; HTTP and parsing errors are only
        // logged.
        if (t is IOException) {

            Util.showMsgDialog(view.context, view.context.resources.getString(R.string.network_offline))
            Log.e("Error type:", "IOException");
        }
    }


    fun getGroupMembers(groupId: Long, pageNumber: Int) {

        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val userData = SharedPreferenceHelper.getUserData(view.context)
        val userId = userData?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        // The fixed 1 is passed as it stands; pageNumber goes through unchanged for paging.
        val observable = apiServicesInterface.getGroupMembers("Bearer " + token, groupId, 1,lang, pageNumber)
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

    private fun onSuccess(response: SearchMembersResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("members Response::", json);
        // When succeed is anything other than 1, the view is not updated and the current list
        // stays as it was.
        if (response.status.succeed == 1) {
            view.showMembersList(response.result.users)
        }

    }

}
