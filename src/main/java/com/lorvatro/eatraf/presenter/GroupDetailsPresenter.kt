/*
 * Presenter for a group-details screen that turns user actions into one network call each and
 * routes each result back to the view. Each public method shows the progress bar, reads the
 * language, user id and token from SharedPreferenceHelper, and starts one ApiServicesInterface
 * request on the io scheduler, with callbacks on the main thread. Results go by type to an
 * overloaded onSuccess (StatusResponse shows a toast, GroupDetailsResponse refreshes the view,
 * MembersResponse fills the requests list) or to onFavoriteSuccess, and failures go to onError.
 * Every request is held in one CompositeDisposable, which onViewDestroyed disposes.
 */
package com.lorvatro.eatraf.presenter

import android.util.Log
import android.widget.Toast

import com.google.gson.Gson
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BasePresenter
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.GroupDetailsResponse
import com.lorvatro.eatraf.model.MembersResponse
import com.lorvatro.eatraf.model.StatusResponse
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.GroupDetailsView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import javax.inject.Inject

import retrofit2.HttpException

/**
 * The view given here is handed to BasePresenter, and view.context supplies the preferences,
 * dialogs and toasts used below.
 */
class GroupDetailsPresenter(groupDetailsView: GroupDetailsView) : BasePresenter<GroupDetailsView>(groupDetailsView) {
    /**
     * Must be injected before any request method runs, or the lateinit access throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    /**
     * The latest request; every request started is also kept in subscriptions, which
     * onViewDestroyed disposes, so no earlier one calls back into a destroyed view.
     */
    private var subscription: Disposable? = null
        set(value) {
            field = value
            // A null value is not added, so clearing this field leaves the composite unchanged.
            value?.let { subscriptions.add(it) }
        }
    /**
     * Once disposed, a CompositeDisposable disposes anything added later at once, so a request
     * started after onViewDestroyed never delivers a callback.
     */
    private val subscriptions = CompositeDisposable()

    override fun onViewDestroyed() {
        // This is dispose, not clear, so the composite stays closed for the rest of this
        // presenter's life.
        subscriptions.dispose()
    }


    /**
     * doOnTerminate has usually hidden the bar already; hiding it here again is harmless. Only
     * IOException reaches the user as a dialog. HttpException and IllegalStateException, like any
     * other error type, are only logged. A null message logs as "null".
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
            // IOException covers failures to reach the server, such as no connection, so the
            // network_offline string is shown.
            Util.showMsgDialog(view.context, view.context.resources.getString(R.string.network_offline))
            Log.e("Error type:", "IOException")
        }

    }

    /**
     * Adds the given users to the group in one request and reports the server's message through
     * the StatusResponse onSuccess.
     */
    fun handleAddMembersDirect(groupId: Long, membersList: List<User>) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        // Throws NullPointerException before any request if no user is stored or it has no id. The
        // progress bar has already been shown by then.
        val userId = SharedPreferenceHelper.getUserData(view.context)?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        val membersMap = HashMap<String, Long>()
        // Keys are indexed form fields: users with ids 5 and 9 give users[0]=5 and users[1]=9. An
        // empty list sends an empty map, and a user without an id throws here.
        for (i in 0 until membersList.size) {
            membersMap["users[$i]"] = membersList[i].id!!
        }
        Log.e("token::", userId.toString())
        // The ordering of observeOn and subscribeOn still makes the call run on io and deliver on
        // the main thread. doOnTerminate hides the bar on both success and error.
        subscription = apiServicesInterface.addMembersToGroup("Bearer $token", groupId, membersMap, userId, lang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
                .subscribe(
                        { result -> onSuccess(result) },
                        { error -> onError(error) }
                )
    }

    /**
     * Sends group, stored user id and language. The StatusResponse goes to the toast handler.
     */
    fun handleLeaveGroup(groupId: Long) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val userId = SharedPreferenceHelper.getUserData(view.context)?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        Log.e("token::", userId.toString())
        subscription = apiServicesInterface.leaveGroup("Bearer $token", groupId, userId, lang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
                .subscribe(
                        { result -> onSuccess(result) },
                        { error -> onError(error) }
                )
    }

