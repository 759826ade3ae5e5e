/*
 * Only overrides type, so BookListFragment's own-books request is sent with archive.
 */
package com.landetix.app.cansell.Activities.ProfileActivities

/**
 * The signed-in user's archived books.
 */
class ArchiveFragment : BookListFragment() {
    override val type = "archive"
}
