/*
 * Starts FileDialog on a temporary folder tree with a START_PATH that does not exist and a filter
 * listing both ".bin" and ".BIN". It then browses with clickRow, going up one level and back down
 * into a subfolder, and picks a file, checking the rows shown at each step and the result
 * returned.
 */
package com.zenvitor.firmware

import android.app.Activity
import android.content.Intent

import com.zenvitor.firmware.ui.activity.base.FileDialog

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileDialogTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun opensAtTheNearestFolderListsMatchingFilesAndReturnsThePick() {
        val root = folder.newFolder("storage")
        File(root, "b.BIN").writeText("b")
        File(root, "notes.txt").writeText("n")
        val firmware = File(File(root, "old").apply { mkdir() }, "a.bin").apply { writeText("a") }
        // "missing/deeper" does not exist, and the first listing shows the dialog opening at root,
        // the nearest folder that does.
        val intent = Intent().putExtra(FileDialog.START_PATH, File(root, "missing/deeper").path)
            .putExtra(FileDialog.FORMAT_FILTER, arrayOf(".bin", ".BIN"))
        val dialog = Robolectric.buildActivity(FileDialog::class.java, intent).setup().get()

        // Rows are "..", then folders ending in "/", then files that match the filter; notes.txt
        // is left out.
        assertEquals(listOf("..", "old/", "b.BIN"), rows(dialog))
        clickRow(dialog, "..")
        assertEquals("storage/", rows(dialog).first { it.startsWith("storage") })
        clickRow(dialog, "storage/")
        clickRow(dialog, "old/")
        assertEquals(listOf("..", "a.bin"), rows(dialog))
        clickRow(dialog, "a.bin")

        // Picking a file finishes with RESULT_OK and the file's absolute path in RESULT_PATH.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).resultCode)
        assertEquals(firmware.absolutePath, shadowOf(dialog).resultIntent.getStringExtra(FileDialog.RESULT_PATH))
    }
}
