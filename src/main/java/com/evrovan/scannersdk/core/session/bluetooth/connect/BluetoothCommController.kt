package com.evrovan.scannersdk.core.session.bluetooth.connect

import android.content.Context

import com.evrovan.scannersdk.core.basic.connect.BaseCommController

/**
 * Bluetooth Communication Controller 
 *
 */
class BluetoothCommController(mContext: Context) : BaseCommController(mContext)
