/*
 * Shows one level of the category tree in a RecyclerView and drills down by replacing itself with
 * a fragment for the tapped category. The isAdding flag is passed to every deeper level, so a
 * choice made several levels down still ends the host activity with a result. The children are
 * read once when the view is created, and the list doesn't refresh afterwards.
 */
package com.landetix.app.cansell.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetix.app.cansell.Activities.BookList
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Helper.Model.categoryModel
import com.landetix.dev.cansell.R

/**
 * The children of one category, from the database: a parent opens its own children, a leaf is
 * returned to the caller when choosing (isAdding) or opens its books otherwise.
 */
class CategoryFragment : Fragment() {

    companion object {
        fun newInstance(id: Int, parentName: String?, adding: Boolean): CategoryFragment {
            val fragment = CategoryFragment()
            fragment.arguments = Bundle().apply {
                putInt("ID", id)
                putString("PARENT_NAME", parentName)
                putBoolean("isAdding", adding)
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        // The host activity must be a BaseActivity, or this cast throws.
        val categories = (requireActivity() as BaseActivity).getDatabase().getChildrenOf(requireArguments().getInt("ID"))
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_category, parent, false)) {}

            override fun getItemCount() = categories.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val category = categories[position]
                holder.itemView.findViewById<TextView>(R.id.categoryName).text = category.name
                // Each bind sets a new listener for the row's current category, since a recycled
                // row shows a different category.
                holder.itemView.setOnClickListener { choose(category) }
            }
        }
        return list
    }

    private fun choose(category: categoryModel) {
        val activity = requireActivity()
        val adding = requireArguments().getBoolean("isAdding")
        // When browsing, a leaf opens BookList with CAT_ID and CAT_NAME.
        when {
            // A parent is checked first, so a category with children is never returned as the
            // choice, even when adding; adding the replacement to the back stack lets Back return
            // to the previous level.
            category.isHasChild -> activity.supportFragmentManager.beginTransaction()
                .replace(R.id.frameLayout, newInstance(category.itemID, category.name, adding))
                .addToBackStack(null)
                .commit()
            adding -> {
                // The caller reads the chosen leaf from ITEM_ID and ITEM_NAME after RESULT_OK.
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("ITEM_ID", category.itemID).putExtra("ITEM_NAME", category.name))
                activity.finish()
            }
            else -> startActivity(Intent(activity, BookList::class.java).putExtra("CAT_ID", category.itemID).putExtra("CAT_NAME", category.name))
        }
    }
}
