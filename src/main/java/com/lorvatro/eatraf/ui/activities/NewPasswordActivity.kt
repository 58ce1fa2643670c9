/*
 * Lets the user set a new password. The confirm button sends both password fields, plus the email
 * passed in the launching intent, to the presenter for validation, and on success the presenter
 * calls navigateToSignIn. A touch outside the focused text field closes the soft keyboard.
 */
package com.lorvatro.eatraf.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.base.context
import com.lorvatro.eatraf.presenter.NewPasswordPresenter
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.NewPasswordView

import kotlinx.android.synthetic.main.activity_new_password.*

class NewPasswordActivity : BaseActivity<NewPasswordPresenter>(), NewPasswordView {

    override fun instantiatePresenter(): NewPasswordPresenter {
        return NewPasswordPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.changeLang(this)
        setContentView(R.layout.activity_new_password)
        presenter.onViewCreated()

        confirmBtn.setOnClickListener {
            // The intent must carry extras, or the !! below throws; a missing email key gives an
            // empty string, which goes to the presenter as it is.
            val email_extra = intent.extras?.getString("email", "")
            val password = passwordET.text.toString()
            val confirmPassword = confirmPasswordET.text.toString()
            val email = email_extra!!
            presenter.checkUserDataValidation(password, confirmPassword, email)
        }

        backBtn.setOnClickListener {
            finish()
        }
    }

    // On a finger up or move while an EditText has focus, closes the keyboard if the touch lies
    // outside that field. Fields whose class is from android.webkit are skipped, and the event is
    // always passed on to super so normal handling continues.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val view = currentFocus
        if (view != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && view is EditText && !view.javaClass.getName()
                .startsWith("android.webkit.")) {
            val scrcoords = IntArray(2)
            view.getLocationOnScreen(scrcoords)
            // Turns the raw screen coordinate into the view's parent coordinates so it can be
            // compared with the view's bounds; for example, a view at screen x 100 with left 20
            // and a touch at rawX 50 gives x = -30, left of 20, so the keyboard closes.
            val x = ev.rawX + view.getLeft() - scrcoords[0]
            val y = ev.rawY + view.getTop() - scrcoords[1]
            if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom())
                (this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    this.getWindow().getDecorView().applicationWindowToken, 0
                )
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun initializeToolBar() {
        titleTV.text = resources.getText(R.string.change_password)
    }

    // show progress bar
    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
    }

    // hide progress bar
    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun navigateToSignIn() {
        val signInIntent = Intent(this, SignInActivity::class.java)

        // Clear activities above the sign-in screen
        signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Finishing first takes this screen out of the back stack, so Back from sign-in does not
        // return here.
        finish()
        context.startActivity(signInIntent)
    }


}
