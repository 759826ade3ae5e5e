// Stand-in for the camera barcode scanner, which needs a camera this host lacks: the ISBN is typed
// in instead and handed back as the scanner does, in the "ISBN" extra with RESULT_OK.
package com.landetix.dev.cansell.Activities.Adding

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.landetix.dev.cansell.R

/** Returns the ISBN typed in its field when its button is tapped. */
class BarcodeScanner : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isbn = EditText(this).apply {
            id = R.id.isbnBook
            hint = "شابک کتاب"
            inputType = InputType.TYPE_CLASS_NUMBER
            setTextColor(Color.parseColor("#212121"))
        }
        val done = Button(this).apply {
            id = R.id.submitBTN
            text = "تأیید شابک"
            setOnClickListener {
                setResult(Activity.RESULT_OK, Intent().putExtra("ISBN", isbn.text.toString()))
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(48, 48, 48, 48)
            addView(isbn)
            addView(done)
        })
    }
}
