/*
 * Loads group lists from the API for paging, search, favorites, a single user's profile and the
 * signed-in user, and runs group actions such as join, leave, favorite and adding members. Each
 * request method reads the saved language and token through SharedPreferenceHelper, sends the
 * token as "Bearer <token>", and runs the call on the io scheduler with results delivered on the
 * main thread. Group lists go to view.updateRecycleView, status replies become toasts, and all
 * failures go through onError. The presenter keeps one Disposable field that each request
 * overwrites, and onViewDestroyed disposes it.
 */
package com.lorvatro.eatraf.presenter

import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BasePresenter
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.FavoriteGroupsResponse
import com.lorvatro.eatraf.model.GroupsResponse
import com.lorvatro.eatraf.model.StatusResponse
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.GroupsView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.io.IOException
import javax.inject.Inject

class GroupsPresenter(myGroupsView: GroupsView) : BasePresenter<GroupsView>(myGroupsView) {

    /**
     * Only the most recent request's Disposable is held here, so a request started earlier is no
     * longer referenced once a later one begins.
     */
    private var subscription: Disposable? = null
    /**
     * Must be injected before any request method runs; because the property is lateinit, reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    override fun onViewCreated() {

    }

    /**
     * Fetches one page of the user's favorite groups and sends the result to onFavoriteSuccess
     * instead of the shared onSuccess, because this endpoint replies with a
     * FavoriteGroupsResponse.
     */
    fun handleFavoriteGroupsService(pageNumber: Int) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val user = SharedPreferenceHelper.getUserData(view.context)
        // fails early when no user is stored
        val userId = user?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        // doOnTerminate hides the progress bar on both success and error, so the bar shown above
        // is cleared however the call ends.
        val observable = apiServicesInterface.getFavoriteGroups(
                "Bearer $token", lang, pageNumber).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
        subscription = observable.subscribe({ onFavoriteSuccess(it) }, { onError(it) })
    }

    private fun onFavoriteSuccess(response: FavoriteGroupsResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("MyGroups Response::", json)

        // A reply whose succeed flag is not 1 leaves the current list as it is, without any
        // message to the user.
        if (response.status.succeed == 1) {
            view.updateRecycleView(response.result.groups)

        }
    }

    /**
     * Pages through public groups; the stored user id is unwrapped with !!, so it throws before
     * any request when no user is saved.
     */
    fun handlePublicGroupsService(pageNumber: Int) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val user = SharedPreferenceHelper.getUserData(view.context)
        val userId = user?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        val observable = apiServicesInterface.getPublicGroups(
                "Bearer $token", lang, pageNumber).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
        subscription = observable.subscribe({ onSuccess(it) }, { onError(it) })
    }

    /**
     * The userId argument is not sent; the endpoint gets only the token, language and page.
     */
    fun handleMyGroupsService(userId: Long, pageNumber: Int) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        val observable = apiServicesInterface.getMyGroups(
                "Bearer $token", lang, pageNumber).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
        subscription = observable.subscribe({ onSuccess(it) }, { onError(it) })
    }

    /**
     * Unlike handleMyGroupsService, this passes the given userId on to profileGroups along with
     * the page number.
     */
    fun profileGroupsService(userId: Long, pageNumber: Int) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        val observable = apiServicesInterface.profileGroups(
                "Bearer $token", userId, lang, pageNumber).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
        subscription = observable.subscribe({ onSuccess(it) }, { onError(it) })
    }

    /**
     * Handles every group-list reply; Kotlin picks this overload or the StatusResponse one by the
     * element type the API call emits.
     */
    private fun onSuccess(response: GroupsResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("MyGroups Response::", json)

        if (response.status.succeed == 1) {
            view.updateRecycleView(response.result.groups)

        }
    }

    /**
     * The type checks are separate ifs, and only an IOException shows the offline dialog;
     * HttpException and IllegalStateException are only logged, and any other error logs just its
     * message.
     */
    private fun onError(t: Throwable) {
        view.hideProgressbar()
        Log.e("Error::", " " + t.message)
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
     * Adds the given users to a group as form fields indexed by their position in the list.
     */
    fun handleAddMembersDirect(groupId: Long, membersList: List<User>) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val user = SharedPreferenceHelper.getUserData(view.context)
        val userId = user?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        val membersMap: HashMap<String, Long> = HashMap()
        // For users with ids 7 and 9 this builds members[0][client_id]=7,
        // members[0][play_order]=0, members[1][client_id]=9 and members[1][play_order]=1, so play
        // order follows list order.
        for (i in 0 until membersList.size) {
            // A user without an id throws here, before the request is built.
            val itemId = membersList[i].id!!
            membersMap["members[" + i + "][client_id]"] = itemId
            membersMap["members[" + i + "][play_order]"] = i.toLong()
        }
        val observable = apiServicesInterface.addMembersToGroup(
                "Bearer $token", groupId, membersMap, userId, lang).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
        subscription = observable.subscribe({ onSuccess(it) }, { onError(it) })
    }

    fun handleJoinGroup(groupId: Long) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val user = SharedPreferenceHelper.getUserData(view.context)
        val userId = user?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        val observable = apiServicesInterface.joinGroup(
                "Bearer $token", groupId, userId, lang).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
        subscription = observable.subscribe({ onSuccess(it) }, { onError(it) })
    }

    /**
     * Routes the reply to onLeaveDeleteSuccess, which shows the server message whatever the
     * succeed flag is.
     */
    fun handleleaveGroup(groupId: Long) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val user = SharedPreferenceHelper.getUserData(view.context)
        val userId = user?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        val observable = apiServicesInterface.leaveGroup(
                "Bearer $token", groupId, userId, lang).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
        subscription = observable.subscribe({ onLeaveDeleteSuccess(it) }, { onError(it) })
    }

    private fun onLeaveDeleteSuccess(response: StatusResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("JoinGroup Response::", json)
        // Toasts even when the request did not succeed, so the server's failure message is shown
        // as well.
        Toast.makeText(view.context, response.status.message, Toast.LENGTH_LONG).show()

    }

    /**
     * The search text is passed unchanged with the page number; the results replace the list
     * through onSuccess.
     */
    fun handleSearchGroupsService(searchValue: String, pageNumber: Int) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val user = SharedPreferenceHelper.getUserData(view.context)
        val userId = user?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        val observable = apiServicesInterface.searchGroup(
                "Bearer $token", searchValue, lang, pageNumber).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
        subscription = observable.subscribe({ onSuccess(it) }, { onError(it) })
    }

    /**
     * Sends no language value, and reads the user and token before the progress bar is shown.
     */
    fun handleGroupFavoriteService(groupId: Long) {
        val user = SharedPreferenceHelper.getUserData(view.context)
        val userId = user?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")
        view.showProgressbar()
        val observable = apiServicesInterface.groupFavorite(
                "Bearer $token", groupId, userId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnTerminate { view.hideProgressbar() }
        subscription = observable.subscribe({ onSuccess(it) }, { onError(it) })

    }

    /**
     * Status replies toast only when succeed is 1; other replies are logged and nothing else
     * happens.
     */
    private fun onSuccess(response: StatusResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("JoinGroup Response::", json)
        if (response.status.succeed == 1) {
            Toast.makeText(view.context, response.status.message, Toast.LENGTH_LONG).show()


        }
    }



    /**
     * Disposing stops delivery to a destroyed view for the last request only, since earlier
     * Disposables were overwritten.
     */
    override fun onViewDestroyed() {
        subscription?.let {
            it.dispose()
        }
    }
}
