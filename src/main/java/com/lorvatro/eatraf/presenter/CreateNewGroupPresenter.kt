/*
 * Runs the create-group and edit-group screen: it validates the form, sends the group to the
 * server and passes the reply back to the view. The public check methods reject an empty name,
 * then choose one of two request builders by whether an image path was given. Each builder calls
 * the create or edit endpoint by whether a group id is present. Replies arrive on the main thread
 * in a typed onSuccess overload or in onError, which closes the screen or shows a dialog. The
 * photo path asks the view for missing permissions before capturing.
 */
package com.lorvatro.eatraf.presenter

import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.ViewGroup
import android.widget.Toast

import com.google.gson.Gson
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BasePresenter
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.CreateGroupResponse
import com.lorvatro.eatraf.model.SearchMembersResponse
import com.lorvatro.eatraf.model.StatusResponse
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.Constants
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.CreateNewGroupView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException

import javax.inject.Inject

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.HttpException

/**
 * All work goes through the view passed to the base class, so every method here assumes that view
 * is still attached and has a usable context.
 */
class CreateNewGroupPresenter constructor(createNewGroupView: CreateNewGroupView) : BasePresenter<CreateNewGroupView>(createNewGroupView) {
    /**
     * Must be injected before any request method runs; as a lateinit property, reading it earlier
     * throws instead of returning null.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * Holds only the most recent request; each new request overwrites the reference, so
     * onViewDestroyed disposes the last one started.
     */
    private var subscription: Disposable? = null

    override fun onViewCreated() {
        view.initializeUI()
    }

    override fun onViewDestroyed() {
        this.subscription?.dispose()
    }

    /**
     * Only the exact strings "create" and "edit" set a title; any other value leaves the toolbar
     * untouched.
     */
    fun initializeToolBarHeader(operationType: String) {
        if (operationType == "create") {
            view.initializeToolBar(view.context.resources.getString(R.string.create_new_group))
        } else if (operationType == "edit") {
            view.initializeToolBar(view.context.resources.getString(R.string.edit_group))
        }
    }

    /**
     * The edit entry point: an empty or null name stops here with an error and sends nothing.
     * Otherwise the groupId is passed on so the builders call the edit endpoint. A null or empty
     * imgPath selects the builder that sends no image.
     */
    fun checkEditDataValidation(groupId : Long, imgPath: String?, groupName: String?, privacyType: String, membershipType: String, answerDuration: Int, membersList: List<User>, description: String) {

        if (groupName.isNullOrEmpty()) {
            view.groupNameErrorMsg()
        } else {
            if (imgPath.isNullOrEmpty()) {
                handleCreateGroupService(groupId, groupName!!, privacyType, membershipType, answerDuration, membersList, description)
            } else {
                handleCreateGroupService(groupId, imgPath!!, groupName!!, privacyType, membershipType, answerDuration, membersList, description)
            }
        }
    }

    /**
     * Same checks as the edit path, but it passes a null group id, which makes the builders call
     * the create endpoint.
     */
    fun checkCreateDataValidation(imgPath: String?, groupName: String?, privacyType: String, membershipType: String, answerDuration: Int, membersList: List<User>, description: String) {
        if (groupName.isNullOrEmpty()) {
            view.groupNameErrorMsg()
        } else {
            if (imgPath.isNullOrEmpty()) {
                handleCreateGroupService(null, groupName!!, privacyType, membershipType, answerDuration, membersList, description)
            } else {
                handleCreateGroupService(null, imgPath!!, groupName!!, privacyType, membershipType, answerDuration, membersList, description)
            }
        }
    }


