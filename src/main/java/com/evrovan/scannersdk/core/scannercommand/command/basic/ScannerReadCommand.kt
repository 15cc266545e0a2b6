/*
 * Base for read commands; it only forwards the context.
 */
package com.evrovan.scannersdk.core.scannercommand.command.basic

import android.content.Context

abstract class ScannerReadCommand :ScannerCommand{
    constructor(context: Context):super(context)
}
