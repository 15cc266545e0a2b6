/*
 * Codes for the USB host trigger method; the manual code skips the floating scan button.
 */
package com.evrovan.scannersdk.core.session.usbhost.basic

object UsbHostConsts {
    const val USB_HOST_TRIGGER_METHOD_GRAVITY: Int = 1
    const val USB_HOST_TRIGGER_METHOD_BUTTON: Int = 2
    const val USB_HOST_TRIGGER_MANUAL: Int = 3
}
