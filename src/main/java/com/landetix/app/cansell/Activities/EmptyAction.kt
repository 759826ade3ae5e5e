package com.landetix.app.cansell.Activities

/**
 * run() has no body, so one stateless instance serves every caller.
 */
object EmptyAction : io.reactivex.functions.Action {
    override fun run() {}
}
