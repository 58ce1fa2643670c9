/*
 * A landing screen that offers sign-up, sign-in, and Facebook or Twitter login. Facebook login
 * starts from faceBtn, and its result comes back through onActivityResult into
 * facebookCallbackManager. On success a Graph "me" request runs, and getFacebookData hands the
 * parsed fields to presenter.socialLogin. Twitter login starts from twitterBtn and chains
 * getTwitterEmail, then getTwitterImage, then presenter.socialLogin. onCreate must assign
 * facebookCallbackManager and twitterClient before any result reaches onActivityResult, which
 * dereferences both.
 */
package com.lorvatro.eatraf.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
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
import kotlinx.android.synthetic.main.activity_splash2.*
import org.json.JSONException
import org.json.JSONObject

class Splash2Activity : BaseActivity<SignInPresenter>(), SignInView {

    private val RC_SIGN_IN=30
    /**
     * Created in onCreate and handed every activity result; it routes the Facebook login result to
     * the callback registered in onCreate.
     */
    private var facebookCallbackManager: CallbackManager ?=null

    /**
     * The presenter receives this activity as its SignInView, so it drives the progress bar and
     * navigation methods below.
     */
    override fun instantiatePresenter(): SignInPresenter {
        return SignInPresenter(this)
    }

    override fun emailPatternErrorMessage() {
    }

    override fun emailEmptyErrorMessage() {
    }

    override fun passwordShortLengthErrorMessage() {

    }

    override fun passwordEmptyErrorMessage() {

    }

    override fun showProgressbar() {
        // VISIBLE and GONE are used rather than INVISIBLE, so the hidden bar takes no layout
        // space.
        progressBar.visibility= View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility= View.GONE
    }

    override fun navigateToConfirmationCode(email: String) {
    }

    override fun initializeToolBar() {
    }

    override fun navigateToHome() {
        // finish() removes this screen from the back stack, so Back from HomeActivity does not
        // return here.
        finish()
        context.startActivity(Intent(this, HomeActivity::class.java))

    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy() so the presenter can release its work once the view is
        // gone.
        this.presenter.onViewDestroyed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView, so it runs before the layout is inflated.
        Util.changeLang(this)

        setContentView(R.layout.activity_splash2)

        // Called after setContentView, so the layout's views already exist when the presenter
        // starts.
        presenter.onViewCreated()
        signUpBtn.setOnClickListener {
            val i = Intent(this, SignUpActivity::class.java)
            // Both buttons pass operation_type "create" to the screen they open.
            i.putExtra("operation_type","create")
            startActivity(i)
        }


        signInBtn.setOnClickListener {
            val i = Intent(this, SignInActivity::class.java)
            i.putExtra("operation_type","create")
            startActivity(i)
        }


        // Created before registerCallback below and before any result can reach onActivityResult.
        facebookCallbackManager = CallbackManager.Factory.create()


        faceBtn.setOnClickListener {
            // Asks for public_profile and email; the outcome arrives later through
            // onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
        }


        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        setResult(Activity.RESULT_OK)
                        Log.e("Facebook::", "onSuccess")
                        // The Graph request uses the token from this login; its callback runs
                        // after executeAsync completes. Any throw, including from obj!! when no
                        // object comes back, is caught and only printed, so socialLogin is not
                        // called.
                        val request = GraphRequest.newMeRequest(
                                loginResult.accessToken
                        ) { obj, response ->
                            try
                            {
                                Log.e("Facebook account", obj!!.toString())
                                getFacebookData(obj)
                            }
                            catch (t: Throwable)
                            {
                                t.printStackTrace()
                            }
                        }
                        val parameters = Bundle()
                        // Limits the response to id, name, email and a large picture.
                        parameters.putString("fields", "id,name,email,picture.type(large)")

                        request.parameters = parameters
                        request.executeAsync()
                    }

                    override fun onCancel() {
                        // On cancel only the result code is set; onError below only logs.
                        setResult(Activity.RESULT_CANCELED)
                    }

                    override fun onError(exception: FacebookException) {
                        Log.e("FacebookException::", exception.message.toString())
                    }
                })


        // Kept in a field because onActivityResult must pass results to this same client.
        twitterClient = TwitterAuthClient()
        twitterBtn.setOnClickListener {
            // On success the session is passed on to fetch the email; failure is ignored.
            twitterClient!!.authorize(this, object : com.twitter.sdk.android.core.Callback<TwitterSession>() {
                override fun success(result: Result<TwitterSession>) {
                    val twitterSession = result.data
                    getTwitterEmail(twitterSession)

                }

                override fun failure(exception: TwitterException) {

                }
            })
        }

    }



    internal fun getFacebookData(social_object: JSONObject) {

        try {

            val id = social_object.getString("id")
            // The picture URL is built from the id rather than read from the requested picture
            // field.
            val img="https://graph.facebook.com/$id/picture?type=large"
            var name: String ?= null
            if (social_object.has("name"))
            {
                name = social_object.getString("name")
            }
            // Fall back to an id-based address when Facebook returns no email
            var email=id+"@facebook.com"
            if(social_object.has("email"))
            {
                email=social_object.getString("email")
            }



            Log.e("FacebookData",id+" - "+img+" - "+name+" - "+email)
            presenter.socialLogin(id,name!!,img,email!!,"facebook")

        } catch (e: JSONException) {
            Log.e("FacebookParseError", e.message)
        }

    }


    private var twitterClient: TwitterAuthClient? = null
    internal fun getTwitterEmail(twitterSession: TwitterSession) {
        // A fresh TwitterAuthClient, separate from twitterClient, makes the asynchronous email
        // request.
        var authClient: TwitterAuthClient = TwitterAuthClient()
        var userEmail : String ?=null

        authClient.requestEmail(twitterSession, object : Callback<String>()

        {

            override fun success(result: Result<String>) {
                userEmail= result.data
                Log.e("Twitter Res:",twitterSession.userId.toString() +" - "+ twitterSession.userName+" - "+ result.data)
                // Fall back to an id-based address when Twitter returns no email
                if(userEmail.isNullOrEmpty())
                {
                    userEmail=twitterSession.userId.toString() +"@twitter.com"
                }
                // The image is fetched only after the email is known, so all four values reach
                // socialLogin together.
                getTwitterImage(twitterSession.userId.toString(),twitterSession.userName,userEmail!!)
            }


            override fun failure(exception: TwitterException) {
            }


        })
    }


    fun
            getTwitterImage(userId: String, userName:String,email:String) {
        // Fetches the signed-in account's User for its profileImageUrl; on failure it only logs,
        // so no login happens.
        TwitterCore.getInstance().apiClient.accountService.verifyCredentials(true, true, false).enqueue(object : Callback<User>() {
            override fun failure(exception: TwitterException?) {
                Log.e("Twitter Error", "no image")
            }

            override fun success(result: Result<User>?) {
                val user: User? = result?.data
                var profile_pic = user?.profileImageUrl
                Log.e("Twitter imahe",profile_pic.toString())
                // Sends the Twitter id, name, image and email with provider "twitter".
                presenter.socialLogin(userId,userName,profile_pic!!,email,"twitter")
            }

        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Both SDKs get every result; each acts only on its own request codes.
        facebookCallbackManager!!.onActivityResult(requestCode,resultCode,data)

        twitterClient!!.onActivityResult(requestCode,resultCode,data)
        super.onActivityResult(requestCode, resultCode, data)

    }
}
