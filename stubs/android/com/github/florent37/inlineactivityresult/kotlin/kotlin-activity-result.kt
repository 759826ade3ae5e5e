// Stand-in for florent37's inline-activity-result library, which no registry serves: starts an
// activity through a headless fragment and hands its result to a callback (RESULT_OK to the
// success block, any other to onFailed).
package com.github.florent37.inlineactivityresult.kotlin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.github.florent37.inlineactivityresult.Result

fun FragmentActivity.startForResult(intent: Intent, block: (Result) -> Unit): KotlinActivityResult {
    return KotlinActivityResult(this, intent, block)
}

class KotlinActivityResult(activity: FragmentActivity, intentToStart: Intent, successBlock: (Result) -> Unit) {
    private var failBlock: ((Result) -> Unit)? = null

    init {
        val fragment = ResultFragment()
        fragment.intentToStart = intentToStart
        fragment.onResult = { result ->
            if (result.resultCode == Activity.RESULT_OK) successBlock(result) else failBlock?.invoke(result)
        }
        activity.supportFragmentManager.beginTransaction().add(fragment, ResultFragment.TAG).commitNow()
    }

    fun onFailed(failBlock: (Result) -> Unit): KotlinActivityResult {
        this.failBlock = failBlock
        return this
    }
}

class ResultFragment : Fragment() {
    var intentToStart: Intent? = null
    var onResult: ((Result) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intentToStart?.let { @Suppress("DEPRECATION") startActivityForResult(it, REQUEST_CODE) }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE) return
        onResult?.invoke(Result(requestCode, resultCode, data))
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        const val TAG = "inline-activity-result"
        const val REQUEST_CODE = 24000
    }
}
