/*
 * Login entry screen. If the session is already logged in, it starts ProfileActivity and finishes,
 * and no login views are set up. Otherwise it builds the screen: an AuthenticateFragment in
 * frameLayout, a footer image sized from the screen width, a rules text that opens RulesActivity,
 * and a SliderFragment in sliderFrame. Apart from either branch, a stored token shorter than 10
 * characters is replaced with the Firebase instance token when one is available. finish resets
 * AppHelpers and plays a slide animation, and back pops the fragment back stack before leaving.
 */
package com.landetix.app.cansell.Activities.AuthenticateFiles

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.landetix.app.cansell.Activities.ProfileActivities.ProfileActivity
import com.landetix.app.cansell.Activities.RulesActivity
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.app.cansell.Helper.Network.ApiEndpoints
import com.landetix.app.cansell.Helper.SessionManager
import com.landetix.app.cansell.SliderFragment
import com.landetix.dev.cansell.R
import com.google.firebase.iid.FirebaseInstanceId

class AuthenticateActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        UBase.setCurrentActivity(this)
        // Sets the layout, which must happen before setupViews looks up footer_pattern, backBTN,
        // ruleTXT and the fragment containers.
        BaseActivity.ActivityBuilder(this)
            .setFlags()
            .setLayout(R.layout.activity_authentication)
            .build()
        if (SessionManager().isLoggedIn()) {
            //logged in
            startActivity(Intent(UBase.getCurrentActivity(), ProfileActivity::class.java))
            // The !! throws if UBase.getCurrentActivity() returns null.
            UBase.getCurrentActivity()!!.finish()
        } else {
            setupViews()
        }

        // Runs whether or not the user was sent to ProfileActivity; an empty or short stored token
        // counts as missing.
        if (SessionManager().getToken().length < 10) {
            // Only a non-null result is saved.
            // Without an initialised FirebaseApp there is no token either, and nothing is saved.
            try {
            FirebaseInstanceId.getInstance().getToken()?.let {
                SessionManager().saveToken(it)
            }
            } catch (e: IllegalStateException) {
            }
        }
    }

    private fun setupViews() {
        //load authentication fragment
        val fragment = AuthenticateFragment()
        try {
            supportFragmentManager.beginTransaction()
                .replace(R.id.frameLayout, fragment)
                .commit()
        } catch (e: IllegalArgumentException) {
        }

        try {
            val width = AppHelpers.getScreenWidth(this)
            // Height keeps a fixed ratio to width. For example, width 1080 gives 1080 / 3.666 ≈
            // 294.6, which toInt truncates to 294.
            val height = (AppHelpers.getScreenWidth(this).toDouble() / 3.666).toInt()
            try {
                // The inner and outer try catch the same three exceptions, so if the resize fails
                // the image keeps its size from the layout.
                findViewById<ImageView>(R.id.footer_pattern).layoutParams =
                    ConstraintLayout.LayoutParams(width, height)
                findViewById<ImageView>(R.id.footer_pattern).requestLayout()
            } catch (e: NullPointerException) {
            } catch (e: IllegalStateException) {
            } catch (e: ClassCastException) {
            }
        } catch (e: NullPointerException) {
        } catch (e: IllegalStateException) {
        } catch (e: ClassCastException) {
        }

        findViewById<ImageView>(R.id.backBTN).setOnClickListener {
            onBackPressed()
        }

        // Both branches parse the same markup, with the middle segment underlined and bold; the
        // two-argument fromHtml is only called on API 24 (N) and above.
        findViewById<TextView>(R.id.ruleTXT).text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(
                    "با وارد شدن به اپلیکیشن شما <u>" +
                            "<strong>شرایط و قوانین</strong>" +
                            "</u>" +
                            " را پذیرفته اید",
                    Html.FROM_HTML_MODE_LEGACY
                )
            else
                Html.fromHtml(
                    "با وارد شدن به اپلیکیشن شما <u>" +
                            "<strong>شرایط و قوانین</strong>" +
                            "</u>" +
                            " را پذیرفته اید"
                )

        findViewById<TextView>(R.id.ruleTXT).setOnClickListener {
            // RulesActivity gets the rules string as "TITLE" and ApiEndpoints.rulesUrl() as "URL".
            this.startActivity(
                Intent(UBase.getCurrentActivity(), RulesActivity::class.java)
                .putExtra("TITLE", getString(R.string.rules))
                .putExtra("URL", ApiEndpoints.rulesUrl()))
        }

        // Built with the activity type from AppSettings and fixed arguments: two true flags,
        // 3000L, 500L and 1.0f.
        val sliderFragment = SliderFragment.newInstance(
            AppSettings.getActivityType(),
            true,
            true,
            3000L,
            500L,
            1.0f
        )

        supportFragmentManager.beginTransaction()
            .replace(R.id.sliderFrame, sliderFragment)
            .commit()
    }

    /**
     * Every finish goes through here, including the redirect of a logged-in user, so AppHelpers is
     * reset and the slide animation is applied there too.
     */
    override fun finish() {
        super.finish()
        AppHelpers.resetHelpers()
        overridePendingTransition(R.anim.x_slide_enter_in, R.anim.x_slide_enter_out)


    }

    override fun onBackPressed() {
        // Fragments pushed onto the back stack are popped one per press; only with an empty stack
        // does back leave the activity.
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else super.onBackPressed()
    }


}
