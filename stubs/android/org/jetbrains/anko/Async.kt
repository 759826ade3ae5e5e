// Stand-in for Anko's doAsync (org.jetbrains.anko:anko-commons is not served by any registry
// here): runs the task on a background thread.
package org.jetbrains.anko

import java.util.concurrent.Executors
import java.util.concurrent.Future

private val executor = Executors.newCachedThreadPool()

/**
 * Unlike Anko, the task's receiver is T, not an AnkoAsyncContext.
 */
fun <T> T.doAsync(task: T.() -> Unit): Future<*> = executor.submit { task() }
