/*
 * TextView helpers that read or write text with surrounding whitespace trimmed, optionally
 * upper-cased.
 */
package com.zenvitor.firmware.support.kotlinext

import android.widget.TextView

/**
 * The setter trims before storing, so setting "  ab " shows and returns "ab".
 */
var TextView.textTrim
get() = text.trim().toString()
set(v) { text = v.trim() }

/**
 * toUpperCase without a Locale uses the device's default locale.
 */
var TextView.textTrimUpper
    get() = text.trim().toString().toUpperCase()
    set(v) { text = v.trim().toUpperCase() }

fun TextView.getTextTrim(uppcase: Boolean): String {
    return if (uppcase) textTrimUpper
    else this.textTrim
}

fun TextView.isNullOrEmpty(): Boolean {
    return this.text.isNullOrEmpty()
}

/**
 * Also true for whitespace-only text such as "  ", which isNullOrEmpty treats as non-empty.
 */
fun TextView.isNullOrBlank(): Boolean {
    return this.text.isNullOrBlank()
}
