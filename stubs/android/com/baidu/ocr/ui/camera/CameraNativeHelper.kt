// Stand-in for the Baidu OCR SDK's native camera check (com.baidu.ocr.ui.camera.CameraNativeHelper): the stand-in
// camera screen needs no native library, so there is nothing to set up, report or release.
package com.baidu.ocr.ui.camera

import android.content.Context

object CameraNativeHelper {
    @JvmStatic
    fun init(context: Context, license: String?, callback: CameraNativeInitCallback) {
    }

    @JvmStatic
    fun release() {
    }

    interface CameraNativeInitCallback {
        fun onError(errorCode: Int, e: Throwable?)
    }
}
