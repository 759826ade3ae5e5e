/*
 * Shows the books of one person. onCreate registers the activity with UBase, builds the layout and
 * toolbar and reads the person's ID; showProfile then titles the header from the USER parcelable
 * and loads a BookListFragment for that ID into the frame. Back pops fragment back-stack entries
 * before leaving the activity.
 */
package com.landetix.app.cansell.Activities

import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.landetix.app.cansell.Activities.ProfileActivities.BookListFragment
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Base.UBase
import com.landetix.app.cansell.CustomViews.fadeRelativeLayout
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.dev.cansell.R

class PersonActivity : BaseActivity() {

    private var personId: Int = 0
    private lateinit var fragmentManager: FragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        UBase.setCurrentActivity(this)

        BaseActivity.ActivityBuilder(this)
            .setFlags()
            .setLayout(R.layout.activity_profile_person)
            .build()

        fragmentManager = supportFragmentManager

        if (intent.extras != null) {
            // Bundle.getInt gives 0 when ID is missing, and that 0 is passed on to the fragment.
            personId = intent.extras!!.getInt("ID")
        }

        ToolbarSetup(
            this, "",
            ContextCompat.getDrawable(UBase.getInstance(), R.drawable.ic_profile_white), true,
            true
        )

        showProfile()

    }

    override fun onBackPressed() {
        // The first fragment is added by replace without a back-stack entry, so with nothing else
        // pushed, back finishes the activity.
        if (fragmentManager.backStackEntryCount > 0)
            fragmentManager.popBackStack()
        else
            super.onBackPressed()
    }

    private fun showProfile() {

        findViewById<fadeRelativeLayout>(R.id.loading).show()
        // The USER extra must be present, since item is dereferenced with !! below.
        val item = intent.getParcelableExtra<Item>("USER")
        val headerTitle: TextView = findViewById(R.id.headerTitle)
        headerTitle.text = "کتاب\u200cهای " + item!!.bookAddress?.firstname + " " + item.bookAddress?.lastname
        val args = Bundle()
        // The fragment receives the person's ID under ITEM_ID, not ID.
        args.putInt("ITEM_ID", personId)
        val fragment = BookListFragment()
        fragment.arguments = args
        // The four animations apply, in order, to enter, exit, pop-enter and pop-exit.
        fragmentManager.beginTransaction().setCustomAnimations(
            R.anim.y_slide_in,
            R.anim.y_slide_out,
            R.anim.y_slide_exit_in,
            R.anim.y_slide_exit_out
        ).replace(R.id.frameLayout, fragment).commit()

    }

}
