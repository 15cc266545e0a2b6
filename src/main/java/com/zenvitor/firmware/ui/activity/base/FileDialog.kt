/*
 * The screen is one ListView that showFolder rebuilds for each folder; mEntries and the shown
 * names are built together, so a tapped position maps straight to its File.
 */
package com.zenvitor.firmware.ui.activity.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ArrayAdapter
import android.widget.ListView

import java.io.File

/**
 * File chooser: lists the folders and the files whose names end with one of FORMAT_FILTER, from
 * START_PATH (or its nearest existing parent). ".." goes up, a folder opens, and a file is
 * returned in RESULT_PATH.
 */
class FileDialog : AppCompatActivity() {

    object SelectionMode {
        const val MODE_OPEN = 1
    }

    object SelectionTarget {
        const val FILE = 0
    }

    private lateinit var mListView: ListView
    private lateinit var mCurrentDir: File
    /**
     * Lines up with the list rows by index; a null entry stands for '..'.
     */
    private var mEntries: List<File?> = emptyList()
    private var mFormatFilter: Array<String> = emptyArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mListView = ListView(this)
        setContentView(mListView)
        intent.getStringExtra(TITLE)?.let { title = it }
        // Without a filter no file matches, so only folders are listed.
        mFormatFilter = intent.getStringArrayExtra(FORMAT_FILTER) ?: emptyArray()

        // A missing START_PATH starts at the root; a path to a file, or to something that does not
        // exist, climbs to the nearest existing folder, so a path to a file opens the folder
        // holding it.
        var start: File? = File(intent.getStringExtra(START_PATH) ?: "/")
        while (start != null && !start.isDirectory) {
            start = start.parentFile
        }
        mListView.setOnItemClickListener { _, _, position, _ ->
            val entry = mEntries[position]
            when {
                // Null is only ever row 0 and is only added when the folder has a parent, so the
                // !! holds here.
                entry == null -> showFolder(mCurrentDir.parentFile!!)
                entry.isDirectory -> showFolder(entry)
                else -> {
                    setResult(Activity.RESULT_OK, Intent().putExtra(RESULT_PATH, entry.absolutePath))
                    finish()
                }
            }
        }
        // A relative path can run out of parents without reaching a folder; the root is used then.
        showFolder(start ?: File("/"))
    }

    /**
     * Lists ".." (null here) when the folder has a parent, then its folders, then its matching
     * files, each group by name.
     */
    private fun showFolder(folder: File) {
        mCurrentDir = folder
        supportActionBar?.subtitle = folder.absolutePath
        // listFiles gives null for a folder that cannot be read, and then only '..' is shown;
        // sorting ignores case.
        val children = folder.listFiles()?.sortedBy { it.name.lowercase() } ?: emptyList()
        val folders = children.filter { it.isDirectory }
        // The suffix match is case-sensitive: a filter of '.bin' does not list 'A.BIN'.
        val files = children.filter { file -> file.isFile && mFormatFilter.any { file.name.endsWith(it) } }
        mEntries = (if (folder.parentFile != null) listOf<File?>(null) else emptyList()) + folders + files
        val names = mEntries.map { if (it == null) ".." else if (it.isDirectory) it.name + "/" else it.name }
        mListView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
    }

    companion object {
        const val TITLE = "TITLE"
        const val START_PATH = "START_PATH"
        const val FORMAT_FILTER = "FORMAT_FILTER"
        const val SELECTION_MODE = "SELECTION_MODE"
        const val SELECTION_TARGET = "SELECTION_TARGET"
        const val RESULT_PATH = "RESULT_PATH"
    }
}
