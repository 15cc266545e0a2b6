/*
 * Declares a BasePreferences subclass whose companion object is empty and has no keys of its own.
 */
package com.evrovan.scannersdk.core.pref

internal class SDKGlobalReferences : BasePreferences() {
    companion object
}
