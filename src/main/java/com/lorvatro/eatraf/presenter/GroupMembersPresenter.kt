/*
 * Presenter for a group's member screen that sends three API requests (load a page of members,
 * remove a member, make a member an admin) and reports the results to the view. Each request reads
 * the saved language and token from shared preferences, shows the progress bar, runs on the IO
 * scheduler and delivers its result on the main thread. Success handlers act only when
 * status.succeed is 1. apiServicesInterface must be injected before any request starts, and
 * subscription holds the most recent request so onViewDestroyed can dispose it.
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
import com.lorvatro.eatraf.view.GroupMembersView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import javax.inject.Inject

import retrofit2.HttpException

class GroupMembersPresenter(view: GroupMembersView) : BasePresenter<GroupMembersView>(view) {
    /**
     * Filled by the injector; calling a request method before injection throws
     * UninitializedPropertyAccessException from the lateinit access.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * Each request method replaces this, so it refers only to the request started last.
     */
    private var subscription: Disposable? = null
    /**
     * Set again from each request's own index when its response arrives, so a later remove or
     * add-admin request does not change the row an earlier one acts on.
     */
    var memberIndex: Int? = null

    /**
     * Disposing stops results from reaching a view that no longer exists.
     */
    override fun onViewDestroyed() {
        if(subscription!=null)  subscription!!.dispose()
    }

    /**
     * Hides the progress bar, which doOnTerminate also does. Only an IOException shows a dialog;
     * HttpException and IllegalStateException are only logged, and any other error type logs just
     * its message.
     */
    private fun onError(t: Throwable) {
        view.hideProgressbar()
        Log.e("Error:", t.message.toString())
        if (t is HttpException) {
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

    /**
     * index is the row position in the view's list. It comes back unchanged to removeMemberSuccess
     * so the view knows which row to drop.
     */
    fun handleRemoveMemeberFromGroup(index: Int, userId: Long, groupId: Long) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        memberIndex = index
        Log.e("token::", userId.toString())
        // subscribeOn puts the network call on the IO scheduler wherever it sits in the chain.
        // observeOn runs the subscriber and doOnTerminate on the main thread, so the view can be
        // touched there on both success and error.
        val observable: Observable<StatusResponse> = apiServicesInterface.removeMemberFromGroup("Bearer $token", groupId, userId, lang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).doOnTerminate { view.hideProgressbar() }
        subscription = observable.subscribe({
            memberIndex = index
            onRemoveMemeberSuccess(it)
        }, { error -> onError(error) })
    }

    private fun onRemoveMemeberSuccess(response: StatusResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("members Response::", json)
        // Any status other than 1 shows no toast and leaves the list unchanged.
        if (response.status.succeed == 1) {
            Toast.makeText(view.context, response.status.message, Toast.LENGTH_SHORT).show()
            // Non-null here because this request's subscriber set memberIndex just before.
            view.removeMemberSuccess(memberIndex!!)
        }
    }

    /**
     * Works like handleRemoveMemeberFromGroup but calls addUserAsAdmin, and on success passes
     * index to addAdminSuccess.
     */
    fun addMemeberAsAdmin(index: Int, userId: Long, groupId: Long) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        memberIndex = index
        Log.e("token::", userId.toString())
        val observable: Observable<StatusResponse> = apiServicesInterface.addUserAsAdmin("Bearer $token", groupId, userId, lang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).doOnTerminate { view.hideProgressbar() }
        subscription = observable.subscribe({
            memberIndex = index
            onAddAdminSuccess(it)
        }, { error -> onError(error) })
    }

    private fun onAddAdminSuccess(response: StatusResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("members Response::", json)
        if (response.status.succeed == 1) {
            Toast.makeText(view.context, response.status.message, Toast.LENGTH_SHORT).show()
            // The subscriber set memberIndex to this request's index just before calling this
            // method, so it is non-null.
            view.addAdminSuccess(memberIndex!!)
        }
    }

    /**
     * Takes no row index. pageNumber is passed to the API unchanged, so the caller chooses the
     * page.
     */
    fun getGroupMembers(groupId: Long, pageNumber: Int) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        val observable: Observable<SearchMembersResponse> = apiServicesInterface.getGroupMembers("Bearer $token", groupId, lang, pageNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).doOnTerminate { view.hideProgressbar() }
        subscription = observable.subscribe({
            onSuccess(it)
        }, { error -> onError(error) })
    }

    private fun onSuccess(response: SearchMembersResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("members Response::", json)
        // On any other status the view keeps whatever list it already shows.
        if (response.status.succeed == 1) {
            view.showMembersList(response.result)
        }
    }
}
