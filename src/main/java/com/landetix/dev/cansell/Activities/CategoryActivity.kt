/*
 * Hosts CategoryFragment for a category passed under "ITEM" and slides it into frameLayout. Back
 * presses first pop fragments from the back stack, and the activity closes only when none remain.
 */
package com.landetix.dev.cansell.Activities

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.landetix.dev.cansell.Fragments.CategoryFragment
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.models.CategoryModel
import kotlinx.android.synthetic.main.activity_category_list.*

class CategoryActivity : UAppCompatActivity() {

    // Each back press removes one back-stack entry; with an empty stack, the inherited back
    // handling runs.
    override fun onBackPressed() {
        val fm: FragmentManager = this.supportFragmentManager
        if (fm.backStackEntryCount > 0) {
            this.supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UAppCompatActivity.ActivityBuilder(this).apply {
            setFlags()
            setLayout(R.layout.activity_category_list)
            enableAnimations()
            setEnterAnim(R.anim.x_slide_exit_in)
            setExitAnim(R.anim.x_slide_exit_out)
            build()
        }
        titleHeader.text = getString(R.string.categories_title)
        drawerBTN.setOnClickListener {
            onBackPressed()
        }
        // A fragment is placed in frameLayout only when an "ITEM" category is passed. Without it
        // the container stays empty; a recreated screen gets its fragments back from its state.
        if (savedInstanceState == null) intent?.let { intent ->
            intent.extras?.let { extras ->
                extras.getParcelable<CategoryModel>("ITEM")?.let { model ->
                    val fragment = CategoryFragment.newInstance(model)
                    val transaction = supportFragmentManager.beginTransaction()
                    // The arguments are the enter, exit, pop-enter and pop-exit animations, in
                    // that order.
                    transaction.setCustomAnimations(R.anim.x_slide_exit_in, R.anim.x_slide_exit_out, R.anim.x_slide_enter_in, R.anim.x_slide_enter_out)
                    transaction.add(R.id.frameLayout, fragment)
                    // commit() queues the transaction, so the fragment is attached on a later pass
                    // of the main thread, not before onCreate returns.
                    transaction.commit()
                }
            }
        }
    }
}
