package com.landetix.app.cansell.Activities

/**
 * a() has no body, so one stateless instance serves every caller.
 */
object EmptyAction : io.reactivex.d.a {
    override fun a() {}
}
