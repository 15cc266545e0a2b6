package com.evrovan.scannersdk.support.widgets

import android.content.Context

/**
 * An action a dialog runs when its button is pressed.
 */
interface DialogCall {
    fun start(context: Context)
}
