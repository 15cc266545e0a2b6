package com.evrovan.scannersdk.support.utils

/**
 * Does the work for one item that WorkQueue takes from its queue.
 */
interface UserWorkEventHandler {
    fun doWork(data: Any)
}
