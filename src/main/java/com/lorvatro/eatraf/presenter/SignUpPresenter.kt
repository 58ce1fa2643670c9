/*
 * Presenter for a sign-up and profile-edit screen. It checks the form fields and turns the birth
 * date into separate year, month and day values. It then sends either a plain or a multipart (with
 * image) request through the injected API interface, running the network call on the io scheduler
 * and delivering results on the main thread. The only shared state is the single `subscription`,
 * which `onViewDestroyed` disposes. The view starts the flow through one of the two validation
 * methods, and the success callback stores the user data in shared preferences before navigating
 * home. The date picker and the photo-source dialog hand permission requests and photo capture
 * back to the view.
 */
package com.lorvatro.eatraf.presenter

import android.Manifest.permission
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.util.Patterns
import android.view.ViewGroup
import android.widget.Toast

import com.google.gson.Gson
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BasePresenter
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.SignUpResponse
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.Constants
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.SignUpView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import javax.inject.Inject

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.HttpException

class SignUpPresenter(signUpView: SignUpView) : BasePresenter<SignUpView>(signUpView) {
    /**
     * Holds only the most recent request's Disposable; starting another request overwrites it, so
     * only the later one is disposed when the view is destroyed.
     */
    private var subscription: Disposable? = null
    /**
     * Field injection; it must be populated before either service handler runs, otherwise the
     * lateinit access throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    override fun onViewCreated() {
    }

    override fun onViewDestroyed() {
        // The callbacks use view.context, so disposing stops them from running against a destroyed
        // view. doOnTerminate does not fire on dispose, so the progress bar is not hidden here.
        if (subscription != null) subscription!!.dispose()
    }

    fun initializeToolBarHeader(operationType: String) {
        // The match is exact and case-sensitive; any other operationType leaves the toolbar
        // without a title.
        if (operationType == "create") {
            val toolBarHeaderTitle = view.context.resources.getString(R.string.sign_up)
            view.initializeToolBar(toolBarHeaderTitle)
        } else if (operationType == "edit") {
            val toolBarHeaderTitle = view.context.resources.getString(R.string.edit_profile)
            view.initializeToolBar(toolBarHeaderTitle)
        }
    }

    fun checkUserDataValidation(imgPath: String?, userName: String?, email: String?, password: String?,
                                birthDate: String?, gender: String?) {
        // Checks run in a fixed order and stop at the first failure, so each call shows at most
        // one error. For example, an empty name with a malformed email reports only the name
        // error.
        if (userName.isNullOrEmpty()) {
            view.nameErrorMessage()
        } else if (email.isNullOrEmpty()) {
            view.emailEmptyErrorMessage()
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email!!).matches()) {
            view.emailPatternErrorMessage()
        } else if (password.isNullOrEmpty()) {
            view.passwordEmptyErrorMessage()
        } else if (password!!.length < 6) {
            view.passwordShortLengthErrorMessage()
        } else if (birthDate.isNullOrEmpty()) {
            view.birthDateErrorMessage()
        } else {
            handleSignUpService(imgPath,userName!!, email!!, password, birthDate!!, gender!!)
        }

    }

    fun checkEditUserDataValidation(imgPath: String?, userName: String?, email: String?, password: String?,
                                    birthDate: String?, gender: String, job: String?, about: String?) {
        // Edit mode checks only the name, birth date and password length. Email is passed through
        // unchecked and only becomes a request part when non-empty.
        if (userName.isNullOrEmpty()) {
            view.nameErrorMessage()
        } else if (birthDate.isNullOrEmpty()) {
            view.birthDateErrorMessage()
        } else {
            // the password is optional when editing, but must be long enough if given
            if (!password.isNullOrEmpty())
                // The return stops before the service call, so a 1–5 character password blocks the
                // update. An empty password is simply left out of the request.
                if (password!!.length < 6) {
                    view.passwordShortLengthErrorMessage()
                    return
                }

            handleEditProfileService(imgPath, userName!!, email, password, birthDate!!, gender, job, about)
        }

    }

    /**
     * birthDate must parse with the yyyy-MM-dd pattern. The picker produces unpadded text such as
     * "1990-3-7", which parses because the '-' separators let numeric fields take any digit count.
     * A string that fails to parse throws ParseException after the progress bar is already shown.
     */
    private fun handleSignUpService(imgPath: String?, userName: String, email: String, password: String, birthDate: String, gender: String) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val convertedCurrentDate: String
        convertedCurrentDate = formatter.format(formatter.parse(birthDate))
        val c = Calendar.getInstance()
        c.setTime(formatter.parse(birthDate))
        val year = c.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so adding one gives the calendar month: March is 2, which
        // becomes 3.
        val month = c.get(Calendar.MONTH) + 1
        val day = c.get(Calendar.DATE)

