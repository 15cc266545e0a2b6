/*
 * Stores the floating scan button settings through BasePreferences under keys prefixed
 * FloatingScanButton_: whether it is enabled, vibration on or off and its duration, whether the
 * trigger button is shown, and the button's alpha, text size and style. Every accessor reads or
 * writes the preference store directly on each call and keeps no cached copy. Booleans default to
 * false, vibrateTime to 50 and the int settings to 100.
 */
package com.evrovan.scannersdk.core.pref

internal class FloatingScanButtonReferences : BasePreferences() {
    companion object {
        private const val USB_HOST_ENABLE = "FloatingScanButton_Enable"

        fun getEnableFloatingScanButton(): Boolean = getBoolean(USB_HOST_ENABLE, false)
        fun setEnableFloatingScanButton(value: Boolean) = putBoolean(USB_HOST_ENABLE, value)

        private const val USB_HOST_IS_VIBRATE = "FloatingScanButton_Vibrate"
        fun isVibrate(): Boolean = getBoolean(USB_HOST_IS_VIBRATE, false)
        fun setVibrate(value: Boolean) = putBoolean(USB_HOST_IS_VIBRATE, value)

        private const val USB_HOST_VIBRATE_TIME = "FloatingScanButton_VibrateTime"
        /**
         * A Long preference; reading returns 50 until a value has been written.
         */
        var vibrateTime: Long
            get() = getLong(USB_HOST_VIBRATE_TIME, 50)
            set(value) = putLong(USB_HOST_VIBRATE_TIME, value)

        private const val USB_HOST_SHOW_TRIGGER_BUTTON = "FloatingScanButton_ShowTriggerButton"
        fun getShowTriggerButton(): Boolean = getBoolean(USB_HOST_SHOW_TRIGGER_BUTTON, false)
        fun setShowTriggerButton(value: Boolean) = putBoolean(USB_HOST_SHOW_TRIGGER_BUTTON, value)

        private const val USB_HOST_TRIGGER_BUTTON_ALPHA = "FloatingScanButton_TriggerButton_Alpha"
        /**
         * Returns 100 until a value has been written, as triggerButtonTextSize and
         * triggerButtonStyle also do.
         */
        var triggerButtonAlpha: Int
            get() = getInt(USB_HOST_TRIGGER_BUTTON_ALPHA, 100)
            set(value) = putInt(USB_HOST_TRIGGER_BUTTON_ALPHA, value)

        private const val USB_HOST_TRIGGER_BUTTON_TEXT_SIZE =
            "FloatingScanButton_TriggerButton_TextSize"
        var triggerButtonTextSize: Int
            get() = getInt(USB_HOST_TRIGGER_BUTTON_TEXT_SIZE, 100)
            set(value) = putInt(USB_HOST_TRIGGER_BUTTON_TEXT_SIZE, value)

        private const val USB_HOST_TRIGGER_BUTTON_BACKGROUND =
            "FloatingScanButton_TriggerButton_Background"
        /**
         * Read and written under the FloatingScanButton_TriggerButton_Background key.
         */
        var triggerButtonStyle: Int
            get() = getInt(USB_HOST_TRIGGER_BUTTON_BACKGROUND, 100)
            set(value) = putInt(USB_HOST_TRIGGER_BUTTON_BACKGROUND, value)
    }
}
