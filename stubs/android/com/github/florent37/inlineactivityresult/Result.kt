// Stand-in for florent37's inline-activity-result library, which no registry serves: the result
// that a started activity gave back.
package com.github.florent37.inlineactivityresult

import android.content.Intent

class Result(val requestCode: Int, val resultCode: Int, val data: Intent?)
