/*
 * Loads pages of members from the REST API (by search text, for a group being edited, or all of
 * them) and posts selected users to a group, passing results to the bound MembersView. Each
 * request reads the token and language from shared preferences, shows the progress bar, and runs
 * on the io scheduler with results delivered on the main thread, where doOnTerminate hides the
 * bar. Every request is kept through the subscription setter so that onViewDestroyed can dispose
 * them all. listRequest tracks only list loads, so a new search can cancel the previous one.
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
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.MembersView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import javax.inject.Inject
import retrofit2.HttpException

class MembersPresenter constructor(addMembersView: MembersView) : BasePresenter<MembersView>(addMembersView) {

    /**
     * The latest request; every request started is also kept in subscriptions, which
     * onViewDestroyed disposes, so no earlier one calls back into a destroyed view.
     */
    private var subscription: Disposable? = null
        set(value) {
            field = value
            // Once onViewDestroyed has disposed the composite, RxJava disposes anything added
            // later at once, so a request started after destruction never reaches the view.
            value?.let { subscriptions.add(it) }
        }
    private val subscriptions = CompositeDisposable()
    /** The latest list request; a search drops it, so an earlier list's rows don't join the search's. */
    private var listRequest: Disposable? = null

    /**
     * Field injection must fill this before any request method runs; otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface


    override fun onViewCreated() {
        view.initializeToolBar()
    }

    override fun onViewDestroyed() {
        subscriptions.dispose()
    }

    fun searchMembers(searchValue: String,pageNumber: Int){
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        // Throws NullPointerException if no user is saved or its id is null; this value is only
        // logged.
        val userId = SharedPreferenceHelper.getUserData(view.context)?.id!!
        val authToken = SharedPreferenceHelper.getSavedValue(view.context, "token")
        Log.e("token::", userId.toString())
        // The token is sent as "Bearer <token>", and lang and pageNumber are passed through
        // unchanged.
        val observable = apiServicesInterface.searchMembers("Bearer $authToken", searchValue, lang,pageNumber)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
        // On the first call this is null and nothing is disposed; disposing a request that has
        // already finished has no effect.
        listRequest?.dispose()
        subscription = observable.subscribe(
                {
                    onSuccess(it)
                },
                {
                    onError(it)
                })
        // Recorded here so the next search can cancel this request.
        listRequest = subscription
    }

    fun editGroupMembers(groupId: Long, pageNumber: Int){
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val authToken = SharedPreferenceHelper.getSavedValue(view.context, "token")
        val observable = apiServicesInterface.editGroupMembers("Bearer $authToken",groupId, lang,pageNumber)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
        subscription = observable.subscribe(
            {
                onSuccess(it)
            },
            {
                onError(it)
            })
        listRequest = subscription
    }

    fun getAllMembers(pageNumber: Int){
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val userId = SharedPreferenceHelper.getUserData(view.context)?.id!!
        val authToken = SharedPreferenceHelper.getSavedValue(view.context, "token")
        Log.e("token::", userId.toString())
        val observable = apiServicesInterface.getAllMembers("Bearer $authToken", lang,pageNumber)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
        subscription = observable.subscribe(
            {
                onSuccess(it)
            },
            {
                onError(it)
            })
        listRequest = subscription
    }


    /**
     * Kotlin picks this overload for list responses by type. Only succeed == 1 reaches the view;
     * any other value shows nothing and only leaves the log entry.
     */
    private fun onSuccess(response: SearchMembersResponse) {
        val gson = Gson()
        var json = gson.toJson(response)
        Log.e("Members::", json)

        if(response.status.succeed==1){
            view.showMembersList(response.result.users)
        }
    }

    /**
     * Only an IOException, such as a lost connection, produces a user-visible network_offline
     * dialog. HTTP errors, IllegalStateException and all other errors are only logged.
     */
    private fun onError(t: Throwable) {
        view.hideProgressbar()
        Log.e("Error::", t.message.toString())
        if (t is retrofit2.HttpException) {
            Log.e("Error type:", "HttpException")
        }
        if (t is IllegalStateException) {
            Log.e("Error type:", "IllegalStateException")
        }
        if (t is IOException) {
            Util.showMsgDialog(view.context, view.context.resources.getString(R.string.network_offline))
            Log.e("Error type:", "IOException")
        }
    }


    fun handleAddMembersDirect(groupId: Long,membersList: List<User>) {
        view.showProgressbar()
        var lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        var userId = SharedPreferenceHelper.getUserData(view.context)?.id!!
        var authToken = SharedPreferenceHelper.getSavedValue(view.context, "token")
        // Keys carry the index, so HashMap ordering doesn't matter. For example, users with ids 7
        // and 9 become users[0]=7 and users[1]=9. An empty list sends an empty map, and a user
        // with a null id throws before any request.
        var membersMap = HashMap<String, Long>()
        for(i in 0 until membersList.size){
            membersMap["users[$i]"] = membersList[i].id!!
        }
        Log.e("token::", userId.toString())
        val observable = apiServicesInterface.addMembersToGroup("Bearer $authToken", groupId, membersMap,userId, lang)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
        // This request is not stored in listRequest, so a later search does not cancel the add.
        subscription = observable.subscribe(
            {
                onSuccess(it)
            },
            {
                onError(it)
            })
    }

    /**
     * Used for add-member responses. The server's message is toasted whatever the value of succeed
     * is.
     */
    private fun onSuccess(response: StatusResponse) {
        val gson = Gson()
        var json = gson.toJson(response)
        Log.e("AddDirect Res::", json)

        Toast.makeText(view.context,response.status.message,Toast.LENGTH_LONG).show()
    }

}
