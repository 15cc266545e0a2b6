/*
 * Builds the GET addresses for checking, describing and downloading firmware, each under the
 * configured server with its values URL-encoded.
 */
package com.zenvitor.firmware.support.utils

import android.content.Context

import com.zenvitor.firmware.R

import java.net.URLEncoder

/**
 * The update server's addresses; the server itself is the string resource ota_server_url.
 */
object OtaUtils {
    /**
     * Trailing slashes are dropped, so a base that ends in '/' does not give '//' before the path.
     */
    private fun serverUrl(context: Context): String = context.getString(R.string.ota_server_url).trimEnd('/')

    /**
     * Form encoding: a space becomes '+', and '&' or '=' are escaped, so a model or version value
     * cannot break the query.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    fun getCheckUpgradeUrl(context: Context, model: String, bootLoaderVersion: String, firmwareVersion: String): String =
        "${serverUrl(context)}/firmware/check?model=${encode(model)}" +
                "&bootLoaderVersion=${encode(bootLoaderVersion)}&firmwareVersion=${encode(firmwareVersion)}"

    fun getDownloadFirmwareUrl(context: Context, downloadId: String): String =
        "${serverUrl(context)}/firmware/download?downloadId=${encode(downloadId)}"

    fun getCheckUpgradeInfoByDownloadIdUrl(context: Context, downloadId: String): String =
        "${serverUrl(context)}/firmware/info?downloadId=${encode(downloadId)}"
}
