/*
 * Shows one news item in a WebView. The activity registers itself with UBase, builds its layout
 * and fade animations, and sets a toolbar from the "TITLE" extra. It then renders HTML built from
 * the "CONTENT" extra and hands link taps to ExternalLinkClient, which opens each link in another
 * app.
 */
package com.landetix.app.cansell.Activities.MainFiles

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import com.landetix.app.cansell.Activities.ToolbarSetup
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.dev.cansell.R

// News details screen.
class NewsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before any link tap, because ExternalLinkClient starts its intent from
        // UBase.getCurrentActivity() and throws if that is null.
        UBase.setCurrentActivity(this)
        BaseActivity.ActivityBuilder(this)
            .setFlags()
            .setLayout(R.layout.activity_news)
            .enableAnimations()
            .setEnterAnim(R.anim.fade_in)
            .setExitAnim(R.anim.fade_out)
            .build()

        ToolbarSetup(this, intent.getStringExtra("TITLE"), ContextCompat.getDrawable(UBase.getInstance(),
            R.drawable.ic_edit_white),true,false)

        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.allowFileAccess = false
        findViewById<WebView>(R.id.webView).settings.allowFileAccessFromFileURLs = false
        findViewById<WebView>(R.id.webView).settings.allowUniversalAccessFromFileURLs = false
        findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()
        // The asset base URL lets relative paths in the generated HTML resolve to files under the
        // app's assets folder.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL("file:///android_asset/",
            AppHelpers.buildHtml(applicationContext,intent.getStringExtra("CONTENT"),R.color.colorGrey1,R.color.colorGrey9)
            ,"text/html", "UTF-8", "")

        // This is set after the load call, so taps on links in the rendered page reach
        // ExternalLinkClient instead of loading inside this WebView.
        findViewById<WebView>(R.id.webView).webViewClient = ExternalLinkClient()
    }

    // Opens every link outside the WebView.
    class ExternalLinkClient : WebViewClient() {
        /**
         * Returning true stops the WebView from loading the URL itself, and the link goes to
         * whichever app handles ACTION_VIEW for it.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(request.url.toString()))
                UBase.getCurrentActivity()!!.startActivity(intent)
                return true
            }
            return true
        }
    }
}
