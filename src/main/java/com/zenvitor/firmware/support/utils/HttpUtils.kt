/*
 * Opens URL connections with fixed timeouts and fetches a text body over HTTP, failing on any
 * reply other than 200.
 */
package com.zenvitor.firmware.support.utils

import com.zenvitor.firmware.support.kotlinext.readTextAndClose

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

object HttpUtils {
    /**
     * Milliseconds: 10 s to connect and 30 s between reads; going past either makes the connect or
     * read call throw.
     */
    private const val CONNECT_TIMEOUT = 10000
    private const val READ_TIMEOUT = 30000

    fun openConnection(url: String): URLConnection =
        URL(url).openConnection().apply {
            connectTimeout = CONNECT_TIMEOUT
            readTimeout = READ_TIMEOUT
        }

    /**
     * The body of a GET on url; a status other than 200 throws.
     */
    fun getOnlineFileContent(url: String): String {
        // Only http and https addresses give an HttpURLConnection; any other scheme makes this
        // cast throw.
        val connection = openConnection(url) as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP ${connection.responseCode} from $url")
            }
            return connection.inputStream.readTextAndClose()
        } finally {
            // Runs on the error path too, so a non-200 reply or a failed read still releases the
            // connection.
            connection.disconnect()
        }
    }
}
