/*
 * Filters scanner text chunks, holding back battery reports and passing other text through.
 * processData must be called once per chunk in arrival order, because isShow and mBatteryInfo
 * carry state between calls. A "[" chunk starts buffering, and a "]" chunk ends it. A buffer that
 * matches the report pattern goes to batteryDataListener; any other buffered text is returned in
 * one piece.
 */
package com.evrovan.scannersdk.core.basic.data

import java.util.regex.Pattern

class ScannerReceivedData{
    interface BatterDataListener {
        fun onBatteryPercentageChange(voltage: String, percentage: String)
    }
     var batteryDataListener: BatterDataListener? = null
    private var isShow = true
    private var mBatteryInfo = ""
    companion object {
        private val battery_data_start_symbol = "["
        private val battery_data_end_symbol = "]"
    }

    // Holds back battery reports such as "[G1066/...mV/..%]" and returns the text to be shown.
    fun processData(data: String): String {
        var result = data
        // Only a chunk that is exactly "[" starts capture, so a longer chunk beginning with "["
        // passes through unchanged.
        if (result == battery_data_start_symbol) {
                isShow = false
                mBatteryInfo += result
                result = ""
        } else if (!isShow && result == battery_data_end_symbol) {
                mBatteryInfo += result
                result = ""
                isShow = true
                if (batteryDataListener != null) {
                    try {
                        // For example, the buffer "[G1066/4100mV/85%]" gives voltage "4100mV" and
                        // percentage "85%". The pattern must match the whole buffer.
                        val matcher =
                            Pattern.compile("^\\[G1066/(\\d*mV)/(\\d{2,3}%)\\]$").matcher(
                                mBatteryInfo
                            )
                        if (matcher.find()) {
                            batteryDataListener?.onBatteryPercentageChange(
                                matcher.group(1),
                                matcher.group(2)
                            )
                            mBatteryInfo = ""
                        } else {
                            isShow = true
                            result = mBatteryInfo
                            mBatteryInfo = ""
                        }
                    } catch (e: Exception) {
                        // On an exception the buffered text is discarded and the call returns an
                        // empty string.
                        mBatteryInfo = ""
                    }
                } else {
                    // Without a listener a battery report is dropped silently; other bracketed
                    // text is released as-is.
                    if (!mBatteryInfo.startsWith("[G1066")) result = mBatteryInfo
                    mBatteryInfo = ""
                }
        } else {
            if (!isShow) {
                    mBatteryInfo += data
                    // Releases the buffer once it passes 6 characters without the "[G1066" prefix,
                    // as "[abcdef" does at 7, or when a line break arrives.
                    if ((mBatteryInfo.length > 6 && !mBatteryInfo.startsWith(
                            "[G1066"
                        )) || (data == "\n" || data == "\r")
                    ) {
                        isShow = true
                        result = mBatteryInfo
                        mBatteryInfo = ""
                    } else {
                        result = ""
                    }
            }
        }
        return result
    }
}
