/*
 * Shows policy text that the presenter supplies in a WebView, wrapped in an HTML page that applies
 * a bundled font. The activity creates its presenter and calls onViewCreated and then
 * handlePrivacyService. It tears the presenter down in onDestroy. The presenter drives the screen
 * back through showProgressbar, hideProgressbar and displayContent, and the inner WebViewClient
 * mirrors load progress onto the same progress bar.
 */
package com.lorvatro.eatraf.ui.activities

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.presenter.PrivacyAboutPresenter
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.PrivacyAboutView
import kotlinx.android.synthetic.main.activity_privacy_policy.*

@SuppressLint("SetJavaScriptEnabled")
class PrivacyPolicyActivity : BaseActivity<PrivacyAboutPresenter>(), PrivacyAboutView {

    override fun instantiatePresenter(): PrivacyAboutPresenter {
        return PrivacyAboutPresenter(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.changeLang(this)
        setContentView(R.layout.activity_privacy_policy)
        // onViewCreated runs before handlePrivacyService, so the presenter is set up before the
        // content request starts.
        presenter.onViewCreated()
        presenter.handlePrivacyService()
        backBtn.setOnClickListener {
            finish()
        }
    }

    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
    }

    override fun displayContent(content: String) {

        // The content is inserted raw between these tags, so it is expected to be an HTML body
        // fragment. The CSS declares Cairo-Regular from the app's assets and applies it, size 14
        // and justified, to the body.
        val pish = "<html><head>" +
                "<style type=\"text/css\">@font-face {font-family: Cairo-Regular;" +
                "src: url(\"file:///android_asset/fonts/Cairo-Regular.ttf\")}body {font-family: Cairo-Regular;" +
                "font-size: 14;text-align: justify;}" +
                "</style></head><body>"
        val pas = "</body></html>"

        val myHtmlString = pish + content + pas

        // A new client replaces any earlier one on each call.
        webView.webViewClient = MyWebViewClient()
        webView.loadDataWithBaseURL(null, myHtmlString, "text/html", "UTF-8", null)
    }

    private inner class MyWebViewClient : WebViewClient(){
        // Links inside the policy text are not followed
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return true
        }

        override fun onLoadResource(view: WebView, url: String) {
            super.onLoadResource(view, url)
            // Copies the WebView's 0 to 100 load progress onto the bar as each resource loads.
            progressBar.progress = view.progress
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progressBar.invalidate()
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Any SSL error cancels that load, so a resource with a certificate problem is not
            // shown.
            handler.cancel()
        }
    }

    override fun initializeToolBar() {
        titleTV.text = resources.getText(R.string.terms_policy)
    }
}
