/*
 * Binds the book's own fields between the form and the one Item shared by all steps. show fills
 * the fields when the view is built; store writes the trimmed text back when the step is verified
 * or its view goes; check then reads the stored item. The category is not typed in: the label
 * opens CategoryActivity with request code 100, and onActivityResult writes the picked id and name
 * into the item and onto the label.
 */
package com.landetix.app.cansell.Activities.AddSteps

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.landetix.app.cansell.Activities.CategoryActivity
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.dev.cansell.R

/**
 * The book itself: name, author, publisher, translator, edition, publish date and category.
 */
class BookStepFragment : StepFragment() {
    override val layout = R.layout.fragment_step_book

    override fun show(view: View, item: Item) {
        view.findViewById<EditText>(R.id.bookName).setText(item.itemName)
        view.findViewById<EditText>(R.id.author).setText(item.author)
        view.findViewById<EditText>(R.id.publisher).setText(item.bookPublisher)
        view.findViewById<EditText>(R.id.translator).setText(item.translator)
        view.findViewById<EditText>(R.id.edition).setText(item.bookVersion)
        // A date of 0 counts as none, so the field stays empty rather than showing 0; store writes
        // 0 back for an empty field.
        if (item.date > 0) view.findViewById<EditText>(R.id.publishDate).setText(item.date.toString())
        val category = view.findViewById<TextView>(R.id.categoryTXT)
        if (item.categoryId > 0) category.text = item.categoryTXT
        category.setOnClickListener {
            requireActivity().startActivityForResult(
                Intent(requireContext(), CategoryActivity::class.java)
                    .putExtra("isAdding", true).putExtra("PARENT_NAME", ""), 100
            )
        }
    }

    override fun store(view: View, item: Item) {
        item.itemName = view.findViewById<EditText>(R.id.bookName).text.toString().trim()
        item.author = view.findViewById<EditText>(R.id.author).text.toString().trim()
        item.bookPublisher = view.findViewById<EditText>(R.id.publisher).text.toString().trim()
        item.translator = view.findViewById<EditText>(R.id.translator).text.toString().trim()
        item.bookVersion = view.findViewById<EditText>(R.id.edition).text.toString().trim()
        // number drops every non-digit and gives 0 for an empty field; its Long is narrowed to Int
        // here.
        item.date = number(view.findViewById(R.id.publishDate)).toInt()
    }

    /**
     * This runs after store in verifyStep, so item().categoryId already holds this visit's pick.
     * The chain returns only the first failing message, so a blank name hides the other errors.
     */
    override fun check(view: View): String? =
        required(view.findViewById(R.id.bookName), "نام کتاب را وارد کنید")
            ?: required(view.findViewById(R.id.author), "نام نویسنده را وارد کنید")
            ?: if (item().categoryId <= 0) "موضوع کتاب را انتخاب کنید" else null

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a category pick with RESULT_OK and data is taken; a cancelled pick leaves the held
        // category as it was.
        if (requestCode != 100 || resultCode != Activity.RESULT_OK || data == null) return
        val item = item()
        // A missing ITEM_ID gives 0, which check then rejects as no category.
        item.categoryId = data.getIntExtra("ITEM_ID", 0)
        item.categoryTXT = data.getStringExtra("ITEM_NAME") ?: ""
        // view is null once the view is gone, but the item still keeps the pick, and show puts it
        // on the label next time.
        view?.findViewById<TextView>(R.id.categoryTXT)?.text = item.categoryTXT
    }
}
