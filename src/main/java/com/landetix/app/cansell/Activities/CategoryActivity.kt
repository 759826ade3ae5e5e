/*
 * Hosts a CategoryFragment for a category chosen through intent extras, either to browse
 * categories or to pick a book's category while adding one. onCreate reads the id, the parent name
 * and the adding flag, sets the toolbar title from the flag and adds the fragment to frameLayout.
 * A back press first unwinds the child back stack of a visible fragment, then the activity's own
 * back stack, and only then closes the screen.
 */
package com.landetix.app.cansell.Activities

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.fragments.CategoryFragment
import com.landetix.dev.cansell.R

class CategoryActivity : BaseActivity(), View.OnClickListener {
    private var adding: Boolean = false
    private var categoryId: Int = 0
    private lateinit var fragmentManager: FragmentManager
    private var parentName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UBase.currentActivity = this
        BaseActivity.ActivityBuilder(this)
            .setFlags()
            .setLayout(R.layout.activity_category)
            .build()
        fragmentManager = supportFragmentManager
        // Without extras the defaults stay: category 0, an empty parent name and browsing mode.
        if (intent.extras != null) {
            // AppSettings.defaultCategoryId is used only when extras exist but have no ID.
            categoryId = getIntent().getIntExtra("ID", AppSettings.defaultCategoryId())
            parentName = getIntent().getStringExtra("PARENT_NAME") ?: ""
            adding = intent?.extras?.getBoolean("isAdding") ?: false
        }

        ToolbarSetup(
            this,
            if (adding) "موضوع کتاب را انتخاب کنید" else "لیست موضوعات",
            ContextCompat.getDrawable(UBase.instance, R.drawable.ic_profile_white),
            true, false
        )
        val fragment = CategoryFragment.newInstance(categoryId, parentName, adding)
        try {
            // Any IllegalArgumentException thrown while building or committing the transaction is
            // ignored.
            this.supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.y_slide_in,
                    R.anim.y_slide_out,
                    R.anim.y_slide_exit_in,
                    R.anim.y_slide_exit_out
                )
                .add(R.id.frameLayout, fragment).commit()
        } catch (ignore: IllegalArgumentException) {
        }
    }

    override fun onClick(view: View) {}
    override fun onBackPressed() {
        // Each back press pops one entry, from the first visible fragment whose child manager has
        // entries.
        for (fragment in supportFragmentManager.fragments) {
            if (fragment.isVisible) {
                val childFragmentManager = fragment.childFragmentManager
                if (childFragmentManager.backStackEntryCount > 0) {
                    childFragmentManager.popBackStack()
                    return
                }
            }
        }
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
            return
        }
        // Reached only when no visible fragment's child manager and not the activity's manager
        // have entries.
        super.onBackPressed()
    }
}
