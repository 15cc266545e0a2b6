package com.zenvitor.firmware.support.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateTimeUtils {
    /**
     * Today as yyyyMMdd; it names the day's log files.
     */
    fun getCurrentDate(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    fun getCurrentDateTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
}
