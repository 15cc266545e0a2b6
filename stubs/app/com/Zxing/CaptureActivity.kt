/*
 * Stand-in for the barcode-scanner screen that the app copied in from outside (package com.Zxing),
 * which is not part of this project: it opens the back camera, decodes each preview frame with
 * ZXing's core library, and returns the first text it reads in the "barcode" extra with RESULT_OK.
 * Back cancels.
 */
package com.Zxing

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView

import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

@Suppress("DEPRECATION")
class CaptureActivity : Activity(), SurfaceHolder.Callback, Camera.PreviewCallback {

    private var camera: Camera? = null
    private var surfaceHolder: SurfaceHolder? = null
    private val reader = MultiFormatReader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val surfaceView = SurfaceView(this)
        setContentView(surfaceView)
        surfaceView.holder.addCallback(this)
    }

    override fun onResume() {
        super.onResume()
        camera = Camera.open()?.apply {
            setPreviewCallback(this@CaptureActivity)
            surfaceHolder?.let { startPreview(it) }
        }
    }

    override fun onPause() {
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        super.onPause()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceHolder = holder
        camera?.startPreview(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceHolder = null
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        try {
            val result = reader.decode(BinaryBitmap(HybridBinarizer(source)))
            camera.setPreviewCallback(null)
            setResult(RESULT_OK, Intent().putExtra("barcode", result.text))
            finish()
        } catch (e: ReaderException) {
            // No code in this frame; wait for the next one.
        } finally {
            reader.reset()
        }
    }

    private fun Camera.startPreview(holder: SurfaceHolder) {
        setPreviewDisplay(holder)
        startPreview()
    }
}
