/*
 * Holds one device upgrade's details as nullable strings. Every field stays null until it is set,
 * and the class is Serializable so instances can be written out and read back.
 */
package com.zenvitor.firmware.support.bean

import java.io.Serializable

class UpgradeInfo:Serializable{
    companion object {
        /**
         * Changing this fixed serialVersionUID makes any previously serialized UpgradeInfo fail to
         * deserialize.
         */
        @JvmStatic
        private val serialVersionUID=-5380845797217496347L
    }
    var model: String? = null
    var bootLoaderVersion: String? = null
    var firmwareVersion: String? = null
    var md5Checksum: String? = null
    var downloadId: String? = null
    var udpateDescription: String? = null

}
