package com.zenvitor.firmware.support.kotlinext

/**
 * The trimmed text, or an empty string for null.
 */
fun String?.ifNullTrim(): String = this?.trim() ?: ""

@JvmName("ifNullTrimOf")
fun ifNullTrim(text: String?): String = text.ifNullTrim()
