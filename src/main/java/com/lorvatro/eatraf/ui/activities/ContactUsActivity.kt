/*
 * Drives a contact form. initializeToolBar fills the name and email from the stored user data, and
 * the user types the message. Send passes the three fields and the stored user id to
 * ContactUsPresenter.checkDataValidation. The presenter answers through one error method per
 * failed check (empty name, empty or malformed email, empty message), through a toast on success,
 * or through a dialog on failure. A touch outside the focused field hides the keyboard.
 */
package com.lorvatro.eatraf.ui.activities

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.presenter.ContactUsPresenter
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.ContactUsView
import kotlinx.android.synthetic.main.activity_contact_us.*

class ContactUsActivity : BaseActivity<ContactUsPresenter>(), ContactUsView {

    override fun instantiatePresenter(): ContactUsPresenter {
        return ContactUsPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.changeLang(this)
        this.setContentView(R.layout.activity_contact_us)

        presenter.onViewCreated()

        sendBtn.setOnClickListener{
            // Stored user data is read again on every tap, so a signed-in user with an id must be
            // present when sending.
            val userInfo = SharedPreferenceHelper.getUserData(this)
            val userId = userInfo?.id!!
            Log.e("token:: ", userId.toString())
            var name = nameET.text.toString()
            var email = emailET.text.toString()
            var message = messageET.text.toString()
            // No validation happens here; each failed check comes back as a separate callback that
            // marks the matching field.
            presenter.checkDataValidation(name, email, message, userId)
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

    // Besides the title, this fills the name and email fields, so it needs a stored user with both
    // a name and an email.
    override fun initializeToolBar() {
        titleTV.text = resources.getText(R.string.contact_us)
        val user = SharedPreferenceHelper.getUserData(this)
        nameET.setText(user?.name!!)
        emailET.setText(user.email!!)
    }

    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun showSuccessMsg(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        // All three fields are cleared, including the prefilled name and email, so a second
        // message needs them typed again.
        nameET.setText("")
        emailET.setText("")
        messageET.setText("")
    }

    override fun showErrorMsg(msg: String) {
        // Failures use a dialog the user must dismiss, while success uses a passing toast.
        Util.showMsgDialog(this, msg)
    }

    override fun nameErrorMessage() {
        // Setting error shows an error marker and message on the field itself, next to the input
        // the user must correct.
        nameET.error = resources.getString(R.string.empty_field)
    }

    override fun emailEmptyErrorMessage() {
        emailET.error = resources.getString(R.string.empty_field)
    }

    override fun emailPatternErrorMessage() {
        emailET.error = resources.getString(R.string.wrong_email_format)
    }

    override fun messageEmptyErrorMessage() {
        messageET.error =  resources.getString(R.string.empty_field)
    }
}
