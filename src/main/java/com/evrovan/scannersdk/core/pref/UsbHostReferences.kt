/*
 * Stores the USB host mode settings through BasePreferences under keys prefixed UsbHost_: the
 * trigger method, automatic screen rotation, vibration on or off and its duration, whether the
 * trigger button is shown, and the button's alpha, text size and background. Every getter reads
 * the store directly on each call and every setter writes at once, with nothing cached. Booleans
 * default to false, the trigger method to 2, vibrateTime to 50 and the button int settings to 100.
 */
package com.evrovan.scannersdk.core.pref

internal class UsbHostReferences : BasePreferences() {
    companion object {
        private const val USB_HOST_TRIGGER_METHOD = "UsbHost_TriggerMethod"

        /**
         * Returns 2 until a trigger method has been stored.
         */
        fun getTriggerMethod(): Int = getInt(USB_HOST_TRIGGER_METHOD, 2)
        fun setTriggerMethod(value: Int) = putInt(USB_HOST_TRIGGER_METHOD, value)

        private const val USB_HOST_AUTO_ROTATE_SCREEN = "UsbHost_AutoRotateScreen"
        fun isAutoRotateScreen(): Boolean = getBoolean(USB_HOST_AUTO_ROTATE_SCREEN, false)
        fun setAutoRotateScreen(value: Boolean) = putBoolean(USB_HOST_AUTO_ROTATE_SCREEN, value)

        private const val USB_HOST_IS_VIBRATE = "UsbHost_Vibrate"
        fun isVibrate(): Boolean = getBoolean(USB_HOST_IS_VIBRATE, false)
        fun setVibrate(value: Boolean) = putBoolean(USB_HOST_IS_VIBRATE, value)

        private const val USB_HOST_VIBRATE_TIME = "UsbHost_VibrateTime"
        /**
         * A Long preference that defaults to 50 when no value has been written.
         */
        var vibrateTime: Long
            get() = getLong(USB_HOST_VIBRATE_TIME, 50)
            set(value) = putLong(USB_HOST_VIBRATE_TIME, value)


        private const val USB_HOST_SHOW_TRIGGER_BUTTON = "UsbHost_ShowTriggerButton"
        fun getShowTriggerButton(): Boolean = getBoolean(USB_HOST_SHOW_TRIGGER_BUTTON, false)
        fun setShowTriggerButton(value: Boolean) = putBoolean(USB_HOST_SHOW_TRIGGER_BUTTON, value)

        private const val USB_HOST_TRIGGER_BUTTON_ALPHA = "UsbHost_TriggerButton_Alpha"
        /**
         * Returns 100 until a value has been written, as triggerButtonTextSize and
         * triggerButtonBackground also do.
         */
        var triggerButtonAlpha: Int
            get() = getInt(USB_HOST_TRIGGER_BUTTON_ALPHA, 100)
            set(value) = putInt(USB_HOST_TRIGGER_BUTTON_ALPHA, value)

        private const val USB_HOST_TRIGGER_BUTTON_TEXT_SIZE = "UsbHost_TriggerButton_TextSize"
        var triggerButtonTextSize: Int
            get() = getInt(USB_HOST_TRIGGER_BUTTON_TEXT_SIZE, 100)
            set(value) = putInt(USB_HOST_TRIGGER_BUTTON_TEXT_SIZE, value)

        private const val USB_HOST_TRIGGER_BUTTON_BACKGROUND = "UsbHost_TriggerButton_Background"
        var triggerButtonBackground: Int
            get() = getInt(USB_HOST_TRIGGER_BUTTON_BACKGROUND, 100)
            set(value) = putInt(USB_HOST_TRIGGER_BUTTON_BACKGROUND, value)
    }
}
