/*
 * Base activity that records itself in UBase.currentActivity on every resume and gives subclasses
 * small factories for settings, DAO, repository, Navigation and BookLinker, each built fresh on
 * every call. ActivityBuilder.build is where setContentView runs, so views exist only after it.
 * The filter helpers remember the last posted list because postValue delivers later, and the
 * LiveData's own value would still be the old one.
 */
package com.landetix.dev.cansell.applicationFiles.core

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.landetix.dev.cansell.applicationFiles.TwoPairString
import com.landetix.dev.cansell.database.DaoAccess
import com.landetix.dev.cansell.database.DatabaseHelper
import com.landetix.dev.cansell.repositories.AppRepository
import com.landetix.dev.cansell.repositories.BookLinker
import com.landetix.dev.cansell.utils.SharedPreferencesHelper

/**
 * Base of every DEV screen: it keeps UBase.currentActivity on the screen in front and gives the
 * screens their builder, stored settings, database, repository and navigation.
 */
open class UAppCompatActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
        // Set on resume and not cleared on pause here, so it names the screen that came to the
        // front most recently.
        UBase.currentActivity = this
    }

    /** The stored settings and session. */
    fun prefs(): SharedPreferencesHelper = SharedPreferencesHelper(this)

    /** The local database's queries. */
    fun Context.database(): DaoAccess = DatabaseHelper.getDatabase(this).daoAccess()

    /** The signed-in user and the places stored on the device. */
    fun getRepository(context: Context): AppRepository = AppRepository(context)

    /** Opens the other screens. */
    fun navigation(): Navigation = Navigation(this)

    /** Sets [value] on [data] (on the main thread) and gives [data] back. */
    fun <T> setLiveValue(data: MutableLiveData<T>, value: T): MutableLiveData<T> {
        // Active observers are called before this returns, because setValue delivers at once.
        data.value = value
        return data
    }

    /** Calls [onChange] with the whole text after each change. */
    fun TextView.afterTextChanged(onChange: (String) -> Unit) {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable reaches onChange as an empty string.
                onChange(s?.toString() ?: "")
            }
        })
    }

    /**
     * Sets a screen up: window flags, the layout, then the transition it opens with when
     * animations are enabled.
     */
    class ActivityBuilder(private val activity: Activity) {
        /**
         * Empty by default, so build adds no window flags when setFlags gets no arguments.
         */
        private var flags = IntArray(0)
        /**
         * setLayout must be called before build; 0 is not a layout resource.
         */
        private var layout = 0
        private var animated = false
        private var enterAnim = 0
        private var exitAnim = 0

        fun setFlags(vararg flags: Int): ActivityBuilder {
            // Each call replaces the earlier flags rather than adding to them.
            this.flags = flags
            return this
        }

        fun setLayout(layout: Int): ActivityBuilder {
            this.layout = layout
            return this
        }

        fun enableAnimations(): ActivityBuilder {
            animated = true
            return this
        }

        fun setEnterAnim(anim: Int): ActivityBuilder {
            enterAnim = anim
            return this
        }

        fun setExitAnim(anim: Int): ActivityBuilder {
            exitAnim = anim
            return this
        }

        fun build() {
            for (flag in flags) activity.window.addFlags(flag)
            activity.setContentView(layout)
            // Runs only after enableAnimations; enter and exit values of 0 mean no animation.
            if (animated) activity.overridePendingTransition(enterAnim, exitAnim)
        }
    }

    /** The city that the book lists are narrowed to, kept with the other settings. */
    fun cityStore(): SharedPreferencesHelper = prefs()

    /** The filter list last posted; observers get it once the main thread is free. */
    private var postedFilters: ArrayList<TwoPairString>? = null

    /** Posts [items] as [filters]' list. */
    fun postFilterItems(filters: MutableLiveData<ArrayList<TwoPairString>>, items: ArrayList<TwoPairString>) {
        // Recorded before posting, so the next add or remove builds on this list; remove compares
        // with equals, which TwoPairString does not override, so only the same instance is
        // removed.
        postedFilters = items
        // For example, with value [a] and [a, b] still pending, adding c builds [a, b, c] from the
        // recorded list instead of [a, c].
        filters.postValue(items)
    }

    /** Posts [filters]' list with [item] added. */
    fun postFilterItems(filters: MutableLiveData<ArrayList<TwoPairString>>, item: TwoPairString) =
        postFilterItems(filters, ArrayList(postedFilters ?: filters.value.orEmpty()).apply { add(item) })

    /** Posts [filters]' list without [item]. */
    fun removeFilterItem(filters: MutableLiveData<ArrayList<TwoPairString>>, item: TwoPairString) =
        postFilterItems(filters, ArrayList(postedFilters ?: filters.value.orEmpty()).apply { remove(item) })
    /** The application, which shows the develop-mode and error screens. */
    val base: UBase get() = UBase.ubase

    /** The transition a screen closes with. */
    fun setupUIActivity() = overridePendingTransition(com.landetix.dev.cansell.R.anim.fade_in, com.landetix.dev.cansell.R.anim.fade_out)

    /** Ties the books the user saves to the user's account. */
    fun bookLinker(): BookLinker = BookLinker()
}
