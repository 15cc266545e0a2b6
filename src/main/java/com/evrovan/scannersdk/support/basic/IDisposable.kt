package com.evrovan.scannersdk.support.basic

/**
 * Something that holds a thread or another resource until it is disposed.
 */
interface IDisposable {
    fun dispose()
}