        // Without an image, the fields go as plain strings to one signUp overload. With an image,
        // every field is wrapped as a text/plain RequestBody for the multipart overload.
        if (imgPath.isNullOrEmpty()){
            val call = apiServicesInterface.signUp(userName, email, password, year.toString(),
                    month.toString(), day.toString(), gender,
                    SharedPreferenceHelper.getSavedValue(view.context,"firebase_token").toString(),lang)
            // subscribeOn puts the network call on the io scheduler wherever it appears in the
            // chain. observeOn moves onSuccess and onError to the main thread, where the view and
            // Toasts can be touched.
            subscription = call
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnTerminate {
                        view.hideProgressbar()
                    }
                    .subscribe({ response -> onSuccess(response) },
                            { t -> onError(t) })



        }else {
            // OkHttp reads a File-backed RequestBody only when the request is written, so the file
            // must still exist when the call executes.
            val file = File(imgPath)

            // create RequestBody instance from file
            val requestFile = RequestBody.create(MediaType.parse("image/*"), file)

            // MultipartBody.Part is used to send also the actual file name
            val body = MultipartBody.Part.createFormData("image", file.name, requestFile)

            // add another part within the multipart request
            val Name = RequestBody.create(MediaType.parse("text/plain"), userName)
            val Email = RequestBody.create(MediaType.parse("text/plain"), email)
            val Password = RequestBody.create(MediaType.parse("text/plain"), password)
            val Year = RequestBody.create(MediaType.parse("text/plain"), year.toString())
            val Month = RequestBody.create(MediaType.parse("text/plain"), month.toString())
            val Day = RequestBody.create(MediaType.parse("text/plain"), day.toString())

            val Gender = RequestBody.create(MediaType.parse("text/plain"), gender)
            val Lang = RequestBody.create(MediaType.parse("text/plain"), lang)
            val FirebaseToken = RequestBody.create(MediaType.parse("text/plain"),
                    SharedPreferenceHelper.getSavedValue(view.context,"firebase_token").toString())

            Log.e("Input: ", userName)
            Log.e("Input: ", email)
            Log.e("Input: ", year.toString())
            Log.e("Input: ", month.toString())
            Log.e("Input: ", day.toString())
            Log.e("Input: ", gender)

            // Arguments must follow the overload's parameter order. Here FirebaseToken comes
            // before Lang, while the editProfile calls pass Lang before FirebaseToken.
            val call = apiServicesInterface.signUp(body, Name, Email, Password, Year, Month, Day, Gender,
                    FirebaseToken, Lang)
            subscription = call
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnTerminate {
                        view.hideProgressbar()
                    }
                    .subscribe({ response -> onSuccess(response) },
                            { t -> onError(t) })

        }

    }

    /**
     * Precondition: a user must already be saved, because the `?.id!!` chain throws
     * NullPointerException when no user data is stored. The saved auth token is sent with a
     * "Bearer " prefix.
     */
    private fun handleEditProfileService(imgPath: String?, userName: String?, email: String?, password: String?,
                                         birthDate: String?, gender: String, job: String?, about: String?) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        val userData = SharedPreferenceHelper.getUserData(view.context)
        val userId = userData?.id!!
        val token = SharedPreferenceHelper.getSavedValue(view.context, "token")

        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val convertedCurrentDate: String

        val c = Calendar.getInstance()
        c.setTime(formatter.parse(birthDate))
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH) + 1
        val day = c.get(Calendar.DATE)
        // Setup Request Body
        val Name = RequestBody.create(MediaType.parse("text/plain"), userName)
        // Email and Password stay null when empty and are passed to editProfile as null parts, so
        // only non-empty values are built into bodies.
        var Email: RequestBody? = null
        if (!email.isNullOrEmpty()) {
            Email = MediaType.parse("text/plain").let { RequestBody.create(it, email!!) }
        }
        var Password: RequestBody? = null
        if (!password.isNullOrEmpty()) {
            Password = RequestBody.create(MediaType.parse("text/plain"), password!!)
        }
        if (!birthDate.isNullOrEmpty())
            convertedCurrentDate = formatter.format(formatter.parse(birthDate!!))
        val Year = RequestBody.create(MediaType.parse("text/plain"), year.toString())
        val Month = RequestBody.create(MediaType.parse("text/plain"), month.toString())
        val Day = RequestBody.create(MediaType.parse("text/plain"), day.toString())

        val Gender = RequestBody.create(MediaType.parse("text/plain"), gender)
        val Lang = RequestBody.create(MediaType.parse("text/plain"), lang)
        val UserId = RequestBody.create(MediaType.parse("text/plain"), userId.toString())
        val Job = RequestBody.create(MediaType.parse("text/plain"), job)
        val About = RequestBody.create(MediaType.parse("text/plain"), about)
        val FirebaseToken = RequestBody.create(MediaType.parse("text/plain"),
                SharedPreferenceHelper.getSavedValue(view.context,"firebase_token").toString())

        // Both branches build the same text parts and report to onEditSuccess. They differ only in
        // whether the multipart image part is added.
        if (!imgPath.isNullOrEmpty()) {
            val file = File(imgPath)
            // create RequestBody instance from file
            val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
            // MultipartBody.Part is used to send also the actual file name
            val body = MultipartBody.Part.createFormData("image", file.name, requestFile)

            Log.e("INPUT::", "$userName - $email - $birthDate - $birthDate - $gender - $lang")

            Log.e("upload data", "with image")

            // Argument order must match this overload: token, image part, then the text parts,
            // with Lang before Job, About and FirebaseToken.
            val call = apiServicesInterface.editProfile("Bearer $token", body, Name, Email, Password,
                    Year, Month, Day, Gender, Lang, Job, About, FirebaseToken)

            subscription = call
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnTerminate {
                        view.hideProgressbar()
                    }
                    .subscribe({ response -> onEditSuccess(response) },
                            { t -> onError(t) })
        } else {

            Log.e("upload data", "no image")

            val call = apiServicesInterface.editProfile("Bearer $token", Name, Email, Password,
                    Year, Month, Day, Gender, Lang, Job, About, FirebaseToken)

            subscription = call
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnTerminate {
                        view.hideProgressbar()
                    }
                    .subscribe({ response -> onEditSuccess(response) },
                            { t -> onError(t) })
        }

    }

    /**
     * On success this replaces only the stored user object, leaving the saved token and login type
     * as they were, unlike onSuccess. On failure the server's status message is shown in a dialog.
     */
    private fun onEditSuccess(response: SignUpResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("SignUp Response::", json)

        // Only a succeed value of exactly 1 counts as success; any other value takes the dialog
        // path.
        if (response.status.succeed == 1) {
            SharedPreferenceHelper.saveUserData(view.context, response.result.user!!)

            Toast.makeText(view.context, response.status.message, Toast.LENGTH_LONG).show()
            view.navigateToHome()
        } else {
            Util.showMsgDialog(view.context, response.status.message!!)
        }
    }

    /**
     * Collects the saved user id, the device's ANDROID_ID and the saved Firebase token, and only
     * logs them. It makes no network call, and it requires stored user data or the `!!` throws.
     */
    private fun handleSendFirebaseTokenService() {
        val userData = SharedPreferenceHelper.getUserData(view.context)
        val ClientId = userData?.id!!
        val unique_id = Settings.Secure.getString(view.context.contentResolver, Settings.Secure.ANDROID_ID)
        val firebaseToken = SharedPreferenceHelper.getSavedValue(view.context,"firebase_token")

        Log.e("update firebase token::", "$ClientId # $unique_id # $firebaseToken")
    }

    /**
     * Hides the progress bar and logs the message; the user is not shown any dialog.
     */
    private fun onFirebaseTokenError(t: Throwable) {
        view.hideProgressbar()
        Log.e("UpdateFirebase Error::", t.message.toString())
    }

    /**
     * Saves the login type, the user and the token before navigating, so whatever screen follows
     * can read them from shared preferences.
     */
    private fun onSuccess(response: SignUpResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("SignUp Response::", json)

        if (response.status.succeed == 1) {
            SharedPreferenceHelper.saveValue(view.context, "register_login_type", "normal")
            SharedPreferenceHelper.saveUserData(view.context, response.result.user!!)
            SharedPreferenceHelper.saveValue(view.context,"token",response.result.token!!)
            Toast.makeText(view.context, response.status.message, Toast.LENGTH_LONG).show()
            view.navigateToHome()
        } else {
            Util.showMsgDialog(view.context, response.status.message!!)
        }

    }

    /**
     * Only IOException, such as lost connectivity, reaches the user as the offline dialog.
     * HttpException and IllegalStateException are only logged, so the user just sees the progress
     * bar disappear.
     */
    private fun onError(t: Throwable) {
        Log.e("Error::", t.message.toString())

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
     * The picker opens on this date one year ago. The latest selectable date is now minus 365 × 24
     * × 60 × 60 × 1000 = 31,536,000,000 ms.
     */
    fun showDatePiker() {
        // Get Current Date
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR) - 1
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(view.context, datePickerListener, year, month, day)

        // offset in milliseconds subtracted from now for the latest selectable date
        val aYear = 365L * 24 * 60 * 60 * 1000
        datePickerDialog.datePicker.maxDate = c.timeInMillis - aYear
        datePickerDialog.show()
    }

    /**
     * Builds "year-month-day" without zero padding and adds one to the zero-based month. Picking 7
     * March 1990 (selectedMonth 2) gives "1990-3-7".
     */
    private val datePickerListener = DatePickerDialog.OnDateSetListener { view, selectedYear, selectedMonth, selectedDayOfMonth ->
        val bothDateSelected = selectedYear.toString() + "-" + (selectedMonth + 1) + "-" + selectedDayOfMonth
        this@SignUpPresenter.view.updateBirthDate(bothDateSelected)
    }

    /**
     * Item index 0 is the camera and index 1 is the gallery, matching the order of the items
     * array.
     */
    fun handleProfilePhoto() {
        val option1 = view.context.resources.getString(R.string.camera)
        val option2 = view.context.resources.getString(R.string.gallery)
        val items = arrayOf <CharSequence> (option1, option2)

        val alert = AlertDialog.Builder(view.context)
                .setTitle(view.context.resources.getString(R.string.photo_options))
                .setItems(items, DialogInterface.OnClickListener { dialog, which ->

                    if (which == 0) {
                        checkCameraPermissionGranted()
                    } else if (which == 1) {
                        checkGalleryPermissionGranted()
                    }
                })
                .show()
        // stretch the dialog to the full width
        alert.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * If either storage permission is missing, both are requested together. If both are granted,
     * it goes straight to gallery capture.
     */
    private fun checkGalleryPermissionGranted() {
        val listPermissionsNeeded = ArrayList<String>()
        val readStorage = ContextCompat.checkSelfPermission(view.context, permission.READ_EXTERNAL_STORAGE)
        val writeStorage = ContextCompat.checkSelfPermission(view.context, permission.WRITE_EXTERNAL_STORAGE)

        if (readStorage != PackageManager.PERMISSION_GRANTED || writeStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(permission.READ_EXTERNAL_STORAGE)
            listPermissionsNeeded.add(permission.WRITE_EXTERNAL_STORAGE)
        }

        // The gallery and camera request codes tell the permission results apart; the view's
        // result handling must use the same codes.
        if (!listPermissionsNeeded.isEmpty()) {
            // The gallery and camera request codes tell the permission results apart. The view's
            // result handling must use the same codes.
            view.requestRequiredPermissions(listPermissionsNeeded, Constants.PERMISSIONS_GALLERY)
        } else {
            view.capturePhotoFromGallery()
        }
    }

    /**
     * Unlike the gallery check, this adds only the permissions actually missing. For example, with
     * the camera granted but storage denied, only WRITE_EXTERNAL_STORAGE is requested.
     */
    private fun checkCameraPermissionGranted() {
        val listPermissionsNeeded = ArrayList<String>()
        val camera = ContextCompat.checkSelfPermission(view.context, permission.CAMERA)
        val storage = ContextCompat.checkSelfPermission(view.context, permission.WRITE_EXTERNAL_STORAGE)

        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(permission.CAMERA)
        }
        if (storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(permission.WRITE_EXTERNAL_STORAGE)
        }

        // When anything is missing, the view requests it and must resume capture from its
        // permission result; otherwise the camera capture starts at once.
        if (!listPermissionsNeeded.isEmpty()) {
            view.requestRequiredPermissions(listPermissionsNeeded, Constants.PERMISSIONS_CAMERA)
        } else {
            view.capturePhotoFromCamera()
        }
    }
}
