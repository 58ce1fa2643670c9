/*
 * Robolectric tests that drive the account screens from launch to sign-out against the test
 * backend in TestBackend.server. Each test builds real activities, types into their views and
 * clicks buttons, then follows the activity the screen starts and checks stored preferences,
 * dialogs, toasts or what the backend recorded. Accounts are set up directly through the register,
 * signIn and call helpers, so only the flow under test goes through the UI. Server answers arrive
 * asynchronously, so every step that waits on the network polls with waitUntil before it follows
 * the next screen.
 */
package com.lorvatro.eatraf

import android.Manifest.permission
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.iid.FirebaseInstanceId
import com.lorvatro.eatraf.ui.activities.ConfirmationCodeActivity
import com.lorvatro.eatraf.ui.activities.HomeActivity
import com.lorvatro.eatraf.ui.activities.NewPasswordActivity
import com.lorvatro.eatraf.ui.activities.ProfileDetailsActivity
import com.lorvatro.eatraf.ui.activities.SignInActivity
import com.lorvatro.eatraf.ui.activities.SignUpActivity
import com.lorvatro.eatraf.ui.activities.Splash2Activity
import com.lorvatro.eatraf.ui.activities.SplashActivity
import com.lorvatro.eatraf.utils.MyFirebaseMessagingService
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** Account jobs: launch with a stored user, sign up, sign in, password reset, social sign-in, edit profile, sign out. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * A getter rather than a stored value, so each access reads the application Robolectric has
     * set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Only reads TestBackend.server, so whatever its first access sets up is in place before any
     * screen in the test sends a request.
     */
    @Before
    fun startBackend() {
        TestBackend.server
    }

    @Test
    fun launchWithStoredUserOpensHomeRefreshesProfileAndSavesUnreadCount() {
        // The backend keeps the fresh name while the copy stored on the device is overwritten with
        // a stale one. The name check at the end can only pass if launch fetched the profile
        // again.
        val me = register("Fresh Name").also(::signIn)
        SharedPreferenceHelper.saveUserData(app, me.user.copy(name = "Stale Name"))
        // one unread notification: another member asks to join my group
        val group = call(me.token, "group/create", "name" to "Launch group", "type" to "public", "membership" to "admin")
            .result().getAsJsonObject("group").get("id").asLong
        val other = register("Member")
        call(other.token, "group/request", "groupid" to group, "users[0]" to other.id, "lang" to "en")

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launchIntent()).setup()
        // Advances the main looper past the splash wait so the splash starts its next screen.
        idleFor(3000)
        splash.pause().stop().destroy() // the finished splash screen is gone before the profile's answer is handled
        val home = follow(splash.get(), HomeActivity::class.java)
        // The profile and the notification count come back from the server later, so this polls
        // the saved preference instead of reading it once.
        waitUntil { SharedPreferenceHelper.getSavedValue(app, "notification_count") == "1" }
        assertEquals("Fresh Name", SharedPreferenceHelper.getUserData(app)!!.name)
        val badge = home.findViewById<TextView>(R.id.notificationCount)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("1", badge.text.toString())
    }

    @Test
    fun launchOfflineShowsTheAlertWhoseButtonRetries() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Kept so the real network can be restored before the retry.
        val network = cm.activeNetworkInfo
        // A null active network makes Util.isConnected false, because its safe call yields null
        // and null is not true.
        shadowOf(cm).setActiveNetworkInfo(null)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launchIntent()).setup()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.network_offline), messageOf(alert))
        // Even after the full splash wait no screen is started, so an offline launch stops at the
        // alert.
        idleFor(3000)
        assertNull(shadowOf(splash.get()).peekNextStartedActivity())

        shadowOf(cm).setActiveNetworkInfo(network)
        // The network is restored first, so the retry the button triggers finds a connection.
        // Idling then runs the work the click posted.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        idleFor(3000)
        // No user is stored in this test, so launch leads to Splash2, not Home.
        follow(splash.get(), Splash2Activity::class.java)
    }

    @Test
    fun signUpWithGalleryPhotoGoesMultipartStoresUserAndTokenAndOpensHome() {
        // Granted up front so picking a gallery photo is not interrupted by a permission request.
        shadowOf(app).grantPermissions(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE)
        // Hands the messaging service a Firebase token as if one had just been issued; the last
        // assertion checks that sign-up sent this same token to the backend.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken(FirebaseInstanceId.getInstance().token)
        val splash2 = Robolectric.buildActivity(Splash2Activity::class.java).setup().get()
        splash2.findViewById<View>(R.id.signUpBtn).performClick()
        val signUp = follow(splash2, SignUpActivity::class.java)
        val email = unique()
        signUp.text(R.id.userNameET, "Sara Adel")
        signUp.text(R.id.emailET, email)
        signUp.text(R.id.passwordET, "secret1")
        signUp.findViewById<View>(R.id.femaleRadio).performClick()
        touch(signUp.findViewById(R.id.birthDateET))
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so (2000, 2, 5) is 5 March 2000. The field shows it
        // unpadded as 2000-3-5, while the stored user holds the padded 2000-03-05.
        picker.updateDate(2000, 2, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2000-3-5", signUp.findViewById<EditText>(R.id.birthDateET).text.toString())
        val photo = Uri.parse("content://media/external/images/media/7")
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(pngBytes()))
        // Item 1 of the photo dialog is the gallery; the result carries the picked uri as data, as
        // a gallery app returns it.
        pickPhoto(signUp, 1, Intent().setData(photo))

        signUp.findViewById<View>(R.id.signUpBtn).performClick()
        waitUntil { shadowOf(signUp).peekNextStartedActivity() != null }
        follow(signUp, HomeActivity::class.java)
        val user = SharedPreferenceHelper.getUserData(app)!!
        assertEquals(email, user.email)
        assertEquals("2000-03-05", user.dob)
        // The female radio button is expected to be stored as gender "1".
        assertEquals("1", user.gender)
        assertTrue(SharedPreferenceHelper.getSavedValue(app, "token").isNotEmpty())
        assertTrue(uploaded(user.image))
        assertEquals(FirebaseInstanceId.getInstance().token, TestBackend.server.firebaseTokenFor(email))
    }

    @Test
    fun signUpFormShowsEachFieldsErrorInTurnAndSendsNothing() {
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java, Intent().putExtra("operation_type", "create")).setup().get()
        val empty = signUp.getString(R.string.empty_field)
        // Sets one field, submits, and expects the error on errorField. Each call fixes the
        // previous error, so the sequence shows validation checking name, email, password and
        // birth date in that order and stopping at the first failure.
        fun submit(field: Int, value: String, errorField: Int, error: String) {
            signUp.text(field, value)
            signUp.findViewById<View>(R.id.signUpBtn).performClick()
            assertEquals(error, signUp.findViewById<EditText>(errorField).error?.toString())
        }
        submit(R.id.userNameET, "", R.id.userNameET, empty)
        submit(R.id.userNameET, "Sara", R.id.emailET, empty)
        submit(R.id.emailET, "sara@", R.id.emailET, signUp.getString(R.string.wrong_email_format))
        submit(R.id.emailET, unique(), R.id.passwordET, empty)
        // Five characters count as too short; the next call's six characters pass.
        submit(R.id.passwordET, "12345", R.id.passwordET, signUp.getString(R.string.short_password))
        submit(R.id.passwordET, "123456", R.id.birthDateET, empty)
        // A short wait gives any request time to start. A hidden progress bar and no started
        // screen show nothing was sent.
        idleFor(500)
        assertEquals(View.GONE, signUp.findViewById<View>(R.id.progressBar).visibility)
        assertNull(shadowOf(signUp).peekNextStartedActivity())
    }

    @Test
    fun signInShowsTheServersMessageForAWrongPasswordThenOpensHome() {
        val email = unique()
        register("Member", email)
        // A java.util.logging handler on OkHttpClient's logger collects every message the app's
        // HTTP client writes during both attempts.
        val logged = mutableListOf<String>() // what the app's HTTP client logs (to the JVM's log here)
        val log = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        Logger.getLogger(OkHttpClient::class.java.name).addHandler(log)
        val splash2 = Robolectric.buildActivity(Splash2Activity::class.java).setup().get()
        splash2.findViewById<View>(R.id.signInBtn).performClick()
        val signIn = follow(splash2, SignInActivity::class.java)
        signIn.text(R.id.emailET, email)
        signIn.text(R.id.passwordET, "wrong-password")
        signIn.findViewById<View>(R.id.signInBtn).performClick()
        // The server's refusal arrives asynchronously as a dialog, and the screen must not move
        // on.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Wrong email or password", messageOf(ShadowDialog.getLatestDialog()))
        assertNull(shadowOf(signIn).peekNextStartedActivity())

        signIn.text(R.id.passwordET, "secret1")
        signIn.findViewById<View>(R.id.signInBtn).performClick()
        waitUntil { shadowOf(signIn).peekNextStartedActivity() != null }
        follow(signIn, HomeActivity::class.java)
        assertEquals(email, SharedPreferenceHelper.getUserData(app)!!.email)
        // A password sign-in is saved as the "normal" login type, unlike the provider names the
        // social sign-ins save.
        assertEquals("normal", SharedPreferenceHelper.getSavedValue(app, "register_login_type"))
        Logger.getLogger(OkHttpClient::class.java.name).removeHandler(log)
        // Something must have been logged, so the check cannot pass vacuously, and no line may
        // contain either password.
        assertTrue(logged.isNotEmpty() && logged.none { "secret1" in it || "wrong-password" in it })
    }

    @Test
    fun signInFormShowsEmptyAndBadEmailAndEmptyPasswordErrors() {
        // One click per state: no email, a malformed email, then a valid email with no password.
        // Each click must show its error without the progress bar.
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        val email = signIn.findViewById<EditText>(R.id.emailET)
        signIn.findViewById<View>(R.id.signInBtn).performClick()
        assertEquals(signIn.getString(R.string.empty_field), email.error?.toString())
        email.setText("not-an-email")
        signIn.findViewById<View>(R.id.signInBtn).performClick()
        assertEquals(signIn.getString(R.string.wrong_email_format), email.error?.toString())
        email.setText(unique())
        signIn.findViewById<View>(R.id.signInBtn).performClick()
        assertEquals(signIn.getString(R.string.empty_field), signIn.findViewById<EditText>(R.id.passwordET).error?.toString())
        assertEquals(View.GONE, signIn.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun passwordResetByEmailedCodeSetsANewPasswordThatSignsIn() {
        val email = unique()
        register("Member", email)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signIn.findViewById<View>(R.id.forgetPasswordBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.emailET).setText(email)
        dialog.findViewById<View>(R.id.sendBtn).performClick()
        waitUntil { shadowOf(signIn).peekNextStartedActivity() != null }
        val confirm = follow(signIn, ConfirmationCodeActivity::class.java)
        // Reads the reset code the backend issued for this email, so the test can type both a
        // wrong and the right code.
        val code = TestBackend.server.resetCodeFor(email)!!
        val boxes = listOf(R.id.code1, R.id.code2, R.id.code3, R.id.code4)
        // Shifts every digit by one modulo 10 so all four boxes are wrong. For example, code 0917
        // is typed as 1028, and a 9 wraps to 0.
        boxes.forEachIndexed { i, box -> confirm.text(box, ((code[i] - '0' + 1) % 10).toString()) }
        confirm.findViewById<View>(R.id.confirmBtn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "The code is not correct" }
        // Gives a wrongly started screen time to appear before asserting that none did.
        idleFor(300)
        assertNull(shadowOf(confirm).peekNextStartedActivity()) // a wrong code stays here
        boxes.forEachIndexed { i, box -> confirm.text(box, code[i].toString()) }
        confirm.findViewById<View>(R.id.confirmBtn).performClick()
        waitUntil { shadowOf(confirm).peekNextStartedActivity() != null }
        val newPassword = follow(confirm, NewPasswordActivity::class.java)
        newPassword.text(R.id.passwordET, "newsecret")
        newPassword.text(R.id.confirmPasswordET, "newsecret")
        newPassword.findViewById<View>(R.id.confirmBtn).performClick()
        waitUntil { shadowOf(newPassword).peekNextStartedActivity() != null }

        // After a new password is set, the app returns to sign-in, where the new password must
        // work.
        val again = follow(newPassword, SignInActivity::class.java)
        again.text(R.id.emailET, email)
        again.text(R.id.passwordET, "newsecret")
        again.findViewById<View>(R.id.signInBtn).performClick()
        waitUntil { shadowOf(again).peekNextStartedActivity() != null }
        follow(again, HomeActivity::class.java)
    }

    @Test
    fun resetFormsRejectAnEmptyEmailEmptyOrNonNumericCodesAndMismatchedPasswords() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signIn.findViewById<View>(R.id.forgetPasswordBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Sending with an empty email puts the error on the field and leaves the dialog open.
        dialog.findViewById<View>(R.id.sendBtn).performClick()
        assertEquals(signIn.getString(R.string.empty_field), dialog.findViewById<EditText>(R.id.emailET).error?.toString())
        assertTrue(dialog.isShowing)

        // The same email extra opens both the confirm screen and the new password screen, neither
        // reached through a sent code.
        val email = Intent().putExtra("email", unique())
        val confirm = Robolectric.buildActivity(ConfirmationCodeActivity::class.java, email).setup().get()
        // Only the first box is filled, which counts as an empty code.
        confirm.text(R.id.code1, "1")
        confirm.findViewById<View>(R.id.confirmBtn).performClick()
        assertEquals(confirm.getString(R.string.confirm_code_empty), messageOf(ShadowDialog.getLatestDialog()))
        // All four boxes filled with letters gets past the empty check and fails the numeric one.
        listOf(R.id.code2, R.id.code3, R.id.code4).forEach { confirm.text(it, "x") }
        confirm.findViewById<View>(R.id.confirmBtn).performClick()
        assertEquals(confirm.getString(R.string.confirm_code_not_number), messageOf(ShadowDialog.getLatestDialog()))

        val newPassword = Robolectric.buildActivity(NewPasswordActivity::class.java, email).setup().get()
        newPassword.text(R.id.passwordET, "newsecret")
        // The two passwords differ only in the case of one letter, so a mismatch here shows the
        // comparison is case-sensitive.
        newPassword.text(R.id.confirmPasswordET, "newsecreT")
        newPassword.findViewById<View>(R.id.confirmBtn).performClick()
        assertEquals(newPassword.getString(R.string.password_confirm_pass_not_equal), messageOf(ShadowDialog.getLatestDialog()))
        newPassword.text(R.id.confirmPasswordET, "newsecret")
        newPassword.findViewById<View>(R.id.confirmBtn).performClick() // no code was confirmed for this email
        waitUntil { ShadowToast.getTextOfLatestToast() == "Confirm the reset code first" }
        idleFor(500)
        // Neither the confirm screen nor the new password screen may move on without a confirmed
        // code.
        assertNull(shadowOf(confirm).peekNextStartedActivity())
        assertNull(shadowOf(newPassword).peekNextStartedActivity())
    }

    @Test
    fun facebookAndTwitterSignInFromBothScreensOpenHome() {
        // Two screens times two providers: four sign-ins, each from a newly built screen.
        for (screen in listOf(Splash2Activity::class.java, SignInActivity::class.java)) {
            socialSignIn(screen, R.id.faceBtn, "facebook")
            socialSignIn(screen, R.id.twitterBtn, "twitter")
        }
    }

    @Test
    fun editProfileFromTheProfileScreenSavesAndShowsNameJobAboutAndCameraPhoto() {
        shadowOf(app).grantPermissions(permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE)
        // The user signs in first so the profile screen opens as the signed-in member's own
        // profile.
        val me = register("Old Name").also(::signIn).user
        val profile = openMyProfile(me.id!!)
        waitUntil { profile.findViewById<TextView>(R.id.nameTV).text.toString() == "Old Name" }
        profile.findViewById<View>(R.id.editBtn).performClick()
        val edit = follow(profile, SignUpActivity::class.java)
        assertEquals(me.email, edit.findViewById<EditText>(R.id.emailET).text.toString())
        edit.text(R.id.userNameET, "New Name")
        edit.text(R.id.jobET, "Baker")
        edit.text(R.id.aboutET, "Bakes bread")
        // A camera result with no intent must be survived. The second pick returns a bitmap under
        // "data", where camera apps put their thumbnail.
        pickPhoto(edit, 0, null) // a camera app that hands back no picture
        pickPhoto(edit, 0, Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        edit.findViewById<View>(R.id.signUpBtn).performClick()
        waitUntil { shadowOf(edit).peekNextStartedActivity() != null }
        follow(edit, HomeActivity::class.java)

        val shown = openMyProfile(me.id!!)
        waitUntil { shown.findViewById<TextView>(R.id.nameTV).text.toString() == "New Name" }
        // The job is expected in the view whose id is emailTV.
        assertEquals("Baker", shown.findViewById<TextView>(R.id.emailTV).text.toString())
        assertEquals("Bakes bread", shown.findViewById<TextView>(R.id.aboutTV).text.toString())
        val saved = SharedPreferenceHelper.getUserData(app)!!
        assertEquals("New Name", saved.name)
        // The stored image URL must point to an upload the backend serves back.
        assertTrue(uploaded(saved.image))
    }

    @Test
    fun editFormRequiresANameAndALongEnoughPassword() {
        signIn(register("Member"))
        val edit = Robolectric.buildActivity(SignUpActivity::class.java, Intent().putExtra("operation_type", "edit")).setup().get()
        // Five characters fail the password length check when editing, as they do at sign-up.
        edit.text(R.id.passwordET, "12345")
        edit.findViewById<View>(R.id.signUpBtn).performClick()
        assertEquals(edit.getString(R.string.short_password), edit.findViewById<EditText>(R.id.passwordET).error?.toString())
        edit.text(R.id.userNameET, "")
        edit.findViewById<View>(R.id.signUpBtn).performClick()
        assertEquals(edit.getString(R.string.empty_field), edit.findViewById<EditText>(R.id.userNameET).error?.toString())
        // Waits to be sure that neither failed submit starts a screen.
        idleFor(500)
        assertNull(shadowOf(edit).peekNextStartedActivity())
    }

    @Test
    fun signOutFromTheDrawerLogsOutClearsTheUserAndReturnsToSplash2() {
        val me = register("Member").also(::signIn)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val drawer = home.findViewById<ListView>(R.id.navList)
        // Row 6 of the drawer adapter is taken as the sign-out entry. Its view is built and
        // clicked directly.
        drawer.adapter.getView(6, null, drawer).performClick()
        // Sign-out confirms with a platform AlertDialog, not the support one used elsewhere.
        val confirm = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        follow(home, Splash2Activity::class.java)
        assertNull(SharedPreferenceHelper.getUserData(app))
        // The token from before sign-out gets "succeed":0 from the profile call, so signing out
        // ended that session on the backend.
        assertTrue(call(me.token, "user/profile", get = true).toString().contains("\"succeed\":0"))
    }

    // ---------------------------------------------------------------- helpers

    private fun unique() = "acct${System.nanoTime()}@example.com"

    /**
     * The same intent a launcher would send. The !! fails the test if the package declares no
     * launcher activity.
     */
    private fun launchIntent() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    private fun Activity.text(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    /**
     * A single ACTION_DOWN at (0, 0) with no matching UP; the birth date and photo fields are
     * opened by touch, not by performClick.
     */
    private fun touch(view: View) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))

    /**
     * android.R.id.message is the message view of both platform and support AlertDialogs, so this
     * works for either.
     */
    private fun messageOf(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    /** The photo button's dialog: item 0 camera, 1 gallery; the picked photo comes back as Android returns it. */
    private fun pickPhoto(screen: Activity, item: Int, result: Intent?) {
        // Opens the choice dialog and clicks the item; that click starts the camera or gallery
        // intent.
        touch(screen.findViewById(R.id.imgBtn))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())
        // Takes the started intent and delivers the result to the screen as RESULT_OK, with result
        // null for a camera that returns nothing.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivity, Activity.RESULT_OK, result)
    }

    /** The photo at this backend URL arrived: the backend serves it back. */
    private fun uploaded(url: String?): Boolean {
        // A missing URL, or one outside the backend's uploads path, counts as not uploaded.
        if (url == null || !url.contains("/uploads/")) return false
        // A plain OkHttpClient fetches the file. It counts only if the status is successful and
        // the body is non-empty; use closes the response.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { return it.isSuccessful && it.body()!!.bytes().isNotEmpty() }
    }

    /**
     * operation_type "my_profile" together with the member's own id opens the screen as the user's
     * own profile, which offers the edit button.
     */
    private fun openMyProfile(id: Long) = Robolectric.buildActivity(ProfileDetailsActivity::class.java,
        Intent(app, ProfileDetailsActivity::class.java).putExtra("member_id", id).putExtra("operation_type", "my_profile")).setup().get()

    /** Signs in through [button] on [screen]; the account's id on the backend. */
    private fun socialSignIn(screen: Class<out Activity>, button: Int, provider: String) {
        // Both the Splash2 and the sign-in screen get the "create" operation type.
        val from = Robolectric.buildActivity(screen, Intent().putExtra("operation_type", "create")).setup().get()
        from.findViewById<View>(button).performClick()
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        follow(from, HomeActivity::class.java)
        // The provider name must be saved both as the login type and on the stored user, along
        // with a non-empty token.
        assertEquals(provider, SharedPreferenceHelper.getSavedValue(app, "register_login_type"))
        assertEquals(provider, SharedPreferenceHelper.getUserData(app)!!.provider)
        assertTrue(SharedPreferenceHelper.getSavedValue(app, "token").isNotEmpty())
    }
}
