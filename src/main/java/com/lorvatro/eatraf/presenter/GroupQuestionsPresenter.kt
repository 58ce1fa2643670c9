/*
 * Loads a page of a group's questions, reports a group and adds a reaction to a question through
 * the injected ApiServicesInterface, and passes results back to GroupQuestionsView. Each public
 * method shows the progress bar, reads the saved user, token and language from
 * SharedPreferenceHelper, then starts an RxJava request. It stores that request through the
 * subscription setter so onViewDestroyed can dispose it. Replies go to a success handler chosen
 * for that request or to the shared onError, and both hide the progress bar. apiServicesInterface
 * must be injected before any request method runs, or the lateinit access throws.
 */
package com.lorvatro.eatraf.presenter

import android.util.Log
import android.widget.Toast

import com.google.gson.Gson
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BasePresenter
import com.lorvatro.eatraf.model.GroupQuestionsResponse
import com.lorvatro.eatraf.model.StatusResponse
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.GroupQuestionsView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import javax.inject.Inject

import retrofit2.HttpException

class GroupQuestionsPresenter(groupQuestionsView: GroupQuestionsView) : BasePresenter<GroupQuestionsView>(groupQuestionsView) {

    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * The latest request; every request started is also kept in subscriptions, which
     * onViewDestroyed disposes, so no earlier one calls back into a destroyed view.
     */
    private var subscription: Disposable? = null
        set(value) {
            field = value
            // Once subscriptions has been disposed, CompositeDisposable disposes anything added to
            // it at once, so a request started after onViewDestroyed never calls back.
            value?.let { subscriptions.add(it) }
        }
    private val subscriptions = CompositeDisposable()

    override fun onViewDestroyed() {
        // Every request started is disposed, so no result reaches the destroyed view.
        subscriptions.dispose()
    }

    fun getGroupQuestions(groupId: Long, page: Int){
        view.showProgressbar()

        // Internal Variables
        val userId: Long = SharedPreferenceHelper.getUserData(view.getContext())?.id!!
        // The token is sent in a Bearer header; the user id read just above is not passed to this
        // request.
        val token:String?= SharedPreferenceHelper.getSavedValue(view.getContext(), "token")
        val lang:String= SharedPreferenceHelper.getSavedValue(view.getContext(), "app_lang")

        // get questions list of @param groupID
        val observable = apiServicesInterface.groupQuestions("Bearer "+token, groupId, lang,page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate({ view.hideProgressbar() })

        // The request runs on the io scheduler and its result comes back on the main thread, where
        // doOnTerminate hides the progress bar when it ends. this::onSuccess resolves to the
        // GroupQuestionsResponse overload because the request's result type decides which
        // onSuccess fits.
        this.subscription = observable
                .subscribe(this::onSuccess, this::onError)
    }
    private fun onSuccess(response : GroupQuestionsResponse) {
        view.hideProgressbar()

        val gson = Gson()
        // The whole response is turned into JSON only to be logged at error level.
        val json = gson.toJson(response)
        Log.e("GroupDetails Res::", json)

        // Only a succeed value of 1 updates the list; any other value leaves the shown questions
        // unchanged and shows no message.
        if(response.status.succeed==1){
            view.updateQuestionsList(response)
        }
    }

    fun handleReport(groupId: Long, type: String, msg: String){
        view.showProgressbar()

        // Internal Variables
        val userId: Long = SharedPreferenceHelper.getUserData(view.getContext())?.id!!
        val token:String?= SharedPreferenceHelper.getSavedValue(view.getContext(), "token")
        val lang:String= SharedPreferenceHelper.getSavedValue(view.getContext(), "app_lang")
        // Logs the user id under the "token::" tag.
        Log.e("token::", userId.toString())

        // report the group
        val observable = apiServicesInterface.report("Bearer "+token, groupId, userId, type, msg, lang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate({ view.hideProgressbar() })

        // Here this::onSuccess takes the StatusResponse overload, so a report reply shows its
        // status message as a toast.
        this.subscription = observable
                .subscribe(this::onSuccess, this::onError)
    }
    private fun onSuccess(response : StatusResponse) {
        view.hideProgressbar()

        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("GroupDetails Res::", json)

        // The status message must be non-null, because the !! throws when it is null.
        Toast.makeText(view.getContext(),response.status.message!!,Toast.LENGTH_SHORT).show()
    }

    private fun onError(t: Throwable) {
        view.hideProgressbar()
        Log.e("Error:", t.message.toString())

        // HttpException and IllegalStateException are only logged, and the user sees nothing for
        // them.
        if (t is HttpException) {
            Log.e("Error type:", "HttpException")
        }
        if (t is IllegalStateException) {
            Log.e("Error type:","IllegalStateException")
        }
        // Only an IOException, such as a lost connection, shows the offline message dialog.
        if (t is IOException) {
            Util.showMsgDialog(view.getContext(), view.getContext().resources.getString(R.string.network_offline))
            Log.e("Error type:","IOException")
        }
    }

    fun addReact(quesId: Long, react: Int){
        view.showProgressbar()

        // Internal Variables
        val userId: Long = SharedPreferenceHelper.getUserData(view.getContext())?.id!!
        val token:String?= SharedPreferenceHelper.getSavedValue(view.getContext(), "token")
        val lang:String= SharedPreferenceHelper.getSavedValue(view.getContext(), "app_lang")
        Log.e("token::", userId.toString())

        // add a reaction to the question
        val observable = apiServicesInterface.addReact("Bearer "+token, quesId, userId, react, lang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate({ view.hideProgressbar() })

        // Reactions use reactSuccess, which only hides the progress bar and logs the reply, so the
        // view is not updated from the response.
        this.subscription = observable
                .subscribe(this::reactSuccess, this::onError)
    }
    private fun reactSuccess(response : StatusResponse) {
        view.hideProgressbar()

        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("GroupDetails Res::", json)

    }
}
