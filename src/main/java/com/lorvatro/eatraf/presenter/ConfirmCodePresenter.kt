/*
 * Checks a four-part password-reset confirmation code and sends it to the server with the email
 * and the saved app language. checkUserDataValidation rejects empty or non-numeric parts and joins
 * the rest. handleConfirmationCodeService stores the email and starts the request. The reply
 * reaches onSuccess or onError on the main thread, and onSuccess reads the stored email to open
 * the new-password screen. The request is kept so onViewDestroyed can dispose it.
 */
package com.lorvatro.eatraf.presenter

import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BasePresenter
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.StatusResponse
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.ConfirmCodeView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.io.IOException
import javax.inject.Inject

class ConfirmCodePresenter(confirmCodeView: ConfirmCodeView) : BasePresenter<ConfirmCodeView>(confirmCodeView) {
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    /**
     * Holds the latest request so it can be disposed when the view is destroyed; each new request
     * replaces it.
     */
    private var subscription: Disposable? = null
    /**
     * Set before the request starts so onSuccess can pass it on; it stays null until a code is
     * sent.
     */
    var forgetPassEmail : String? = null

    override fun onViewCreated() {
        view.initializeToolBar()
    }

    override fun onViewDestroyed() {
        subscription?.dispose()
    }


    fun checkUserDataValidation(code1 : String?,code2 : String?,code3 : String?,code4 : String?,email : String) {
        if (code1.isNullOrEmpty() || code2.isNullOrEmpty() || code3.isNullOrEmpty() || code4.isNullOrEmpty()) {
            Util.showMsgDialog(view.context, view.context.getString(R.string.confirm_code_empty))
        } else {
            Log.e("Data input::", "Valid")
            try {
                // Each part is parsed and printed back, so "1","2","3","4" gives "1234"; a part
                // such as "a" throws NumberFormatException, and the dialog below is shown instead
                // of sending a request.
                val confirmationCode = code1!!.toInt().toString() + code2!!.toInt() .toString() + code3!!.toInt().toString()+ code4!!.toInt().toString()
                handleConfirmationCodeService(confirmationCode ,email)
            } catch (e : NumberFormatException){
                Util.showMsgDialog(view.context, view.context.getString(R.string.confirm_code_not_number))
            }
        }
    }


    private fun handleConfirmationCodeService(confirmationCode : String,email : String) {
        forgetPassEmail = email
        view.showProgressbar()
        //get Current App Lang
        val savedLang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        Log.e("SavedLang::" ,savedLang.toString())
        // The request runs on the io scheduler and its result is handled on the main thread;
        // doOnTerminate hides the progress bar on both success and error.
        subscription = apiServicesInterface.confirmationCode(email,confirmationCode,savedLang)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
            .subscribe(
                { response: StatusResponse -> onSuccess(response) },
                { throwable: Throwable -> onError(throwable) }
            )

    }

    private fun onSuccess(response: StatusResponse) {
        val gson = Gson()
        val jsonSoloResponse = gson.toJson(response)
        Log.e("SignIn Response::", jsonSoloResponse)
        Toast.makeText(view.context,response.status.message,Toast.LENGTH_LONG).show()
        // a rejected code stays on this screen, with the server's message
        if (response.status.succeed == 1)
            // Relies on forgetPassEmail having been set in handleConfirmationCodeService before
            // the request started.
            view.navigateToNewPassword(forgetPassEmail!!)
    }

    private fun onError(t: Throwable) {
        //Handle Error
        view.hideProgressbar()
        Log.e("Error::", t.message.toString())

        if (t is HttpException) {
            Log.e("Error type:", "HttpException")
        }

        if (t is IllegalStateException) {
            Log.e("Error type:", "IllegalStateException")
        }

        // Only network failures reach the user; HTTP and state errors above are only logged.
        if (t is IOException) {
            Util.showMsgDialog(view.context, view.context.resources.getString(R.string.network_offline))
            Log.e("Error type:", "IOException")
        }


    }


}
