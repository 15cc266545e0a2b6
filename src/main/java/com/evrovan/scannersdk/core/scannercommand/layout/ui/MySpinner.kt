package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

class MySpinner(context: Context) : BaseChooseUI(context) {
    private val mySpinner: Spinner = Spinner(myContext)//下拉框
    private fun setListener() {
        mySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The position is read from the spinner rather than from the position argument;
                // both index mArrayList, which must match the adapter order. view is null when the
                // selection changes before a row view is laid out.
                mSendContent = (mArrayList[mySpinner.selectedItemPosition][BaseUIConstant.sendContent]).toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    override fun show() {
        // The listener is attached before the adapter is set, so the initial selection fires it
        // and sets mSendContent from the entry shown.
        setListener()
        val adapter = ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Attached before any selection, since attaching an adapter resets it to the first entry.
        mySpinner.adapter = adapter
        var i = 0
        val n = mArrayList.size
        while (i < n) {
            val name = (mArrayList[i][BaseUIConstant.showContent]).toString()
            val value = (mArrayList[i][BaseUIConstant.sendContent]).toString()
            adapter.add(name)
            if (value == mSendContent) {
                // With several matches the last index is the one requested.
                mySpinner.setSelection(i)
            }
            i++
        }

    }

    override fun getView(): View {
        return mySpinner
    }

}