    /**
     * Multipart variant, used only when an image path was given: every field becomes a plain-text
     * part, and the file at imgPath becomes the part named "image".
     */
    private fun handleCreateGroupService(groupId: Long?, imgPath: String, groupName: String, privacyType: String, membershipType: String, answerDuration: Int, membersList: List<User>, description: String) {

        view.showProgressbar()

        Log.e("imagePath 2", imgPath.toString())


        SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")

        // Member keys are numbered from one, not zero: members with ids 7 and 9 become
        // "users[1]"="7" and "users[2]"="9". A HashMap does not keep this order, so the server
        // must rely on the index in the key.
        val membersMap = HashMap<String, RequestBody>()
        for (i in membersList.indices) {
            Log.e("membersList.indices", i.toString())
            membersMap.put("users[" + (i + 1) + "]", RequestBody.create(MediaType.parse("text/plain"), membersList[i].id.toString()))
        }
        Log.e("membersMap", membersMap.toString())


        // The File is only wrapped, not read here; its bytes are read later, when the request body
        // is written.
        val file = File(imgPath)
        val reqFile = RequestBody.create(MediaType.parse("image/*"), file)
        val imgBody = MultipartBody.Part.createFormData("image", file.name, reqFile)

        val _groupName = RequestBody.create(MediaType.parse("text/plain"), groupName)
        val _privacyType = RequestBody.create(MediaType.parse("text/plain"), privacyType)
        val _membershipType = RequestBody.create(MediaType.parse("text/plain"), membershipType)
        val _answerDuration = RequestBody.create(MediaType.parse("text/plain"), answerDuration.toString())
        val _description = RequestBody.create(MediaType.parse("text/plain"), description)

        // A null groupId means a new group; otherwise the id is sent as one more text part and the
        // edit endpoint is called.
        if (groupId == null) {
            subscription = apiServicesInterface.createGroup("Bearer " + token, imgBody, _groupName, _privacyType, _membershipType, _answerDuration, membersMap, _description)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .doOnTerminate {
                        view.hideProgressbar()
                    }
                    .subscribe(
                            { response -> onSuccess(response) },
                            { t: Throwable? -> onError(t!!) }
                    )
        } else {
            Log.e("imagePath 3", imgBody.toString())

            val _groupId = RequestBody.create(MediaType.parse("text/plain"), groupId.toString())
            subscription = apiServicesInterface.editGroup("Bearer " + token, _groupId, imgBody, _groupName, _privacyType, _membershipType, _answerDuration, membersMap, _description)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .doOnTerminate {
                        view.hideProgressbar()
                    }
                    .subscribe(
                            { response -> onSuccess(response) },
                            { t: Throwable? -> onError(t!!) }
                    )
        }

    }


    /**
     * Variant without an image: fields and member ids go to the API as plain values rather than
     * multipart parts.
     */
    private fun handleCreateGroupService(groupId: Long?, groupName: String, privacyType: String, membershipType: String, answerDuration: Int, membersList: List<User>, description: String) {

        view.showProgressbar()
        val userData = SharedPreferenceHelper.getUserData(view.context)
        // Requires a saved user with an id; if either is missing, the !! throws before any request
        // is made.
        val userId: Long = userData?.id!!

        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")


        val membersMap = HashMap<String, Long>()
        for (i in membersList.indices) {
            Log.e("membersList.indices 2", i.toString())
            // Uses the same one-based "users[n]" keys as the multipart variant, but it keeps the
            // ids as numbers, and the !! throws if any member has no id.
            membersMap.put("users[" + (i + 1) + "]", membersList[i].id!!)
        }
        Log.e("membersMap2", membersMap.toString())

        // Chooses create or edit the same way as the multipart variant: by whether groupId is
        // null.
        if (groupId == null) {
            subscription = apiServicesInterface.createGroup("Bearer " + token, groupName, privacyType, membershipType, answerDuration, membersMap, description)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .doOnTerminate {
                        view.hideProgressbar()
                    }
                    .subscribe(
                            { response -> onSuccess(response) },
                            { t: Throwable? -> onError(t!!) }
                    )
        } else {
            subscription = apiServicesInterface.editGroup("Bearer " + token, groupId, groupName, privacyType, membershipType, answerDuration, membersMap, description)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .doOnTerminate {
                        view.hideProgressbar()
                    }
                    .subscribe(
                            { response -> onSuccess(response) },
                            { t: Throwable? -> onError(t!!) }
                    )
        }

    }


    private fun onSuccess(response: SearchMembersResponse) {
        val gson = Gson()
        var json = gson.toJson(response)
        Log.e("members Response::", json)
        // The member list is shown only when succeed equals 1; any other status is logged and
        // otherwise ignored.
        if (response.status.succeed == 1) {
            view.showMembersList(response.result.users?.data)
        }
    }


