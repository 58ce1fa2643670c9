/*
 * Collects a four-part confirmation code from separate fields and sends it to
 * ConfirmCodePresenter, along with the email handed over by the previous screen. The presenter is
 * told when the view is created and destroyed. It calls back into showProgressbar and
 * hideProgressbar, and into navigateToNewPassword once the code is accepted. That last callback
 * passes the same email on to NewPasswordActivity.
 */
package com.lorvatro.eatraf.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.presenter.ConfirmCodePresenter
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.ConfirmCodeView
import kotlinx.android.synthetic.main.activity_confirmation_code.*

class ConfirmationCodeActivity : BaseActivity<ConfirmCodePresenter>(), ConfirmCodeView {

    override fun instantiatePresenter(): ConfirmCodePresenter {
        return ConfirmCodePresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.changeLang(this)
        this.setContentView(R.layout.activity_confirmation_code)

        // The presenter is notified before the click listeners exist, so no button action can
        // reach it first.
        presenter.onViewCreated()

        confirmBtn.setOnClickListener {

            // The email is read from the launching intent on each tap; this screen depends on the
            // previous one putting it under the "email" key.
            val email: String? = intent.extras?.getString("email", "")

            val num1: String = code1.text.toString()
            val num2: String = code2.text.toString()
            val num3: String = code3.text.toString()
            val num4: String = code4.text.toString()
            // Each field's text goes over unchanged and in order, so the presenter does all the
            // checks and joining of the digits.
            presenter.checkUserDataValidation(num1, num2, num3, num4, email!!)
        }

        backBtn.setOnClickListener { finish() }
    }

    // Hides the soft keyboard when a touch lands outside the focused EditText.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val view = currentFocus

        if (view != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE)
                && view is EditText && !view.javaClass.name.startsWith("android.webkit.")) {
            val scrcoords = IntArray(2)
            view.getLocationOnScreen(scrcoords)
            // Converts the raw screen coordinates into the view's parent coordinates so they can
            // be compared with left/right/top/bottom. For example, a view at screen x 100 with
            // left 20, touched at rawX 150, gives x = 70.
            val x = ev.rawX + view.left - scrcoords[0]
            val y = ev.rawY + view.top - scrcoords[1]

            if (x < view.left || x > view.right || y < view.top || y > view.bottom) {

                val imm = this
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.decorView.applicationWindowToken, 0)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun initializeToolBar() {
        titleTV.text = resources.getText(R.string.confirmation_code)
    }

    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun navigateToNewPassword(email: String) {
        Log.e("Email", email)
        val intent = Intent(this, NewPasswordActivity::class.java)
        intent.putExtra("email", email)
        // Finishing before the new activity starts keeps this screen out of the back stack.
        // Pressing back on the new-password screen therefore does not return here.
        this.finish()
        getContext().startActivity(intent)
    }

}
