/*
 * Shows a notice screen with a message, an optional description, the installed app version and a
 * contact button. The launching intent's MSG and DESC extras fill the text, and the version comes
 * from the package manager. The contact button opens a fixed external link through ACTION_VIEW.
 */
package com.landetix.app.cansell.Activities

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.dev.cansell.R
import com.landetix.dev.nitrolibrary.NitroUtils
import kotlinx.android.synthetic.main.develop_mode.*

class DevelopModeActivity : BaseActivity() {
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UBase.setCurrentActivity(this)
        ActivityBuilder(this)
            .setFlags()
            .setLayout(R.layout.develop_mode)
            .enableAnimations()
            .setEnterAnim(R.anim.x_slide_enter_in)
            .setExitAnim(R.anim.x_slide_enter_out)
            .build()


        developBox.visibility = View.VISIBLE
        // A missing or empty MSG keeps the message text already in the layout, whereas a missing
        // DESC clears the description.
        if (!intent.getStringExtra("MSG").isNullOrEmpty()) {
            developMessage.text = intent.getStringExtra("MSG")
        }
        if (!intent.getStringExtra("DESC").isNullOrEmpty()) {
            description.text = intent.getStringExtra("DESC")
        } else {
            description.text = ""
        }

        // Reads this app's own package info. The label and versionName are joined before
        // NitroUtils.format is applied to the whole string.
        var pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        version.text = NitroUtils.format("نسخه " + pInfo.versionName)

        contact.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/example_channel"))
            startActivity(browserIntent)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
