/*
 * Contract for scanner commands: a label and the command text.
 */
package com.evrovan.scannersdk.core.scannercommand.command.basic

interface IScannerCommand {
    var displayName: String
    var commandText: String
}
