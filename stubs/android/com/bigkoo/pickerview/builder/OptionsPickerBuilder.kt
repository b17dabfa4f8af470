// Stand-in for Android-PickerView (com.bigkoo.pickerview.builder.OptionsPickerBuilder).
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(private val context: Context, private val listener: OnOptionsSelectListener) {
    private var outSideCancelable = true
    private var contentTextSize = 18

    fun setOutSideCancelable(cancelable: Boolean): OptionsPickerBuilder {
        outSideCancelable = cancelable
        return this
    }

    fun setContentTextSize(textSize: Int): OptionsPickerBuilder {
        contentTextSize = textSize
        return this
    }

    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(context, listener, outSideCancelable, contentTextSize)
}
