/*
 * Lets the user pick a category from a tree, going down through subcategories until one is chosen,
 * and returns it to the caller. The top-level rows are the children of the category the repository
 * returns for 1. Tapping an item whose children list is non-null stacks a CategoryFragment for
 * that item over the list. Tapping an item with null children, or any item the fragment reports,
 * puts it under "CATEGORY" with RESULT_OK and finishes. onBackPressed steps back through the
 * stacked fragments before it leaves the activity.
 */
package com.landetix.dev.cansell.Activities.ChoosingItem

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.landetix.dev.cansell.Adapters.CategoryAdapter
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.Fragments.CategoryFragment
import com.landetix.dev.cansell.interfaces.OnItemClickListener
import com.landetix.dev.cansell.models.CategoryModel

class SelectCategoryActivity : UAppCompatActivity() {
    private lateinit var mAdapter: CategoryAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val builder = UAppCompatActivity.ActivityBuilder(this)
        builder.setFlags()
        builder.setLayout(R.layout.activity_select_filter)
        builder.enableAnimations()
        builder.setEnterAnim(R.anim.x_slide_exit_in)
        builder.setExitAnim(R.anim.x_slide_exit_out)
        builder.build()
        findViewById<TextView>(R.id.titleHeader).text = "انتخاب دسته بندی"
        // onBackPressed is overridden below, so the header button also steps out of an open
        // subcategory before it closes the screen.
        findViewById<AppCompatImageView>(R.id.drawerBTN).setOnClickListener {
            onBackPressed()
        }

        mAdapter = CategoryAdapter(arrayListOf(), object :
            OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int, v: View?, iv: View?) {
                super.onItemClick(item as CategoryModel, position, v, iv)
                // Only null counts as a leaf here, so an item with an empty children list still
                // opens a fragment.
                if (item.children != null) {
                    val fragment =
                        CategoryFragment.newInstance(
                            item,
                            object : OnItemClickListener {
                                // This inner listener ends the activity with whatever item the
                                // fragment passes back, and it does no children check of its own.
                                override fun onItemClick(item: Any?, position: Int, v: View?, iv: View?) {
                                    super.onItemClick(item as CategoryModel, position, v, iv)

                                    val intent = Intent()
                                    intent.putExtra("CATEGORY", item)
                                    setResult(Activity.RESULT_OK, intent)
                                    finish()
                                }
                            }
                        )
                    val transaction = supportFragmentManager.beginTransaction()
                    // The four animations apply, in order, to the entering fragment, the exiting
                    // view, and the enter and exit played when the entry is popped.
                    transaction.setCustomAnimations(
                        R.anim.x_slide_exit_in, R.anim.x_slide_exit_out,
                        R.anim.x_slide_enter_in, R.anim.x_slide_enter_out
                    )
                    // Using add rather than replace keeps the top-level list in place under the
                    // fragment, so popping shows it again unchanged.
                    transaction.add(R.id.frameLayout, fragment)
                    // The back stack entry is named after the tapped category. Each drill-down
                    // adds one entry, and onBackPressed removes one per press.
                    transaction.addToBackStack(item.name)
                    transaction.commit()
                } else {
                    val intent = Intent()
                    intent.putExtra("CATEGORY", item)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        },
            R.layout.row_category_child
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        val layoutManager = GridLayoutManager(this, 1, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        findViewById<LottieAnimationView>(R.id.loadingBottom).visibility = View.VISIBLE
        // The top-level list is the children of the category loaded for 1. If getCategory
        // returns null, no observer is attached and the loading animation stays visible.
        this.getRepository(this).getCategory(1)?.observe(this, object : Observer<CategoryModel> {
            override fun onChanged(t: CategoryModel) {
                // Only the children become rows; the loaded category itself is never shown.
                t.children?.let {
                    mAdapter.setNewData(it)
                }
                findViewById<LottieAnimationView>(R.id.loadingBottom).visibility = View.GONE
            }
        })
        findViewById<CardView>(R.id.searchBox).visibility = View.GONE
    }


    override fun onBackPressed() {
        // While fragments are stacked, back removes the topmost one. Only at the top level does it
        // close the activity, and that path sets no result.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }else{
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<LottieAnimationView>(R.id.loadingBottom).pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        findViewById<LottieAnimationView>(R.id.loadingBottom).playAnimation()
    }
}
