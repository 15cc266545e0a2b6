/*
 * Callbacks for a BLE link: connect failure, connection, each received byte, disconnection.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect.ble;

public interface BluetoothLeServiceListener {
    void onConnectFailed(String message);

    void onConnected();

    void onDataReceived(byte data);

    void onDisconnected();
}
