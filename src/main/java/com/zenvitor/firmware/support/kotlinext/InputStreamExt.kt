/*
 * Extensions that drain an InputStream into a String, a ByteArray or a file, holding all of it in
 * memory when making text or bytes.
 */
package com.zenvitor.firmware.support.kotlinext

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.charset.Charset
import kotlin.io.copyTo
import kotlin.io.readBytes
import kotlin.io.readText
import kotlin.io.use
import kotlin.text.Charsets

/**
 * `use` closes the reader, and with it this stream, even if reading throws. Text is decoded as
 * UTF-8 unless another charset is given.
 */
fun InputStream.readTextAndClose(charset: Charset = Charsets.UTF_8): String {
    return this.bufferedReader(charset).use { it.readText() }
}

fun InputStream.readByteArrayAndClose(): ByteArray {
    return this.use {
        it.readBytes()
    }
}

/**
 * FileOutputStream truncates an existing file. The source stream is left open, unlike the two
 * readers above.
 */
fun InputStream.toFile(path: String) {
    FileOutputStream(File(path)).use { input ->
        this.copyTo(input)
    }
}

fun InputStream.toFile(file: File) {
    FileOutputStream(file).use { input ->
        this.copyTo(input)
    }
}
