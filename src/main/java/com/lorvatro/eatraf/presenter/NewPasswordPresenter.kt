/*
 * Takes a new password and its confirmation, sends the change to the server only when the two
 * match, and then either returns the user to sign-in or leaves them on this screen. The request
 * carries the saved app language. It runs on an IO thread and its results arrive on the main
 * thread. The progress bar is shown before the request and hidden when it ends. The held
 * subscription lets onViewDestroyed cancel a request that is still in flight.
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
import com.lorvatro.eatraf.view.NewPasswordView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.io.IOException
import javax.inject.Inject

class NewPasswordPresenter(newPasswordView: NewPasswordView) :
    BasePresenter<NewPasswordView>(newPasswordView) {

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
     * The comparison is exact and case-sensitive. A mismatch shows a dialog and sends no request.
     */
    fun checkUserDataValidation(password: String?, confirmPassword: String?, email: String) {
        if (password.equals(confirmPassword))
            handleNewPasswordService(password!!, email)
        else
            Util.showMsgDialog(
                view.context,
                view.context.getString(R.string.password_confirm_pass_not_equal)
            )

    }

    private fun handleNewPasswordService(password: String, email: String) {
        view.showProgressbar()
        val lang = SharedPreferenceHelper.getSavedValue(view.context, "app_lang")
        Log.e("SavedLang::", lang.toString())
        // The one checked password is sent as both the password and the confirmation field,
        // because the match was already enforced above.
        val observable = apiServicesInterface.newPassword(password, password, email, lang)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnTerminate {
                view.hideProgressbar()
            }
        // Each call replaces the stored subscription, so onViewDestroyed disposes only the most
        // recent request.
        subscription = observable.subscribe({ response -> onSuccess(response) }
        ) { error -> onError(error) }
    }


    /**
     * The server's message is shown as a toast for every reply, whether it succeeded or was
     * refused.
     */
    private fun onSuccess(response: StatusResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("SignIn Response::", json)
        Toast.makeText(view.context, response.status.message, Toast.LENGTH_LONG).show()
        // a refused change stays on this screen, with the server's message
        if (response.status.succeed == 1)
            view.navigateToSignIn()

    }

    /**
     * Only an IOException produces a visible dialog. HttpException and IllegalStateException are
     * only logged, and any other error gives the user no feedback beyond the hidden progress bar.
     */
    private fun onError(t: Throwable) {
        view.hideProgressbar()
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
}
