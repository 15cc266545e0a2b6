/*
 * The list is built in code: onCreate fills it with the bonded devices, registers
 * mDiscoveryReceiver for ACTION_FOUND and starts discovery, and each device found afterwards comes
 * in through the receiver to addDevice. addDevice is the only place that appends to mDevices and
 * mAdapter, so row n always shows mDevices[n], and the click handler relies on that. Discovery is
 * cancelled both when a row is picked and in onDestroy, and the receiver is unregistered in
 * onDestroy.
 */
package com.zenvitor.firmware.ui.activity.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import com.zenvitor.firmware.ui.activity.base.BaseBluetoothActivity

/**
 * Lists the bonded devices and those that discovery finds; the chosen one goes back to the caller
 * in the extras "Address" and "Name".
 */
class BluetoothDeviceListActivity : BaseBluetoothActivity() {

    /**
     * Kept parallel to mAdapter's rows, so a row position read from a click is also an index into
     * this list.
     */
    private val mDevices = ArrayList<BluetoothDevice>()
    private lateinit var mAdapter: ArrayAdapter<String>

    private val mDiscoveryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without EXTRA_DEVICE is ignored; repeated finds of one device are
            // filtered out later by addDevice.
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
            addDevice(device)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listView = ListView(this)
        setContentView(listView)
        mAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        listView.adapter = mAdapter
        listView.setOnItemClickListener { _, _, position, _ ->
            val device = mDevices[position]
            // Stops the scan before leaving, so discovery does not keep running while the caller
            // handles the result.
            mBluetoothAdapter?.cancelDiscovery()
            val result = Intent()
            result.putExtra("Address", device.address)
            // device.name can be null, and then the "Name" extra is null too.
            result.putExtra("Name", device.name)
            setResult(Activity.RESULT_OK, result)
            finish()
        }

        // With no adapter, mBluetoothAdapter stays null, no bonded rows are added and discovery
        // never starts, but the receiver is still registered.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        pairedDevices = mBluetoothAdapter?.bondedDevices
        pairedDevices?.forEach { addDevice(it) }
        // Registered before startDiscovery so that no early ACTION_FOUND broadcast is missed.
        registerReceiver(mDiscoveryReceiver, IntentFilter(BluetoothDevice.ACTION_FOUND))
        mBluetoothAdapter?.startDiscovery()
    }

    override fun onDestroy() {
        super.onDestroy()
        mBluetoothAdapter?.cancelDiscovery()
        unregisterReceiver(mDiscoveryReceiver)
    }

    private fun addDevice(device: BluetoothDevice) {
        // Keyed by address: a bonded device that discovery also finds, or a device found twice,
        // keeps its first row only.
        if (mDevices.any { it.address == device.address }) return
        mDevices.add(device)
        // Each row is the name and then the address on a second line, for example
        // "Scanner-X5\n00:11:22:33:44:55", with a blank name when it is null; clickRow in the
        // tests matches on this first line.
        mAdapter.add("${device.name ?: ""}\n${device.address}")
    }
}
