// Stand-in for Fabric, the entry point of the crash-reporting service (not served by any
// registry): it keeps the kits it is started with and reports nothing.
package io.fabric.sdk.android

import android.content.Context

class Fabric private constructor(val kits: List<Any>) {
    companion object {
        var instance: Fabric? = null
            private set

        @JvmStatic
        fun with(context: Context, vararg kits: Any): Fabric {
            // Only keeps the kits; the real Fabric.with also starts them.
            return Fabric(kits.toList()).also { instance = it }
        }
    }
}
