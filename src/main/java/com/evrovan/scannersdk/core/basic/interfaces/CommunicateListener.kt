package com.evrovan.scannersdk.core.basic.interfaces

/**
 * Every method has an empty default body, so implementers override only the events they care
 * about.
 */
interface CommunicateListener {
    /**
     * Indicate that the connection has been established and the command sending function can be used.
     */
    fun onConnected() {}

    /**
     * Indicates that the connection has been disconnected and the command sending function cannot be used.
     */
    fun onDisconnected() {}

    /**
     * @param errorMessage: Connection failed error message.
     * <br></br>
     * <br></br>Developers should notify the user of the reason for this error message via a Dialog or Toast.
     */
    fun onConnectFailure(errorMessage: String) {}

    /**
     * @param data: The data decoded (translated) by the scanner.
     */
    fun onDataReceived(data: String) {}

    /**
     * Each command will return a unique name to facilitate the developer's differentiation of the command being sent.
     *
     * @param name : The unique string representing the command being sent by the scanner.
     * @param data: Returns a short string that the scanner returns after receiving the command.
     */
    fun onCommandCallback(name: String, data: String) {}

    /**
     * Developers should determine whether or not the command was sent successfully by detecting the onCommandNoResponse function.
     *
     * @param errorMessage : Describes the command that got no response.
     */
    fun onCommandNoResponse(errorMessage: String) {}

    /**
     * The method will return the original byte data read from the stream.
     *
     * @param data : The source of the data is the InputStream of the connection, which may represent unfinished or unsent data.
     */
    fun onRawDataReceived(data: Byte) {}

    /**
     * Reports an error that occurred while reading raw data from the stream.
     */
    fun onRawDataReceiveError(errorMessage: String, source: String) {}

    /**
     * Returns the voltage and percentage of the current battery.
     */
    fun onBatteryDataReceived(voltage: String, percentage: String) {}
}
