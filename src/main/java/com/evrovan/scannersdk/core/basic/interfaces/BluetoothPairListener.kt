package com.evrovan.scannersdk.core.basic.interfaces

/**
 * Callbacks for the pairing step; onRequestPin is an intermediate state that comes before either
 * onPairSuccess or onFailure.
 */
interface BluetoothPairListener {
    /**
     * When the SPP mode is configured to use Pin-Code for pairing, an intermediate state will occur where a Pin-Code must be typed by the user.
     */
    fun onRequestPin()

    /**
     * Called once pairing has succeeded.
     */
    fun onPairSuccess(isBle: Boolean)

    /**
     * @param errorMessage: Description of why pairing failed.
     */
    fun onFailure(errorMessage: String)
}
