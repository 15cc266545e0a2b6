package com.evrovan.scannersdk.core.basic.interfaces.dataprocess

/**
 * Takes each message that DataProcessUnit cuts from the scanner's bytes while it is set.
 */
interface OnValidateDataListener {
    fun Validate(data: String)
}
