/*
 * Builds a row of MySingleChoice pickers, one per space-separated token of mDefaultShowContent,
 * inside a horizontal scroll view followed by an add button. The add button appends an empty
 * picker, and long-pressing a picker opens CharLongClickDialog to delete it or replace its value.
 * mySingleList mirrors the pickers in myChoiceLayout, and getContent concatenates their contents
 * in that order. Because show() builds the row from the defaults, calling it again appends a
 * second set of pickers and another add button.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import com.evrovan.scannersdk.core.scannercommand.command.config.Character.AllCharacter
import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CallBackChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CallBackLongClick
import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CharLongClickListener
import com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog.CharLongClickDialog

class MyMultipleSingleChoice(
    context: Context
) : BaseChooseUI(context) {

    override fun getView(): View = myLinearLayout

    override fun show() {
        init()
    }

    /**
     * Kept in the same order as the views in myChoiceLayout, and both are updated together on add
     * and delete.
     */
    private val mySingleList = ArrayList<MySingleChoice>()

    private val myLinearLayout =
        LinearLayout(myContext)

    private val myHorizontalScrollView =
        HorizontalScrollView(myContext)

    private val myChoiceLayout =
        LinearLayout(myContext)

    init {
        myLinearLayout.orientation = LinearLayout.HORIZONTAL
        myHorizontalScrollView.addView(myChoiceLayout)
        myChoiceLayout.orientation = LinearLayout.HORIZONTAL
        // Weight 1 lets the scroll view take the row's spare width, which keeps the add button at
        // the right end.
        myHorizontalScrollView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,1F
        )
        myLinearLayout.addView(myHorizontalScrollView)
    }

    private fun init() {
        for (s in mDefaultShowContent!!.split(" ".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()) {
            SingleChoice(s)
        }
        // Added to the outer layout rather than myChoiceLayout, so it stays in place while the
        // pickers scroll.
        myLinearLayout.addView(addButton())
    }

    private fun addButton(): ImageButton {
        val imageButton = ImageButton(myContext)
        imageButton.setImageResource(
            android.R.drawable.ic_input_add
        )
        imageButton.setOnClickListener {
            SingleChoice("")
        }
        return imageButton
    }

    private fun SingleChoice(s:String) {
        val mySingleChoice = MySingleChoice(myContext)
        mySingleList.add(mySingleChoice)
        mySingleChoice.setDefaultChooseData(mArrayList)
        mySingleChoice.setDefaultSendContent(AllCharacter.GetAllChart(s))
        mySingleChoice.setDefaultShowContent(s)
        mySingleChoice.SetCallBackChoice(object : CallBackChoice {
            override fun onChooseData(mySendContent: String, myShowContent: String) {
            }
        })
        mySingleChoice.show()
        // Fixed width of 96 pixels, so every picker takes the same space regardless of its label.
        mySingleChoice.getView().layoutParams= LinearLayout.LayoutParams(
            96,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        mySingleChoice.SetCallBackLongClick(object : CallBackLongClick {
            override fun LongClick() {
                CharLongClickDialog(myContext).apply {
                    setCharLongClickListener(object :
                        CharLongClickListener {
                        override fun DeleteChar() {
                            // Removing from both the layout and the list keeps getContent in step
                            // with what is on screen.
                            myChoiceLayout.removeView(mySingleChoice.getView())
                            mySingleList.remove(mySingleChoice)
                        }

                        // Stores the raw value as send content and its GetAllText form as both the
                        // button label and the show content.
                        override fun GetValue(
                            value: String,
                            number: Int
                        ) {
                            (mySingleChoice.getView() as Button).text = AllCharacter.GetAllText(value)
                            mySingleChoice.setDefaultSendContent(value)
                            mySingleChoice.setDefaultShowContent(AllCharacter.GetAllText(value))
                        }
                    })
                    show()
                }
            }
        })
        myChoiceLayout.addView(mySingleChoice.getView())
    }

    override fun getContent(): String {
            // Concatenates in list order with no separator: pickers returning "X" and "Y" give
            // "XY", and with no pickers the result is empty.
            var s = ""
            val iterator = mySingleList.iterator()
            while (iterator.hasNext()) {
                s += iterator.next().getContent()
            }
            return s
        }
}
