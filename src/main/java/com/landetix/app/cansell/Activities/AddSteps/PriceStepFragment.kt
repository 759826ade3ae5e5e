/*
 * Binds price, off price and condition between the form and the shared Item. The condition spinner
 * lists a prompt first and then the appearances read from the host's database in show, so list
 * index i sits at spinner position i + 1. store relies on show having filled appearances first.
 */
package com.landetix.app.cansell.Activities.AddSteps

import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.Helper.Model.Item
import com.landetix.app.cansell.Helper.Model.appearanceModel
import com.landetix.dev.cansell.R

/**
 * Price, off price and the book's condition (the appearances stored in the database).
 */
class PriceStepFragment : StepFragment() {
    override val layout = R.layout.fragment_step_price
    private var appearances: List<appearanceModel> = emptyList()

    override fun show(view: View, item: Item) {
        // A price of 0 counts as unset, so the field stays empty.
        if (item.price > 0) view.findViewById<EditText>(R.id.price).setText(item.price.toString())
        if (item.offPrice > 0) view.findViewById<EditText>(R.id.offPrice).setText(item.offPrice.toString())
        appearances = (requireActivity() as BaseActivity).getDatabase().getAppearances()
        val names = listOf("وضعیت ظاهری کتاب را انتخاب کنید") + appearances.map { it.name }
        val spinner = view.findViewById<Spinner>(R.id.appearance)
        spinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, names)
        // With appearances of ids 3 and 7 and item.appearance 7, index 1 selects position 2. An id
        // not in the list gives -1 + 1, which is the prompt.
        spinner.setSelection(appearances.indexOfFirst { it.itemID == item.appearance } + 1)
    }

    override fun store(view: View, item: Item) {
        // number keeps only the digits, so "1,250" is stored as 1250 and an empty field as 0.
        item.price = number(view.findViewById(R.id.price))
        item.offPrice = number(view.findViewById(R.id.offPrice))
        // Position 0, the prompt, gives getOrNull(-1), which is null, so appearance becomes -1 and
        // check rejects it.
        val chosen = appearances.getOrNull(view.findViewById<Spinner>(R.id.appearance).selectedItemPosition - 1)
        item.appearance = chosen?.itemID ?: -1
        item.appearanceTXT = chosen?.name ?: ""
    }

    override fun check(view: View): String? =
        required(view.findViewById(R.id.price), "قیمت کتاب را وارد کنید")
            ?: if (item().appearance == -1) "وضعیت ظاهری کتاب را انتخاب کنید" else null
}
