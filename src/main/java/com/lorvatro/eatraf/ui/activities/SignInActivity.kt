/*
 * Runs the sign-in screen: email and password go to SignInPresenter for validation under the
 * "normal" type, while the Facebook and Twitter buttons each run a chain of SDK callbacks that
 * ends in presenter.socialLogin with a provider name. The presenter answers through the SignInView
 * methods here, which set field errors, toggle the progress bar or navigate. Facebook login goes
 * from LoginManager through onActivityResult and callbackManager to onSuccess, then a Graph "me"
 * request and getFacebookData. Twitter login goes from authorize to getTwitterEmail to
 * getTwitterImage. onCreate must run before any activity result, because onActivityResult unwraps
 * both SDK clients with !!.
 */
package com.lorvatro.eatraf.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.presenter.SignInPresenter
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.SignInView
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.twitter.sdk.android.core.models.User
import kotlinx.android.synthetic.main.activity_sign_in.*
import org.json.JSONException
import org.json.JSONObject
import java.util.Arrays

class SignInActivity:BaseActivity<SignInPresenter>(),SignInView {

    private val RC_SIGN_IN = 30
    /**
     * Null until onCreate creates it; the Facebook SDK only gets the login result when
     * onActivityResult passes it on through this object.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Replaced on each Twitter button tap, so onActivityResult hands the result to the same
     * instance that started authorize.
     */
    internal var twitterClient: TwitterAuthClient? = null

