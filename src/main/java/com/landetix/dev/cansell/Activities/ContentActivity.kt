/*
 * Shows one item's content in a WebView. onCreate builds the screen, reads an ItemModel from the
 * "ITEM" extra, sets the header title and, when the item has a url, observes ContentViewModel's
 * result for it. Each ContentData that arrives is passed to showContent, which renders it as HTML
 * through AppHelpers and installs a WebViewClient. That client sends every link to an outside app
 * and removes the WebView if its renderer dies. The loading animation is shown on each result and
 * hidden once content is rendered.
 */
package com.landetix.dev.cansell.Activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.cansell.common.ItemModel
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.dev.cansell.models.ContentData
import com.landetix.dev.cansell.viewModels.ContentViewModel

class ContentActivity : UAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityBuilder(this).apply {
            setFlags()
            setLayout(R.layout.activity_content)
            enableAnimations()
            setEnterAnim(R.anim.x_slide_exit_in)
            setExitAnim(R.anim.x_slide_exit_out)
            build()
        }

        // The header button acts as back navigation.
        findViewById<AppCompatImageView>(R.id.drawerBTN).setOnClickListener { this.onBackPressed() }
        // This default title stays when extras are missing or the item has no title.
        findViewById<TextView>(R.id.titleHeader).text = getString(R.string.categories_title)
        // Each early return leaves the screen with only the default title and an empty WebView.
        val startIntent = intent ?: return
        val extras = startIntent.extras ?: return
        val item = extras.getParcelable<ItemModel>("ITEM") ?: return
        item.title?.run { findViewById<TextView>(R.id.titleHeader).text = this }
        // Content is requested only when url is present; that string is what gets passed to
        // loadContent.
        item.url?.run {
            ViewModelProviders.of(this@ContentActivity).get(ContentViewModel::class.java)
                    .loadContent(this, findViewById<LottieAnimationView>(R.id.loadingBottom))?.observe(this@ContentActivity,
                            Observer<ContentData> { contentData ->
                                findViewById<LottieAnimationView>(R.id.loadingBottom).visibility = View.VISIBLE
                                // When both body and extra text are set, showContent runs twice
                                // and the extra text replaces the body. When neither is set, the
                                // loader made visible just above stays visible.
                                contentData?.body?.run { showContent(this) }
                                contentData?.extra?.text?.run { showContent(this) }
                            })
        }
    }

    @Suppress("DEPRECATION")
    private fun showContent(content: String) {
        // With the asset base URL, relative links in the generated HTML resolve to files bundled
        // in the app's assets. The colors are passed as resource IDs for buildHtml to resolve.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL("file:///android_asset/", AppHelpers.instance.buildHtml(applicationContext, content, R.color.mainBackgroundColor, R.color.colorGrey9), "text/html", "UTF-8", "");
        findViewById<LottieAnimationView>(R.id.loadingBottom).visibility = View.GONE

        // Every showContent call installs a fresh client, replacing the one set before.
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            // Hides the loader so it doesn't spin over a dead WebView, then takes the WebView out
            // and destroys it, so the app is not killed with its renderer.
            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
                findViewById<LottieAnimationView>(R.id.loadingBottom).visibility = View.GONE
                (view.parent as? ViewGroup)?.removeView(view)
                view.destroy()
                return true
            }

            // Links are opened outside of the app, never inside the WebView.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                // On SDKs below Lollipop the branch is skipped, but true is still returned, so the
                // link neither opens nor loads.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(request.url.toString()))
                    // Nothing opens when no current activity is set, or no app handles the link.
                    try { UBase.currentActivity?.startActivity(intent) } catch (e: ActivityNotFoundException) { }
                }
                // Returning true stops the WebView from navigating to the link itself.
                return true
            }

            // Before Android 7.0 only this form is called: it opens the link outside the same way.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                try { UBase.currentActivity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } catch (e: ActivityNotFoundException) { }
                return true
            }
        }
    }
}
