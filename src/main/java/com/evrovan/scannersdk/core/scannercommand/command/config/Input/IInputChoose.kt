package com.evrovan.scannersdk.core.scannercommand.command.config.Input

/**
 * An input whose value is picked from a list of [send, show] pairs.
 */
interface IInputChoose : IInputBase {
    fun showArrayList(): ArrayList<ArrayList<String>>
}
