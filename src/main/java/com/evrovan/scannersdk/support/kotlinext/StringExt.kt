package com.evrovan.scannersdk.support.kotlinext

/**
 * The trimmed text, or an empty string for null.
 */
fun String?.ifNullTrim(): String = this?.trim() ?: ""
