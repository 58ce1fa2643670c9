/*
 * Shows the app's "about" text in a WebView, with a progress bar and pull-to-refresh. onCreate
 * sets the language, inflates the layout, tells the presenter the view exists and then asks it for
 * the content. The presenter reaches the screen through the view callbacks here, and
 * displayContent wraps the text in HTML that sets the font. onDestroy tells the presenter the view
 * is gone.
 */
package com.lorvatro.eatraf.ui.activities

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.base.BaseActivity
import com.lorvatro.eatraf.presenter.PrivacyAboutPresenter
import com.lorvatro.eatraf.utils.Util
import com.lorvatro.eatraf.view.PrivacyAboutView

import kotlinx.android.synthetic.main.activity_about_us.*

@SuppressLint("SetJavaScriptEnabled")
class AboutUsActivity : BaseActivity<PrivacyAboutPresenter>(), PrivacyAboutView {
    override fun initializeToolBar() {
        this.findViewById<TextView>(R.id.titleTV).text = resources.getText(R.string.about_eatraf)
        this.findViewById<TextView>(R.id.versionTV).text = "V 1.0.1"
    }

    override fun instantiatePresenter(): PrivacyAboutPresenter {
        return PrivacyAboutPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDestroyed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so the layout is inflated after the language change has been
        // applied.
        Util.changeLang(this)
        setContentView(R.layout.activity_about_us)
        presenter.onViewCreated()
        // Must come after onViewCreated so the presenter is attached to this view before it is
        // asked for the content.
        presenter.handleAboutUsService()
        backBtn.setOnClickListener({
            finish()
        })
        this.swipeRefresh.setOnRefreshListener({
            // Recreating runs onCreate again, so the content is requested and loaded again from
            // scratch.
            this.recreate()
            this.swipeRefresh.stopNestedScroll()
        })
    }

    override fun showProgressbar() {
        this.progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        this.progressBar.visibility = View.GONE
    }

    override fun displayContent(content: String) {
        // Embeds the Cairo font from the app's assets and justifies the body text; the content
        // goes into the body unescaped, so it is read as HTML markup.
        val pish = "<html><head><style type=\"text/css\">@font-face {font-family: Cairo-Regular;src: url(\"file:///android_asset/fonts/Cairo-Regular.ttf\")}body {font-family: Cairo-Regular;font-size: 14;text-align: justify;}</style></head><body>"
        val pas = "</body></html>"
        val myHtmlString = pish + content + pas
        this.webView.webViewClient = MyWebViewClient()
        // Loaded from a string, not a URL, with no base URL or history URL.
        this.webView.loadDataWithBaseURL(null, myHtmlString, "text/html", "UTF-8", null)

    }

    // Inner so the callbacks can reach the activity's progressBar.
    private inner class MyWebViewClient : WebViewClient() {
        // Links inside the content are not followed
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return true
        }

        override fun onLoadResource(view: WebView, url: String) {
            super.onLoadResource(view, url)
            // Copies the WebView's overall load progress onto the bar each time a resource of the
            // page is fetched.
            this@AboutUsActivity.progressBar.progress = view.progress
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progressBar.invalidate()
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Cancelling means a resource with a certificate error is not loaded.
            handler.cancel()
        }
    }
}
