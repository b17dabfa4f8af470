// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.OptionsPickerView): a one-column picker shown as a
// single-choice dialog; each item reads as its toString().
package com.bigkoo.pickerview.view

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

class OptionsPickerView<T>(
    private val context: Context,
    private val listener: OnOptionsSelectListener,
    private val outSideCancelable: Boolean,
    private val contentTextSize: Int
) {
    private var options: List<T>? = null
    private var selectOption = 0
    private var title = ""

    fun setPicker(optionsItems: List<T>?) {
        options = optionsItems
    }

    /** A negative index checks no item. */
    fun setSelectOptions(option1: Int) {
        selectOption = option1
    }

    fun setTitleText(text: String) {
        title = text
    }

    fun show() {
        val names = options.orEmpty().map { it.toString() }
        val adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                (view as TextView).textSize = contentTextSize.toFloat()
                return view
            }
        }
        val dialog = AlertDialog.Builder(context).setTitle(title)
            .setSingleChoiceItems(adapter, selectOption) { shown, which ->
                shown.dismiss()
                // Tapping an item picks it and closes the dialog at once, passing 0, 0 and a null
                // view, unlike the library, whose confirm button closes the picker and passes that
                // button as v.
                listener.onOptionsSelect(which, 0, 0, null)
            }
            .create()
        dialog.setCanceledOnTouchOutside(outSideCancelable)
        dialog.show()
    }
}
