/*
 * Stand-in for the Bluetooth barcode scanner, a device that can't be had here. Over SPP it attaches
 * to the RFCOMM socket that the app's connect thread opens (Robolectric's ShadowBluetoothSocket
 * streams); over LE it serves the fff0 service with its fff1 (notify) and fff2 (write)
 * characteristics through ShadowBluetoothGatt. It answers what the SDK sends: {G1008} and {G1009}
 * are skipped; {G2002} gets model#firmware#bootloader; a read {Gnnnn?} gets {Gnnnn/value} and a
 * read {Gnnnn} the bare value, from its settings, which {Gnnnn/value…}{G1026} updates; {G2000}
 * starts its boot loader: "IAP", then 'C' until a YModem transfer begins, which it receives as a
 * receiver does and keeps in `received`; {G2001} gets "APP"; {G1066} gets its battery report, as
 * it sends it unasked, and a line end. A run can make it send a barcode or a battery report, stay
 * silent (from a block on), damage a block once on the way in, or cancel at a block.
 */
package standin

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket

import com.evrovan.scannersdk.core.basic.service.BasicService
import com.evrovan.scannersdk.core.session.bluetooth.connect.spp.BluetoothSppConnectThread

import org.robolectric.Shadows.shadowOf

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

class ScannerStandIn(
    val model: String = "X5",
    val firmwareVersion: String = "1.0.0",
    val bootLoaderVersion: String = "1.0"
) {
    /** Setting values by command code, as the scanner reports them after the code and a "/". */
    val settings = mutableMapOf(
        "1064" to firmwareVersion, "1065" to "HW-0001", "2116" to "SN-0001", "2113" to model,
        "2108" to "1", "2109" to "10", "2110" to "1",
        "1070" to "Scanner", "1073" to "ScannerHID", "2042" to "0/", "2043" to "1/",
        "2101" to "3", "2103" to "1", "2121" to "2", "2615" to "0/", "2122" to "1",
        "2351" to "1", "2404" to "1", "2104" to "3", "2105" to "5", "2106" to "300",
        "2371" to "1/0/0/4/0", "2372" to "1/0/4/0/0", "2373" to "1/0/0/6", "2375" to "1/4",
        "2390" to "1/1/1/1/0/0/0/13", "1066" to "4100mV/85%"
    )

    /** Every command it has read, without the braces, e.g. "G2002". */
    val commands = CopyOnWriteArrayList<String>()

    /** The file of the last YModem transfer, cut to the size its block 0 gave. */
    val received = ByteArrayOutputStream()
    @Volatile var receivedFileName = ""
    @Volatile var transferComplete = false

    /** While set it answers nothing. */
    @Volatile var silent = false

    /** Data blocks that arrive damaged the first time (a flipped byte), so their CRC fails. */
    val damagedBlocks: MutableSet<Int> = java.util.Collections.synchronizedSet(mutableSetOf())

    /** The data block from which on it answers nothing, as if it hung; -1 for none. */
    @Volatile var silentFromBlock = -1

    /** The data block at which it cancels the transfer with CAN CAN; -1 for none. */
    @Volatile var cancelAtBlock = -1

    private val outgoing = ConcurrentLinkedQueue<ByteArray>()
    private val pending = mutableMapOf<String, String>()
    private val command = StringBuilder()
    private var inCommand = false
    @Volatile private var running = true
    private var thread: Thread? = null

    // Boot loader (YModem receiver) state
    private var bootLoader = false
    private var waitingForFile = false
    private var fileStarted = false
    private var eotCount = 0
    private var expectedBlock = 0
    private var fileSize = 0
    private var nextCAt = 0L
    private var frame: ByteArray? = null
    private var frameLength = 0

    fun sendBarcode(text: String) = outgoing.add("$text\r\n".toByteArray())

    /** Sets its battery ("1066" in settings) and reports it unasked. */
    fun sendBatteryReport(millivolts: Int, percent: Int) {
        settings["1066"] = "${millivolts}mV/$percent%"
        outgoing.add(batteryReport())
    }

    private fun batteryReport() = "[G1066/${settings["1066"]}]".toByteArray()

    fun stop() {
        running = false
        thread?.join(2000)
    }

    /**
     * Serves the SPP socket of the service's connect thread, and the next one after a reconnect.
     */
    fun attachSpp(service: BasicService) {
        thread = Thread({
            var socket: BluetoothSocket? = null
            while (running) {
                val current = sppSocket(service)
                if (current == null || current === socket) {
                    Thread.sleep(2)
                    continue
                }
                socket = current
                val shadow = shadowOf(current)
                serve(shadow.outputStreamSink, shadow.inputStreamFeeder) { sppSocket(service) === current }
            }
        }, "scanner-spp").apply { isDaemon = true; start() }
    }

    /**
     * Serves the app's GATT connection to the device: offers the fff0 service, reports the link as
     * connected, then reads every write the app makes to fff2 and notifies on fff1.
     */
    fun attachLe(device: BluetoothDevice) {
        thread = Thread({
            while (running && shadowOf(device).bluetoothGatts.isEmpty()) Thread.sleep(2)
            // The link comes up a little after the request, once the app holds its GATT handle.
            Thread.sleep(100)
            if (!running) return@Thread
            val gatt = shadowOf(device).bluetoothGatts[0]
            // Every write is kept as it arrives, as the device's radio would take it, and the
            // app's callback gets all else.
            val app = shadowOf(gatt).gattCallback
            val writes = ConcurrentLinkedQueue<ByteArray>()
            shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
                override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
                    app.onConnectionStateChange(gatt, status, newState)

                override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

                override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) =
                    app.onCharacteristicChanged(gatt, characteristic)

                override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                    writes.add(characteristic.value)
                }
            })
            val service = BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
            val notify = BluetoothGattCharacteristic(
                uuid("fff1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ
            )
            notify.addDescriptor(
                BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE or BluetoothGattDescriptor.PERMISSION_READ)
            )
            val write = BluetoothGattCharacteristic(
                uuid("fff2"), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE
            )
            service.addCharacteristic(notify)
            service.addCharacteristic(write)
            shadowOf(gatt).addDiscoverableService(service)
            shadowOf(gatt).allowCharacteristicNotification(notify)
            shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
            loop({ writes.poll() }, { bytes ->
                notify.value = bytes
                shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notify)
            }, { true })
        }, "scanner-le").apply { isDaemon = true; start() }
    }

    private fun sppSocket(service: BasicService): BluetoothSocket? {
        val connectThread = field(BasicService::class.java, "mConnectThread").get(service) as? BluetoothSppConnectThread
            ?: return null
        return field(BluetoothSppConnectThread::class.java, "mBluetoothSocket").get(connectThread) as BluetoothSocket?
    }

    private fun serve(input: InputStream, output: OutputStream, connected: () -> Boolean) {
        loop({
            val size = input.available()
            if (size > 0) {
                val bytes = ByteArray(size).let { it.copyOf(input.read(it)) }
                // A full pipe keeps the app's writer waiting until it is told there is room.
                synchronized(input) { (input as java.lang.Object).notifyAll() }
                bytes
            } else null
        }, { output.write(it); output.flush() }, connected)
    }

    /**
     * The stand-in's one thread: it reads what the app sent, answers, and writes what a run asked
     * for, so the same live thread writes for the whole session.
     */
    private fun loop(read: () -> ByteArray?, write: (ByteArray) -> Unit, connected: () -> Boolean) {
        while (running && connected()) {
            try {
                val bytes = read()
                bytes?.forEach { onByte(it) }
                if (bootLoader && waitingForFile && System.currentTimeMillis() >= nextCAt) {
                    reply(byteArrayOf(C))
                    nextCAt = System.currentTimeMillis() + 1000
                }
                while (true) write(outgoing.poll() ?: break)
                if (bytes == null) Thread.sleep(2)
            } catch (ex: Exception) {
                Thread.sleep(2)
            }
        }
    }

    private fun reply(bytes: ByteArray) {
        if (!silent) outgoing.add(bytes)
    }

    private fun onByte(b: Byte) {
        val current = frame
        if (current != null) {
            current[frameLength++] = b
            if (frameLength == current.size) {
                frame = null
                onFrame(current)
            }
            return
        }
        when {
            bootLoader && (b == SOH || b == STX) -> {
                frame = ByteArray(if (b == SOH) 133 else 1029).also { it[0] = b }
                frameLength = 1
            }
            bootLoader && b == EOT -> onEot()
            bootLoader && b == CAN -> waitingForFile = false
            b == '{'.code.toByte() -> {
                inCommand = true
                command.setLength(0)
            }
            b == '}'.code.toByte() && inCommand -> {
                inCommand = false
                onCommand(command.toString())
            }
            inCommand -> command.append(b.toInt().toChar())
        }
    }

    private fun onCommand(text: String) {
        commands.add(text)
        val code = text.removePrefix("G").substringBefore('/').substringBefore('?')
        when {
            text == "G1008" || text == "G1009" -> {}
            text == "G2002" -> reply("$model#$firmwareVersion#$bootLoaderVersion\n".toByteArray())
            text == "G2000" -> {
                reply("IAP\n".toByteArray())
                bootLoader = true
                waitingForFile = true
                fileStarted = false
                eotCount = 0
                frame = null
                nextCAt = System.currentTimeMillis() + 500
            }
            text == "G1066" -> reply(batteryReport() + "\n".toByteArray())
            text == "G2001" -> {
                bootLoader = false
                reply("APP\n".toByteArray())
            }
            text == "G1026" -> {
                settings.putAll(pending)
                pending.clear()
            }
            text.endsWith("?") -> settings[code]?.let { reply("{G$code/$it}\n".toByteArray()) }
            text.contains('/') -> pending[code] = text.substringAfter('/')
            else -> settings[code]?.let { reply("$it\n".toByteArray()) }
        }
    }

    private fun onFrame(data: ByteArray) {
        val size = data.size - 5
        val number = data[1].toInt() and 0xFF
        var valid = (number xor 0xFF) == (data[2].toInt() and 0xFF) && crcOk(data, size)
        if (valid && data[0] == STX && damagedBlocks.remove(number)) valid = false
        if (data[0] == STX && number == silentFromBlock) silent = true
        when {
            !valid -> reply(byteArrayOf(NAK))
            number == 0 && data[3] == 0.toByte() -> {
                // The empty block 0 ends the batch.
                reply(byteArrayOf(ACK))
                transferComplete = fileStarted && eotCount > 0
            }
            number == 0 -> {
                val header = String(data, 3, size, Charsets.ISO_8859_1)
                receivedFileName = header.substringBefore('\u0000')
                fileSize = header.substringAfter('\u0000').takeWhile { it.isDigit() }.toInt()
                received.reset()
                waitingForFile = false
                fileStarted = true
                expectedBlock = 1
                reply(byteArrayOf(ACK, C))
            }
            number == cancelAtBlock -> {
                reply(byteArrayOf(CAN, CAN))
                fileStarted = false
            }
            number == expectedBlock -> {
                received.write(data, 3, minOf(size, fileSize - received.size()))
                expectedBlock++
                reply(byteArrayOf(ACK))
            }
            number == expectedBlock - 1 -> reply(byteArrayOf(ACK))
            else -> reply(byteArrayOf(CAN, CAN))
        }
    }

    /** The first EOT is refused with NAK, the second acknowledged, then 'C' asks for block 0. */
    private fun onEot() {
        if (eotCount++ == 0) {
            reply(byteArrayOf(NAK))
        } else {
            reply(byteArrayOf(ACK, C))
        }
    }

    private fun crcOk(data: ByteArray, size: Int): Boolean {
        var crc = 0
        for (i in 3 until 3 + size) {
            crc = crc xor ((data[i].toInt() and 0xFF) shl 8)
            repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
        }
        val expected = ((data[size + 3].toInt() and 0xFF) shl 8) or (data[size + 4].toInt() and 0xFF)
        return crc and 0xFFFF == expected
    }

    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

    private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")

    companion object {
        const val SOH: Byte = 0x01
        const val STX: Byte = 0x02
        const val EOT: Byte = 0x04
        const val ACK: Byte = 0x06
        const val NAK: Byte = 0x15
        const val CAN: Byte = 0x18
        val C = 'C'.code.toByte()
    }
}
