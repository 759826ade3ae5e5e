/*
 * Shows a message screen filled from the "MSG" and "DESC" intent extras, together with the app's
 * version name and a contact row. onCreate registers the activity as UBase.currentActivity, builds
 * the layout, fills the texts and swaps the image when the message is "404". Leaving the screen
 * plays a fade transition.
 */
package com.landetix.dev.cansell.Activities

import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.nitrolibrary.Tracker
import com.landetix.dev.common.VersionText

class DevelopModeActivity : UAppCompatActivity() {
    /**
     * Stays "" when MSG is missing or empty, so the "404" check below then fails.
     */
    private var message = ""

    override fun finish() {
        super.finish()
        // Called after super.finish so the fade replaces the default closing animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ContentActivity opens links through UBase.currentActivity, so they start from this
        // activity while it is the one set.
        UBase.currentActivity = this
        ActivityBuilder(this).apply {
            setFlags()
            setLayout(R.layout.activity_develop)
            enableAnimations()
            setEnterAnim(R.anim.x_slide_enter_in)
            setExitAnim(R.anim.x_slide_enter_out)
            build()
        }

        if (!intent.getStringExtra("MSG").isNullOrEmpty()) {
            message = intent.getStringExtra("MSG") ?: ""
            findViewById<TextView>(R.id.developMessage).text = message
        }
        if (!intent.getStringExtra("DESC").isNullOrEmpty()) {
            findViewById<TextView>(R.id.description).text = intent.getStringExtra("DESC")
        } else {
            // Blanks any text the layout defines when DESC is missing or empty.
            findViewById<TextView>(R.id.description).text = ""
        }
        // -----
        // Version name.
        // -----
        val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        findViewById<TextView>(R.id.version).text = VersionText.formatter.format(pInfo.versionName)

        // Exact string match: only a MSG of "404" swaps in the empty-list image.
        if (message == "404") {
            findViewById<AppCompatImageView>(R.id.updateImage).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.empty_list_white))
        }

        findViewById<LinearLayout>(R.id.contact).setOnClickListener(ContactClickListener)
    }

    //region Private classes
    private object ContactClickListener : View.OnClickListener {
        /**
         * Tapping contact only records a tracking event. It opens nothing.
         */
        override fun onClick(v: View?) {
            Tracker.instance.track("example_support")
        }
    }
    //endregion
}