    /**
     * Forwards toUser and status unchanged, together with the stored user's id, to the
     * acceptJoinRequest endpoint.
     */
    fun handleAcceptJoinGroup(groupId: Long,toUser:Long, status: Int) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val userId = SharedPreferenceHelper.getUserData(view.context)?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        Log.e("token::", userId.toString())
        subscription = apiServicesInterface.acceptJoinRequest("Bearer $token", groupId, userId, toUser, status, lang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
                .subscribe(
                        { result -> onSuccess(result) },
                        { error -> onError(error) }
                )
    }
    /**
     * Same parameters and flow as handleAcceptJoinGroup, but it calls the declineJoinRequest
     * endpoint.
     */
    fun handleDeclineJoinGroup(groupId: Long,toUser:Long, status: Int) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val userId = SharedPreferenceHelper.getUserData(view.context)?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        Log.e("token::", userId.toString())
        subscription = apiServicesInterface.declineJoinRequest("Bearer $token", groupId, userId, toUser, status, lang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
                .subscribe(
                        { result -> onSuccess(result) },
                        { error -> onError(error) }
                )
    }

    /**
     * Sends a join request for the stored user and shows the server message on success.
     */
    fun handleJoinGroup(groupId: Long) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val userId = SharedPreferenceHelper.getUserData(view.context)?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        Log.e("token::", userId.toString())
        subscription = apiServicesInterface.joinGroup("Bearer $token", groupId, userId, lang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
                .subscribe(
                        { result -> onSuccess(result) },
                        { error -> onError(error) }
                )
    }

    /**
     * Shared by the add, leave, accept, decline, join and report requests. It shows a toast only
     * when succeed is 1; any other value is only logged.
     */
    private fun onSuccess(response: StatusResponse) {
        val gson = Gson()
        // The response is serialized only for the log line.
        val json = gson.toJson(response)
        Log.e("JoinGroup Response::", json)
        if (response.status.succeed == 1) {
            Toast.makeText(view.context, response.status.message,Toast.LENGTH_LONG).show()
        }
    }


    /**
     * The user id is read only for the log. The request itself carries the token, group id and
     * language.
     */
    fun groupDetails(groupId: Long) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val userId = SharedPreferenceHelper.getUserData(view.context)?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        Log.e("token::", userId.toString())
        subscription = apiServicesInterface.getGroupDetails("Bearer $token", groupId, lang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
                .subscribe(
                        { result -> onSuccess(result) },
                        { error -> onError(error) }
                )
    }

    /**
     * On succeed 1 a null result throws at the !!; on any other value the view is left unchanged.
     */
    private fun onSuccess(response: GroupDetailsResponse) {
        val gson = Gson()
        val json = gson.toJson(response)

        Log.e("members Response::", json)
        if (response.status.succeed == 1) {
            view.refreshUIData(response.result!!)
        }
    }

    /**
     * Unlike the other requests, this sends no language. The preferences are read before the
     * progress bar is shown, so a missing user throws with no bar showing.
     */
    fun handleGroupFavoriteService(groupId: Long) {
        val userId = SharedPreferenceHelper.getUserData(view.context)?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        view.showProgressbar()
        subscription = apiServicesInterface.groupFavorite("Bearer $token", groupId, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
                .subscribe(
                        { result -> onFavoriteSuccess(result) },
                        { error -> onError(error) }
                )
    }

    /**
     * Shows the server message whatever the succeed value is, unlike the StatusResponse onSuccess.
     */
    private fun onFavoriteSuccess(response: StatusResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("JoinGroup Response::", json)
        Toast.makeText(view.context, response.status.message,Toast.LENGTH_LONG).show()
    }

    /**
     * Passes type and msg through as given. The server's reply goes to the StatusResponse toast
     * handler.
     */
    fun handleReport(groupId: Long, type: String, msg: String) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val userId = SharedPreferenceHelper.getUserData(view.context)?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        Log.e("token::", userId.toString())
        subscription = apiServicesInterface.report("Bearer $token", groupId, userId, type, msg, lang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
                .subscribe(
                        { result -> onSuccess(result) },
                        { error -> onError(error) }
                )
    }

    /**
     * Needs no user id, only the token, group id and language. The result is handled by the
     * MembersResponse overload.
     */
    fun groupRequests(groupId: Long) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        subscription = apiServicesInterface.groupRequests("Bearer $token", groupId, lang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
                .subscribe(
                        { result -> onSuccess(result) },
                        { error -> onError(error) }
                )
    }


    /**
     * Passes response.result.users to the view only when succeed is 1; otherwise the list is left
     * unchanged.
     */
    private fun onSuccess(response: MembersResponse) {
        val gson = Gson()
        val json = gson.toJson(response)

        Log.e("members Response::", json)
        if (response.status.succeed == 1) {
            view.showRequestsList(response.result.users)
        }
    }
}
