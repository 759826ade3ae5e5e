/*
 * Shows one piece of content from the server inside a WebView. onCreate builds the screen through
 * ActivityBuilder and ToolbarSetup, reads the TITLE and URL extras, configures the WebView, then
 * passes the request and the loading view to ApiClient.enqueue. When the response arrives, the
 * field data.news.content is wrapped into a page by AppHelpers.buildHtml and loaded. Only then is
 * a WebViewClient attached, which sends link taps to an external viewer. UBase records this
 * activity as current so the link handler can start intents from it.
 */
package com.landetix.app.cansell.Activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.Network.ApiCallback
import com.landetix.app.cansell.Helper.Network.ApiClient
import com.landetix.app.cansell.Helper.Network.ApiClientFactory
import com.landetix.dev.cansell.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_content.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class ContentActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set first because the link handler below starts its intent through
        // UBase.getCurrentActivity() and force-unwraps the result.
        UBase.setCurrentActivity(this)
        ActivityBuilder(this)
            .setFlags()
            .setLayout(R.layout.activity_content)
            .enableAnimations()
            .setEnterAnim(R.anim.fade_in)
            .setExitAnim(R.anim.fade_out)

            .build()

        val title = intent.getStringExtra("TITLE")
        val drawable=
            ContextCompat.getDrawable(UBase.getInstance(), R.drawable.ic_save)

        ToolbarSetup(this, title, drawable, true, false)


        val url = intent.getStringExtra("URL")

        // JavaScript and DOM storage are enabled for the rendered article, and the three
        // file-access settings are off. Asset URLs under android_asset are not governed by
        // allowFileAccess.
        webView.getSettings().setJavaScriptEnabled(true) // enable javascript
        webView.getSettings().allowFileAccess = false
        webView.getSettings().allowFileAccessFromFileURLs = false
        webView.getSettings().allowUniversalAccessFromFileURLs = false
        webView.getSettings().domStorageEnabled = true
        webView.getSettings().pluginState = WebSettings.PluginState.ON

        // getAny returns an untyped body, so the response is re-serialized and parsed below
        // instead of being mapped to a model class.
        ApiClient.enqueue(
            loading,
            ApiClientFactory().create().getAny(url),
            object : ApiCallback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // Gson turns the untyped body back into JSON text for org.json. getJSONObject
                    // and getString throw JSONException when data, news or content is absent.
                    var responseString = Gson().toJson(response.body())
                    val responseJsonObject = JSONObject(responseString)

                    var content : JSONObject = responseJsonObject.getJSONObject("data")

                    // With the asset base URL, relative paths in the HTML from buildHtml resolve
                    // against the app's assets. The two color resources go to buildHtml with the
                    // raw content, and the empty last argument is the history URL.
                    webView.loadDataWithBaseURL("file:///android_asset/",
                        AppHelpers.buildHtml(applicationContext,content.getJSONObject("news").getString("content"), R.color.colorGrey1,
                            R.color.colorGrey9),
                        "text/html", "UTF-8",
                       ""
                    )


                    // The client is installed inside the callback, so it applies only to
                    // navigation from the content loaded here.
                    webView.webViewClient = object : WebViewClient(){
                        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                            // Both branches return true, so the WebView never follows a link
                            // itself. When the version check passes, the URL opens through
                            // ACTION_VIEW from the current activity; otherwise the tap is dropped.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                               val browserIntent =  Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()))
                                UBase.getCurrentActivity()!!.startActivity(browserIntent)
                                return true
                            }
                            return true

                        }


                        override fun onRenderProcessGone(
                            view: WebView?,
                            detail: RenderProcessGoneDetail?
                        ): Boolean {
                            // The loading view is hidden when the renderer dies, and the return
                            // value comes from the default WebViewClient.
                            loading.visibility = View.GONE
                            return super.onRenderProcessGone(view, detail)
                        }
                    }



                }
            }
        )
    }



    /**
     * The fade transition is applied as the screen closes, matching the fade used on entry.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
