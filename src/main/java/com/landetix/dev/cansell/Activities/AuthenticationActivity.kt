/*
 * Runs the phone-number sign-in flow. The login button validates the number and requests an SMS
 * code. The verify panel then starts a 60-second countdown and sends the typed code down one of
 * two paths. Existing users go to verifyLoginCode. New users go to checkUserExists and then the
 * register form. Both paths end by storing a "Bearer" session, saving the user in a coroutine and
 * finishing through completeLogin. The deviceToken and timer fields are shared by every step, and
 * onCreate must assign the timer before any back press or completion calls cancel().
 */
package com.landetix.dev.cansell.Activities

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.landetix.dev.utils.KeyboardUtils
import com.landetix.dev.cansell.applicationFiles.TwoPairString
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.helpers.DialogHelper
import com.landetix.dev.cansell.viewModels.AuthViewModel
import com.landetix.dev.utils.Utils
import com.landetix.dev.utils.Validation
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.WriterAnimatedText
import com.landetix.dev.cansell.applicationFiles.core.UBase
import com.landetix.dev.nitrolibrary.Widgets.animatedConstraintLayout
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AuthenticationActivity : UAppCompatActivity() {

    /**
     * Starts from the stored token and is overwritten by the Firebase token when one is returned.
     * It is added as "device_token" to login and register requests only when it is non-null.
     */
    private var deviceToken: String? = null

    /**
     * onCreate assigns an idle timer first, so cancel() in onBackPressed or completeLogin never
     * touches an uninitialised lateinit before resend() replaces it.
     */
    private lateinit var timer:CountDownTimer

    /**
     * Back closes one panel at a time, checking the register box before the verify box. The
     * activity is left only when neither panel is visible. Closing the register box also stops the
     * countdown.
     */
    override fun onBackPressed() {
        val registerBox = findViewById<animatedConstraintLayout>(R.id.registerBox)
        if (registerBox.visibility == View.VISIBLE) {
            findViewById<animatedConstraintLayout>(R.id.registerBox).hide()
            timer.cancel()
        } else {
            val verifyCodeBox = findViewById<animatedConstraintLayout>(R.id.verifyCodeBox)
            if (verifyCodeBox.visibility == View.VISIBLE) {
                findViewById<animatedConstraintLayout>(R.id.verifyCodeBox).hide()
            } else {
                super.onBackPressed()
                timer.cancel()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val builder = UAppCompatActivity.ActivityBuilder(this)
        builder.setFlags()
        builder.setLayout(R.layout.activity_authentication)
        builder.build()


        // A zero-length timer with empty callbacks, kept only so the cancel() calls have an object
        // to act on.
        timer = IdleCountDownTimer(0,0)

        // The stored token is only a fallback; a Firebase token obtained below replaces it.
        prefs().getStoredDeviceToken()?.let { deviceToken = it }
        timer.cancel()

        // Already signed in: finish at once, so no listeners or panels are set up.
        if (prefs().getIsLoggedIn()) {
            finish()
        } else {
            findViewById<WriterAnimatedText>(R.id.info).setLayerType(View.LAYER_TYPE_HARDWARE, null)

            val typingList: ArrayList<TwoPairString> = ArrayList()
            typingList.add(TwoPairString().apply { setText(getString(R.string.splash_desc)) })
            typingList.add(TwoPairString().apply { setText("با خرید و فروش کتاب دست دوم، از قطع شدن درختان جلوگیری کنیم") })
            typingList.add(TwoPairString().apply { setText("کتاب دور ریختنی نیست") })

            findViewById<WriterAnimatedText>(R.id.info).animateArray(typingList, true, TypingCompleteListener())

            // runCatching turns any exception from getToken into null, which keeps the previous
            // deviceToken.
            runCatching { FirebaseInstanceId.getInstance().getToken() }.getOrNull()?.let { deviceToken = it }

            findViewById<AppCompatImageView>(R.id.backBTN).setOnClickListener { onBackPressed() }

            // Four characters is also the minimum the verify button accepts (length > 3).
            findViewById<EditText>(R.id.pinCode).afterTextChanged { if(it.length == 4) KeyboardUtils.hideKeyboard(this) }

            // Both panels start GONE; showVerifyCode relies on this and only calls show() when the
            // panel is still GONE.
            findViewById<animatedConstraintLayout>(R.id.verifyCodeBox).visibility = View.GONE
            findViewById<animatedConstraintLayout>(R.id.verifyCodeBox).setInAnimation(AnimationUtils.loadAnimation(this, R.anim.y_slide_exit_in))
            findViewById<animatedConstraintLayout>(R.id.verifyCodeBox).setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.y_slide_out))

            findViewById<animatedConstraintLayout>(R.id.registerBox).visibility = View.GONE
            findViewById<animatedConstraintLayout>(R.id.registerBox).setInAnimation(AnimationUtils.loadAnimation(this, R.anim.y_slide_exit_in))
            findViewById<animatedConstraintLayout>(R.id.registerBox).setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.y_slide_out))

            // Raw field text is passed on; checkField validates it and sendCodeLogin converts the
            // digits.
            findViewById<TextView>(R.id.loginBTN).setOnClickListener { checkField(findViewById<EditText>(R.id.phoneNumber).text.toString()) }
        }

    }


    /**
     * Replaces the timer with a 60000 ms countdown ticking every 1000 ms. Each tick greys out and
     * disables the resend and login buttons and shows the seconds left. The value uses integer
     * division, so millisUntilFinished 45300 shows 45. onFinish restores both buttons.
     */
    fun resend(){

        findViewById<TextView>(R.id.resendBTN).isEnabled = false

        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                try {
                    findViewById<TextView>(R.id.resendBTN).text =
                        Utils.toPersianDigits("ارسال مجدد : " + millisUntilFinished / 1000)
                    findViewById<TextView>(R.id.resendBTN).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGrey6))
                    findViewById<TextView>(R.id.resendBTN).isEnabled = false
                    findViewById<TextView>(R.id.resendBTN).setBackgroundResource(R.drawable.bg_gradient_r_l_grey)

                    findViewById<TextView>(R.id.loginBTN).text = Utils.toPersianDigits("ورود به حساب کاربری : " + millisUntilFinished / 1000)
                    findViewById<TextView>(R.id.loginBTN).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGrey6))
                    findViewById<TextView>(R.id.loginBTN).isEnabled = false
                    findViewById<ConstraintLayout>(R.id.loginBTNBox).setBackgroundResource(R.drawable.bg_gradient_r_l_grey)
                }catch (e:IllegalStateException){

                }

            }

            override fun onFinish() {
                try {
                    findViewById<TextView>(R.id.resendBTN).text = getString(R.string.send_again)
                    findViewById<TextView>(R.id.resendBTN).isEnabled = true
                    findViewById<TextView>(R.id.resendBTN).setBackgroundResource(R.drawable.bg_gradient_accent)
                    findViewById<TextView>(R.id.resendBTN).setTextColor(ContextCompat.getColor(applicationContext, R.color.colorGrey1))

                    findViewById<TextView>(R.id.loginBTN).text = getString(R.string.login)
                    findViewById<TextView>(R.id.loginBTN).isEnabled = true
                    findViewById<ConstraintLayout>(R.id.loginBTNBox).setBackgroundResource(R.drawable.bg_gradient_r_l)
                    findViewById<TextView>(R.id.loginBTN).setTextColor(ContextCompat.getColor(applicationContext, R.color.colorGrey1))
                }catch (e:IllegalStateException){

                }
            }
        }
        timer.start()
    }

    /**
     * Stops the countdown so its callbacks no longer touch the views, then sets the flag that
     * onCreate checks before finishing.
     */
    private fun completeLogin() {

        timer.cancel()

        prefs().setIsLoggedIn(true)
        finish()
    }

    /**
     * Login path for an existing user. The request sends the code, the mobile number in English
     * digits and trimmed, and the device token when there is one. When the view model returns
     * null, nothing is observed.
     */
    private fun verifyLoginCode(phone: String,code:String){
        val viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)

        val map: HashMap<String,String> = HashMap()
        map["code"] = code
        map["mobile"] = Utils.toEnglishDigits(phone).trim()

        deviceToken?.let {
            map["device_token"] = it
        }

        viewModel.verifyLoginCode(map,findViewById(R.id.verifyCodeLoading),findViewById<TextView>(R.id.verifyCodeBTN))?.observe(this,{ authResponse ->

            // The session is kept before completeLogin, so the next screen's requests carry it.
            authResponse.getToken()?.let { token ->
                prefs().saveSession("Bearer $token")
                authResponse.run { user.setToken("Bearer $token") }
            }
            // The save runs on a coroutine in GlobalScope, which is not tied to this activity, so
            // completeLogin below does not wait for it.
            GlobalScope.launch {
                getRepository(applicationContext).saveUser(authResponse.getUser())
            }

            completeLogin()
        })
    }

    /**
     * New-user path: a successful check opens the register form, passing along the phone and code
     * that registration will need. An unsuccessful check does nothing here.
     */
    private fun checkUserExists(phone: String,code:String){
        val viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)

        viewModel.checkUserExists(Utils.toEnglishDigits(phone),code,findViewById(R.id.verifyCodeLoading),findViewById<TextView>(R.id.verifyCodeBTN))?.observe(this,{ authResponse ->
            if(authResponse.isSuccessful)
                showRegisterBox(phone,code)
        })
    }

    /**
     * Handles the response the same way verifyLoginCode does: store the session, save the user,
     * complete the login.
     */
    private fun registerUser(map: HashMap<String,String>){
        val viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)

        viewModel.registerUser(map,findViewById(R.id.registerLoading),findViewById<TextView>(R.id.registerBTN))?.observe(this,{ authResponse ->

            authResponse.getToken()?.let { token ->
                prefs().saveSession("Bearer $token")
                authResponse.run { user.setToken("Bearer $token") }
            }
            GlobalScope.launch {
                getRepository(applicationContext).saveUser(authResponse.getUser())

            }

            completeLogin()
        })
    }


    /**
     * Saves the device token before validating, so it is stored even when the number is rejected.
     */
    private fun checkField(phone:String) {

        KeyboardUtils.hideKeyboard(this)

        // Placeholder token when none could be obtained
        if (deviceToken.isNullOrEmpty())
            deviceToken = "0000000000"

        deviceToken?.let{
            prefs().saveDeviceToken(it)
        }

        // An invalid number only shows a dialog and sends no request.
        if (Validation.isValidMobile(phone)) {

            sendCodeLogin(phone, findViewById(R.id.loading))

        } else {
            DialogHelper.showMessage(getString(R.string.valid_mobile),this,this,null,null)
        }
    }

    /**
     * Used both for the first request and for resend, with a different loading view each time.
     * isExistingUser from the response picks the path the verify button takes. Null emissions are
     * skipped.
     */
    private fun sendCodeLogin(phone:String,loading: View){

        val viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)

        viewModel.sendCode(Utils.toEnglishDigits(phone),loading,findViewById<TextView>(R.id.loginBTN))?.observe(this,{
            it?.let { authResponse ->

                if (authResponse.isCodeSent()) {
                    showVerifyCode(phone,authResponse.isExistingUser())
                } else {
                    DialogHelper.showMessage(getString(R.string.error_sending_message),this,this,null,null)
                }
            }
        })
    }

    /**
     * Each call restarts the countdown and rebinds both listeners with the latest phone and
     * isLogin, replacing any bound earlier.
     */
    private fun showVerifyCode(phone:String,isLogin:Boolean){

        // On a resend the panel is already visible, so it is not shown again.
        if (findViewById<animatedConstraintLayout>(R.id.verifyCodeBox).visibility == View.GONE) {
            findViewById<animatedConstraintLayout>(R.id.verifyCodeBox).show()
        }

        findViewById<TextView>(R.id.verifyCodeText).text = getString(R.string.pin_code) + Utils.toPersianDigits(phone) + getString(R.string.has_sent)

        resend()

        findViewById<TextView>(R.id.verifyCodeBTN).setOnClickListener {

            KeyboardUtils.hideKeyboard(this)

            // Requires at least four characters; shorter input shows the insert-code dialog
            // instead.
            if(findViewById<EditText>(R.id.pinCode).text.toString().length > 3){

                if(isLogin){
                    verifyLoginCode(phone,Utils.toEnglishDigits(findViewById<EditText>(R.id.pinCode).text.toString()))
                }else{
                    checkUserExists(phone,Utils.toEnglishDigits(findViewById<EditText>(R.id.pinCode).text.toString()))
                }

            }else{
                DialogHelper.showMessage(getString(R.string.insert_code),this,this,null,null)
            }
        }

        findViewById<TextView>(R.id.resendBTN).setOnClickListener {
            sendCodeLogin(phone,findViewById<ConstraintLayout>(R.id.verifyCodeLoading))
        }
    }

    /**
     * Both names must be longer than two characters after trimming. For example, "Al " trims to
     * "Al", which has length 2 and is rejected. The request carries the trimmed names together
     * with the code and phone from the verify step.
     */
    private fun showRegisterBox(phone: String,code: String){

        findViewById<animatedConstraintLayout>(R.id.registerBox).show()

        findViewById<TextView>(R.id.registerBTN).setOnClickListener { view->

            KeyboardUtils.hideKeyboard(this)

            val tmpFirstName = findViewById<EditText>(R.id.firstName).text.toString()

            if(tmpFirstName.trim().length > 2){

                val tmpLastName = findViewById<EditText>(R.id.lastName).text.toString()

                if(tmpLastName.trim().length > 2){

                    val map: HashMap<String,String> = HashMap()
                    map["firstname"] = tmpFirstName.trim()
                    map["lastname"] = tmpLastName.trim()
                    map["code"] = code
                    map["mobile"] = Utils.toEnglishDigits(phone).trim()
                    deviceToken?.let {
                        map["device_token"] = it
                    }

                    registerUser(map)

                }else{
                    DialogHelper.showMessage(getString(R.string.valid_lastname),this,this,null,null)
                }

            }else{
                DialogHelper.showMessage(getString(R.string.valid_firstname),this,this,null,null)
            }
        }
    }

}
