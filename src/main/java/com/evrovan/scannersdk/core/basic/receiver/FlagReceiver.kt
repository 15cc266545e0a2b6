/*
 * Base broadcast receiver that ORs fired bit flags together and records the time once all required
 * flags are set.
 */
package com.evrovan.scannersdk.core.basic.receiver

import android.content.BroadcastReceiver

abstract class FlagReceiver(private val mFlags: Int) : BroadcastReceiver() {
    @get:Synchronized
    var firedFlags = 0
        private set

    @get:Synchronized
    var completedTime: Long = -1
        private set

    @Synchronized
    protected fun setFiredFlag(flag: Int) {
        firedFlags = firedFlags or flag
        // Any later call overwrites the time again.
        if (firedFlags and mFlags == mFlags) {
            completedTime = System.currentTimeMillis()
        }
    }
}
