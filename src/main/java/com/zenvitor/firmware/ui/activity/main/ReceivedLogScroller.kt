/*
 * A Runnable that scrolls its ScrollView to the bottom each time it runs.
 */
package com.zenvitor.firmware.ui.activity.main

import android.view.View
import android.widget.ScrollView

internal class ReceivedLogScroller(private val scrollView: ScrollView) : Runnable {

    override fun run() {
        scrollView.fullScroll(View.FOCUS_DOWN)
    }
}