    override fun instantiatePresenter(): SignInPresenter = SignInPresenter(this)
    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.changeLang(this)
        setContentView(R.layout.activity_sign_in)
        presenter.onViewCreated()
        emailET.requestFocus()
        signInBtn.setOnClickListener {
            // The third argument tells the presenter this is an email and password login; the
            // social paths pass "facebook" or "twitter" instead.
            presenter.checkUserDataValidation(emailET.text.toString(), passwordET.text.toString(), "normal")
        }
        backBtn.setOnClickListener {
            this@SignInActivity.finish()
        }
        forgetPasswordBtn.setOnClickListener {
            presenter.showForgetDialog()
        }
        // Press and hold to reveal: ACTION_DOWN switches the field to plain text and ACTION_UP
        // puts back the password variation that masks it.
        eyeBtn.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        eyeBtn.setImageResource(R.drawable.ic_eye_open)
                        passwordET.inputType = InputType.TYPE_CLASS_TEXT
                    }
                    MotionEvent.ACTION_UP -> {
                        eyeBtn.setImageResource(R.drawable.ic_eye_hide)
                        passwordET.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }
                }
                // Passes the event on to the view's own handling and returns its result, or true
                // when no view is given.
                return v?.onTouchEvent(event) ?: true
            }
        })
        // Must exist before registerCallback below and before any activity result comes in.
        callbackManager = CallbackManager.Factory.create()

        faceBtn.setOnClickListener {
            LoginManager.getInstance().logInWithReadPermissions(this@SignInActivity, Arrays.asList("public_profile", "email"))
        }
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // The activity result is set as soon as Facebook reports success, before the
                // profile data is fetched.
                this@SignInActivity.setResult(Activity.RESULT_OK)
                Log.e("Facebook::", "onSuccess")
                val request : GraphRequest
                request = GraphRequest.newMeRequest(
                        loginResult.accessToken
                ) { obj, response ->
                    try {
                        Log.e("Facebook account", obj.toString())

                        // A null object throws here; the catch below only prints the stack trace,
                        // so the sign-in stops without calling the presenter.
                        getFacebookData(obj!!)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                val parameters = Bundle()
                // Requests only these fields. Email can still be missing, which getFacebookData
                // handles with a fallback.
                parameters.putString("fields", "id,name,email,picture.type(large)")
                request.setParameters(parameters)
                // Runs in the background; the lambda above receives the response later.
                request.executeAsync()
            }

            override fun onCancel() {
                this@SignInActivity.setResult(Activity.RESULT_CANCELED)
            }

            override fun onError(e: FacebookException) {
                Log.e("FacebookException::", e.message.toString())
            }
        })


        twitterClient = TwitterAuthClient()
        twitterBtn.setOnClickListener {
            twitterClient = TwitterAuthClient()
            // Starts the Twitter authorization screen. Its result comes back through
            // onActivityResult to this same client.
            twitterClient!!.authorize(this, object : Callback<TwitterSession>() {
                override fun success(result: Result<TwitterSession>) {
                    val twitterSession = result.data
                    getTwitterEmail(twitterSession)

                }
                override fun failure(exception: TwitterException) {
                }
            })
        }

    }

    // Hides the keyboard when the user touches outside the focused EditText
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val v = currentFocus
        if (v != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && v is EditText) {

            val sourceCoordinates = intArrayOf(0, 0)
            val clsName = v.javaClass.getName()
            // Class names under android.webkit are skipped, so no coordinate check or keyboard
            // hiding happens for them.
            if (!clsName.startsWith("android.webkit.")) {
                v.getLocationOnScreen(sourceCoordinates)
                // Turns the screen touch point into the coordinates of v's parent. For example,
                // with v on screen at x 60, left 40 and right 340, a touch at rawX 500 gives 500 +
                // 40 - 60 = 480, which is past the right edge, so the keyboard is hidden.
                val x = ev.rawX + v.getLeft() - sourceCoordinates[0]
                val y = ev.rawY + v.getTop() - sourceCoordinates[1]

                if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {

                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(this.window.decorView.applicationWindowToken, 0)
                }
            }
        }
        // Always passes the event on, so the touch still reaches its target whether or not the
        // keyboard was hidden.
        return super.dispatchTouchEvent(ev)
    }

    override fun initializeToolBar() {
        titleTV.text = resources.getText(R.string.sign_in)
    }
    /**
     * The presenter calls these after validation; setting error shows the message on that field.
     */
    override fun emailEmptyErrorMessage() {
        emailET.error = resources.getString(R.string.empty_field)
    }
    override fun emailPatternErrorMessage() {
        emailET.error = resources.getString(R.string.wrong_email_format)
    }

    override fun passwordEmptyErrorMessage() {
        passwordET.error = resources.getString(R.string.empty_field)
    }
    override fun passwordShortLengthErrorMessage() {
        passwordET.error = resources.getString(R.string.short_password)
    }

    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
    }
    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun navigateToHome() {
        // Finishing first takes the sign-in screen off the back stack, so pressing back in
        // HomeActivity does not return here.
        finish()

        startActivity(Intent(context,HomeActivity::class.java))
    }
    override fun navigateToConfirmationCode(email: String) {
        startActivity(Intent(this, ConfirmationCodeActivity::class.java).putExtra("email", email))
    }

    internal fun getFacebookData(obj: JSONObject) {
        try {

            val id = obj.getString("id")
            // The picture URL is built from the user id rather than read from the requested
            // picture field.
            val imgPath = "https://graph.facebook.com/$id/picture?type=large"
            var name: String? = null
            if (obj.has("name"))
                name = obj.getString("name")
            val email = if (obj.has("email")) obj.getString("email") else "$id@facebook.com"
            Log.e("FacebookData", "$id - $imgPath - $name - $email")

            presenter.socialLogin(id, name!!, imgPath, email,"facebook")

        } catch (e: JSONException) {
            Log.e("FacebookParseError", e.message)
        }


    }
    internal fun getTwitterEmail(twitterSession: TwitterSession) {
        var email: String? = null
        // A separate TwitterAuthClient is used just for the email request on the session that was
        // already authorized.
        val authClient = TwitterAuthClient()
        authClient.requestEmail(twitterSession, object : Callback<String>() {
            override fun success(result: Result<String?>) {
                email = result.data
                Log.e(
                    "Twitter Res:",
                    "${twitterSession.userId} - ${twitterSession.userName} - ${result.data}"
                )

                if (email.isNullOrEmpty())
                    email = "${twitterSession.userId}@twitter.com"

                getTwitterImage(
                    twitterSession.userId.toString(),
                    twitterSession.userName,
                    email
                )

            }

            // Nothing happens on failure, so getTwitterImage and socialLogin are not reached.
            override fun failure(exception: TwitterException) {

            }
        })


    }

    /**
     * Gets the signed-in user's profile through TwitterCore's API client only to read the image
     * URL. It then finishes the Twitter login with the id, name and email passed in.
     */
    fun getTwitterImage(userId:String,userName:String,email:String?){
        val twitterApiClient = TwitterCore.getInstance().apiClient
        val accountService = twitterApiClient.accountService
        // Arguments are includeEntities, skipStatus and includeEmail. Email is not asked for here
        // because getTwitterEmail already has it.
        val call = accountService.verifyCredentials(true, true, false)
        call.enqueue(object : Callback<User>() {
            override fun success(result: Result<User?>?) {
                var image=result?.data?.profileImageUrl
                Log.e("Twitter imahe", image.toString())

                // A missing image URL makes the !! throw, so socialLogin only runs when the
                // profile has an image.
                presenter.socialLogin(userId,userName,image!!, email,"twitter")

            }

            override fun failure(exception: TwitterException?) {
                // Failure is only logged, so the login does not go on without an image.
                Log.e("Twitter Error", "no image")

            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both SDKs receive every result and each picks out its own request. Both fields must have
        // been set in onCreate, or the !! throws.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
        twitterClient!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

}
