/*
 * Shows a titled HTML page fetched from the URL passed in the intent. onCreate reads the TITLE and
 * URL extras, configures the WebView and enqueues a request through ApiClient along with the
 * loading overlay. On a response, the content field of the data object is wrapped by
 * AppHelpers.buildHtml and loaded. The WebView client installed at that point sends every link to
 * an external app and hides the overlay when the page finishes. Opening and closing use fade
 * animations.
 */
package com.landetix.app.cansell.Activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.dev.cansell.R
import com.google.gson.Gson
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class RulesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UBase.setCurrentActivity(this)
        ActivityBuilder(this)
                .setFlags()
                .setLayout(R.layout.activity_content)
                .enableAnimations()
                .setEnterAnim(R.anim.fade_in)
                .setExitAnim(R.anim.fade_out)
                .build()
        ToolbarSetup(
                this,
                intent.getStringExtra("TITLE"),
                ContextCompat.getDrawable(UBase.getCurrentActivity()!!, R.drawable.ic_save),
                true,
                false
        )
        // Null if the caller left out the extra; it is passed to getAny as given.
        val url = intent.getStringExtra("URL")
        // JavaScript and DOM storage are turned on for the fetched content, while all three kinds
        // of file access stay off.
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.allowFileAccess = false
        findViewById<WebView>(R.id.webView).settings.allowFileAccessFromFileURLs = false
        findViewById<WebView>(R.id.webView).settings.allowUniversalAccessFromFileURLs = false
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).settings.pluginState = WebSettings.PluginState.ON


        ApiClient.enqueue(findViewById<RelativeLayout>(R.id.loading), ApiClientFactory().create().getAny(url),
                object : ApiCallback<Any> {
                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        // The body arrives as an untyped object, so it is turned back into JSON
                        // text to be read with JSONObject; a body without data or content makes
                        // getJSONObject or getString throw JSONException.
                        val responseStr = Gson().toJson(response.body())
                        val data = JSONObject(responseStr).getJSONObject("data")
                        findViewById<WebView>(R.id.webView).loadDataWithBaseURL("file:///android_asset/",
                                AppHelpers.buildHtml(applicationContext, data.getString("content"), R.color.colorGrey1, R.color.colorGrey9),
                                "text/html", "UTF-8", "")
                        // Installed only after a successful response, so the link overrides and
                        // the hiding of the overlay apply to the loaded content.
                        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

                            // Links open outside the app
                            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                                // This overload is called only on Android 7.0 and later, so the
                                // check always passes; returning true stops the WebView from
                                // loading the link itself.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(request.url.toString()))
                                    UBase.getInstance().startActivity(intent)
                                    return true
                                } else {
                                    return true
                                }
                            }


                            // Before Android 7.0 only this form is called
                            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                                UBase.getInstance().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                return true
                            }

                            // Hides the overlay only once the page has finished loading, not when
                            // the response arrives.
                            override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
                            }
                        }

                    }

                    // Adds nothing beyond the ApiCallback default.
                    override fun onFailure(call: Call<Any>, t: Throwable?) {
                        super.onFailure(call, t)
                    }

                })




    }

    /**
     * Called after finish so that closing uses the same fade pair set for entry.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
