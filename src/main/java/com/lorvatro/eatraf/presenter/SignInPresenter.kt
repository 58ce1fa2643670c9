/*
 * Drives a sign-in screen. It validates email and password, sends sign-in, social-login and
 * forgot-password requests through the injected API interface on an IO thread, and handles the
 * replies on the main thread. A successful login saves the login type, user data and token in
 * shared preferences, then navigates home. Failures show the server message, or a network-offline
 * dialog for an IOException. All three flows store their request in one subscription field, and
 * fields set before a request are read back with !! by the matching success handler.
 */
package com.lorvatro.eatraf.presenter

import android.app.Dialog
import android.provider.Settings
import android.util.Log
import android.util.Patterns
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.Toast
import com.google.gson.Gson
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BasePresenter
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.model.SignInResponse
import com.lorvatro.eatraf.model.SocialLoginResponse
import com.lorvatro.eatraf.model.StatusResponse
import com.lorvatro.eatraf.network.ApiServicesInterface
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.SignInView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import javax.inject.Inject
import kotlinx.android.synthetic.main.forget_password_dialog.*
import retrofit2.HttpException

class SignInPresenter(signInView: SignInView) : BasePresenter<SignInView>(signInView) {

    /**
     * Each request overwrites this, so onViewDestroyed disposes whichever request was started
     * last.
     */
    private var subscription: Disposable? = null
    /**
     * Set by handleForgetPasswordService and read by onSuccess(StatusResponse) to open the
     * confirmation-code screen.
     */
    var forgetPassEmail:String? =null
    /**
     * Saved as "register_login_type" on success. It comes from the type argument of
     * checkUserDataValidation or the provider passed to socialLogin.
     */
    var loginRegisterType:String? =null
    /**
     * Being lateinit, it must be injected before any request runs. Otherwise the first access
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiServicesInterface: ApiServicesInterface

    override fun onViewCreated() {
        view.initializeToolBar()
    }

    override fun onViewDestroyed() {
        subscription?.dispose()
    }

    /**
     * Checks run in order and only the first failure is reported. For example, an empty email with
     * an empty password shows only the email-empty error.
     */
    fun checkUserDataValidation(email: String?,password:String?,type:String){

        // Recorded before validation, so even an attempt that fails validation overwrites the
        // stored type.
        loginRegisterType=type

        if(email.isNullOrEmpty()){
            view.emailEmptyErrorMessage()
        }
        else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            view.emailPatternErrorMessage()
        }
        else if(password.isNullOrEmpty()){
            view.passwordEmptyErrorMessage()
        }
        else{
            Log.e("Data input::","Valid")
            // isNullOrEmpty lets the compiler treat email and password as non-null String here.
            handleSignInService(email,password)
        }
    }

    private fun handleSignInService(email:String,password:String){

        view.showProgressbar()
        var savedLang= SharedPreferenceHelper.getSavedValue(view.context,"app_lang")
        Log.e("SavedLang::","$savedLang")


        // The request runs on the IO scheduler, while the callbacks and doOnTerminate run on the
        // main thread. If the saved firebase token is null, toString() sends the text "null".
        val observable = apiServicesInterface.signIn(
                email,
                password,
            firebase_token = SharedPreferenceHelper.getSavedValue(view.context,"firebase_token").toString(),
                lang = savedLang
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    // doOnTerminate runs on both success and error. The handlers also call
                    // hideProgressbar, so it is called twice.
                    view.hideProgressbar()
                }

        subscription = observable.subscribe(
                { onSuccess(it) },
                { onError(it) })
    }

    /**
     * Kotlin picks this overload or onSuccess(StatusResponse) from the type each observable emits.
     */
    private fun onSuccess(response: SignInResponse) {

        view.hideProgressbar()

        // the response carries the auth token, so only its status is logged
        Log.e("SignIn Response::","success=${response.success}")

        // Only success == 1 counts as success. Any other value, including 0, shows the server
        // message in a dialog, and message must then be non-null.
        if(response.success==1){

            //show server message
            Toast.makeText(view.context,response.message,Toast.LENGTH_LONG).show()

            //save user data
            SharedPreferenceHelper.saveValue(view.context,"register_login_type",loginRegisterType!!)
            // user and token are asserted with !!, so a successful response must carry both.
            SharedPreferenceHelper.saveUserData(view.context,response.user!!)
            SharedPreferenceHelper.saveValue(view.context,"token",response.token!!)
            //navigate to home screen
            view.navigateToHome()
        }else{
            Util.showMsgDialog(view.context,response.message!!)
        }
    }

    /**
     * Only gathers and logs the stored user id, ANDROID_ID and firebase token; no request is sent.
     * It needs saved user data, because the !! on id throws when none is stored.
     */
    private fun handleSendFirebaseTokenService(){

        var savedUserData= SharedPreferenceHelper.getUserData(view.context)
        var user_id=savedUserData?.id!!

        var androidDeviceUniqueId = Settings.Secure.getString(view.context.contentResolver,
            Settings.Secure.ANDROID_ID)

        val firebase_token= SharedPreferenceHelper.getSavedValue(view.context,"firebase_token")

        Log.e("update firebase token::","$user_id # $androidDeviceUniqueId # $firebase_token")
    }

    /**
     * Logs the status reply as JSON after hiding the progress bar.
     */
    private fun onUpdateFirebaseTokenSuccess(response: StatusResponse) {

        view.hideProgressbar()

        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("UpdateFirebase Res::",json)

    }

    private fun onFirebaseTokenError(t: Throwable) {

        view.hideProgressbar()
        Log.e("UpdateFirebase Error::",t.message.toString())
    }


    /**
     * Shared error handler for all three requests. The checks are separate ifs, not else-ifs. Only
     * an IOException shows a dialog; an HttpException or IllegalStateException is just logged, so
     * nothing is shown on screen.
     */
    private fun onError(t: Throwable) {

        view.hideProgressbar()
        Log.e("Error::",t.message.toString())

        if(t is HttpException){
            Log.e("Error type:","HttpException")
        }
        if(t is IllegalStateException){
            Log.e("Error type:","IllegalStateException")
        }

        if(t is IOException){
            Util.showMsgDialog(view.context,view.context.resources.getString(R.string.network_offline))
            Log.e("Error type:","IOException")
        }

    }

    fun showForgetDialog(){

        // A new dialog is built on every call. setContentView must come before findViewById,
        // because the buttons exist only after the layout is inflated.
        var forgetDialog= Dialog(view.context)
        forgetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        forgetDialog.setCancelable(true)
        forgetDialog.setContentView(R.layout.forget_password_dialog)

        var closeBtn=forgetDialog.findViewById<Button>(R.id.closeBtn)
        closeBtn.setOnClickListener {
            forgetDialog.dismiss()
        }

        var sendBtn=forgetDialog.findViewById<Button>(R.id.sendBtn)
        sendBtn.setOnClickListener {

            // Only emptiness is checked here, with no email-pattern check as sign-in has.
            if (forgetDialog.emailET.text.isNullOrEmpty()) {
                forgetDialog.emailET.error = view.context.resources.getString(R.string.empty_field)
            } else {
                forgetDialog.emailET.error = null

                //send data service
                view.showProgressbar()
                // The request is started before the dialog is dismissed. showProgressbar is also
                // called again inside handleForgetPasswordService.
                handleForgetPasswordService(forgetDialog.emailET.text.toString())
                forgetDialog.dismiss()
            }
        }

        // setLayout is applied after setContentView so the dialog fills the whole window.
        forgetDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        forgetDialog.show()
    }

    private fun handleForgetPasswordService(email:String){

        // Kept so the success handler can pass the email on. Each new request overwrites it.
        forgetPassEmail=email
        view.showProgressbar()

        var savedLang= SharedPreferenceHelper.getSavedValue(view.context,"app_lang")
        Log.e("SavedLang::","$savedLang")

        val observable = apiServicesInterface.forgetPassword(
                email,
                savedLang)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                    view.hideProgressbar()
                }

        subscription = observable.subscribe(
                { onSuccess(it) },
                { onError(it) })
    }

    private fun onSuccess(response: StatusResponse) {

        view.hideProgressbar()
        val gson = Gson()
        val json = gson.toJson(response)
        Log.e("ForgetPass Res::",json)

        // succeed == 1 shows a toast and opens the confirmation screen with the stored email. Any
        // other value shows status.message, which must be non-null.
        if(response.status.succeed==1){

            Toast.makeText(view.context,response.status.message,Toast.LENGTH_LONG).show()

            //navigate to confirm code
            view.navigateToConfirmationCode(forgetPassEmail!!)
        }else{
            Util.showMsgDialog(view.context,response.status.message!!)
        }
    }

    /**
     * provide is both the provider sent to the server and the login type saved on success. email
     * may be null and is passed unchanged.
     */
    fun socialLogin(id:String,name:String,image:String,email:String?,provide:String){

        view.showProgressbar()
        loginRegisterType=provide

        val observable = apiServicesInterface.socialLogin(
                id = id,
                name = name,
                image = image,
                email = email,
                firebase_token = SharedPreferenceHelper.getSavedValue(view.context,"firebase_token").toString(),
                provider = provide
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnTerminate {
                }

        // This doOnTerminate is empty, so only socialOnSuccess or onError hides the progress bar
        // here.
        subscription = observable.subscribe(
                { socialOnSuccess(it) },
                { onError(it) })

    }

    /**
     * Same steps as onSuccess(SignInResponse), but the status sits in response.status and the user
     * and token in response.result.
     */
    private fun socialOnSuccess(response: SocialLoginResponse) {

        view.hideProgressbar()
        // the response carries the auth token, so only its status is logged
        Log.e("SignIn Response::","succeed=${response.status.succeed}")

        if(response.status.succeed==1){
            //show server message
            Toast.makeText(view.context,response.status.message,Toast.LENGTH_LONG).show()

            //save user data
            SharedPreferenceHelper.saveValue(view.context,"register_login_type",loginRegisterType!!)
            SharedPreferenceHelper.saveUserData(view.context,response.result.user!!)
            SharedPreferenceHelper.saveValue(view.context,"token",response.result.token!!)

            //navigate to home screen
            view.navigateToHome()
        }else{
            Util.showMsgDialog(view.context,response.status.message!!)
        }
    }

}