    private fun onSuccess(response: CreateGroupResponse) {
        val gson = Gson()
        var json = gson.toJson(response)
        Log.e("CreateGroups Res::", json)
        view.hideProgressbar()
        // A succeed value of 1 closes the screen with the new group's id; any other value keeps
        // the screen open and shows the server's message in a dialog.
        if (response.status.succeed == 1) {
            view.closeScreen(response.result.group.id!!)
            Toast.makeText(view.context, response.status.message, Toast.LENGTH_LONG).show()
        } else {
            Util.showMsgDialog(view.context, response.status.message!!)
        }
    }


    /**
     * Handles replies that carry only a status. With no group id in the reply, it closes the
     * screen with 0L as the id.
     */
    private fun onSuccess(response: StatusResponse) {
        val gson = Gson()
        var json = gson.toJson(response)
        Log.e("CreateGroups Res::", json)
        view.hideProgressbar()
        if (response.status.succeed == 1) {
            view.closeScreen(0L)
            Toast.makeText(view.context, response.status.message, Toast.LENGTH_LONG).show()
        } else {
            Util.showMsgDialog(view.context, response.status.message!!)
        }
    }

    /**
     * An IOException is shown to the user as an offline message, any other error with its own
     * message; the group was not saved.
     */
    private fun onError(t: Throwable) {
        view.hideProgressbar()
        Log.e("Error::", t.message.toString())
        // HttpException and IllegalStateException are only logged by these checks; they still
        // reach the else branch below and show their own message.
        if (t is HttpException) {
            Log.e("Error type:", "HttpException")
        }

        if (t is IllegalStateException) {
            Log.e("Error type:", "IllegalStateException")
        }
        if (t is IOException) {
            Util.showMsgDialog(view.context, view.context.resources.getString(R.string.network_offline))
            Log.e("Error type:", "IOException")
        } else {
            Util.showMsgDialog(view.context, t.message.toString())
        }
    }

    /**
     * Offers two choices, camera or gallery. Each choice first checks its permissions and then
     * either asks the view to request them or starts the capture directly.
     */
    fun handleProfilePhoto(){
        val  imageOptions:Array<CharSequence?> = arrayOfNulls(2)
        imageOptions[0] = view.context.resources.getString(R.string.camera)
        imageOptions[1] = view.context.resources.getString(R.string.gallery)

        var alertDialog = AlertDialog.Builder(view.context, R.style.AlertDialogStyle)
                .setTitle(view.context.resources.getString(R.string.photo_options))
                .setItems(imageOptions, { dialog, which ->
                    // item 0 is the camera, item 1 the gallery

                    if (which==0){
                        checkCameraPermissionGranted()
                    }else if (which == 1){
                        checkGalleryPermissionGranted()
                    }

                }).show()

        // The size is set after show(), when the dialog has its window; the safe call skips
        // resizing if there is no window.
        val window = alertDialog.getWindow()
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    /**
     * The gallery needs only read access to storage. If that is missing, capture waits until the
     * view receives the permission result.
     */
    private fun checkGalleryPermissionGranted() {

        val listPermissionsNeeded = ArrayList<String>()

        val storage = ContextCompat.checkSelfPermission(view.context, Manifest.permission.READ_EXTERNAL_STORAGE)

        if (storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // The view gets this request code back for gallery permissions and must match it there.
        if (!listPermissionsNeeded.isEmpty()) {
            view.requestRequiredPermissions(listPermissionsNeeded, Constants.PERMISSIONS_GALLERY)
        } else {
            view.capturePhotoFromGallery()
        }
    }

    /**
     * Camera capture needs both the camera and write access to storage. Whichever of the two are
     * missing are requested together in a single call.
     */
    private fun checkCameraPermissionGranted() {

        val listPermissionsNeeded = ArrayList<String>()

        val camera = ContextCompat.checkSelfPermission(view.context, Manifest.permission.CAMERA)
        val storage = ContextCompat.checkSelfPermission(view.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }

        if (storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // The view gets this request code back for camera permissions and must match it there.
        if (!listPermissionsNeeded.isEmpty()) {
            view.requestRequiredPermissions(listPermissionsNeeded, Constants.PERMISSIONS_CAMERA)
        } else {
            view.capturePhotoFromCamera()
        }
    }

}
