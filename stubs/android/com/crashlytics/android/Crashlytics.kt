// Stand-in for the Crashlytics crash-reporting kit, which no registry serves and which reports to a
// service this host can't reach: a kit object that Fabric.with accepts.
package com.crashlytics.android

/**
 * This stub has no members, while the real kit also offers log and logException.
 */
class Crashlytics
