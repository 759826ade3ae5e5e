/*
 * Collects stateless helpers used across the screens, together with the validator object, whose
 * error list is shared state. Helpers that need a screen, namely hideKeyboard, share and call,
 * take it from UBase.currentActivity and do nothing when it is null. Toasts use the application
 * context on the main thread. The digit helpers delegate to NitroUtils, and formatPrice and
 * formatPhone build on them.
 */
package com.landetix.app.cansell.Helper

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Patterns
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.landetix.app.cansell.Base.UBase
import com.landetix.dev.nitrolibrary.NitroUtils
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Formatting, messages and small device actions shared by the APP screens.
 */
object AppHelpers {
    /** Latin digits written as Persian ones. */
    fun formatNumber(text: String?): String = NitroUtils.format(text)

    /** Persian or Arabic digits written as Latin ones, thousands separators dropped. */
    fun normalizeNumber(text: String?): String = NitroUtils.normalize(text)

    /** A price in toman with thousands separators, in Persian digits. */
    fun formatPrice(price: Long): String = formatNumber(String.format(Locale.US, "%,d", price)) + " تومان"

    /**
     * Gives the width in pixels for the current display configuration, so the value changes when
     * the screen rotates.
     */
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun hideKeyboard() {
        // Returns without doing anything when no screen is current or when no view has focus.
        val activity = UBase.currentActivity ?: return
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** A toast, from any thread. */
    fun showToast(message: String) {
        // Posting to the main looper lets background work, such as AppDao.refresh, show a toast;
        // the toast appears after the main thread's current work.
        Handler(Looper.getMainLooper()).post {
            // The application context is used so that the toast does not hold on to a screen.
            Toast.makeText(UBase.getAppContext(), message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Html.fromHtml(String) is deprecated from Android N, so the legacy mode flag is passed on N
     * and later.
     */
    fun toStyledText(html: String): CharSequence =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        else Html.fromHtml(html)

    /** An HTML page for a WebView: the app's font, right to left, in the given colours. */
    fun buildHtml(context: Context, content: String?, backgroundColor: Int, textColor: Int): String {
        // Masking with 0xFFFFFF drops the alpha byte, so 0xFF336699 becomes #336699.
        val background = String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, backgroundColor))
        val text = String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, textColor))
        // The font is loaded from the iran_sans.ttf asset, and null content leaves the body empty.
        return "<html dir=\"rtl\"><head><meta charset=\"utf-8\"><style>" +
            "@font-face{font-family:iran_sans;src:url(\"file:///android_asset/iran_sans.ttf\")}" +
            "body{font-family:iran_sans;background:$background;color:$text;text-align:justify}" +
            "</style></head><body>${content ?: ""}</body></html>"
    }

    fun strikeThrough(view: TextView) {
        // OR keeps the existing paint flags and only adds the strike-through.
        view.paintFlags = view.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun share(text: String, link: String) {
        val activity = UBase.currentActivity ?: return
        // The text and the link go on separate lines, and the chooser's title is the text.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "$text\n$link")
        activity.startActivity(Intent.createChooser(intent, text))
    }

    fun call(number: String) {
        val activity = UBase.currentActivity ?: return
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
        // Persian digits are turned into Latin ones first.
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + normalizeNumber(number))))
    }

    /**
     * Each field counts the whole span in its own unit; the fields are not remainders of one
     * another.
     */
    class TimeAgo(val month: Long, val weeks: Long, val days: Long, val hours: Long)

    /** How long ago a server time ("yyyy-MM-dd HH:mm:ss") was; all zero when it can't be read. */
    fun timeAgo(date: String): TimeAgo {
        val then = try {
            // Locale.US reads ASCII digits, and the time is taken in the device's default time
            // zone.
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date)?.time
        } catch (e: java.text.ParseException) {
            null
        } ?: return TimeAgo(0, 0, 0, 0)
        /**
         * Integer division truncates: 800 hours gives month 1 (720), weeks 4 (672), days 33 and
         * hours 800, and a future time gives negative values.
         */
        val hours = (System.currentTimeMillis() - then) / 3_600_000
        return TimeAgo(hours / (24 * 30), hours / (24 * 7), hours / 24, hours)
    }

    /** Clears what a screen left behind: the form errors. */
    fun resetHelpers() {
        // This only clears the validator's errors.
        validator.clearErrors()
    }

    /**
     * Form checks; an error is shown to the user and kept until cleared.
     */
    object validator {
        /**
         * Errors build up across screens until clearErrors or resetHelpers is called.
         */
        val errors = ArrayList<String>()

        fun showError(message: String) {
            // The error is recorded first and then shown as a toast.
            errors.add(message)
            showToast(message)
        }

        fun clearErrors() {
            errors.clear()
        }

        /** A phone number of 8 to 13 digits, Persian digits allowed. */
        fun isValidPhone(phone: String): Boolean = normalize(phone).matches(Regex("\\+?[0-9]{8,13}"))

        /**
         * Removes spaces and dashes, so a formatted value such as 0912-345-6789 still passes
         * isValidPhone's pattern, which allows a leading plus sign.
         */
        fun normalize(text: String): String = normalizeNumber(text).replace(" ", "").replace("-", "")

        /**
         * A phone number in groups: a mobile as 0912-345-6789, a landline with its area code apart
         * (021-12345678); other digits are left as they are.
         */
        fun formatPhone(phone: String?): String {
            // Only digits are kept, so a plus sign is dropped: 09123456789 becomes 0912-345-6789,
            // 02112345678 becomes 021-12345678, and the partial 091234 becomes 0912-34 because
            // empty groups are filtered out.
            val digits = normalizeNumber(phone).filter { it in '0'..'9' }
            return when {
                digits.startsWith("09") -> listOf(digits.take(4), digits.drop(4).take(3), digits.drop(7))
                digits.startsWith("0") -> listOf(digits.take(3), digits.drop(3))
                else -> listOf(digits)
            }.filter { it.isNotEmpty() }.joinToString("-")
        }
    }

    /** A map marker's icon drawn from a drawable resource at its own size. */
    fun bitmapDescriptorFromResource(context: Context, resId: Int): BitmapDescriptor {
        // resId must name a drawable.
        val drawable = ContextCompat.getDrawable(context, resId)!!
        // A drawable with no intrinsic size reports -1, such as a ColorDrawable, so each side is
        // raised to at least 1 px because createBitmap rejects sizes of zero or less.
        val width = maxOf(drawable.intrinsicWidth, 1)
        val height = maxOf(drawable.intrinsicHeight, 1)
        drawable.setBounds(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The drawable paints onto a canvas backed by the new bitmap.
        drawable.draw(Canvas(bitmap))
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /** The helpers themselves, for callers that reach them through an instance. */
    val instance: AppHelpers get() = this
}
