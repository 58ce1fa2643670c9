/*
 * Validates a contact form and, once every field passes, posts it to the server with the user id
 * and the saved app language. checkDataValidation tests the fields in order and reports only the
 * first failing one through the view. A valid form goes to handleContactUsService, whose reply
 * comes back on the main thread to onSuccess or onError. The pending request is kept so
 * onViewDestroyed can dispose it.
 */
package com.lorvatro.eatraf.presenter

import android.util.Log
import android.util.Patterns
import com.google.gson.Gson
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BasePresenter
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.ContactUsResponse
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.ContactUsView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.io.IOException
import javax.inject.Inject

class ContactUsPresenter(contactUsView: ContactUsView) : BasePresenter<ContactUsView>(contactUsView) {
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface
    private var subscription: Disposable? = null


    override fun onViewCreated() {
        view.initializeToolBar()
    }

    override fun onViewDestroyed() {
        subscription?.dispose()
    }


    /**
     * Checks stop at the first failure: an empty name is reported even if the email is also bad,
     * and the pattern check runs only on a non-empty email.
     */
    fun checkDataValidation(name : String,email : String,msg : String,userId : Long) {
        if (name.isEmpty()) {
            view.nameErrorMessage()
        } else if (email.isEmpty()) {
            view.emailEmptyErrorMessage()
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            view.emailPatternErrorMessage()
        } else if (msg.isEmpty()) {
            view.messageEmptyErrorMessage()
        } else {
            Log.e("Data input::" ,"Valid")
            handleContactUsService(name,email,msg,userId)
        }
    }

    private fun handleContactUsService(name : String,email: String,msg : String,userId : Long) {
        view.showProgressbar()
        //get Current App Lang
        val savedLang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        Log.e("SavedLang::" ,savedLang.toString())
        // Network work runs on the io scheduler and results are handled on the main thread;
        // doOnTerminate hides the progress bar whether the call succeeds or fails.
        subscription = apiServicesInterface.contactUs(name,email,msg,userId,savedLang)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate { view.hideProgressbar() }
            .subscribe(
                { response: ContactUsResponse -> onSuccess(response) },
                { throwable: Throwable -> onError(throwable) }
            )

    }

    private fun onSuccess(response: ContactUsResponse) {
        val gson = Gson()
        val jsonSoloResponse = gson.toJson(response)
        Log.e("Contact us Response::", jsonSoloResponse)
        // A reply with succeed equal to 1 is shown as a success and any other value as an error,
        // both with the server's message.
        if (response.status.succeed == 1) {
            view.showSuccessMsg(response.status.message!!)
        } else {
            view.showErrorMsg(response.status.message!!)
        }
    }

    private fun onError(t: Throwable) {
        //Handle Error
        Log.e("Error::", t.message.toString())

        if (t is HttpException) {
            Log.e("Error type:", "HttpException")
        }

        if (t is IllegalStateException) {
            Log.e("Error type:", "IllegalStateException")
        }

        // Only an IOException shows a dialog; HTTP and state errors are logged without telling the
        // user.
        if (t is IOException) {
            Util.showMsgDialog(view.context, view.context.resources.getString(R.string.network_offline))
            Log.e("Error type:", "IOException")
        }


    }


}
