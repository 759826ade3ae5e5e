/*
 * Shows one level of the category tree. The ITEM argument picks the node to load from
 * AppRepository, and that node's children fill the list whenever the data changes. A child with
 * children stacks a new CategoryFragment in R.id.frameLayout and passes on the same listener, so a
 * choice deep in the tree still reaches the first caller.
 */
package com.landetix.dev.cansell.Fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetix.dev.cansell.Activities.BookListActivity
import com.landetix.dev.cansell.Adapters.CategoryAdapter
import com.landetix.dev.cansell.R
import com.landetix.dev.cansell.interfaces.OnItemClickListener
import com.landetix.dev.cansell.models.CategoryModel
import com.landetix.dev.cansell.repositories.AppRepository

/**
 * The categories below one category, from the cached tree. One with children opens its own list
 * above this one (back returns here); a leaf goes to the listener, or without one to its book list.
 */
class CategoryFragment : Fragment() {
    /**
     * Set only by newInstance and not kept in the arguments, so a fragment rebuilt from its
     * arguments alone has none and sends leaves to BookListActivity.
     */
    private var listener: OnItemClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout's root must itself be the RecyclerView, or this cast throws.
        val list = inflater.inflate(R.layout.fragment_category, container, false) as RecyclerView
        val adapter = CategoryAdapter(arrayListOf(), object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int, v: View?, iv: View?) = open(item as CategoryModel)
        }, R.layout.row_category_child)
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(context)
        // ITEM is required; newInstance always sets it.
        val model = requireArguments().getParcelable<CategoryModel>("ITEM")!!
        // Observed with the view's lifecycle, so updates stop when the view is destroyed; a node
        // with null children leaves the list as it is.
        AppRepository(requireContext()).getCategory(model.id).observe(viewLifecycleOwner, Observer {
            it.children?.let { children -> adapter.setNewData(children) }
        })
        return list
    }

    private fun open(item: CategoryModel) {
        when {
            // add, not replace, keeps this list under the new one, and the back-stack entry makes
            // back pop to this level.
            item.children != null -> parentFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.x_slide_exit_in, R.anim.x_slide_exit_out, R.anim.x_slide_enter_in, R.anim.x_slide_enter_out)
                .add(R.id.frameLayout, newInstance(item, listener))
                .addToBackStack(item.name)
                .commit()
            // A leaf is reported with position 0 and no views.
            listener != null -> listener?.onItemClick(item, 0, null, null)
            else -> startActivity(Intent(requireContext(), BookListActivity::class.java).putExtra("ITEM", item))
        }
    }

    companion object {
        fun newInstance(model: CategoryModel, listener: OnItemClickListener? = null) = CategoryFragment().apply {
            arguments = Bundle().apply { putParcelable("ITEM", model) }
            this.listener = listener
        }
    }
}
