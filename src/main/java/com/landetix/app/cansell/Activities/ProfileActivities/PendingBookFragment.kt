/*
 * Lists the signed-in user's books of the pending type through BookListFragment.
 */
package com.landetix.app.cansell.Activities.ProfileActivities

/**
 * The signed-in user's books waiting for review.
 */
class PendingBookFragment : BookListFragment() {
    override val type = "pending"
}
