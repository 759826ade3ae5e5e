/*
 * Screens extend this class to reach the Room DAO and to register themselves as the current
 * activity on resume. Its nested ActivityBuilder sets up the window flags, layout and opening
 * transition; its setters can be chained in any order, and nothing takes effect until build() is
 * called.
 */
package com.landetix.app.cansell.Base

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.landetix.app.cansell.Helper.Database.AppDao
import com.landetix.app.cansell.Helper.Database.AppDatabase
import com.landetix.dev.cansell.R

/**
 * Base of the APP tree's screens: the database, view lookup, and the builder that sets a screen up.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Asks AppDatabase for the database on every call and returns that database's DAO.
     */
    fun getDatabase(): AppDao = AppDatabase.getDatabase(this).getAppDao()

    /**
     * Open so that a subclass can look views up somewhere else; returns null when the id is not in
     * the layout.
     */
    open fun findView(id: Int): View? = findViewById(id)

    /**
     * Fades between screens, and only takes effect when called right after finish() or
     * startActivity().
     */
    fun applyExitTransition() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onResume() {
        super.onResume()
        // Records this screen in UBase on every resume, so the helpers that act on the current
        // activity reach the screen in front.
        UBase.setCurrentActivity(this)
    }

    /**
     * Window flags, the layout, then the transition the screen opens with.
     */
    class ActivityBuilder(private val activity: AppCompatActivity) {
        private var flags = IntArray(0)
        private var layout = 0
        private var animated = false
        private var enterAnim = 0
        private var exitAnim = 0

        fun setFlags(vararg flags: Int): ActivityBuilder {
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

        /**
         * Flags are added before setContentView, and the transition is overridden only after
         * enableAnimations(); an animation left at 0 means no animation for that side.
         */
        fun build() {
            for (flag in flags) activity.window.addFlags(flag)
            activity.setContentView(layout)
            if (animated) activity.overridePendingTransition(enterAnim, exitAnim)
        }
    }
}
