/*
 * A single no-argument callback, LongClick, for a long-press event.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.callback

interface CallBackLongClick {
    fun LongClick()
}
