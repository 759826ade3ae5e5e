/*
 * Fills the book database from JSON files in the books asset folder, advances a progress bar once
 * per file, then opens the main screen. onCreate builds the layout and starts LoadBooksTask on a
 * GlobalScope coroutine. Parsing and inserts therefore run off the main thread, and the task's
 * inner Runnables update the progress bar through runOnUiThread. The import is skipped when the
 * database already reports at least 79000 entries.
 */
package com.landetix.dev.cansell.Activities.Adding

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.landetix.dev.cansell.applicationFiles.core.UAppCompatActivity
import com.landetix.dev.cansell.utils.Utils
import com.landetix.dev.cansell.utils.DebugLogger
import com.landetix.dev.cansell.models.BookDataModel
import com.google.gson.Gson

import com.landetix.dev.cansell.R

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoadBookDataActivity : UAppCompatActivity() {

    /*
         load json files with book details from assets
         compile them to arraylist

         insert details into database

         when done continue startup
        */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityBuilder(
            activity =  this
        ). apply {
            setFlags()
            setLayout(
                R.layout.activity_loadbooks
            )
            enableAnimations()
            setEnterAnim(
                R.anim.x_slide_exit_in
            )
            setExitAnim(
                R.anim.x_slide_exit_out
            )

        }.build()

        findViewById<AppCompatImageView>(R.id.drawerBTN).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.titleHeader).text = getString(R.string.loading_book_data)

        GlobalScope.launch {
            LoadBooksTask().run()
        }

    }

    inner class LoadBooksTask{
        fun run(){

            // At a count of 79000 or more nothing is read and the task goes straight to the main
            // screen; below it every asset file is processed.
            if(applicationContext.database().count() < 79000){

                // list returns bare names inside books, hence the books/ prefix when each file is
                // read; a null list skips the loop.
                val files = assets?.list("books")

                // The maximum equals the file count, while posted values run from 0 to count minus
                // 1, for example 0, 1, 2 against a maximum of 3.
                runOnUiThread(SetMaxProgress(files))
                var i = 0

                files?.forEach {

                    DebugLogger.log(it)

                    var validBooks = java.util.ArrayList<BookDataModel>()

                    val objectType = Array<BookDataModel>::class.java
                    // Each file is parsed as one JSON array; a null result skips filtering and an
                    // empty list is inserted.
                    var books = Gson().fromJson(Utils.readAsset("books/$it"), objectType)

                    books?.toList()?.forEach {
                        try {
                            // Keeps only ISBNs longer than three characters. Gson can leave isbn
                            // null despite its Kotlin type, and the length call then throws the
                            // caught exception.
                            if(it.isbn.length > 3)
                                validBooks.add(it)
                        } catch (e: NullPointerException){
                            // entries without this value are skipped
                        }
                    }

                    // Progress is posted before the insert, so the bar advances while that file's
                    // rows are still being written.
                    runOnUiThread(SetProgress(i++))

                    applicationContext.database().insert(validBooks)
                }
            }
            // Reached on the background thread whether or not an import happened.
            navigation().openMainScreen()
        }
        inner class SetProgress (val value: Int) : Runnable {
            override fun run() {
                findViewById<ProgressBar>(R.id.progressBarDownload).progress = value
            }
        }
        inner class SetMaxProgress (val files: Array<String>?) : Runnable {
            override fun run() {
                // A null file list gives a maximum of 0.
                findViewById<ProgressBar>(R.id.progressBarDownload).max = files?.size ?: 0
                findViewById<ProgressBar>(R.id.progressBarDownload).visibility = View.VISIBLE
            }
        }
    }

}
